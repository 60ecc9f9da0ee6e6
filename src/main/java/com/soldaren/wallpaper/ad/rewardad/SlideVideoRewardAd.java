/*
 * Reward ad type 1012 for the sliding-video feature: it takes its ad positions from AdManager's
 * video reward list, skips reward verification and leaves the show, error, close and verify hooks
 * empty.
 */
package com.soldaren.wallpaper.ad.rewardad;

import com.soldaren.wallpaper.ad.AdFree;
import com.soldaren.wallpaper.ad.AdManager;
import com.soldaren.wallpaper.ad.AdStrategy;
import com.soldaren.wallpaper.kernel.ServerConfig;

import java.util.List;

/**
 * </p> 滑动视频激励广告
 */
public class SlideVideoRewardAd extends BaseRewardAd {
    @Override
    public int getAdNameId() {
        // The same id is checked against AdStrategy in isShowRewardAd.
        return 1012;
    }

    @Override
    protected boolean isCheckVerify() {
        return false;
    }

    @Override
    protected List<RewardAdPosData> getAdPosList() {
        return AdManager.getInstance().getVideoRewardAdPosList();
    }

    @Override
    protected void adShow() {

    }

    @Override
    protected void adVideoError() {

    }

    @Override
    protected void adClose() {

    }

    @Override
    protected void adRewardVerify() {

    }

    @Override
    public boolean isShowAd() {
        return isShowRewardAd();
    }

    public static boolean isShowRewardAd() {
        // The ad shows only when server config sets slide_reward_ad_enable to 1 (default 0,
        // meaning off), AdStrategy does not hide 1012, and native_free_ad is not in effect.
        if (ServerConfig.getInt("slide_reward_ad_enable", 0) == 1 &&
                !AdStrategy.shouldHideAd(1012) &&
                !AdFree.isFreeAd("native_free_ad")) {
            return true;
        } else {
            return false;
        }
    }
}
