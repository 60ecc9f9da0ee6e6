/*
 * A DBList of the user's video wallpaper history stored through SQLiteDbHelper's user video DAO.
 * The overrides supply table creation, insertion, row mapping and deletion by id to DBList, while
 * both disk cache hooks do nothing. getListData reverses the index, so position 0 reads the last
 * element of mData.
 */
package com.soldaren.wallpaper.list;

import android.database.Cursor;

import com.soldaren.common.log.DDLog;
import com.soldaren.wallpaper.data.db.SQLiteDbHelper;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;

/**
 * 保存用户设置视频桌面历史的列表
 */

public class UserVideoList extends DBList {
	private static final String LOG_TAG = "UserLiveWallpaperList";
	
	public static final String TABLE_NAME = "wallpaper_melnodex_user_video_list";
	
	public UserVideoList() {
		super(WallpaperListManager.LID_USER_LIVEWALLPAPER_LIST);
		// Ties this list to the live wallpaper type used by UserListCloud.
		cloudListType = UserListCloud.LIST_TYPE.LIVEWALLPAPER_LIST;
	}
	
	@Override
	protected void createTable() {
		DDLog.d(LOG_TAG, "UserLiveWallpaperList CreateTable begins.");
		SQLiteDbHelper.getInstance()
			.getUserVideoDao().createTable();
		DDLog.d(LOG_TAG, "CreateTable ends.");
	}
	
	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}
	
	@Override
	protected void insertData2DB(BaseData d) {
		SQLiteDbHelper.getInstance()
			.getUserVideoDao().insert(d);
	}
	
	@Override
	protected BaseData loadFromDB(Cursor cursor) {
		return SQLiteDbHelper.getInstance()
			.getUserVideoDao().toVideoData(cursor);
	}
	
	@Override
	public VideoData getListData(int index) {
		// Reads mData from the end. Example: with 5 items, index 0 maps to 4 and index 4 to 0. The
		// index is passed unchanged only when mData is null.
		if (mData != null) {
			return (VideoData) super.getListData(mData.size() - 1 - index);
		}
		
		return (VideoData) super.getListData(index);
	}
	
	@Override
	protected void removeFromDB(int id) {
		SQLiteDbHelper.getInstance()
			.getUserVideoDao().delete(id);
	}
	
	@Override
	protected void clearDiskCache() {
	}

	@Override
	protected void deleteDiskCache(BaseData d) {
	}
	
	@Override
	public String getListName() {
		return "我的视频桌面";
	}
}
