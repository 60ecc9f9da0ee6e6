// Stand-in for the Aliyun player SDK (not served here): a player that decodes and draws nothing. prepare() reports onPrepared (on the main thread) and start/pause/stop/reset report their state changes, so the caller's flow runs; no frame is rendered.
package com.aliyun.player;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.aliyun.player.nativeclass.CacheConfig;
import com.aliyun.player.source.UrlSource;

public class AliPlayer implements IPlayer {
    private static final int STATE_IDLE = 0;
    private static final int STATE_INITIALIZED = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_STARTED = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_STOPPED = 5;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnPreparedListener preparedListener;
    private OnRenderingStartListener renderingStartListener;
    private OnLoadingStatusListener loadingStatusListener;
    private OnInfoListener infoListener;
    private OnStateChangedListener stateChangedListener;
    private OnErrorListener errorListener;
    private OnCompletionListener completionListener;

    private UrlSource source;
    private Surface surface;
    private boolean loop;
    private int state = STATE_IDLE;
    /** Bumped by reset/release/a new source, so a pending prepare result for an old source is dropped. */
    private int generation;

    public void setScaleMode(ScaleMode mode) {
    }

    public void setCacheConfig(CacheConfig config) {
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void enableHardwareDecoder(boolean enable) {
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public void setDataSource(UrlSource source) {
        this.source = source;
        generation++;
        setState(STATE_INITIALIZED);
    }

    public void prepare() {
        if (source == null) {
            return;
        }
        final int preparing = generation;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (preparing != generation || state != STATE_INITIALIZED) {
                    return;
                }
                setState(STATE_PREPARED);
                if (preparedListener != null) {
                    preparedListener.onPrepared();
                }
            }
        });
    }

    public void start() {
        if (state == STATE_PREPARED || state == STATE_PAUSED || state == STATE_STARTED) {
            setState(STATE_STARTED);
        }
    }

    public void pause() {
        if (state == STATE_STARTED) {
            setState(STATE_PAUSED);
        }
    }

    public void stop() {
        if (state != STATE_IDLE) {
            setState(STATE_STOPPED);
        }
    }

    public void reset() {
        generation++;
        source = null;
        setState(STATE_IDLE);
    }

    public void release() {
        generation++;
        source = null;
        surface = null;
        state = STATE_IDLE;
        preparedListener = null;
        renderingStartListener = null;
        loadingStatusListener = null;
        infoListener = null;
        stateChangedListener = null;
        errorListener = null;
        completionListener = null;
    }

    private void setState(int newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        if (stateChangedListener != null) {
            stateChangedListener.onStateChanged(newState);
        }
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnRenderingStartListener(OnRenderingStartListener listener) {
        renderingStartListener = listener;
    }

    public void setOnLoadingStatusListener(OnLoadingStatusListener listener) {
        loadingStatusListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        infoListener = listener;
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        stateChangedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }
}
