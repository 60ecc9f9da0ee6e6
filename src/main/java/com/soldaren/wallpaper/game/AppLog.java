package com.soldaren.wallpaper.game;

import com.soldaren.common.log.DDLog;

/**
 * Debug log of the game screens.
 */
public class AppLog {
    public static void log(String tag, String msg) {
        DDLog.d(tag, msg);
    }
}
