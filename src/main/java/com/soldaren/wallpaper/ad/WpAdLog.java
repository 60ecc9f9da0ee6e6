/*
 * Fills the inherited sAdLogMap with one statistics event name per ad position code, eleven codes
 * in all. Each constant holds the event name registered for one code.
 */
package com.soldaren.wallpaper.ad;

import com.soldaren.common.ad.AdLog;

public class WpAdLog extends AdLog {
	private static final String SPLASH_AD_LOG_EVENT = "EVENT_SPLASH_AD_LOG";
	private static final String STREAM_AD_LOG_EVENT = "EVENT_STREAM_AD_LOG";
	private static final String VIDEO_LOADING_AD_LOG_EVENT = "EVENT_VIDEO_LOADING_AD_LOG";
	private static final String WP_DRAW_AD_LOG_EVENT = "EVENT_WP_DRAW_AD_LOG";
	private static final String WP_DETAIL_BANNER_AD_LOG_EVENT = "EVENT_WP_DETAIL_BANNER_AD_LOG";
	private static final String MINE_BOTTOM_BANNER_AD_LOG_EVENT = "EVENT_MINE_BOTTOM_BANNER_AD_LOG";
	private static final String VIDEO_DOWN_REWARD_AD_LOG_EVENT = "EVENT_VIDEO_DOWN_REWARD_AD_LOG";
	private static final String ORIGIN_UNLOCK_REWARD_AD_LOG_EVENT = "EVENT_ORIGIN_UNLOCK_REWARD_AD_LOG";
	private static final String LAUNCH_INTERSTITIAL_AD_LOG_EVENT = "EVENT_LAUNCH_INTERSTITIAL_AD_LOG";
	private static final String FOREGROUND_INTERSTITIAL_AD_LOG_EVENT = "EVENT_FOREGROUND_INTERSTITIAL_AD_LOG";
	private static final String TAB_INTERSTITIAL_AD_LOG_EVENT = "EVENT_TAB_INTERSTITIAL_AD_LOG";
	/**
	 * Each put replaces any name already stored for the same code, so these entries take
	 * precedence over anything stored under those codes before this method runs. Codes not listed
	 * here keep whatever the map already holds.
	 */
	@Override
	public void addAdLog() {
		sAdLogMap.put(1001, SPLASH_AD_LOG_EVENT);
		sAdLogMap.put(1002, STREAM_AD_LOG_EVENT);
		sAdLogMap.put(1005, VIDEO_LOADING_AD_LOG_EVENT);
		sAdLogMap.put(1008, WP_DRAW_AD_LOG_EVENT);
		sAdLogMap.put(1009, WP_DETAIL_BANNER_AD_LOG_EVENT);
		sAdLogMap.put(1010, MINE_BOTTOM_BANNER_AD_LOG_EVENT);
		sAdLogMap.put(1012, VIDEO_DOWN_REWARD_AD_LOG_EVENT);
		sAdLogMap.put(1015, ORIGIN_UNLOCK_REWARD_AD_LOG_EVENT);
		sAdLogMap.put(1017, LAUNCH_INTERSTITIAL_AD_LOG_EVENT);
		sAdLogMap.put(1018, FOREGROUND_INTERSTITIAL_AD_LOG_EVENT);
		sAdLogMap.put(1019, TAB_INTERSTITIAL_AD_LOG_EVENT);
	}
}
