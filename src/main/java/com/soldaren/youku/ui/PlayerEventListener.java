package com.soldaren.youku.ui;

import com.soldaren.youku.utils.YoukuReportUtils;
import com.soldaren.youku.video.SimplePlayerListener;

/**
 * Player events of the play page: a started video is reported as a play.
 */
class PlayerEventListener extends SimplePlayerListener {
    private final YkPlayDetailActivity activity;

    PlayerEventListener(YkPlayDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPrepared() {
        if (activity.mData != null && activity.player != null) {
            YoukuReportUtils.reportPlayVv(activity.mData.getChannelKey(),
                    activity.player.getDuration() / 1000, activity.mData.getVid());
        }
    }
}
