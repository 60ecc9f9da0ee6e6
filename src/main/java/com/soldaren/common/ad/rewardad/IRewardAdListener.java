/*
 * Callback contract that RewardVideoAd passes to IADUtils.loadRewardAd to follow one reward ad and
 * its verification.
 */
package com.soldaren.common.ad.rewardad;

public interface IRewardAdListener {
    /**
     * 视频激励展示回调
     */
    void onAdShow();

    /**
     * 视频激励播放完成回调
     */
    void onVideoComplete();
    /**
     * 视频播放失败回调
     */
    void onAdFailed(String msg);

    /**
     * 视频激励关闭回调
     */
    void onAdClose();

    void onRewardVerify(boolean b);
}
