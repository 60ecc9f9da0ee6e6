package com.soldaren.common.duoduolist;

/**
 * Hears a MelnodexList's state on the main thread. what is one of MelnodexList's MESSAGE_* codes.
 */
public interface IMelnodexListListener {
    void onListUpdate(MelnodexList list, int what);
}
