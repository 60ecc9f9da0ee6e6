/*
 * Reward ad callbacks with no failure message and no reward verification.
 */
package com.soldaren.wallpaper.ad.rewardad;

public interface RewardAdListener {
    /**
     * 视频激励展示回调
     */
    void onAdShow();

    /**
     * 视频激励关闭回调
     */
    void onAdClose();

    /**
     * 视频播放失败回调
     */
    void onAdFailed();
}
