/*
 * Maps VideoData objects to and from rows of the wallpaper_melnodex_user_video_list SQLite table,
 * and issues the create, insert, delete and schema-upgrade statements for that table. Writes go
 * through toContentValues and the inherited execSQL helper, which takes an IDbAction callback.
 * Reads go through toVideoData on a cursor the caller has already positioned. The livewallpaperid
 * column holds the video's data id and is the key for deletes, not the autoincrement id column.
 * Columns added by onUpgrade are read inside try blocks, which fall back to default values if
 * reading them throws.
 */
package com.soldaren.wallpaper.data.db.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.soldaren.wallpaper.data.db.sqlite.table.IDbAction;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.utils.ConvertUtils;

/**
 * 用于操作本地视频（UserVideo）的数据库对象
 */

public class UserVideoDao extends BaseDbDao {

    /**
     * Keys must match the column names in createTable, because toVideoData reads them back by the
     * same names. The id column is not set, so SQLite assigns it.
     */
    private ContentValues toContentValues(VideoData videoData) {
        if (videoData == null) {
            return null;
        }
        ContentValues cValues = new ContentValues();
        cValues.put("livewallpaperid", videoData.getDataid());
        cValues.put("name", videoData.getName());
        cValues.put("author", videoData.getAuthor());
        cValues.put("uploader", videoData.getUploader());
        cValues.put("url", videoData.url);
        cValues.put("preview_url", videoData.preview_url);
        cValues.put("thumb_url", videoData.thumb_url);
        cValues.put("has_sound", ConvertUtils.convertToString(videoData.has_sound, "true"));
        cValues.put("intro", videoData.intro);
        cValues.put("size_in_byte", videoData.size_in_byte);
        cValues.put("category", videoData.category);
        cValues.put("view_count", videoData.view_count);
        cValues.put("set_count", videoData.set_count);
        cValues.put("praisenum", videoData.praisenum);
        cValues.put("upload_date", videoData.upload_date);
        cValues.put("user_token", videoData.user_token);
        cValues.put("user_id", videoData.user_id);
        cValues.put("user_pic_url", videoData.user_pic_url);
        cValues.put("duration", videoData.duration);
        // The model's from field is stored under the column name source, and toVideoData maps it
        // back the same way.
        cValues.put("source", videoData.from);
        cValues.put("isnew", videoData.isnew);
        // original is written as the text "1" or "0". The column's INTEGER affinity lets SQLite
        // store it as a number, and toVideoData treats only 1 as true.
        cValues.put("original", videoData.original ? "1" : "0");
        cValues.put("watermark_url", videoData.watermark_url);
        return cValues;
    }

    public void createTable(SQLiteDatabase db) {
        try {
            // IF NOT EXISTS makes repeated calls harmless. The statement already lists every
            // column that onUpgrade adds, so a freshly created table needs no upgrade steps. Any
            // failure is printed and swallowed, so callers cannot tell whether the table exists.
            db.execSQL("CREATE TABLE IF NOT EXISTS wallpaper_melnodex_user_video_list(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, livewallpaperid INTEGER, name VARCHAR, author VARCHAR, uploader VARCHAR, url VARCHAR, preview_url VARCHAR, thumb_url VARCHAR, webp_url VARCHAR, has_sound VARCHAR, intro VARCHAR, size_in_byte INTEGER, category INTEGER, view_count INTEGER, set_count INTEGER, praisenum INTEGER, upload_date VARCHAR, user_token VARCHAR, user_id VARCHAR, user_pic_url VARCHAR, duration INTEGER, source VARCHAR, isnew INTEGER, downnum INTEGER, sharenum INTEGER, path VARCHAR, uname VARCHAR, suid INTEGER, original INTEGER, watermark_url VARCHAR  );");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void delete(final int dataid) {
        execSQL(new IDbAction() {
            @Override
            public void action(SQLiteDatabase db) {
                // Removes every row whose livewallpaperid equals dataid, so if the same video was
                // inserted more than once, all copies go. A missing row is not an error.
                String sql = "delete from wallpaper_melnodex_user_video_list where livewallpaperid=" + dataid;
                db.execSQL(sql);
            }
        });
    }

    public void insert(final BaseData data) {
        // Anything that is not a VideoData, including null, is ignored without notice. No
        // duplicate check is made, so inserting the same data id twice gives two rows.
        if (data instanceof VideoData) {
            execSQL(new IDbAction() {
                @Override
                public void action(SQLiteDatabase db) {
                    db.insert("wallpaper_melnodex_user_video_list", null, toContentValues((VideoData) data));
                }
            });
        }
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // These are independent ifs, not else-if, so the steps run cumulatively in version order.
        // From version 1, all seven columns are added; from version 2, only original and
        // watermark_url; from version 3 or later, nothing.
        if (oldVersion < 2) {
            addColumn(db, "wallpaper_melnodex_user_video_list", "downnum", " INTEGER ");
            addColumn(db, "wallpaper_melnodex_user_video_list", "sharenum", " INTEGER ");
            addColumn(db, "wallpaper_melnodex_user_video_list", "path", " VARCHAR ");
            addColumn(db, "wallpaper_melnodex_user_video_list", "uname", " VARCHAR ");
            addColumn(db, "wallpaper_melnodex_user_video_list", "suid", " INTEGER ");
        }
        if (oldVersion < 3) {
            addColumn(db, "wallpaper_melnodex_user_video_list", "original", " INTEGER ");
            addColumn(db, "wallpaper_melnodex_user_video_list", "watermark_url", " VARCHAR ");
        }
    }

    /**
     * Reads the cursor's current row by column name, so the caller must already have moved the
     * cursor to a valid row. has_sound is converted back from its stored string with true as the
     * default.
     */
    public BaseData toVideoData(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        VideoData videoData = new VideoData();
        videoData.setDataid(csGetInt(cursor, "livewallpaperid"));
        videoData.setName(csGetStr(cursor, "name"));
        videoData.setAuthor(csGetStr(cursor, "author"));
        videoData.setUploader(csGetStr(cursor, "uploader"));
        videoData.url = csGetStr(cursor, "url");
        videoData.preview_url = csGetStr(cursor, "preview_url");
        videoData.thumb_url = csGetStr(cursor, "thumb_url");
        videoData.webp_url = csGetStr(cursor, "webp_url");
        videoData.has_sound = ConvertUtils.convertToBoolean(csGetStr(cursor, "has_sound"), true);
        videoData.intro = csGetStr(cursor, "intro");
        videoData.size_in_byte = csGetInt(cursor, "size_in_byte");
        videoData.category = csGetInt(cursor, "category");
        videoData.view_count = csGetInt(cursor, "view_count");
        videoData.set_count = csGetInt(cursor, "set_count");
        videoData.praisenum = csGetInt(cursor, "praisenum");
        videoData.upload_date = csGetStr(cursor, "upload_date");
        videoData.user_token = csGetStr(cursor, "user_token");
        videoData.user_id = csGetStr(cursor, "user_id");
        videoData.user_pic_url = csGetStr(cursor, "user_pic_url");
        videoData.duration = csGetInt(cursor, "duration");
        videoData.from = csGetStr(cursor, "source");
        videoData.isnew = csGetInt(cursor, "isnew");
        // downnum through suid exist only after the version-2 upgrade. If reading any of them
        // throws, all five are reset to 0 or an empty string, including any that were already
        // read.
        try {
            videoData.downnum = csGetInt(cursor, "downnum");
            videoData.sharenum = csGetInt(cursor, "sharenum");
            videoData.path = csGetStr(cursor, "path");
            videoData.uname = csGetStr(cursor, "uname");
            videoData.suid = csGetInt(cursor, "suid");
        } catch (Exception e) {
            videoData.downnum = 0;
            videoData.sharenum = 0;
            videoData.path = "";
            videoData.uname = "";
            videoData.suid = 0;
        }
        // The version-3 columns get the same fallback: if either read throws, original becomes
        // false and watermark_url becomes empty.
        try {
            videoData.original = csGetInt(cursor, "original") == 1;
            videoData.watermark_url = csGetStr(cursor, "watermark_url");
        } catch (Exception e) {
            videoData.original = false;
            videoData.watermark_url = "";
        }
        return videoData;
    }
}
