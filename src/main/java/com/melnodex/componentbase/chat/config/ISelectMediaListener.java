package com.melnodex.componentbase.chat.config;

/**
 * A picture or video picked to send in a chat.
 */
public interface ISelectMediaListener {
    void onImage(String path);

    /** @param duration length of the video */
    void onVideo(String thumbPath, String path, int duration);
}
