package com.soldaren.youku.utils;

import java.util.Locale;

/**
 * Text formats of the Youku lists.
 */
public class FormatUtils {

    /**
     * A duration in ms as m:ss, or h:mm:ss from one hour on, e.g. 95000 gives "1:35".
     */
    public static String formatDuration(int durationMs) {
        int totalSeconds = Math.max(0, durationMs) / 1000;
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds / 60) % 60;
        int seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.getDefault(), "%d:%02d", minutes, seconds);
    }
}
