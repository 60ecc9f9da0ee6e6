package com.soldaren.common.ad.nativead;

/**
 * Playback events of a native video ad.
 */
public interface IVideoAdListener {
    void onVideoLoad();

    void onVideoAdStartPlay();

    void onVideoAdPaused();

    void onVideoAdContinuePlay();

    void onProgressUpdate(long current, long duration);

    void onVideoAdComplete();

    void onVideoError(String reason);
}
