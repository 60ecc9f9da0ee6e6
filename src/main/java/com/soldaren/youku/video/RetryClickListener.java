package com.soldaren.youku.video;

import android.view.View;

/**
 * Retry (after an error) or replay (after the end): plays the video again.
 */
class RetryClickListener implements View.OnClickListener {
    private final SimpleController controller;

    RetryClickListener(SimpleController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        ISimplePlayer player = controller.getPlayer();
        if (player == null) {
            return;
        }
        controller.onPlayStateChanged(PlayState.PREPAREING);
        player.replay();
    }
}
