/*
 * Keeps a list of post ids in a local SQLite table with a single postid column, and turns the id
 * list the cloud sends back into the same kind of objects. DBList drives it through the overridden
 * hooks. createTable sets up the table, and insertData2DB and removeFromDB change rows by postid.
 * loadFromDB turns a cursor row into a BaseData that holds only the id, and parseContent splits a
 * pipe-separated response into such items. No files belong to these entries, so both disk-cache
 * hooks do nothing.
 */
package com.soldaren.wallpaper.list;

import android.database.Cursor;
import android.database.SQLException;

import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.IOUtils;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.utils.ConvertUtils;

import java.io.InputStream;

public class UserFavoratePostIdList extends DBList {
	private static final String logTag = "UserFavoratePostIdList";

	private final String tableName = "wallpaper_melnodex_user_favorate_post_list";

	public UserFavoratePostIdList() {
		// Passes a fixed numeric value where the other lists pass a WallpaperListManager constant,
		// and marks this list with the favorite-post cloud type.
		super(999999979);
		cloudListType = UserListCloud.LIST_TYPE.FAVORATE_POST_LIST;
	}

	@Override
	protected void removeFromDB(int dataid) {
		String whereClause = "postid=" + dataid;
		String sql = "delete from " + tableName + " where " + whereClause;
		mDB.execSQL(sql);
	}

	@SuppressWarnings("ConstantConditions")
	@Override
	protected void insertData2DB(BaseData item) {
		String sql = "insert into " + tableName + " (postid)" + "VALUES (" + item.getDataid() + ");";
		DDLog.d(logTag, "add2userlist, sql = " + sql);
		mDB.execSQL(sql);
	}

	@Override
	protected BaseData loadFromDB(Cursor cursor) {
		if (cursor == null) {
			return null;
		}
		// Starts at column 1, which is postid in the layout createTable builds, where column 0 is
		// the autoincrement id.
		int index = 1;
		BaseData data = new BaseData();
		data.setDataid(cursor.getInt(index++));
		return data;
	}

	@Override
	protected void createTable() {
		DDLog.d(logTag,"CreateTable begins.");
		// The lock is the static tag string, so table creation is serialized across every instance
		// of this class; a failing CREATE is only printed.
		synchronized (logTag) {
			if (mDB != null) {
				try {
					mDB.execSQL("CREATE TABLE IF NOT EXISTS " +
							this.tableName +
							" (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"postid INTEGER" +
							");");
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		DDLog.d(logTag,"CreateTable ends.");
	}

	@Override
	public String getListName() {
		return "我收藏的帖子";
	}

	@Override
	protected String getTableName() {
		return tableName;
	}

    @Override
    public BaseData getListData(int index) {
	    // Reverses the index so that position 0 returns the last stored item; with 5 items, index
	    // 0 maps to 4 and index 4 maps to 0.
	    index = mData != null ? (mData.size() - 1 - index) : index;
        return super.getListData(index);
    }

    @Override
    protected void clearDiskCache() {
    }

    @Override
    protected void deleteDiskCache(BaseData data) {
    }

    @Override
    protected MyArrayList<BaseData> parseContent(InputStream is) {
        try {
            String respString = IOUtils.convertStreamToString(is);
            // Tokens are split on '|', and any whose converted value is below zero, such as the -1
            // fallback, is dropped, so "12|7|x" gives at most the ids 12 and 7.
            String[] ids = respString.split("\\|");
            MyArrayList<BaseData> dataList = new MyArrayList<>();
            for (String idStr : ids) {
                int id = ConvertUtils.convertToInt(idStr, -1);
                if (id < 0) {
                    continue;
                }
                BaseData data = new BaseData();
                data.setDataid(id);
                dataList.add(data);
            }
            return dataList;
        } catch (Exception e) {
            DDLog.e(logTag, "parseContent: " + e.getMessage());
        }
        return null;
    }
}
