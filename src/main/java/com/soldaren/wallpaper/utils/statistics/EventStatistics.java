package com.soldaren.wallpaper.utils.statistics;

import com.soldaren.common.statistics.StatisticsHelper;

/**
 * The name the older wallpaper screens use for StatisticsHelper (page and event statistics).
 */
public class EventStatistics extends StatisticsHelper {
}
