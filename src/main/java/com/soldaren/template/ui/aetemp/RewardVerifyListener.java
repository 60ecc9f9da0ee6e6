/*
 * Reacts to reward-ad callbacks in the resolution flow. A close or a failure only dismisses the
 * loading popup, so no export starts. A shown ad marks the page's one-time ad as used, dismisses
 * the popup and starts the export. It reads the preset size, frame rate and resolution through the
 * dismiss listener and its select listener.
 */
package com.soldaren.template.ui.aetemp;

import com.melnodex.componentbase.template.config.OnRewardVerifyListener;

class RewardVerifyListener implements OnRewardVerifyListener {
    final ResolutionAdDismissListener dismissListener;

    RewardVerifyListener(ResolutionAdDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void onAdClose() {
        dismissListener.selectListener.activity.dismissRewardPopup();
    }

    @Override
    public void onAdFailed() {
        dismissListener.selectListener.activity.dismissRewardPopup();
    }

    @Override
    public void onAdShow() {
        // This is set before the export starts, so a later ad-marked pick on the same page skips
        // the ad and records directly.
        dismissListener.selectListener.activity.adShown = true;
        dismissListener.selectListener.activity.dismissRewardPopup();

        ResolutionAdDismissListener listener = dismissListener;
        ResolutionSelectListener selectListener = listener.selectListener;
        VideoEditActivity activity = selectListener.activity;
        activity.startRecord(selectListener.presetWidth,  selectListener.presetHeight,
                selectListener.frameRate, listener.resolution);
    }
}
