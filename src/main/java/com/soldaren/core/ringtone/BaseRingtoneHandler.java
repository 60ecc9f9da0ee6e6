/*
 * Reads and writes ring sounds through the standard platform settings, and every SIM reads and
 * writes the same system default. Each read starts from RingtoneManager's actual default uri for a
 * type and goes through resolveRingInfo. That method turns a file uri into a MediaStore path
 * search and queries any other uri directly, and both routes return null instead of throwing.
 * Writes go through setDefaultRingtoneUri, which turns any exception into false. The contact
 * setter is the exception: it updates the contact row's CUSTOM_RINGTONE instead.
 */
package com.soldaren.core.ringtone;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;

/*
    系统通用的 Uri 铃声读取、设置
 */
public class BaseRingtoneHandler implements RingUriSetter, RingInfoFetcher {

    /**
     * Can return null when no default is set for the type, because resolveRingInfo returns null
     * for a null uri.
     */
    private RingInfo getDefaultRingInfo(@NonNull Context context, int type) {
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context, type);
        return resolveRingInfo(context, uri, type);
    }

    /**
     * Reads only the first row the uri yields. It returns null when the query gives no cursor,
     * gives no rows or throws, and the finally block closes the cursor on every path.
     */
    private RingInfo queryRingInfoByUri(@NonNull Context context, Uri fileUri) {
        String[] mColumns = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DURATION
        };
        Cursor cursor = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            cursor = resolver.query(fileUri, mColumns, null, null, null);
            if (cursor == null) {
                return null;
            }
            if (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                return new RingInfo(id, title, path, artist, duration);
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Finds the MediaStore row whose DATA column equals path exactly, limited to rows flagged for
     * the given type. External storage is searched before internal, each in ascending _ID order,
     * and the first match wins.
     */
    private RingInfo queryRingInfoByPath(@NonNull Context context, String path, int type) {
        String selection = "";
        // Each flag column is compared with the argument "0", so "!= ?" keeps rows whose flag is
        // set. For TYPE_ALL the three clauses are ORed, which is why that case binds three "0"
        // arguments.
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                selection = MediaStore.Audio.Media.IS_RINGTONE + " != ?";
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                selection = MediaStore.Audio.Media.IS_NOTIFICATION + " != ?";
                break;
            case RingtoneManager.TYPE_ALARM:
                selection = MediaStore.Audio.Media.IS_ALARM + " != ?";
                break;
            case RingtoneManager.TYPE_ALL:
                selection = MediaStore.Audio.Media.IS_RINGTONE + " != ?"
                        + " or " + MediaStore.Audio.Media.IS_NOTIFICATION + " != ?"
                        + " or " + MediaStore.Audio.Media.IS_ALARM + " != ?";
                break;
        }

        String[] mColumns = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DURATION
        };
        Cursor cursor = null;
        Cursor internalCursor = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            if (type != RingtoneManager.TYPE_ALL) {
                cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mColumns, selection, new String[]{"0"}, MediaStore.Audio.Media._ID + " asc");
            } else {
                cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mColumns, selection, new String[]{"0", "0", "0"}, MediaStore.Audio.Media._ID + " asc");
            }
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    // The comparison is exact and case-sensitive, so a path that differs only by
                    // case or by a trailing slash is not found.
                    if (!TextUtils.isEmpty(filePath) && filePath.equals(path)) {
                        return RingtoneFileUtils.cursorToRingInfo(cursor);
                    }
                }
            }

            // 外部存储找不到，再找内部
            if (type != RingtoneManager.TYPE_ALL) {
                internalCursor = resolver.query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, mColumns, selection, new String[]{"0"}, MediaStore.Audio.Media._ID + " asc");
            } else {
                internalCursor = resolver.query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, mColumns, selection, new String[]{"0", "0", "0"}, MediaStore.Audio.Media._ID + " asc");
            }
            if (internalCursor != null) {
                while (internalCursor.moveToNext()) {
                    String filePath = internalCursor.getString(internalCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    if (!TextUtils.isEmpty(filePath) && filePath.equals(path)) {
                        return RingtoneFileUtils.cursorToRingInfo(internalCursor);
                    }
                }
            }
            // Null when neither volume has a matching row.
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Both cursors are closed here, including when a match is returned from inside one of
            // the loops.
            if (internalCursor != null) {
                internalCursor.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 返回一个指定铃声的铃声对象;
     */
    RingInfo resolveRingInfo(@NonNull Context context, Uri uri, int ringType) {
        if (uri == null) return null;
        if (uri.toString().startsWith("file") && uri.toString().length() > 8) {
            String filePath = uri.toString().substring("file://".length());
            return queryRingInfoByPath(context, filePath, ringType);
        } else {
            return queryRingInfoByUri(context, uri);
        }
    }

    @Override
    public RingInfo fetchAlarmRingInfo(@NonNull Context context) {
        return getDefaultRingInfo(context, RingtoneManager.TYPE_ALARM);
    }

    @Override
    public RingInfo fetchMessageRingInfo(int simId, @NonNull Context context) {
        return getDefaultRingInfo(context, RingtoneManager.TYPE_NOTIFICATION);
    }

    @Override
    public RingInfo fetchRingtoneInfo(int simId, @NonNull Context context) {
        return getDefaultRingInfo(context, RingtoneManager.TYPE_RINGTONE);
    }

    @Override
    public boolean setAlarmRingUri(@NonNull Context context, @NonNull Uri uri) {
        return setDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, uri);
    }

    /**
     * Writes ringtone, then notification, then alarm. The && stops at the first false, so a
     * failure leaves the earlier types already changed and the later ones untouched.
     */
    @Override
    public boolean setAllRingUri(@NonNull Context context, @NonNull Uri uri, @NonNull String path, String title) {
        return setDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri)
                && setDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, uri)
                && setDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, uri);
    }

    /**
     * Any exception from the settings write, such as a SecurityException when writing system
     * settings is refused, is printed and reported as false.
     */
    protected boolean setDefaultRingtoneUri(@NonNull Context context, int type, @NonNull Uri uri) {
        try {
            RingtoneManager.setActualDefaultRingtoneUri(context, type, uri);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean setMessageRingUri(int simId, @NonNull Context context, @NonNull Uri uri, @NonNull String path, String title) {
        return setDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, uri);
    }

    /**
     * A null or empty id returns false before any write. Otherwise the id is appended to the
     * contacts content uri, and the sound is stored in CUSTOM_RINGTONE as the uri's string form.
     */
    @Override
    public boolean setRingUriByContactId(@NonNull Context context, String id, @NonNull Uri uri) {
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        try {
            Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, id);
            ContentValues values = new ContentValues();
            values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, uri.toString());
            ContentResolver resolver = context.getContentResolver();
            // The updated row count is not checked, so true means only that no exception was
            // thrown, even when no contact has this id.
            resolver.update(contactUri, values, null, null);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean setRingtoneUri(int simId, @NonNull Context context, @NonNull Uri uri, @NonNull String path, String title) {
        return setDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
    }
}
