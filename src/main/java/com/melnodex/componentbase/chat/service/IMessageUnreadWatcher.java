/*
 * Callback contract for receiving an updated unread-message count.
 */
package com.melnodex.componentbase.chat.service;

public interface IMessageUnreadWatcher {
    void updateUnread(int unreadCount);
}
