/*
 * Stores the user's wallpapers in a local SQLite table in the same way as the album store.
 * createTable builds the table, insert and delete go through the inherited execSQL helper,
 * onUpgrade adds two columns to older databases, and toImageData rebuilds a WallpaperData from a
 * cursor row. toContentValues and toImageData use the same column names. Booleans are written as
 * "1" or "0" and read back by comparing with 1.
 */
package com.soldaren.wallpaper.data.db.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.soldaren.wallpaper.data.db.sqlite.table.IDbAction;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.WallpaperData;

/**
 * Maps WallpaperData objects to rows of wallpaper_melnodex_user_list and back. Column names must
 * match across createTable, toContentValues and toImageData.
 */
public class UserImageDao extends BaseDbDao {

    /**
     * Returns null for null data, but insert's instanceof check keeps null from reaching this
     * method.
     */
    private ContentValues toContentValues(WallpaperData data) {
        if (data == null) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put("imageid", Integer.valueOf(data.getDataid()));
        values.put("name", data.getName());
        values.put("author", data.getAuthor());
        values.put("url", data.url);
        values.put("thumb_url", data.thumblink);
        values.put("path", data.localPath);
        values.put("uploader", data.getUploader());
        int downCount = data.downnum;
        // no known download count: store a random one between 100 and 1000
        if (downCount == 0) {
            // Math.random() is in [0, 1), so the product is below 901 and the cast truncates it to
            // 0 through 900. Adding 100 gives 100 through 1000. The random value is what gets
            // stored, so reading the row back yields it rather than 0.
            downCount = ((int) (Math.random() * 901.0d)) + 100;
        }
        values.put("down_count", Integer.valueOf(downCount));
        // The strings "1" and "0" go into an INTEGER column, where SQLite's integer affinity
        // stores them as numbers. This lets toImageData's == 1 comparison work.
        values.put("isnew", data.isnew ? "1" : "0");
        values.put("tag_words", data.tag_words);
        values.put("width", Integer.valueOf(data.width));
        values.put("height", Integer.valueOf(data.height));
        values.put("category", Integer.valueOf(data.category));
        values.put("size_in_bytes", Integer.valueOf(data.size_in_byte));
        values.put("current_in_use", data.isuse ? "1" : "0");
        values.put("original", data.original ? "1" : "0");
        values.put("watermark_url", data.watermark_url);
        return values;
    }

    /**
     * New tables already have the original and watermark_url columns. Any SQL error is printed and
     * swallowed rather than passed to the caller.
     */
    public void createTable(SQLiteDatabase db) {
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS wallpaper_melnodex_user_list(" + "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " + "imageid" + " INTEGER, " + "name" + " VARCHAR, " + "author" + " VARCHAR, " + "url" + " VARCHAR, " + "thumb_url" + " VARCHAR, " + "path" + " VARCHAR, " + "uploader" + " VARCHAR, " + "down_count" + " INTEGER, " + "isnew" + " INTEGER, " + "tag_words" + " VARCHAR, " + "width" + " INTEGER, " + "height" + " INTEGER, " + "category" + " INTEGER, " + "size_in_bytes" + " INTEGER, " + "current_in_use" + " INTEGER, " + "original" + " INTEGER, " + "watermark_url" + " VARCHAR " + "  );");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every row with this imageid. imageid is not unique and insert does not check for
     * duplicates, so one call can remove several rows.
     */
    public void delete(final int imageId) {
        execSQL(new IDbAction() {

            @Override
            public void action(SQLiteDatabase db) {
                StringBuilder append = new StringBuilder().append("delete from ").append("wallpaper_melnodex_user_list").append(" where ");
                db.execSQL(append.append("imageid").append("=").append(imageId).toString());
            }
        });
    }

    /**
     * Input that is not a WallpaperData, including null, is skipped without error.
     */
    public void insert(final BaseData data) {
        if (data instanceof WallpaperData) {
            execSQL(new IDbAction() {

                @Override
                public void action(SQLiteDatabase db) {
                    db.insert("wallpaper_melnodex_user_list", null, UserImageDao.this.toContentValues((WallpaperData) data));
                }
            });
        }
    }

    /**
     * Databases below version 3 get both newer columns at once. A table made by createTable
     * already has them.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 3) {
            addColumn(db, "wallpaper_melnodex_user_list", "original", " INTEGER ");
            addColumn(db, "wallpaper_melnodex_user_list", "watermark_url", " VARCHAR ");
        }
    }

    /**
     * Returns null only for a null cursor; otherwise each field is filled from the column with the
     * matching name.
     */
    public BaseData toImageData(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        WallpaperData data = new WallpaperData();
        data.setDataid(csGetInt(cursor, "imageid"));
        data.setName(csGetStr(cursor, "name"));
        data.setAuthor(csGetStr(cursor, "author"));
        data.url = csGetStr(cursor, "url");
        data.thumblink = csGetStr(cursor, "thumb_url");
        data.localPath = csGetStr(cursor, "path");
        data.setUploader(csGetStr(cursor, "uploader"));
        data.downnum = csGetInt(cursor, "down_count");
        data.isnew = csGetInt(cursor, "isnew") == 1;
        data.tag_words = csGetStr(cursor, "tag_words");
        data.width = csGetInt(cursor, "width");
        data.height = csGetInt(cursor, "height");
        data.category = csGetInt(cursor, "category");
        data.size_in_byte = csGetInt(cursor, "size_in_bytes");
        data.isuse = csGetInt(cursor, "current_in_use") == 1;
        data.original = csGetInt(cursor, "original") == 1;
        data.watermark_url = csGetStr(cursor, "watermark_url");
        return data;
    }
}
