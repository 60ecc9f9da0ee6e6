package com.soldaren.core.incallui.contacts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Contact names of the numbers in calls, looked up once per number.
 */
public class ContactInfoCache {
    @SuppressLint("StaticFieldLeak")
    private static ContactInfoCache instance;
    private final Context context;
    private final Map<String, String> names = new HashMap<>();

    private ContactInfoCache(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ContactInfoCache getInstance(Context context) {
        if (instance == null) {
            instance = new ContactInfoCache(context);
        }
        return instance;
    }

    /** The contact's name, or null when the number is no contact (or contacts can't be read). */
    public synchronized String getName(String number) {
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        if (names.containsKey(number)) {
            return names.get(number);
        }
        String name = null;
        Cursor cursor = null;
        try {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            cursor = context.getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        names.put(number, name);
        return name;
    }

    public synchronized void clear() {
        names.clear();
    }
}
