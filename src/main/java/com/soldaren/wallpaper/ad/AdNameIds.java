package com.soldaren.wallpaper.ad;

/**
 * Ad position IDs. The values are not contiguous, so never derive one ID from another.
 */
public interface AdNameIds {
	// 1 开头的是广告位 ID。

	int SPLASH_AD = 1001;//开屏广告位
	int STREAM_AD = 1002;//信息流广告位
	int VIDEO_LOADING_AD = 1005;//视频loading广告位
	int WP_DETAIL_DRAW_AD = 1008;// 详情页 Draw 广告位
	int WP_DETAIL_BANNER_AD = 1009;// 详情页的底部 Banner 广告位
	int MINE_BOTTOM_BANNER_AD = 1010;// “我的”页面底部的 Banner 广告位

	int VIDEO_DOWN_REWARD_AD = 1012;// 视频下载激励广告
	int ORIGIN_UNLOCK_REWARD_AD = 1015; // 原图解锁激励广告

	int LAUNCH_INTERSTITIAL_AD = 1017;// 启动类插屏广告
	int FOREGROUND_INTERSTITIAL_AD = 1018;// 回前台插屏广告
	int TAB_INTERSTITIAL_AD = 1019;// 底部 tab 切换类插屏广告
}
