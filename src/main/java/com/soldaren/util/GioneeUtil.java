package com.soldaren.util;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;

import com.soldaren.common.log.DDLog;
import com.soldaren.tools.os.OsUtil;

/**
 * Gionee phones keep ringtones per SIM: each SetRingTone type bit set in ringType is written to
 * the system default and, for the second SIM's bits, to Gionee's own settings keys.
 */
public final class GioneeUtil {
    private static final String TAG = "GioneeUtil";

    private GioneeUtil() {
    }

    public static boolean isGionee() {
        return OsUtil.isGionee();
    }

    public static void setRingTone(Context context, Uri uri, int ringType) {
        if (context == null || uri == null) {
            return;
        }
        try {
            if ((ringType & SetRingTone.SET_TYPE_RINGTONE) != 0) {
                RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
            }
            if ((ringType & SetRingTone.SET_TYPE_NOTIFICATION) != 0) {
                RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, uri);
            }
            if ((ringType & SetRingTone.SET_TYPE_ALARM) != 0) {
                RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, uri);
            }
            if ((ringType & SetRingTone.SET_TYPE_RINGTONE2) != 0) {
                Settings.System.putString(context.getContentResolver(), "ringtone2", uri.toString());
            }
            if ((ringType & SetRingTone.SET_TYPE_SMS) != 0) {
                Settings.System.putString(context.getContentResolver(), "mms", uri.toString());
            }
            if ((ringType & SetRingTone.SET_TYPE_SMS2) != 0) {
                Settings.System.putString(context.getContentResolver(), "mms2", uri.toString());
            }
        } catch (Throwable e) {
            DDLog.e(TAG, "setRingTone: " + e);
        }
    }
}
