package com.soldaren.youku.video;

import android.media.MediaPlayer;

/**
 * Playback failed: the progress loop stops and the controller offers a retry. The error is
 * handled here, so no completion follows.
 */
class ErrorListener implements MediaPlayer.OnErrorListener {
    private final SimpleVideoView videoView;

    ErrorListener(SimpleVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        videoView.removeCallbacks(videoView.progressUpdater);
        if (videoView.controller != null) {
            videoView.controller.onPlayStateChanged(PlayState.ERROR);
        }
        return true;
    }
}
