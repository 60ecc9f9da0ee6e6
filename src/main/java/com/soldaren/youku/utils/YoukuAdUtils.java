/*
 * Classifies integer ad types into overlapping groups and gates ad display on the app config. The
 * six constants form the supported set. Pause types are 4, 5 and 25, and pre-roll types are 1, 2
 * and 24. Interactive and stream types are both 1, 2, 4 and 5, and overlay types are 24 and 25.
 * For example, type 24 is supported, pre-roll and overlay, but not interactive.
 */
package com.soldaren.youku.utils;

import com.soldaren.youku.App;

public class YoukuAdUtils {
    private static final int AD_TYPE_1 = 1;
    private static final int AD_TYPE_4 = 4;
    private static final int AD_TYPE_2 = 2;
    private static final int AD_TYPE_5 = 5;
    private static final int AD_TYPE_24 = 24;
    private static final int AD_TYPE_25 = 25;

    /**
     * 可以显示广告吗
     */
    public static boolean shouldShowAd(int adType) {

        // True only when the config's ad switch is on and the type is one of the six supported
        // values. Any exception while reading the config yields false.
        try {
            if (
                    App.getConfig().getAdConfig().isAdEnabled()
                            && isSupportedAdType(adType)
                    ) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 是不是暂停类广告
     */
    public static boolean isPausedAdType(int adType) {
        if (adType == AD_TYPE_4
                || adType == AD_TYPE_5
                || adType == AD_TYPE_25) {
            return true;
        }
        return false;
    }

    public static boolean isSupportedAdType(int adType) {
        if (adType == AD_TYPE_1
                || adType == AD_TYPE_4
                || adType == AD_TYPE_2
                || adType == AD_TYPE_5
                || adType == AD_TYPE_24
                || adType == AD_TYPE_25) {
            return true;
        }
        return false;
    }

    /**
     * 是不是前贴片广告.
     */
    public static boolean isPreRollType(int adType) {
        if (adType == AD_TYPE_1
                || adType == AD_TYPE_2
                || adType == AD_TYPE_24) {
            return true;
        }
        return false;
    }

    /**
     * 是不是互动广告
     */
    public static boolean isInteractiveAdType(int adType) {
        if (adType == AD_TYPE_1
                || adType == AD_TYPE_4
                || adType == AD_TYPE_2
                || adType == AD_TYPE_5) {
            return true;
        }
        return false;
    }

    /**
     * Same set as isInteractiveAdType.
     */
    public static boolean isStreamAdType(int adType) {
        if (adType == AD_TYPE_1
                || adType == AD_TYPE_4
                || adType == AD_TYPE_2
                || adType == AD_TYPE_5) {
            return true;
        }
        return false;
    }

    /**
     * Overlay types overlap the pre-roll group through 24 and the pause group through 25.
     */
    public static boolean isOverlayAdType(int adType) {
        if (adType == AD_TYPE_24
                || adType == AD_TYPE_25) {
            return true;
        }
        return false;
    }
}
