package com.soldaren.wallpaper.game;

import com.soldaren.wallpaper.data.GameList;

/**
 * Listener of the game wall fragment: receives the game list messages as onGameListChanged.
 */
public interface GameListListener extends com.soldaren.wallpaper.data.GameListListener {
    void onGameListChanged(GameList list, int message);

    @Override
    default void onListMessage(GameList list, int msg) {
        onGameListChanged(list, msg);
    }
}
