package com.soldaren.wallpaper.data;

/**
 * Hears a GameList's state on the main thread. msg is one of MelnodexList's MESSAGE_* codes
 * (31 begin load, 1 failed fetch, others a list update).
 */
public interface GameListListener {
    void onListMessage(GameList list, int msg);
}
