package com.soldaren.youku.video;

import android.view.View;

/**
 * The full-screen button: switches the player between full screen and normal.
 */
class FullscreenClickListener implements View.OnClickListener {
    private final SimpleController controller;

    FullscreenClickListener(SimpleController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        ISimplePlayer player = controller.getPlayer();
        if (player == null) {
            return;
        }
        boolean full = !player.isFullScreen();
        if (full) {
            player.enterFullScreen();
        } else {
            player.exitFullScreen();
        }
        controller.setFullScreen(full);
    }
}
