package com.soldaren.common.ad.rewardad;

/**
 * Events of a reward video ad being shown. onRewardVerify means the user earned the reward.
 */
public interface IRewardAdInteractionListener {
    void onAdShow();

    void onAdClick();

    void onAdClose();

    void onVideoComplete();

    void onVideoError();

    void onRewardVerify();
}
