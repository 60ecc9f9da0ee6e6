package com.melnodex.componentbase.chat.config;

/**
 * Result of a check before a chat action (signed in to chat, member of the group...): work()
 * when the action may go on, error() with the reason otherwise.
 */
public interface IChatCheckListener {
    void work();

    void error(String msg);
}
