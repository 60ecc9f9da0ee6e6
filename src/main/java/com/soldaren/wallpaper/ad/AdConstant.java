/*
 * Holds the ad network app IDs and the ad slot settings read by the ad code. Each *_AD_IDS value
 * is a JSON-style array literal whose entries are pipe-separated strings. SPLASH_AD_IDS is empty
 * and holds no entries. The constants after the lists are single slot IDs for banner placements,
 * one per network.
 */
package com.soldaren.wallpaper.ad;

public interface AdConstant {
    String BAIDU_APP_ID = "YOUR_BAIDU_APP_ID";   // 百度
    String TT_APP_ID = "YOUR_TT_APP_ID";   // 头条
    String GDT_APP_ID = "YOUR_GDT_APP_ID";   // 广点通
    String KS_APP_ID = "YOUR_KS_APP_ID";

    String SPLASH_AD_IDS = "";

    String NATIVE_AD_IDS = "[\n" +
            "    \"tt|1|949137330|1|1|N|0\",\n" +
            "]";

    String LOADING_NATIVE_AD_IDS = "[\n" +
            "    \"tt|1|949137365|1|1|N|0\",\n" +
            "]";

    String LAUNCH_INTERSTITIAL_AD_IDS = "[\n" +
            "    \"tt|1|946290117|1|0|N|0\",\n" +
            "]";

    String FOREGROUND_INTERSTITIAL_AD_IDS = "[\n" +
            "    \"tt|1|946290117|1|0|N|0\",\n" +
            "]";

    String TAB_INTERSTITIAL_AD_IDS = "[\n" +
            "    \"tt|1|946290117|1|0|N|0\",\n" +
            "]";

    String ORIGIN_UNLOCK_REWARD_AD_IDS = "[\n" +
            "    \"tt|1|949278726\",\n" +
            "]";

    String LIVE_WP_REWARD_AD_IDs = "[\n" +
            "    \"tt|1|949278738|N|0\",\n" +
            "]";

    String DRAW_AD_IDS = "[\n" +
            "    \"tt|1|945636516|1|N|0\",\n" +
            "]";

    // 头条
    String LOADING_BANNER_TT_AD_ID = "901681349";

    /**
     * The full-screen video banner has one ID per network. Its TT ID is the same as
     * LOADING_BANNER_TT_AD_ID.
     */
    String FULLSCREEN_VIDEO_BANNER_TT_AD_ID = "901681349";
    String FULLSCREEN_VIDEO_BANNER_GDT_AD_ID = "9090567953708780";
    String FULLSCREEN_VIDEO_BANNER_BAIDU_AD_ID = "5450387";

    String MINE_BOTTOM_BANNER_GDT_AD_ID = "9050584730217785";
    String MINE_BOTTOM_BANNER_BAIDU_AD_ID = "6583059";
}
