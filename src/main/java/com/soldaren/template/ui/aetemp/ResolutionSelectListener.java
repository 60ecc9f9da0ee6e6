/*
 * Handles a pick from the resolution popup. It logs the chosen width, then starts the export at
 * once unless three things hold: the resolution is marked to show an ad, no ad has been shown on
 * this page, and reward ads are on in config. In that case it pauses playback and shows the
 * reward-loading popup instead. The preset width, height and frame rate stored at construction go
 * to startRecord unchanged, either here or later through the dismiss listener's chain.
 */
package com.soldaren.template.ui.aetemp;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.commonres.ui.RewardLoadingPopupWindow;
import com.soldaren.template.App;
import com.soldaren.wallpaper.slide.EResolution;

class ResolutionSelectListener implements SelectResolutionPopupWindow.OnSelectListener {
    final VideoEditActivity activity;
    final int presetWidth;
    final int presetHeight;
    final int frameRate;

    ResolutionSelectListener(VideoEditActivity activity, int presetWidth, int presetHeight, int frameRate) {
        this.activity = activity;
        this.presetWidth = presetWidth;
        this.presetHeight = presetHeight;
        this.frameRate = frameRate;
    }

    @Override
    public void onSelect(EResolution resolution) {
        if (resolution == null) {
            return;
        }

        StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_VIDEO_TEMPLATE_RESOLUTION_SELECT", String.valueOf(resolution.getWidth()));
        if (resolution.isShowAd() && !activity.adShown && App.getConfig().config().isShowRewardAd()) {
            if (activity.drawPadView != null) {
                activity.playSeekView.changePlayStatus(false);
            }

            activity.setPlayState(false);

            // The popup is built only when the field is null, and its dismiss listener keeps this
            // listener and the chosen resolution so the export can start with them later.
            if (activity.rewardPopup == null) {
                activity.rewardPopup = new RewardLoadingPopupWindow(activity);
                activity.rewardPopup.setOnDismissListener(new ResolutionAdDismissListener(this, resolution));
            }

            activity.rewardPopup.show(activity);
        } else {
            activity.startRecord(presetWidth, presetHeight, frameRate, resolution);
        }
    }
}
