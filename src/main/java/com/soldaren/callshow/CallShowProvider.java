/*
 * Exposes one SQLite table, callshow_config, through a content provider with a single authority
 * and path, so CallShowHelper can read and write call-show settings by phone key. onCreate starts
 * CallShowService if it is not running and opens a writable database that query, insert, update
 * and delete then use. Each of those four rejects a URI that does not match with
 * IllegalArgumentException and notifies observers of the URI after a successful write.
 */
package com.soldaren.callshow;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class CallShowProvider extends ContentProvider {

    private static final String LOG_TAG = "CallShowProvider";
    public static final int PERSONAL_CONFIG_CODE = 1;

    /**
     * Maps only AUTHORITY/PATH_CALLSHOW_CONFIG to PERSONAL_CONFIG_CODE; any other URI yields
     * NO_MATCH.
     */
    private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI(CallShowConstants.AUTHORITY,
                CallShowConstants.PATH_CALLSHOW_CONFIG, PERSONAL_CONFIG_CODE);
    }

    /**
     * Set once in onCreate and shared by the CRUD methods; none of them open the database
     * themselves.
     */
    private SQLiteDatabase database;
    private Context context;

    private int matchUri(@NonNull Uri uri) {
        return uriMatcher.match(uri);
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        int match = uriMatcher.match(uri);
        if (match == PERSONAL_CONFIG_CODE) {
            return "config/personal";
        }
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        int match = matchUri(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("unsupported Uri : " + uri);
        }
        // The whole delete is refused, returning 0, if any selection argument equals the global
        // row key, the same value as CallShowConstants.GLOBAL_PHONE; the check inspects
        // selectionArgs.
        if (selectionArgs != null) {
            for (String phoneNumber : selectionArgs) {
                if (phoneNumber != null && phoneNumber.equals("globalphone")) {
                    /* 不允许删除全局配置 */
                    return 0;
                }
            }
        }
        int affectRows = database.delete("callshow_config", selection, selectionArgs);
        if (affectRows > 0) {
            Context context = getContext();
            if (context != null) {
                context.getContentResolver().notifyChange(uri, null);
            }
        }
        return affectRows;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues contentValues) {
        int match = matchUri(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("unsupported Uri : " + uri);
        }
        // -1 marks failure both from SQLiteDatabase.insert and from a caught exception; in either
        // case, or with no Context, null is returned, which saveValues reads as a failed save.
        long id = -1;
        try {
            id = database.insert("callshow_config", null, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Context context = getContext();
        if (id != -1 && context != null) {
            context.getContentResolver().notifyChange(uri, null);
        } else {
            return null;
        }
        return uri;
    }

    @Override
    public boolean onCreate() {
        context = getContext();
        if (context != null) {
            // Any process start that creates this provider also brings CallShowService up.
            CallShowHelper.wakeServiceIfStopped(context);
        }
        initDatabase();
        return false;
    }

    private void initDatabase() {
        database = new CallShowDbHelper(context).getWritableDatabase();
    }


    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        int matchNumber = matchUri(uri);
        if (matchNumber == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("unsupported Uti : " + uri);
        }

        // The URI carries no row id, so selection and selectionArgs alone pick the rows, with no
        // grouping or limit.
        return database.query("callshow_config", projection, selection, selectionArgs, null, null, sortOrder, null);
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues contentValues, @Nullable String selection, @Nullable String[] selectionArgs) {
        int matchNumber = matchUri(uri);
        if (matchNumber == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("unsupported Uri : " + uri);
        }
        int affectRows = 0;
        if (matchNumber == PERSONAL_CONFIG_CODE) {
            affectRows = database.update("callshow_config", contentValues, selection, selectionArgs);
        }
        if (affectRows > 0) {
            Context context = getContext();
            if (context != null) {
                context.getContentResolver().notifyChange(uri, null);
            }
        }
        return affectRows;
    }
}
