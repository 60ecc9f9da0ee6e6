/*
 * Stores user albums in a local SQLite table: createTable builds the table, insert and delete
 * change rows through the inherited execSQL helper, onUpgrade adds the original column to older
 * databases, and toAlbumData turns a cursor row back into an AlbumData. toContentValues and
 * toAlbumData mirror each other column by column, so a value written under one name is read back
 * under that same name. The autoincrement id column is never written here; rows are found and
 * removed by albumid instead.
 */
package com.soldaren.wallpaper.data.db.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.soldaren.wallpaper.data.db.sqlite.table.IDbAction;
import com.soldaren.wallpaper.model.AlbumData;
import com.soldaren.wallpaper.model.BaseData;

/**
 * Maps AlbumData objects to rows of wallpaper_melnodex_user_album_list and back. Column names must
 * match across createTable, toContentValues and toAlbumData.
 */
public class UserAlbumDao extends BaseDbDao {

    /**
     * Builds the column-to-value map used by insert. It returns null for null data, but insert
     * never passes null because its instanceof check fails for null. The twelve thumbnail links go
     * to thumb_url1 through thumb_url12 in order.
     */
    private ContentValues toContentValues(AlbumData data) {
        if (data == null) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put("albumid", Integer.valueOf(data.getDataid()));
        values.put("name", data.getName());
        values.put("author", data.getAuthor());
        values.put("thumb_url1", data.thumblink1);
        values.put("thumb_url2", data.thumblink2);
        values.put("thumb_url3", data.thumblink3);
        values.put("thumb_url4", data.thumblink4);
        values.put("thumb_url5", data.thumblink5);
        values.put("thumb_url6", data.thumblink6);
        values.put("thumb_url7", data.thumblink7);
        values.put("thumb_url8", data.thumblink8);
        values.put("thumb_url9", data.thumblink9);
        values.put("thumb_url10", data.thumblink10);
        values.put("thumb_url11", data.thumblink11);
        values.put("thumb_url12", data.thumblink12);
        values.put("intro", data.intro);
        values.put("uploader", data.getUploader());
        values.put("pic_count", Integer.valueOf(data.count));
        values.put("date", data.date);
        // The Boolean is bound as 1 or 0 in the INTEGER column, which matches the == 1 test in
        // toAlbumData.
        values.put("original", Boolean.valueOf(data.original));
        return values;
    }

    /**
     * IF NOT EXISTS makes repeated calls harmless once the table exists. The column list already
     * includes original, so new databases do not need onUpgrade. Any SQL error is printed and
     * swallowed, so the caller is not told if the table was not created.
     */
    public void createTable(SQLiteDatabase db) {
        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS wallpaper_melnodex_user_album_list(" + "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " + "albumid" + " INTEGER, " + "name" + " VARCHAR, " + "author" + " VARCHAR, " + "thumb_url1" + " VARCHAR, " + "thumb_url2" + " VARCHAR, " + "thumb_url3" + " VARCHAR, " + "thumb_url4" + " VARCHAR, " + "thumb_url5" + " VARCHAR, " + "thumb_url6" + " VARCHAR, " + "thumb_url7" + " VARCHAR, " + "thumb_url8" + " VARCHAR, " + "thumb_url9" + " VARCHAR, " + "thumb_url10" + " VARCHAR, " + "thumb_url11" + " VARCHAR, " + "thumb_url12" + " VARCHAR, " + "intro" + " VARCHAR, " + "uploader" + " VARCHAR, " + "pic_count" + " INTEGER, " + "date" + " VARCHAR, " + "original" + " INTEGER" + "  );");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every row whose albumid equals the given id. Insert does not check for duplicates,
     * so one call can remove several rows. The id is an int, so the concatenated statement holds
     * only a number.
     */
    public void delete(final int albumId) {
        execSQL(new IDbAction() {

            @Override
            public void action(SQLiteDatabase db) {
                StringBuilder append = new StringBuilder().append("delete from ").append("wallpaper_melnodex_user_album_list").append(" where ");
                db.execSQL(append.append("albumid").append("=").append(albumId).toString());
            }
        });
    }

    /**
     * Anything other than an AlbumData, including null, is ignored without error. Each accepted
     * insert adds a new row with a fresh autoincrement id.
     */
    public void insert(final BaseData data) {
        if (data instanceof AlbumData) {
            execSQL(new IDbAction() {

                @Override
                public void action(SQLiteDatabase db) {
                    db.insert("wallpaper_melnodex_user_album_list", null, UserAlbumDao.this.toContentValues((AlbumData) data));
                }
            });
        }
    }

    /**
     * Only databases below version 3 get the original column added. For example, upgrading from 2
     * adds it, while upgrading from 3 or later changes nothing.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 3) {
            addColumn(db, "wallpaper_melnodex_user_album_list", "original", " INTEGER ");
        }
    }

    /**
     * Reads columns by name, so their order in the table does not matter. Returns null only for a
     * null cursor.
     */
    public BaseData toAlbumData(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        AlbumData data = new AlbumData();
        data.setDataid(csGetInt(cursor, "albumid"));
        data.setName(csGetStr(cursor, "name"));
        data.setAuthor(csGetStr(cursor, "author"));
        data.thumblink1 = csGetStr(cursor, "thumb_url1");
        data.thumblink2 = csGetStr(cursor, "thumb_url2");
        data.thumblink3 = csGetStr(cursor, "thumb_url3");
        data.thumblink4 = csGetStr(cursor, "thumb_url4");
        data.thumblink5 = csGetStr(cursor, "thumb_url5");
        data.thumblink6 = csGetStr(cursor, "thumb_url6");
        data.thumblink7 = csGetStr(cursor, "thumb_url7");
        data.thumblink8 = csGetStr(cursor, "thumb_url8");
        data.thumblink9 = csGetStr(cursor, "thumb_url9");
        data.thumblink10 = csGetStr(cursor, "thumb_url10");
        data.thumblink11 = csGetStr(cursor, "thumb_url11");
        data.thumblink12 = csGetStr(cursor, "thumb_url12");
        data.intro = csGetStr(cursor, "intro");
        data.setUploader(csGetStr(cursor, "uploader"));
        data.count = csGetInt(cursor, "pic_count");
        data.date = csGetStr(cursor, "date");
        // Only a stored 1 counts as true; 0 or any other number gives false.
        data.original = csGetInt(cursor, "original") == 1;
        return data;
    }
}
