package com.soldaren.wallpaper.game;

import android.app.Activity;

import com.soldaren.wallpaper.view.popup.ShareGameMenu;

/**
 * Share menu of a game (the project's ShareGameMenu). The shared text is the content followed by
 * the game's share link.
 */
public class GameSharePopup extends ShareGameMenu {

    public GameSharePopup(Activity activity, boolean animation, String url, String content, String picUrl) {
        // ShareGameMenu passes its arguments on as share target, game name, cover and title.
        super(activity, animation, url, content, picUrl, content);
    }
}
