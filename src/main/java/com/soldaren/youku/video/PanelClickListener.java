package com.soldaren.youku.video;

import android.view.View;

/**
 * A tap on the video shows or hides the controls. Nothing happens while the video prepares.
 */
class PanelClickListener implements View.OnClickListener {
    private final SimpleController controller;

    PanelClickListener(SimpleController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        if (controller.preparing || controller.controlsContainer == null) {
            return;
        }
        boolean shown = controller.controlsContainer.getVisibility() == View.VISIBLE;
        controller.controlsContainer.setVisibility(shown ? View.GONE : View.VISIBLE);
    }
}
