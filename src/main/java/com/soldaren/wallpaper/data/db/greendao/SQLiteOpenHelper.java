/*
 * Opens the app's greenDAO database and runs MigrationHelper whenever the stored schema version
 * differs, in either direction. Upgrade and downgrade pass the same six DAO classes and the same
 * kind of listener, whose callbacks let DaoMaster drop and create every table.
 */
package com.soldaren.wallpaper.data.db.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.soldaren.wallpaper.data.db.greendao.table.CollectAlbumDao;
import com.soldaren.wallpaper.data.db.greendao.table.CollectImageDao;
import com.soldaren.wallpaper.data.db.greendao.table.CollectPostDao;
import com.soldaren.wallpaper.data.db.greendao.table.CollectVideoDao;
import com.soldaren.wallpaper.data.db.greendao.table.DaoMaster;
import com.soldaren.wallpaper.data.db.greendao.table.LocalVideoDao;
import com.soldaren.wallpaper.data.db.greendao.table.OriginUnlockDao;

import org.greenrobot.greendao.database.Database;

public class SQLiteOpenHelper extends DaoMaster.OpenHelper {

    public SQLiteOpenHelper(Context context, String name) {
        super(context, name);
    }

    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    /**
     * Android's default onDowngrade throws, so overriding it lets a database with a newer schema
     * version be opened by running the same migration as an upgrade.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any new DAO must be added to this class list and to the matching list in onUpgrade, so
        // both directions name the same tables.
        MigrationHelper.migrate(db, new MigrationHelper.ReCreateAllTableListener() {
            @Override
            public void onCreateAllTables(Database db, boolean ifNotExists) {
                DaoMaster.createAllTables(db, ifNotExists);
            }

            @Override
            public void onDropAllTables(Database db, boolean ifExists) {
                DaoMaster.dropAllTables(db, ifExists);
            }
        }, CollectAlbumDao.class, CollectImageDao.class, CollectPostDao.class, CollectVideoDao.class,
                LocalVideoDao.class, OriginUnlockDao.class);
    }

    /**
     * This method receives greenDAO's Database wrapper, while onDowngrade gets the raw
     * SQLiteDatabase, and MigrationHelper.migrate is called with each form.
     */
    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // Every table DaoMaster drops and creates is named, so each keeps its rows.
        MigrationHelper.migrate(db, new MigrationHelper.ReCreateAllTableListener() {
            @Override
            public void onCreateAllTables(Database db, boolean ifNotExists) {
                DaoMaster.createAllTables(db, ifNotExists);
            }

            @Override
            public void onDropAllTables(Database db, boolean ifExists) {
                DaoMaster.dropAllTables(db, ifExists);
            }
        }, CollectAlbumDao.class, CollectImageDao.class, CollectPostDao.class, CollectVideoDao.class,
                LocalVideoDao.class, OriginUnlockDao.class);
    }
}
