package com.soldaren.player;

import android.view.SurfaceHolder;

/**
 * Common base of the ring players. State: 0 stopped, 1 preparing, 2 prepared, 3 paused,
 * 4 playing, 5 completed.
 */
public abstract class BasePlayer {
    public static final int STATE_STOPPED = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_PLAYING = 4;
    public static final int STATE_COMPLETED = 5;

    public interface OnCompletionListener {
        void onCompletion(BasePlayer player);
    }

    public interface OnErrorListener {
        void onError(BasePlayer player, int what, int extra);
    }

    public interface OnPreparedListener {
        void onPrepared(BasePlayer player);
    }

    public interface OnInfoListener {
        void onInfo(BasePlayer player, int what, int extra);
    }

    public interface OnStateChangedListener {
        void onStateChanged(BasePlayer player, int state);
    }

    protected OnCompletionListener mOnCompletionListener;
    protected OnErrorListener mOnErrorListener;
    protected OnPreparedListener mOnPreparedListener;
    protected OnInfoListener mOnInfoListener;
    protected OnStateChangedListener mOnStateChangedListener;
    /** Start playing as soon as the file is prepared. */
    protected boolean mAutoPlay = true;

    private volatile int playState = STATE_STOPPED;

    protected void setPlayState(int state) {
        if (playState == state) {
            return;
        }
        playState = state;
        OnStateChangedListener l = mOnStateChangedListener;
        if (l != null) {
            l.onStateChanged(this, state);
        }
    }

    public boolean isPlaying() {
        return playState == STATE_PLAYING;
    }

    public boolean isPaused() {
        return playState == STATE_PAUSED;
    }

    /** Stopped, or played to the end. */
    public boolean isStopped() {
        return playState == STATE_STOPPED || playState == STATE_COMPLETED;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    /**
     * Stops playing and frees the file (the player can play again).
     */
    public void stop() {
        reset();
    }

    /** Starts playing the file; 0 on success, an error code otherwise. */
    public abstract int play(String path);

    public abstract void playAsync(String path);

    public abstract void pause();

    public abstract void resume();

    public abstract void reset();

    public abstract void release();

    public abstract void seekTo(int msec);

    /** Position in ms. */
    public abstract int getCurPos();

    /** Duration in ms. */
    public abstract int getDuration();

    public abstract int getBitrate();

    public abstract int getVolume();

    public abstract void setVolume(float left, float right);

    public abstract void setMute(boolean mute);

    public abstract void setLooping(boolean looping);

    public abstract void setDisplay(SurfaceHolder holder);

    public abstract void setScreenOnWhilePlaying(boolean screenOn);

    public abstract int getVideoWidth();

    public abstract int getVideoHeight();
}
