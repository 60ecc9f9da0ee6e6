package com.soldaren.youku.video;

import android.media.MediaPlayer;

/**
 * The video ended: the progress loop stops and the controller offers a replay.
 */
class CompletionListener implements MediaPlayer.OnCompletionListener {
    private final SimpleVideoView videoView;

    CompletionListener(SimpleVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        videoView.removeCallbacks(videoView.progressUpdater);
        if (videoView.controller != null) {
            videoView.controller.onPlayStateChanged(PlayState.COMPLETED);
        }
        if (videoView.listener != null) {
            videoView.listener.onComplete();
        }
    }
}
