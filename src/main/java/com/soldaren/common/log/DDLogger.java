package com.soldaren.common.log;

import android.util.Log;

/**
 * Log helpers that don't depend on the DEBUG switch.
 */
public class DDLogger {

    /** The throwable's stack trace as text ("" for null). */
    public static String getStackTraceString(Throwable tr) {
        return Log.getStackTraceString(tr);
    }
}
