// Stand-in for the Youku cloud player SDK (not served here): a player that fetches and draws nothing. playVideo reports onPrepared to the listeners (on the main thread) and the player then counts as playing; no frame is rendered.
package com.youku.cloud.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class YoukuPlayer {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<PlayerListener> listeners = new ArrayList<>();
    private ViewGroup container;
    private String videoId;
    private boolean fullScreen;
    private boolean playing;
    private int position;
    /** Bumped by stop/release/a new video, so a pending onPrepared for an old request is dropped. */
    private int generation;

    public YoukuPlayer(Activity activity) {
    }

    public void setDisplayContainer(ViewGroup container) {
        this.container = container;
    }

    public void addPlayerListener(PlayerListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removePlayerListener(PlayerListener listener) {
        listeners.remove(listener);
    }

    public void playVideo(String videoId, String password) {
        this.videoId = videoId;
        position = 0;
        playing = false;
        final int request = ++generation;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (request != generation) {
                    return;
                }
                playing = true;
                for (PlayerListener listener : new ArrayList<>(listeners)) {
                    listener.onPrepared();
                }
            }
        });
    }

    public void replay() {
        if (videoId != null) {
            playVideo(videoId, "");
        }
    }

    public void start() {
        if (videoId != null) {
            playing = true;
        }
    }

    public void pause() {
        playing = false;
    }

    public void stop() {
        generation++;
        playing = false;
        position = 0;
    }

    public void release() {
        stop();
    }

    public void seekTo(int msec) {
        position = Math.max(0, msec);
    }

    public int getCurrentPosition() {
        return position;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setControlVisible(boolean visible) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        stop();
        listeners.clear();
    }
}
