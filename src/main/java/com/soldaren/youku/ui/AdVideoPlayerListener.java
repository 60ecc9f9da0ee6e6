package com.soldaren.youku.ui;

import com.soldaren.youku.utils.YoukuReportUtils;
import com.soldaren.youku.video.SimplePlayerListener;

/**
 * Reports the overlay ad video's start and end to the ad server.
 */
class AdVideoPlayerListener extends SimplePlayerListener {
    private final YkAdH5Activity activity;

    AdVideoPlayerListener(YkAdH5Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onPrepared() {
        if (activity.mData != null) {
            YoukuReportUtils.reportEvent1002(activity.mData.getAdVideoUrl());
        }
    }

    @Override
    public void onComplete() {
        if (activity.mData != null) {
            YoukuReportUtils.reportEvent1003(activity.mData.getAdVideoUrl());
        }
    }
}
