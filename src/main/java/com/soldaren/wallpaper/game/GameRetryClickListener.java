package com.soldaren.wallpaper.game;

import android.view.View;

import com.soldaren.wallpaper.data.GameList;

/**
 * Tapping the "load failed" view loads the game list again.
 */
public class GameRetryClickListener implements View.OnClickListener {
    private final GameWallFragment fragment;

    public GameRetryClickListener(GameWallFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        GameList list = GameWallFragment.getGameList(fragment);
        if (list != null) {
            list.loadList();
        }
    }
}
