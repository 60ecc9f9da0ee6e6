package com.soldaren.util;

import com.soldaren.common.log.DDLog;

/**
 * Loads a native library of the module; false when it is not there (e.g. on the JVM or an ABI
 * the app ships no library for), so callers can fall back.
 */
public final class NativeLibLoadHelper {
    private static final String TAG = "NativeLibLoadHelper";

    private NativeLibLoadHelper() {
    }

    public static boolean load(String libName) {
        if (libName == null || libName.length() == 0) {
            return false;
        }
        try {
            System.loadLibrary(libName);
            return true;
        } catch (Throwable e) {
            DDLog.w(TAG, "load " + libName + " failed: " + e);
            return false;
        }
    }
}
