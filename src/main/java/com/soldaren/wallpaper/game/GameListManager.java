package com.soldaren.wallpaper.game;

import com.soldaren.wallpaper.data.GameList;
import com.soldaren.wallpaper.data.GameListListener;

/**
 * Loads the game list with the given id page by page for GameListActivity.
 */
public class GameListManager {
    private final GameList gameList;

    public GameListManager(int listId) {
        gameList = new GameList(listId);
    }

    public void setListener(GameListListener listener) {
        gameList.setListener(listener);
    }

    public void load() {
        gameList.loadList();
    }

    public int getCount() {
        return gameList.size();
    }

    public GameInfo getGame(int position) {
        return gameList.getGame(position);
    }

    public boolean isLoading() {
        return gameList.isLoading();
    }

    public boolean hasMore() {
        return gameList.hasMore();
    }
}
