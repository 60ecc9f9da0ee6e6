/*
 * Owns the app's greenDAO database: init opens it under DB_NAME, builds the DaoMaster and a
 * DaoSession, and creates any missing tables. The static getters lazily wrap DAOs from that
 * session in helper objects and cache them in static fields, so each helper is built once and then
 * reused. init must run before any getter, because getDaoSession dereferences daoMaster.
 */
package com.soldaren.wallpaper.data.db;

import android.database.sqlite.SQLiteOpenHelper;

import com.soldaren.wallpaper.data.db.greendao.GreenDaoOpenHelper;
import com.soldaren.wallpaper.data.db.greendao.table.DaoMaster;
import com.soldaren.wallpaper.data.db.greendao.table.DaoSession;
import com.soldaren.wallpaper.data.db.greendao.helper.CollectAlbumDbHelper;
import com.soldaren.wallpaper.data.db.greendao.helper.CollectImageDbHelper;
import com.soldaren.wallpaper.data.db.greendao.helper.CollectPostDbHelper;
import com.soldaren.wallpaper.data.db.greendao.helper.CollectVideoDbHelper;
import com.soldaren.wallpaper.data.db.greendao.LocalVideoDbHelper;
import com.soldaren.wallpaper.data.db.greendao.OriginUnlockDbHelper;
import com.soldaren.wallpaper.utils.CommonUtils;

public class GreenDaoManager {
    /**
     * Null until init runs; getDaoSession depends on it.
     */
    private DaoMaster daoMaster;
    private DaoSession daoSession;

    /**
     * Each helper field is filled on the first call to its getter and never reset.
     */
    private static CollectAlbumDbHelper collectAlbumDbHelper;
    private static CollectImageDbHelper collectImageDbHelper;
    private static CollectVideoDbHelper collectVideoDbHelper;
    private static CollectPostDbHelper collectPostDbHelper;
    private static LocalVideoDbHelper localVideoDbHelper;
    private static OriginUnlockDbHelper originUnlockDbHelper;

    /**
     * File name passed to GreenDaoOpenHelper; changing it opens a different database file.
     */
    private static final String DB_NAME = "wallpaper_greendao.db";

    private static class InstanceHolder {
        private static final GreenDaoManager INSTANCE = new GreenDaoManager();
    }

    public static GreenDaoManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private GreenDaoManager() {

    }

    public void init() {
        SQLiteOpenHelper openHelper =
                new GreenDaoOpenHelper(CommonUtils.getAppContext(), DB_NAME);
        // getWritableDatabase opens or creates the database at this point, so init does disk work
        // on the calling thread.
        daoMaster = new DaoMaster(openHelper.getWritableDatabase());

        // Creates the session now, so later getters reuse it instead of making their own.
        daoSession = getDaoSession();
        try {
            // Passing true makes creation skip tables that already exist. Any failure is printed
            // and swallowed, so init still returns normally.
            DaoMaster.createAllTables(daoMaster.getDatabase(), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public DaoMaster getDaoMaster() {
        return daoMaster;
    }

    public DaoSession getDaoSession() {
        // Builds a session only once; after that every caller gets the same DaoSession.
        if (daoSession == null) {
            daoSession = daoMaster.newSession();
        }
        return daoSession;
    }

    /**
     * 获取收藏的集合DAO对象
     */
    public static CollectAlbumDbHelper getCollectAlbumDao() {
        // The helper keeps the DAO taken from the session at this moment; later calls return the
        // cached helper.
        if (collectAlbumDbHelper == null) {
            collectAlbumDbHelper = new CollectAlbumDbHelper(GreenDaoManager.getInstance().getDaoSession()
                    .getCollectAlbumDao());
        }
        return collectAlbumDbHelper;
    }

    /**
     * 获取收藏的图片DAO对象
     */
    public static CollectImageDbHelper getCollectImageDao() {
        if (collectImageDbHelper == null) {
            collectImageDbHelper = new CollectImageDbHelper(GreenDaoManager.getInstance().getDaoSession()
                    .getCollectImageDao());
        }
        return collectImageDbHelper;
    }

    /**
     * 获取收藏的帖子DAO对象
     */
    public static CollectPostDbHelper getCollectPostDao() {
        if (collectPostDbHelper == null) {
            collectPostDbHelper = new CollectPostDbHelper(GreenDaoManager.getInstance().getDaoSession()
                    .getCollectPostDao());
        }
        return collectPostDbHelper;
    }

    /**
     * 获取收藏的视频DAO对象
     */
    public static CollectVideoDbHelper getCollectVideoDao() {
        if (collectVideoDbHelper == null) {
            collectVideoDbHelper = new CollectVideoDbHelper(GreenDaoManager.getInstance().getDaoSession()
                    .getCollectVideoDao());
        }
        return collectVideoDbHelper;
    }

    /**
     * 获取本地视频DAO对象
     */
    public static LocalVideoDbHelper getLocalVideoDao() {
        if (localVideoDbHelper == null) {
            localVideoDbHelper = new LocalVideoDbHelper(GreenDaoManager.getInstance().getDaoSession()
                    .getLocalVideoDao());
        }
        return localVideoDbHelper;
    }

    /**
     * 获取原图解锁DAO对象
     */
    public static OriginUnlockDbHelper getOriginUnlockDao() {
        // Same lazy pattern as the other getters, here for the origin-unlock DAO.
        if (originUnlockDbHelper == null) {
            originUnlockDbHelper = new OriginUnlockDbHelper(GreenDaoManager.getInstance().getDaoSession()
                    .getOriginUnlockDao());
        }
        return originUnlockDbHelper;
    }
}
