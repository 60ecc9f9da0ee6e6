package com.soldaren.base.log;

import android.util.Log;

/**
 * Log helpers of the ringtone module.
 */
public class Logger {

    /** The throwable's stack trace as text ("" for null). */
    public static String getStackTraceString(Throwable tr) {
        return Log.getStackTraceString(tr);
    }
}
