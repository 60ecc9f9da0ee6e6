package com.soldaren.wallpaper.game;

import android.view.View;

/**
 * The back button of the game title bar closes the game.
 */
public class WebGameBackClickListener implements View.OnClickListener {
    private final WebGameActivity activity;

    public WebGameBackClickListener(WebGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
