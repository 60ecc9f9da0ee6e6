package com.soldaren.common;

import android.app.Application;

import com.soldaren.common.log.DDLog;
import com.tencent.mmkv.MMKV;

/**
 * Starts the third-party libraries the shared code needs before first use (MMKV, used by
 * MmkvUtils). A library whose native part can't be loaded is logged and left off.
 */
class ThirdPartyUtil {
    private static final String TAG = "ThirdPartyUtil";

    static void init(Application application) {
        try {
            String root = MMKV.initialize(application);
            DDLog.d(TAG, "mmkv root: " + root);
        } catch (Throwable t) {
            DDLog.e(TAG, "mmkv init failed: " + t);
        }
    }
}
