package com.soldaren.wallpaper.utils.statistics;

import android.content.Context;

import com.soldaren.common.statistics.StatisticsHelper;

import java.util.Map;

/**
 * Page and event statistics of the older wallpaper screens, sent through StatisticsHelper.
 */
public class EventStatistics {
    public static void onPageStart(String pageName) {
        StatisticsHelper.onPageStart(pageName);
    }

    public static void onPageEnd(String pageName) {
        StatisticsHelper.onPageEnd(pageName);
    }

    public static void onResume(Context context) {
        StatisticsHelper.onResume(context);
    }

    public static void onPause(Context context) {
        StatisticsHelper.onPause(context);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        StatisticsHelper.onEvent(context, eventId, attributes);
    }
}
