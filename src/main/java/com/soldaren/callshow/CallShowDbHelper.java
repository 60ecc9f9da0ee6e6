/*
 * Opens the call_show.db SQLite database at schema version 1 and, when the database is first
 * created, builds one table of per-phone-number call screen settings, with each setting stored
 * once plus once per SIM slot (slot0, slot1).
 */
package com.soldaren.callshow;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Nullable;

class CallShowDbHelper extends SQLiteOpenHelper {

    static final String TABLE_NAME = "callshow_config";
    private static final String DB_NAME = "call_show.db";
    private static final int DB_VERSION = 1;

    /**
     * _phone is the primary key, so each number has at most one row, and IF NOT EXISTS makes the
     * statement harmless if the table already exists.
     */
    private final String createSql = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME +
            "(_phone TEXT PRIMARY KEY NOT NULL UNIQUE,_enable INTEGER,_enable_slot0 INTEGER,_enable_slot1 INTEGER,_flash INTEGER,_flash_slot0 INTEGER,_flash_slot1 INTEGER,content_view TEXT,content_view_slot0 TEXT,content_view_slot1 TEXT,content_conf TEXT,content_conf_slot0 TEXT,content_conf_slot1 TEXT,button_view TEXT,button_view_slot0 TEXT,button_view_slot1 TEXT,button_conf TEXT,button_conf_slot0 TEXT,button_conf_slot1 TEXT,info_view TEXT,info_view_slot0 TEXT,info_view_slot1 TEXT,info_conf TEXT,info_conf_slot0 TEXT,info_conf_slot1 TEXT,_extra TEXT)";

    CallShowDbHelper(@Nullable Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
