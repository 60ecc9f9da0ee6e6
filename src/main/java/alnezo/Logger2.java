package alnezo;

import android.util.Log;

class Logger2 {

    private Logger2() {
    }

    static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    static void error(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
