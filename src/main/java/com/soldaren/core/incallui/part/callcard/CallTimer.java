package com.soldaren.core.incallui.part.callcard;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Runs a callback on the main thread at a fixed interval until cancelled.
 */
public class CallTimer extends Handler {
    private final Runnable callback;
    private final Runnable tick;
    private long interval;
    private long nextTime;
    private boolean running;

    public CallTimer(Runnable callback) {
        super(Looper.getMainLooper());
        this.callback = callback;
        this.tick = new Runnable() {
            @Override
            public void run() {
                if (!running) {
                    return;
                }
                CallTimer.this.callback.run();
                nextTime += interval;
                long now = SystemClock.uptimeMillis();
                while (nextTime <= now) {
                    nextTime += interval;
                }
                postAtTime(this, nextTime);
            }
        };
    }

    /** Starts (or restarts) ticking every intervalMillis; false for a non-positive interval. */
    public boolean start(long intervalMillis) {
        if (intervalMillis <= 0) {
            return false;
        }
        cancel();
        interval = intervalMillis;
        nextTime = SystemClock.uptimeMillis() + interval;
        running = true;
        postAtTime(tick, nextTime);
        return true;
    }

    public void cancel() {
        removeCallbacks(tick);
        running = false;
    }
}
