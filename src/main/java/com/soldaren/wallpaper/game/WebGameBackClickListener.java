package com.soldaren.wallpaper.game;

import com.soldaren.wallpaper.activity.BackButtonClickListener;

/**
 * The back button of the game title bar closes the game.
 */
public class WebGameBackClickListener extends BackButtonClickListener {

    public WebGameBackClickListener(WebGameActivity activity) {
        super(activity);
    }
}
