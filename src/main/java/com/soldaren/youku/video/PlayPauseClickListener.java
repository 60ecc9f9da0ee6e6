package com.soldaren.youku.video;

import android.view.View;

import com.soldaren.youku.R;

/**
 * The play/pause button: toggles the player and shows the button for the new state.
 */
class PlayPauseClickListener implements View.OnClickListener {
    private final SimpleController controller;

    PlayPauseClickListener(SimpleController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        ISimplePlayer player = controller.getPlayer();
        if (player == null) {
            return;
        }
        boolean wasPlaying = player.isPlaying();
        player.togglePlayPause();
        controller.playPauseButton.setImageResource(wasPlaying
                ? R.drawable.youku_btn_play_selector : R.drawable.youku_btn_pause_selector);
    }
}
