package com.soldaren.core.incallui.utils;

import android.content.Context;
import android.os.Build;
import android.telecom.TelecomManager;

public class TelecomUtil {

    private TelecomUtil() {
    }

    /** The package of the dialer that came with the system, or null. */
    public static String getSystemPreloadDialer(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }
        try {
            TelecomManager tm = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            return tm == null ? null : tm.getSystemDialerPackage();
        } catch (Exception e) {
            return null;
        }
    }
}
