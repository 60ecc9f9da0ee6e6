package com.soldaren.util;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import com.soldaren.common.log.DDLog;
import com.soldaren.tools.os.OsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's own ringtones (RingtoneManager) and writing a ring as the phone's default, also
 * into the settings keys some makers read instead of (or besides) the standard ones.
 */
public class SystemRingtoneUtils {
    private static final String TAG = "SystemRingtoneUtils";

    /**
     * One system ringtone: its file path (or content uri when the path is unknown), title and
     * duration in ms.
     */
    public static class DDRingtone {
        public String path;
        public String title;
        public int duration;
        public Uri uri;
    }

    private final Context context;

    public SystemRingtoneUtils(Context context) {
        this.context = context;
    }

    /**
     * The system ringtones of the given type (RingtoneManager.TYPE_*); null when they cannot be
     * listed.
     *
     * @param withDuration also read each one's duration
     */
    public List<DDRingtone> getSystemRing(int type, boolean withDuration) {
        if (context == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            RingtoneManager manager = new RingtoneManager(context);
            manager.setType(type == 0 ? RingtoneManager.TYPE_ALL : type);
            cursor = manager.getCursor();
            if (cursor == null) {
                return null;
            }
            List<DDRingtone> list = new ArrayList<>();
            while (cursor.moveToNext()) {
                DDRingtone ringtone = new DDRingtone();
                ringtone.title = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
                ringtone.uri = manager.getRingtoneUri(cursor.getPosition());
                ringtone.path = queryPath(ringtone.uri);
                if (withDuration) {
                    ringtone.duration = queryDuration(ringtone.uri);
                }
                list.add(ringtone);
            }
            return list;
        } catch (Throwable e) {
            DDLog.e(TAG, "getSystemRing: " + e);
            return null;
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable ignored) {
                }
            }
        }
    }

    private String queryPath(Uri uri) {
        if (uri == null) {
            return "";
        }
        Cursor c = null;
        try {
            c = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (c != null && c.moveToFirst()) {
                String path = c.getString(0);
                if (path != null) {
                    return path;
                }
            }
        } catch (Throwable ignored) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return uri.toString();
    }

    private int queryDuration(Uri uri) {
        if (uri == null) {
            return 0;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return FormatUtils.String2Int(d, 0);
        } catch (Throwable e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Makes uri the phone's default of the given type (RingtoneManager.TYPE_*).
     */
    public boolean setDefaultRingtoneUri(int type, Uri uri, String path) {
        if (context == null || uri == null) {
            return false;
        }
        try {
            switch (type) {
                case RingtoneManager.TYPE_RINGTONE:
                    setManufacturerRingtoneRing(context, uri, path);
                    break;
                case RingtoneManager.TYPE_NOTIFICATION:
                    setManufacturerSmsRing(context, uri, path);
                    break;
                case RingtoneManager.TYPE_ALARM:
                    setManufacturerAlarmRing(context, uri, path);
                    break;
                default:
                    break;
            }
            RingtoneManager.setActualDefaultRingtoneUri(context, type, uri);
            return true;
        } catch (Throwable e) {
            DDLog.e(TAG, "setDefaultRingtoneUri: " + e);
            return false;
        }
    }

    /**
     * Writes the call ringtone into the maker's own keys (both SIMs).
     */
    public static void setManufacturerRingtoneRing(Context context, Uri uri, String path) {
        if (OsUtil.isXiaomi()) {
            putAll(context, uri, "ringtone_sound_slot_1", "ringtone_sound_slot_2");
        } else if (OsUtil.isHuawei()) {
            putAll(context, uri, "ringtone2");
        } else if (OsUtil.isVivo()) {
            putAll(context, uri, "ringtone_sim2");
        } else if (OsUtil.isOppo()) {
            putAll(context, uri, "ringtone_sim2");
        } else if (OsUtil.isMeizu()) {
            putAll(context, uri, "ringtone_sound_phone_1", "ringtone_sound_phone_2");
        }
    }

    /**
     * Writes the message ringtone into the maker's own keys (both SIMs).
     */
    public static void setManufacturerSmsRing(Context context, Uri uri, String path) {
        if (OsUtil.isXiaomi()) {
            putAll(context, uri, "sms_received_sound_slot_1", "sms_received_sound_slot_2");
        } else if (OsUtil.isHuawei()) {
            putAll(context, uri, "message", "messageSub1");
        } else if (OsUtil.isVivo()) {
            putAll(context, uri, "message_sound", "message_sound_sim2");
        } else if (OsUtil.isOppo()) {
            putAll(context, uri, OsUtil.isColorOsOver11_3() ? "oplus_customize_sms_notification_sound"
                    : "oppo_sms_notification_sound", "notification_sim2");
        } else if (OsUtil.isMeizu()) {
            putAll(context, uri, "mms_sound");
        }
    }

    /**
     * Writes the alarm into the maker's own key.
     */
    public static void setManufacturerAlarmRing(Context context, Uri uri, String path) {
        if (OsUtil.isVivo()) {
            putAll(context, uri, "bbk_alarm_alert");
        } else if (OsUtil.isOppo()) {
            putAll(context, uri, OsUtil.isColorOsOver11_3() ? "oplus_customize_default_alarm" : "oppo_default_alarm");
        }
    }

    private static void putAll(Context context, Uri uri, String... keys) {
        if (context == null || uri == null) {
            return;
        }
        for (String key : keys) {
            try {
                Settings.System.putString(context.getContentResolver(), key, uri.toString());
            } catch (Throwable e) {
                // keys the system does not accept from an app are skipped
                DDLog.w(TAG, "put " + key + ": " + e);
            }
        }
    }
}
