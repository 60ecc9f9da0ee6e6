/*
 * Holds the user's album collection in a local SQLite table through the user-album DAO from
 * SQLiteDbHelper. The DBList base calls the create, insert, load and remove hooks defined here.
 * Items are read back in reverse, so the last stored album comes first.
 */
package com.soldaren.wallpaper.list;

import android.database.Cursor;

import com.soldaren.common.log.DDLog;
import com.soldaren.wallpaper.data.db.SQLiteDbHelper;
import com.soldaren.wallpaper.model.BaseData;

import java.util.ArrayList;

/**
 * Description 用户套图列表
 */
public class UserAlbumList extends DBList {
    private static final String TAG = "UserAlbumList";
    protected final String TABLE_NAME = "wallpaper_melnodex_user_album_list";


    public UserAlbumList() {
        super(WallpaperListManager.LID_USER_ALBUM_LIST);
        // Tags this list with the album type from UserListCloud.LIST_TYPE.
        cloudListType = UserListCloud.LIST_TYPE.ALBUM_LIST;
    }

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected void createTable() {
        DDLog.d(TAG, "UserAlbumList CreateTable begins.");
        SQLiteDbHelper.getInstance().getUserAlbumDao().createTable();
        DDLog.d(TAG, "CreateTable ends.");
    }

    @Override
    protected void insertData2DB(BaseData data) {
        SQLiteDbHelper.getInstance().getUserAlbumDao().insert(data);
    }

    @Override
    protected BaseData loadFromDB(Cursor cursor) {
        return SQLiteDbHelper.getInstance().getUserAlbumDao().toAlbumData(cursor);
    }

    @Override
    protected void removeFromDB(int dataID) {
        SQLiteDbHelper.getInstance().getUserAlbumDao().delete(dataID);
    }

    @Override
    public BaseData getListData(int i) {
        if (mData != null) {
            // Turns a display index into a reverse storage index. Example: with 5 stored albums,
            // index 0 reads mData[4] and index 4 reads mData[0]. With mData null, the index is
            // passed through unchanged.
            return super.getListData(mData.size() - 1 - i);
        } else {
            return super.getListData(i);
        }
    }


    @Override
    protected void clearDiskCache() {
    }

    @Override
    protected void deleteDiskCache(BaseData data) {
    }

    @Override
    public String getListName() {
        return "我的套图";
    }
}
