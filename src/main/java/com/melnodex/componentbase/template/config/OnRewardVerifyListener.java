package com.melnodex.componentbase.template.config;

/**
 * Events of a reward ad shown for a feature (unlocking a template or a resolution). Each is
 * optional: onAdShow/onRewardShow when the ad is shown, onRewardVerify when the reward is earned,
 * onAdClose when it is closed, onAdFailed when no ad could be shown.
 */
public interface OnRewardVerifyListener {
    default void onAdShow() {
    }

    default void onRewardShow() {
    }

    default void onRewardVerify() {
    }

    default void onAdClose() {
    }

    default void onAdFailed() {
    }
}
