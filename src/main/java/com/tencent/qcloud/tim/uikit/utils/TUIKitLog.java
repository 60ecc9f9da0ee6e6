package com.tencent.qcloud.tim.uikit.utils;

import android.util.Log;

/**
 * TUIKit 日志，统一加上前缀以便过滤
 */
public class TUIKitLog {
    private static final String PREFIX = "TUIKit-";

    public static void i(String tag, String msg) {
        Log.i(PREFIX + tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(PREFIX + tag, String.valueOf(msg));
    }
}
