package com.soldaren.youku.ui;

/**
 * A video picked in the recommendation list plays in the page's player.
 */
class FeedCallback implements YkFeedFragment.PlayCallBack {
    private final YkPlayDetailActivity activity;

    FeedCallback(YkPlayDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPlayVideo(String vid) {
        if (activity.player != null) {
            activity.player.startPlayback(vid);
        }
    }
}
