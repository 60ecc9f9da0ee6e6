/*
 * Holds the user's images, storing rows through the user image DAO from SQLiteDbHelper, and tracks
 * which image is the current wallpaper in shared preferences. That id is read once in the
 * constructor and written again only when it changes, and each change notifies listeners. Removing
 * items can also delete their local files through the disk-cache hooks. updateLocalPath changes a
 * stored path in memory first and then in the table, and puts the old path back in memory if the
 * SQL fails.
 */
package com.soldaren.wallpaper.list;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteException;

import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.SPUtils;
import com.soldaren.wallpaper.data.db.SQLiteDbHelper;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.utils.CommonUtils;

import java.io.File;

public class UserImageList extends DBList {
	private static final String logTag = "UserWallpaperList";

	public static final String PREF_WALLPAPER_RESOURCE_ID = "pref_wallpaper_resource_id";

	private int currentWallpaperId;

	protected final String TABLE_NAME = "wallpaper_melnodex_user_list";

	public UserImageList() {
		super(WallpaperListManager.LID_USER_IMAGE_LIST);
		cloudListType = UserListCloud.LIST_TYPE.PIC_LIST;

		Context context = CommonUtils.getAppContext();
		// -1 is the value used while no wallpaper id has been saved yet.
		currentWallpaperId = SPUtils.loadPrefInt(context, PREF_WALLPAPER_RESOURCE_ID, -1);
	}

	public int getCurrentWallpaperID() {
		return currentWallpaperId;
	}

	public void setCurrentWallpaperID(int curid) {
		// Passing the id already held does nothing: there is no preference write and no listener
		// dispatch.
		if (curid != currentWallpaperId) {
			Context context = CommonUtils.getAppContext();
			SPUtils.savePrefInt(context, PREF_WALLPAPER_RESOURCE_ID, curid);
			currentWallpaperId = curid;
			dispatchListener(-1);
		}
	}

	@Override
	protected void removeFromDB(int dataid) {
		SQLiteDbHelper.getInstance()
				.getUserImageDao()
				.delete(dataid);
	}

	@Override
	protected void insertData2DB(BaseData item) {
		SQLiteDbHelper.getInstance()
				.getUserImageDao()
				.insert(item);
	}

	@Override
	protected BaseData loadFromDB(Cursor c) {
		return SQLiteDbHelper.getInstance()
				.getUserImageDao()
				.toImageData(c);
	}

	@Override
	protected void clearDiskCache() {
		// Casts every item to WallpaperData, so this list has to hold only that type; items with a
		// null or empty path are skipped and no file is touched for them.
		for (int i = 0; i < mData.size(); i++) {
			WallpaperData data = (WallpaperData) mData.get(i);
			String picpath = data.localPath;
			DDLog.d(logTag,"delete favorate file: " + picpath);
			if (picpath != null && picpath.length() != 0) {
				File file = new File(picpath);
				file.delete();
			}
			DDLog.d(logTag,"remove the file from user list.");
		}
	}

	@Override
	protected void deleteDiskCache(BaseData data) {
		// Same cast and path rule as clearDiskCache, applied to a single item.
		WallpaperData wallpaperData = (WallpaperData) data;
		String picpath = wallpaperData.localPath;
		DDLog.d(logTag,"delete favorate file: " + picpath);
		if (picpath != null && picpath.length() != 0) {
			File file = new File(picpath);
			file.delete();
		}
	}

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public String getListName() {
		return "我的图片";
	}

	@Override
	protected void createTable() {
		DDLog.d(logTag,"DownloadManager CreateTable begins.");
		SQLiteDbHelper.getInstance()
				.getUserImageDao()
				.createTable();
		DDLog.d(logTag,"CreateTable ends.");
	}

	@Override
    public BaseData getListData(int index) {
        // Index 0 maps to the last stored entry; with 3 items, index 2 maps to 0.
        index = mData != null ? (mData.size() - 1 - index) : index;
        return super.getListData(index);
    }

	public void updateLocalPath(int dataId, String res_path) {
		WallpaperData updated = null;
		String oldPath = null;
		// Only the first item with a matching id is changed; if none matches, the table update
		// still runs and there is nothing to roll back on failure.
		for (int i = 0; i < mData.size(); i++) {
			WallpaperData data = (WallpaperData) mData.get(i);
			if (dataId == data.getDataid()) {
				DDLog.d(logTag,"updateLocalPath, path = " + res_path);
				updated = data;
				oldPath = data.localPath;
				data.localPath = res_path;
				break;
			}
		}

		// 更新数据库
		String sql = "update " + TABLE_NAME + " set path=" +
								 DatabaseUtils.sqlEscapeString(res_path) +
								 " where imageid=" + dataId;
		// The path is quoted with DatabaseUtils.sqlEscapeString, the id is joined in as an int,
		// and the row is matched on the imageid column.
		DDLog.d(logTag,"updateLocalPath, sql = " + sql);
		// On a SQLite error the in-memory path is restored and listeners are not notified.
		try {
			mDB.execSQL(sql);
		} catch (SQLiteException e) {
			DDLog.d(logTag,"updateLocalPath failed: " + e.getMessage());
			if (updated != null) {
				updated.localPath = oldPath;
			}
			return;
		}
		dispatchListener(-1);
	}
}
