/*
 * Common contract for the video players: a caller loads a url with its VideoData, embeds
 * getVideoView, drives pause, resume, start, stop and release, and receives events, including a
 * canPlay gate, through OnVideoPlayListener.
 */
package com.soldaren.wallpaper.view.videoplayer;

import android.view.View;

import com.soldaren.wallpaper.model.VideoData;

public interface IVideoPlayer {

    void onPause();

    void onResume();

    View getVideoView();

    void loadVideo(String url, VideoData videoData);

    void release();

    void setOnVideoPlayListener(OnVideoPlayListener listener);

    void start();

    void stop();

    interface OnVideoPlayListener {

        void onPrepared();

        boolean canPlay();

        void onVideoPlay();

        void onError(String error);

        void onLoadingBegin();

        void onLoadingEnd();
    }

}
