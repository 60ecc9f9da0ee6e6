package com.soldaren.callshow;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.soldaren.common.BaseApplication;

/**
 * Whether this device can run the call show: it must be a phone, and the app must be able to
 * answer a call from its own window (media-key answering exists from KitKat on).
 */
public class CallShowSupport {

    private CallShowSupport() {
    }

    public static boolean isSupport() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return false;
        }
        Context context = BaseApplication.getContext();
        return context == null || context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }
}
