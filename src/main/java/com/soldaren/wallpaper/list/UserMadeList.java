/*
 * Keeps the user's own produced videos in a SQLite table and shows them newest first, with an
 * optional in-progress item pinned at the top. Every display position passes through the same
 * translation: when encodingData is set, position 0 is that item and later positions shift down by
 * one, then the rest is mirrored against mData so the last stored entry appears first. Removing
 * the pinned item cancels recording through the slide-video service and never touches the table.
 * createTable, insertData2DB and loadFromDB share one column order and must change together.
 */
package com.soldaren.wallpaper.list;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;

import com.melnodex.componentbase.slidevideo.SlideVideoComponent;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.utils.ConvertUtils;

import java.io.File;

public class UserMadeList extends DBList {
    private static final String TAG = "UserMadeList";
    private static final String listName = "我的制作";
    private final String tableName = "wallpaper_melnodex_user_made_list";
    /**
     * The in-progress item; it is never added to mData or the table and only exists between
     * addEncodingData and removeEncodingData.
     */
    private VideoData encodingData;

    protected UserMadeList() {
        super(WallpaperListManager.LID_USER_MADE_LIST);
    }

    public void addEncodingData(VideoData data) {
        encodingData = data;
    }

    @Override
    protected void clearDiskCache() {
        // Deletes the file behind every loaded entry, skipping null or empty paths; the result of
        // delete is ignored, so a missing file is not an error.
        for (int i = 0; i < mData.size(); i++) {
            String fileName = ((VideoData) mData.get(i)).path;
            if (fileName != null && fileName.length() != 0) {
                new File(fileName).delete();
            }
        }
    }

    @Override
    protected void createTable() {
        // Creation is skipped when mDB is null, and an SQL error is only printed, so later inserts
        // and reads then fail on a missing table.
        synchronized ("UserMadeList") {
            if (mDB != null) {
                try {
                    // Column 0 is the autoincrement id and columns 1 to 26 run from dataid to
                    // dissnum in the order loadFromDB reads them by index.
                    mDB.execSQL("CREATE TABLE IF NOT EXISTS wallpaper_melnodex_user_made_list (id INTEGER PRIMARY KEY AUTOINCREMENT, dataid INTEGER, path VARCHAR, url VARCHAR, preview_url VARCHAR, thumb_url VARCHAR, duration INTEGER, suid INTEGER, user_pic_url VARCHAR, uname VARCHAR, user_token VARCHAR, user_id VARCHAR, upload_date VARCHAR, size_in_byte INTEGER, has_sound INTEGER, webp_url VARCHAR, intro VARCHAR, source VARCHAR, isnew INTEGER, category INTEGER, view_count INTEGER, downnum INTEGER, sharenum INTEGER, set_count INTEGER, commentnum INTEGER, praisenum INTEGER, dissnum INTEGER);");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void deleteDiskCache(BaseData data) {
        String fileName = ((VideoData) data).path;
        if (fileName != null && fileName.length() != 0) {
            new File(fileName).delete();
        }
    }

    @Override
    public int getListSize() {
        // The pinned item counts as one extra row, for example 3 stored videos plus an encoding
        // one give 4.
        if (this.encodingData != null) {
            return super.getListSize() + 1;
        }
        return super.getListSize();
    }

    @Override
    protected void insertData2DB(BaseData data) {
        VideoData vd = (VideoData) data;
        // Strings are turned from null into "" and then quoted with sqlEscapeString, numbers are
        // inlined as is, has_sound is stored as 1 or 0, and the from field goes into the source
        // column.
        String intSql = "insert into wallpaper_melnodex_user_made_list (dataid ,path ,url ,preview_url ,thumb_url ,duration ,suid ,user_pic_url ,uname ,user_token ,user_id ,upload_date ,size_in_byte ,has_sound ,webp_url ,intro ,source ,isnew ,category ,view_count ,downnum ,sharenum ,set_count ,commentnum ,praisenum ,dissnum) VALUES (" + vd.getDataid() + "," + DatabaseUtils.sqlEscapeString(ConvertUtils.convertToString(vd.path, "")) + "," + DatabaseUtils.sqlEscapeString(ConvertUtils.convertToString(vd.url, "")) + "," + DatabaseUtils.sqlEscapeString(ConvertUtils.convertToString(vd.preview_url, "")) + "," + DatabaseUtils.sqlEscapeString(ConvertUtils.convertToString(vd.thumb_url, "")) + "," + vd.duration + "," + vd.suid + "," + DatabaseUtils.sqlEscapeString(ConvertUtils.convertToString(vd.user_pic_url, "")) + "," + DatabaseUtils.sqlEscapeString(ConvertUtils.convertToString(vd.uname, "")) + "," + DatabaseUtils.sqlEscapeString(ConvertUtils.convertToString(vd.user_token, "")) + "," + DatabaseUtils.sqlEscapeString(ConvertUtils.convertToString(vd.user_id, "")) + "," + DatabaseUtils.sqlEscapeString(ConvertUtils.convertToString(vd.upload_date, "")) + "," + vd.size_in_byte + "," + (vd.has_sound ? 1 : 0) + "," + DatabaseUtils.sqlEscapeString(ConvertUtils.convertToString(vd.webp_url, "")) + "," + DatabaseUtils.sqlEscapeString(ConvertUtils.convertToString(vd.intro, "")) + "," + DatabaseUtils.sqlEscapeString(ConvertUtils.convertToString(vd.from, "")) + "," + vd.isnew + "," + vd.category + "," + vd.view_count + "," + vd.downnum + "," + vd.sharenum + "," + vd.set_count + "," + vd.commentnum + "," + vd.praisenum + "," + vd.dissnum + ");";
        mDB.execSQL(intSql);
    }

    @Override
    protected BaseData loadFromDB(Cursor cur) {
        if (cur == null) {
            return null;
        }
        VideoData vd = new VideoData();
        // Indexes follow the createTable column order; index 0, the row id, is not read.
        vd.setDataid(cur.getInt(1));
        vd.path = ConvertUtils.convertToString(cur.getString(2), "");
        vd.url = ConvertUtils.convertToString(cur.getString(3), "");
        vd.preview_url = ConvertUtils.convertToString(cur.getString(4), "");
        vd.thumb_url = ConvertUtils.convertToString(cur.getString(5), "");
        vd.duration = cur.getInt(6);
        vd.suid = cur.getInt(7);
        vd.user_pic_url = ConvertUtils.convertToString(cur.getString(8), "");
        vd.uname = ConvertUtils.convertToString(cur.getString(9), "");
        vd.user_token = ConvertUtils.convertToString(cur.getString(10), "");
        vd.user_id = ConvertUtils.convertToString(cur.getString(11), "");
        vd.upload_date = ConvertUtils.convertToString(cur.getString(12), "");
        vd.size_in_byte = cur.getInt(13);
        vd.has_sound = cur.getInt(14) != 0;
        vd.webp_url = ConvertUtils.convertToString(cur.getString(15), "");
        vd.intro = ConvertUtils.convertToString(cur.getString(16), "");
        vd.from = ConvertUtils.convertToString(cur.getString(17), "");
        vd.isnew = cur.getInt(18);
        vd.category = cur.getInt(19);
        vd.view_count = cur.getInt(20);
        vd.downnum = cur.getInt(21);
        vd.sharenum = cur.getInt(22);
        vd.set_count = cur.getInt(23);
        vd.commentnum = cur.getInt(24);
        vd.praisenum = cur.getInt(25);
        vd.dissnum = cur.getInt(26);
        // Every entry loaded from the table is marked as not original.
        vd.original = false;
        return vd;
    }

    @Override
    public void remove(int pos, boolean delFile) {
        if (encodingData != null) {
            // Position 0 is the pinned item, so removing it cancels the recording and returns
            // without touching stored data.
            if (pos == 0) {
                SlideVideoComponent.Ins.service().cancelRecord();
                removeEncodingData();
                return;
            }
            pos--;
        }
        if (this.mData != null) {
            // Mirrors the index so display order is newest first; with encodingData set and 5
            // stored items, position 2 becomes 1 and then 5 - 1 - 1 = 3.
            pos = (this.mData.size() - 1) - pos;
        }
        super.remove(pos, delFile);
    }

    @Override
    public void removeAll(boolean delFile) {
        if (encodingData != null) {
            // Recording is cancelled before stored items are removed, so the pinned item
            // disappears too.
            SlideVideoComponent.Ins.service().cancelRecord();
            removeEncodingData();
        }
        super.removeAll(delFile);
    }

    @Override
    public void removeById(int id, boolean delFile) {
        // Only an id equal to the pinned item's dataid cancels recording; every other id goes to
        // the stored list.
        if (encodingData == null || encodingData.getDataid() != id) {
            super.removeById(id, delFile);
            return;
        }
        SlideVideoComponent.Ins.service().cancelRecord();
        removeEncodingData();
    }

    public void removeEncodingData() {
        encodingData = null;
    }

    @Override
    protected void removeFromDB(int id) {
        // Deletes by dataid rather than the row id, so every row that shares that dataid is
        // removed.
        mDB.execSQL("delete from wallpaper_melnodex_user_made_list where dataid=" + id);
    }

    @Override
    public BaseData getListData(int position) {
        // Uses the same mapping as remove, so a position read here and passed to remove refers to
        // the same item.
        if (encodingData != null) {
            if (position == 0) {
                return encodingData;
            }
            position--;
        }
        int pos = position;
        if (this.mData != null) {
            pos = (this.mData.size() - 1) - pos;
        }
        return super.getListData(pos);
    }

    @Override
    public String getListName() {
        return "我的制作";
    }

    @Override
    protected String getTableName() {
        return "wallpaper_melnodex_user_made_list";
    }
}
