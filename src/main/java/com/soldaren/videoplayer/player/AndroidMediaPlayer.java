package com.soldaren.videoplayer.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Surface;

import com.soldaren.common.log.DDLog;
import com.soldaren.videoplayer.model.VideoModel;

/**
 * 系统 MediaPlayer 实现的播放器内核
 */
public class AndroidMediaPlayer extends AbstractPlayer {
    private static final String TAG = "AndroidMediaPlayer";

    private MediaPlayer mediaPlayer;
    private Surface surface;
    private int bufferedPercent;
    private boolean looping;
    private boolean needMute;

    private MediaPlayer getMediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(mp -> {
                if (playerListener != null) playerListener.onPrepared(this);
            });
            mediaPlayer.setOnCompletionListener(mp -> {
                if (playerListener != null) playerListener.onCompletion(this);
            });
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                DDLog.e(TAG, "onError what = " + what + ", extra = " + extra);
                return playerListener == null || playerListener.onError(this, what, extra);
            });
            mediaPlayer.setOnInfoListener((mp, what, extra) ->
                    playerListener != null && playerListener.onInfo(this, what, extra));
            mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> bufferedPercent = percent);
            mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> {
                if (playerListener != null) playerListener.onVideoSizeChanged(this, width, height);
            });
        }
        return mediaPlayer;
    }

    @Override
    public void initVideoPlayer(Context context, VideoModel videoModel) {
        MediaPlayer mp = getMediaPlayer();
        bufferedPercent = 0;
        try {
            String path = videoModel == null ? null : videoModel.getPath();
            if (TextUtils.isEmpty(path)) {
                throw new IllegalArgumentException("empty video path");
            }
            if (path.startsWith("/")) {
                mp.setDataSource(path);
            } else {
                mp.setDataSource(context, Uri.parse(path));
            }
            if (surface != null) {
                mp.setSurface(surface);
            }
            mp.setLooping(looping);
            float volume = needMute ? 0f : 1f;
            mp.setVolume(volume, volume);
            mp.prepareAsync();
        } catch (Exception e) {
            DDLog.e(TAG, "initVideoPlayer failed: " + e);
            if (playerListener != null) {
                playerListener.onError(this, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    @Override
    public void setSurface(Surface surface) {
        this.surface = surface;
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void releaseSurface() {
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    @Override
    public void start() {
        if (mediaPlayer != null) mediaPlayer.start();
    }

    @Override
    public void pause() {
        if (mediaPlayer != null) mediaPlayer.pause();
    }

    @Override
    public void stop() {
        if (mediaPlayer != null) mediaPlayer.stop();
    }

    @Override
    public void reset() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
        }
    }

    @Override
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.setOnErrorListener(null);
            mediaPlayer.setOnInfoListener(null);
            mediaPlayer.setOnBufferingUpdateListener(null);
            mediaPlayer.setOnVideoSizeChangedListener(null);
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void seekTo(int pos) {
        if (mediaPlayer != null) mediaPlayer.seekTo(pos);
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Override
    public long getCurrentPosition() {
        return mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return mediaPlayer == null ? 0 : mediaPlayer.getDuration();
    }

    @Override
    public int getBufferedPercentage() {
        return bufferedPercent;
    }

    @Override
    public int getVideoWidth() {
        return mediaPlayer == null ? 0 : mediaPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mediaPlayer == null ? 0 : mediaPlayer.getVideoHeight();
    }

    @Override
    public void setLooping(boolean looping) {
        this.looping = looping;
        if (mediaPlayer != null) mediaPlayer.setLooping(looping);
    }

    @Override
    public void setNeedMute(boolean needMute) {
        this.needMute = needMute;
        if (mediaPlayer != null) {
            float volume = needMute ? 0f : 1f;
            mediaPlayer.setVolume(volume, volume);
        }
    }
}
