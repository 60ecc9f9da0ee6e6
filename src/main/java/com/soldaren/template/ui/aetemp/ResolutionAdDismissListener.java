package com.soldaren.template.ui.aetemp;

import android.widget.PopupWindow;

import com.soldaren.template.App;
import com.soldaren.wallpaper.slide.EResolution;

/**
 * When the reward loading popup closes, asks the host to show the reward ad. Recording starts from
 * RewardVerifyListener once the ad shows.
 */
class ResolutionAdDismissListener implements PopupWindow.OnDismissListener {
    final ResolutionSelectListener selectListener;
    final EResolution resolution;

    ResolutionAdDismissListener(ResolutionSelectListener selectListener, EResolution resolution) {
        this.selectListener = selectListener;
        this.resolution = resolution;
    }

    @Override
    public void onDismiss() {
        App.getConfig().config().checkShowRewardAd(selectListener.activity, new RewardVerifyListener(this));
    }
}
