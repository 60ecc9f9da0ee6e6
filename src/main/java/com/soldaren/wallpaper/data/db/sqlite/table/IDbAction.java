package com.soldaren.wallpaper.data.db.sqlite.table;

import android.database.sqlite.SQLiteDatabase;

/**
 * One piece of database work, run by BaseDbDao.execSQL on the shared writable database.
 */
public interface IDbAction {
    void action(SQLiteDatabase db);
}
