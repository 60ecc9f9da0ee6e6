package com.melnodex.componentbase.chat.config;

/**
 * Listener given to the chat user info popup.
 */
public interface IUserInfoPopListener {
}
