package com.soldaren.core.incallui;

/**
 * Logging of the in-call UI, tagged with the caller's class name (or the tag string given).
 */
public class Log {
    private static final String TAG = "InCall";

    private Log() {
    }

    private static String tag(Object owner) {
        if (owner instanceof String) {
            return TAG + "." + owner;
        }
        return owner == null ? TAG : TAG + "." + owner.getClass().getSimpleName();
    }

    public static void d(Object owner, String msg) {
        android.util.Log.d(tag(owner), msg);
    }

    public static void d(Object owner, String msg, Object obj) {
        android.util.Log.d(tag(owner), msg + obj);
    }

    public static void i(Object owner, String msg) {
        android.util.Log.i(tag(owner), msg);
    }

    public static void v(Object owner, String msg) {
        android.util.Log.v(tag(owner), msg);
    }

    public static void e(Object owner, String msg, Throwable t) {
        android.util.Log.e(tag(owner), msg, t);
    }
}
