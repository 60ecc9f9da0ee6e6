package com.soldaren.wallpaper.data.db.greendao;

import android.content.Context;

/**
 * The app's greenDAO database helper: schema changes keep the stored rows (see SQLiteOpenHelper).
 */
public class GreenDaoOpenHelper extends SQLiteOpenHelper {

    public GreenDaoOpenHelper(Context context, String name) {
        super(context, name);
    }
}
