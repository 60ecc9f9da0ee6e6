package com.soldaren.wallpaper.data.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.soldaren.common.BaseApplication;
import com.soldaren.wallpaper.data.db.sqlite.BaseDbDao;
import com.soldaren.wallpaper.data.db.sqlite.UserAlbumDao;
import com.soldaren.wallpaper.data.db.sqlite.UserImageDao;
import com.soldaren.wallpaper.data.db.sqlite.UserVideoDao;

/**
 * The app database of the user's own lists (images, videos, albums). Version 3 added the
 * original and watermark columns; each DAO upgrades its own table.
 */
public class SQLiteDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "wallpaper_melnodex.db";
    private static final int DB_VERSION = 3;

    private final UserImageDao userImageDao = new UserImageDao();
    private final UserVideoDao userVideoDao = new UserVideoDao();
    private final UserAlbumDao userAlbumDao = new UserAlbumDao();

    private static class InstanceHolder {
        private static final SQLiteDbHelper INSTANCE = new SQLiteDbHelper();
    }

    public static SQLiteDbHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private SQLiteDbHelper() {
        super(BaseApplication.getContext(), DB_NAME, null, DB_VERSION);
    }

    public UserImageDao getUserImageDao() {
        return userImageDao;
    }

    public UserVideoDao getUserVideoDao() {
        return userVideoDao;
    }

    public UserAlbumDao getUserAlbumDao() {
        return userAlbumDao;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (BaseDbDao dao : new BaseDbDao[]{userImageDao, userVideoDao, userAlbumDao}) {
            dao.createTable(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (BaseDbDao dao : new BaseDbDao[]{userImageDao, userVideoDao, userAlbumDao}) {
            dao.createTable(db);
            dao.onUpgrade(db, oldVersion, newVersion);
        }
    }
}
