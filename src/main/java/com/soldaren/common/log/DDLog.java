package com.soldaren.common.log;

import android.util.Log;

/**
 * The app's log. Debug, info and verbose lines are written only while DEBUG is on (switched by
 * setDebug, e.g. from the hidden search commands); warnings and errors are always written.
 */
public class DDLog {
    public static boolean DEBUG = false;

    public static void setDebug(boolean debug) {
        DEBUG = debug;
    }

    public static void v(String tag, String msg) {
        if (DEBUG) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (DEBUG) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void printStackTrace(Throwable e) {
        if (e != null) {
            Log.e("DDLog", Log.getStackTraceString(e));
        }
    }
}
