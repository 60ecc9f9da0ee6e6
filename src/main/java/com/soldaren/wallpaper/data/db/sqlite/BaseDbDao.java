package com.soldaren.wallpaper.data.db.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.soldaren.common.log.DDLog;
import com.soldaren.wallpaper.data.db.SQLiteDbHelper;
import com.soldaren.wallpaper.data.db.sqlite.table.IDbAction;

/**
 * Base of the user list tables of the app database (SQLiteDbHelper). Subclasses give the table's
 * CREATE statement and its upgrade steps; reads of missing or NULL columns give "" and 0.
 */
public abstract class BaseDbDao {
    private static final String TAG = "BaseDbDao";

    public abstract void createTable(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /**
     * Creates the table in the app database if it is not there yet.
     */
    public void createTable() {
        execSQL(new IDbAction() {
            @Override
            public void action(SQLiteDatabase db) {
                createTable(db);
            }
        });
    }

    /**
     * Runs the action on the writable app database. Errors are logged, not thrown.
     */
    protected void execSQL(IDbAction action) {
        if (action == null) {
            return;
        }
        try {
            SQLiteDatabase db = SQLiteDbHelper.getInstance().getWritableDatabase();
            action.action(db);
        } catch (Exception e) {
            DDLog.e(TAG, "execSQL: " + e.getMessage());
        }
    }

    /**
     * Adds a column to an existing table; a column that is already there is left as it is.
     */
    protected void addColumn(SQLiteDatabase db, String table, String column, String type) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
            if (cursor != null) {
                int nameIndex = cursor.getColumnIndex("name");
                while (cursor.moveToNext()) {
                    if (column.equalsIgnoreCase(cursor.getString(nameIndex))) {
                        return;
                    }
                }
            }
        } catch (Exception e) {
            DDLog.e(TAG, "addColumn: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        try {
            db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + " " + type.trim());
        } catch (Exception e) {
            DDLog.e(TAG, "addColumn: " + e.getMessage());
        }
    }

    protected String csGetStr(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        if (index < 0 || cursor.isNull(index)) {
            return "";
        }
        return cursor.getString(index);
    }

    protected int csGetInt(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        if (index < 0 || cursor.isNull(index)) {
            return 0;
        }
        return cursor.getInt(index);
    }
}
