package com.soldaren.player;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import com.soldaren.common.log.DDLog;

import java.io.File;

/**
 * The two players PlayerService switches between: the system player (android MediaPlayer) for
 * complete and local files, and MelnodexPlayer (native decoders) for files still downloading.
 */
public final class PlayerManager {
    private static final String TAG = "PlayerManager";
    private static PlayerManager instance;

    private SystemPlayer systemPlayer;
    private MelnodexPlayer melnodexPlayer;

    private PlayerManager() {
    }

    public static synchronized PlayerManager getInstance() {
        if (instance == null) {
            instance = new PlayerManager();
        }
        return instance;
    }

    public synchronized BasePlayer getSystemPlayer() {
        if (systemPlayer == null) {
            systemPlayer = new SystemPlayer();
        }
        return systemPlayer;
    }

    public synchronized BasePlayer getMelnodexPlayer() {
        if (melnodexPlayer == null) {
            melnodexPlayer = new MelnodexPlayer();
        }
        return melnodexPlayer;
    }

    /**
     * Releases both players; the next get* creates new ones.
     */
    public synchronized void onDestroy() {
        if (systemPlayer != null) {
            systemPlayer.release();
            systemPlayer = null;
        }
        if (melnodexPlayer != null) {
            melnodexPlayer.release();
            melnodexPlayer = null;
        }
    }

    /**
     * A BasePlayer over android.media.MediaPlayer; play prepares the file synchronously.
     */
    private static final class SystemPlayer extends BasePlayer {
        private MediaPlayer mediaPlayer;
        private String path;

        @Override
        public int play(String path) {
            reset();
            this.path = path;
            setPlayState(STATE_PREPARING);
            MediaPlayer mp = new MediaPlayer();
            try {
                mp.setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
                mp.setDataSource(path);
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer m) {
                        setPlayState(STATE_COMPLETED);
                        if (mOnCompletionListener != null) {
                            mOnCompletionListener.onCompletion(SystemPlayer.this);
                        }
                    }
                });
                mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer m, int what, int extra) {
                        setPlayState(STATE_STOPPED);
                        if (mOnErrorListener != null) {
                            mOnErrorListener.onError(SystemPlayer.this, what, extra);
                        }
                        return true;
                    }
                });
                mp.prepare();
            } catch (Exception e) {
                DDLog.e(TAG, "system player cannot play " + path + ": " + e);
                mp.release();
                setPlayState(STATE_STOPPED);
                return 3;
            }
            mediaPlayer = mp;
            setPlayState(STATE_PREPARED);
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(this);
            }
            if (mAutoPlay) {
                try {
                    mp.start();
                } catch (IllegalStateException e) {
                    return 6;
                }
                setPlayState(STATE_PLAYING);
                if (mOnInfoListener != null) {
                    mOnInfoListener.onInfo(this, 0, 1);
                }
            } else {
                setPlayState(STATE_PAUSED);
            }
            return 0;
        }

        @Override
        public void playAsync(String path) {
            play(path);
        }

        @Override
        public void pause() {
            if (mediaPlayer != null && isPlaying()) {
                try {
                    mediaPlayer.pause();
                    setPlayState(STATE_PAUSED);
                } catch (IllegalStateException ignored) {
                }
            }
        }

        @Override
        public void resume() {
            if (mediaPlayer != null && isPaused()) {
                try {
                    mediaPlayer.start();
                    setPlayState(STATE_PLAYING);
                } catch (IllegalStateException ignored) {
                }
            }
        }

        @Override
        public void reset() {
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.stop();
                } catch (IllegalStateException ignored) {
                }
                mediaPlayer.release();
                mediaPlayer = null;
            }
            setPlayState(STATE_STOPPED);
        }

        @Override
        public void release() {
            reset();
            mOnCompletionListener = null;
            mOnErrorListener = null;
            mOnPreparedListener = null;
            mOnInfoListener = null;
            mOnStateChangedListener = null;
        }

        @Override
        public void seekTo(int msec) {
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.seekTo(msec);
                } catch (IllegalStateException ignored) {
                }
            }
        }

        @Override
        public int getCurPos() {
            try {
                return mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
            } catch (IllegalStateException e) {
                return 0;
            }
        }

        @Override
        public int getDuration() {
            try {
                return mediaPlayer == null ? 0 : mediaPlayer.getDuration();
            } catch (IllegalStateException e) {
                return 0;
            }
        }

        /**
         * Average bitrate in bit/s, from the file's size and duration.
         */
        @Override
        public int getBitrate() {
            int duration = getDuration();
            if (path == null || duration <= 0) {
                return 0;
            }
            long bytes = new File(path).length();
            return (int) (bytes * 8L * 1000L / duration);
        }

        @Override
        public int getVolume() {
            return 0;
        }

        @Override
        public void setVolume(float left, float right) {
            if (mediaPlayer != null) {
                mediaPlayer.setVolume(left, right);
            }
        }

        @Override
        public void setMute(boolean mute) {
            setVolume(mute ? 0f : 1f, mute ? 0f : 1f);
        }

        @Override
        public void setLooping(boolean looping) {
            if (mediaPlayer != null) {
                mediaPlayer.setLooping(looping);
            }
        }

        @Override
        public void setDisplay(SurfaceHolder holder) {
        }

        @Override
        public void setScreenOnWhilePlaying(boolean screenOn) {
        }

        @Override
        public int getVideoWidth() {
            return 0;
        }

        @Override
        public int getVideoHeight() {
            return 0;
        }
    }
}
