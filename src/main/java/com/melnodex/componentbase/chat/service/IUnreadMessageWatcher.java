package com.melnodex.componentbase.chat.service;

/**
 * Told the total number of unread chat messages whenever it changes.
 */
public interface IUnreadMessageWatcher {
    void updateUnread(int count);
}
