/*
 * Stores the user's selfie images and videos in one SQLite table, where objtype 0 marks a
 * WallpaperData row and 1 marks a VideoData row. insertData2DB writes every column for either kind
 * and fills columns the kind lacks with zeros or empty strings. loadFromDB reads a row back by
 * column position and picks the class from objtype. Rows are removed by rid, and deleteDiskCache
 * deletes the item's local file. The list is marked NO_NEED_CLOUD, so the cloud merge leaves it
 * out.
 */
package com.soldaren.wallpaper.list;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;

import com.soldaren.common.log.DDLog;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;

import java.io.File;

public class UserSelfieList extends DBList {
	private static final String logTag = "UserSelfieList";

	protected final String TABLE_NAME = "wallpaper_melnodex_selfie_list";


	public UserSelfieList() {
		super(WallpaperListManager.LID_USER_SELFIE_LIST);
		cloudListType = UserListCloud.LIST_TYPE.NO_NEED_CLOUD;
	}

	@Override
	protected void removeFromDB(int dataid) {
		// Deletes every row with that rid, image or video alike, because objtype is not part of
		// the condition.
		String whereClause = "rid=" + dataid;
		String sql = "delete from " + TABLE_NAME + " where " + whereClause;
		mDB.execSQL(sql);
	}

    @Override
    protected void clearDiskCache() {
    }

	@Override
	protected void deleteDiskCache(BaseData data) {
		// A null item, or one that is neither WallpaperData nor VideoData, is ignored; only the
		// local file is deleted here, not the table row.
		if (data == null) {
			return;
		}
		if (data instanceof WallpaperData) {
			WallpaperData wallpaperData = (WallpaperData) data;
			String picpath = wallpaperData.localPath;
			if (picpath != null && picpath.length() != 0) {
				File file = new File(picpath);
				file.delete();
			}
		} else if (data instanceof VideoData) {
			VideoData videoData = (VideoData) data;
			String picpath = videoData.path;
			if (picpath != null && picpath.length() != 0) {
				File file = new File(picpath);
				file.delete();
			}
		}

	}

	@Override
	protected void insertData2DB(BaseData data) {
		// A null item, or any type other than WallpaperData and VideoData, inserts nothing.
		if (data == null) {
			return;
		}

		String sql = "";
		// The column list and the value list must stay in matching order, and loadFromDB reads the
		// values back by position in the table layout that createTable defines.
		if (data instanceof WallpaperData) {
			WallpaperData wallpaper = (WallpaperData) data;

			// Text values go through sqlEscapeString, which wraps them in single quotes and
			// doubles any quote inside; numbers are joined in directly and booleans are written as
			// 1 or 0. Columns that only video rows use get 0 or an empty string.
			sql = "insert into " + TABLE_NAME + " (objtype, rid, name, author, url, thumb_url, path, uploader," +
							  " down_count, isnew, tag_words, width, height, category, size_in_byte, current_in_use," +
							  " preview_url, webp_url, has_sound, viewnum, setnum, praisenum, date, utoken, uid, upic_url, duration, res_from)" + "VALUES (" +
							  0 + "," +                 //obj type
							  wallpaper.getDataid() + ","  +                //rid
							  DatabaseUtils.sqlEscapeString(wallpaper.getName()) + "," + // name
							  DatabaseUtils.sqlEscapeString(wallpaper.getAuthor()) + "," + // author
							  DatabaseUtils.sqlEscapeString(wallpaper.url) + "," + // url
							  DatabaseUtils.sqlEscapeString(wallpaper.thumblink) + "," + // thumblink
							  DatabaseUtils.sqlEscapeString(wallpaper.localPath) + "," + // path
							  DatabaseUtils.sqlEscapeString(wallpaper.getUploader()) + "," + // uploader
							  wallpaper.downnum + "," +   // down_count
							  (wallpaper.isnew ? "1" : "0") + "," +  // isnew
							  DatabaseUtils.sqlEscapeString(wallpaper.tag_words) + "," + // tag_words
							  wallpaper.width + "," +   // width
							  wallpaper.height + "," +   // height
							  wallpaper.category + "," +   // category
							  wallpaper.size_in_byte + "," +   // size_in_byte
							  (wallpaper.isuse ? "1" : "0") + "," + // current_in_use
							  DatabaseUtils.sqlEscapeString("") + "," + // preview_url
							  DatabaseUtils.sqlEscapeString("") + "," + // webp_url
							  0 + "," +   // has_sound
							  0 + "," + // viewnum
							  0 + "," + // setnum
							  0 + "," + // praisenum
							  DatabaseUtils.sqlEscapeString("") + "," + // date
							  DatabaseUtils.sqlEscapeString("") + "," + // utoken
							  DatabaseUtils.sqlEscapeString("") + "," + // uid
							  DatabaseUtils.sqlEscapeString("") + "," + // upic_url
							  0 + "," + // duration
							  DatabaseUtils.sqlEscapeString("") + // from
							  ");";
			mDB.execSQL(sql);

		} else if (data instanceof VideoData) {
			VideoData videoData = (VideoData) data;
			// Video rows store intro in tag_words and write 0 for down_count, width, height and
			// current_in_use, the same columns loadFromDB skips when objtype is 1; isnew is
			// already an int and is joined in as it is.
			sql = "insert into " + TABLE_NAME + " (objtype, rid, name, author, url, thumb_url, path, uploader," +
							  " down_count, isnew, tag_words, width, height, category, size_in_byte, current_in_use," +
							  " preview_url, webp_url, has_sound, viewnum, setnum, praisenum, date, utoken, uid, upic_url, duration, res_from)" + "VALUES (" +
							  1 + "," +                 //obj type
							  videoData.getDataid() + ","  +                //rid
							  DatabaseUtils.sqlEscapeString(videoData.getName()) + "," + // name
							  DatabaseUtils.sqlEscapeString(videoData.getAuthor()) + "," + // author
							  DatabaseUtils.sqlEscapeString(videoData.url) + "," + // url
							  DatabaseUtils.sqlEscapeString(videoData.thumb_url) + "," + // thumblink
							  DatabaseUtils.sqlEscapeString(videoData.path) + "," + // path
							  DatabaseUtils.sqlEscapeString(videoData.getUploader()) + "," + // uploader
							  0 + "," +   // down_count
							  videoData.isnew + "," +  // isnew
							  DatabaseUtils.sqlEscapeString(videoData.intro) + "," + // tag_words
							  0 + "," +   // width
							  0 + "," +   // height
							  videoData.category + "," +   // category
							  videoData.size_in_byte + "," +   // size_in_byte
							  0 + "," + // current_in_use
							  DatabaseUtils.sqlEscapeString(videoData.preview_url) + "," + // preview_url
							  DatabaseUtils.sqlEscapeString(videoData.webp_url) + "," + // webp_url
							  (videoData.has_sound ? "1" : "0") + "," +   // has_sound
							  videoData.view_count + "," +	// viewnum
							  videoData.set_count + "," + // setnum
							  videoData.praisenum + "," + // praisenum
							  DatabaseUtils.sqlEscapeString(videoData.upload_date) + "," + // date
							  DatabaseUtils.sqlEscapeString(videoData.user_token) + "," + // utoken
							  DatabaseUtils.sqlEscapeString(videoData.user_id) + "," + // uid
							  DatabaseUtils.sqlEscapeString(videoData.user_pic_url) + "," + // upic_url
							  videoData.duration + "," + // duration
							  DatabaseUtils.sqlEscapeString(videoData.from) + // from
							  ");";
			mDB.execSQL(sql);
		}
	}

	@Override
	protected BaseData loadFromDB(Cursor cursor) {
		if (cursor == null) {
			return null;
		}

		BaseData data = null;

        // 0 代表图片
        // 1 代表视频
		int index = 1;
		// Column 0 is the autoincrement id, so objtype is read from column 1 and the image fields
		// follow in table order from rid at 2 through current_in_use at 16.
		int objType = cursor.getInt(index++);
		// An objtype other than 0 or 1 leaves data null, so null is returned.
		if (objType == 0) {
			WallpaperData wallpaper = new WallpaperData();
			wallpaper.setDataid(cursor.getInt(index++));
			wallpaper.setName(cursor.getString(index++));
			wallpaper.setAuthor(cursor.getString(index++));
			wallpaper.url = cursor.getString(index++);
			wallpaper.thumblink = cursor.getString(index++);
			wallpaper.localPath = cursor.getString(index++);
			wallpaper.setUploader(cursor.getString(index++));
			wallpaper.downnum = cursor.getInt(index++);
			wallpaper.isnew = cursor.getInt(index++) == 1;
			wallpaper.tag_words = cursor.getString(index++);
			wallpaper.width = cursor.getInt(index++);
			wallpaper.height = cursor.getInt(index++);
			wallpaper.category = cursor.getInt(index++);
			wallpaper.size_in_byte = cursor.getInt(index++);
			wallpaper.isuse = cursor.getInt(index++) == 1;
			data = wallpaper;
		} else if (objType == 1) {
			VideoData videoData = new VideoData();
			// Sets index to 2, the rid column, which is where reading continues after objtype.
			index = 2;
			videoData.setDataid(cursor.getInt(index++));
			videoData.setName(cursor.getString(index++));
			videoData.setAuthor(cursor.getString(index++));
			videoData.url = cursor.getString(index++);
			videoData.thumb_url = cursor.getString(index++);
			videoData.path = cursor.getString(index++);
			videoData.setUploader(cursor.getString(index++));
			// Skips down_count at column 9.
			index++;
			videoData.isnew = cursor.getInt(index++);
			videoData.intro = cursor.getString(index++);
			// Skips width and height at columns 12 and 13.
			index += 2;
			videoData.category = cursor.getInt(index++);
			videoData.size_in_byte = cursor.getInt(index++);
			// Skips current_in_use at column 16, so preview_url is read from 17 and the remaining
			// reads end with res_from at 28.
			index ++;
			videoData.preview_url = cursor.getString(index++);
			videoData.webp_url = cursor.getString(index++);
			videoData.has_sound = (cursor.getInt(index++) == 1);
			videoData.view_count = cursor.getInt(index++);
			videoData.set_count = cursor.getInt(index++);
			videoData.praisenum = cursor.getInt(index++);
			videoData.upload_date = cursor.getString(index++);
			videoData.user_token = cursor.getString(index++);
			videoData.user_id = cursor.getString(index++);
			videoData.user_pic_url = cursor.getString(index++);
			videoData.duration = cursor.getInt(index++);
			videoData.from = cursor.getString(index++);

			data = videoData;
		}

		return data;
	}

	@Override
	protected void createTable() {
		// The lock is the static tag string, so creation is serialized across every instance of
		// this class; a failing CREATE is only printed.
		synchronized (logTag) {
			if (mDB != null) {
				try {
					// This column order sets the positions that loadFromDB reads and that both
					// insert statements list, so a column change has to be made in all three
					// places at once.
					mDB.execSQL("CREATE TABLE IF NOT EXISTS " +
							this.TABLE_NAME +
							" (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							"objtype INTEGER, " + // 0：图片，1：视频
							"rid INTEGER, " +
							"name VARCHAR, " +
							"author VARCHAR, " +
							"url VARCHAR, " +
							"thumb_url VARCHAR, " + // 缩略图地址
							"path VARCHAR, " + // 本地缓存路径
							"uploader VARCHAR, " +
							"down_count INTEGER, " +
							"isnew INTEGER, " +
							"tag_words VARCHAR, " +
							"width INTEGER, " +
							"height INTEGER, " +
							"category INTEGER, " +
							"size_in_byte INTEGER, " +
							"current_in_use INTEGER, " +
							"preview_url VARCHAR, " + // video
							"webp_url VARCHAR, " + // video
							"has_sound INTEGER, " + // video
							"viewnum INTEGER, " + // video
							"setnum INTEGER, " + // video
							"praisenum INTEGER, " + // video
							"date VARCHAR, " + // video
							"utoken VARCHAR, " + // video
							"uid VARCHAR, " + // video
							"upic_url VARCHAR, " + // video
							"duration INTEGER, " + // video
							"res_from VARCHAR" + // video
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
		return "我的自拍";
	}

    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }
}
