package com.soldaren.youku.video;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * The back button: leaves full screen first, otherwise closes the page.
 */
class BackClickListener implements View.OnClickListener {
    private final SimpleController controller;

    BackClickListener(SimpleController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        ISimplePlayer player = controller.getPlayer();
        if (player != null && player.isFullScreen()) {
            player.exitFullScreen();
            controller.setFullScreen(false);
            return;
        }
        Context context = v.getContext();
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
