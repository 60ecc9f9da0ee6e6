package com.soldaren.youku.video;

import android.media.MediaPlayer;

/**
 * The ad video is ready: shows it, tells the controller its length and starts the progress loop.
 */
class PreparedListener implements MediaPlayer.OnPreparedListener {
    private final SimpleVideoView videoView;

    PreparedListener(SimpleVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        videoView.showVideoView();
        if (videoView.controller != null) {
            videoView.controller.setDuration(mp.getDuration());
            videoView.controller.onPlayStateChanged(PlayState.PLAYING);
        }
        videoView.removeCallbacks(videoView.progressUpdater);
        videoView.post(videoView.progressUpdater);
        videoView.onPrepared();
    }
}
