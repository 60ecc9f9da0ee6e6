package com.soldaren;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The phone's media store as a device with legacy storage access (the app targets API 29) shows
 * it: audio rows may name their file (_data). Robolectric's own media provider refuses _data, so
 * the ringtone test installs this one under the "media" authority.
 */
public class LegacyMediaProvider extends ContentProvider {
    final List<ContentValues> rows = new ArrayList<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        long id = nextId++;
        row.put(MediaStore.MediaColumns._ID, id);
        rows.add(row);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] args) {
        int n = 0;
        for (Iterator<ContentValues> it = rows.iterator(); it.hasNext(); ) {
            ContentValues row = it.next();
            if (args != null && args.length == 1 && args[0].equals(row.getAsString(MediaStore.MediaColumns.DATA))) {
                it.remove();
                n++;
            }
        }
        return n;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        String[] cols = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.TITLE};
        MatrixCursor c = new MatrixCursor(cols);
        for (ContentValues row : rows) {
            if (uri.getLastPathSegment() == null
                    || !uri.getLastPathSegment().equals(row.getAsString(MediaStore.MediaColumns._ID)) && !"media".equals(uri.getLastPathSegment())) {
                continue;
            }
            c.addRow(new Object[]{row.get(MediaStore.MediaColumns._ID), row.get(MediaStore.MediaColumns.DATA),
                    row.get(MediaStore.MediaColumns.TITLE)});
        }
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
