/*
 * Counts seconds down on a TextView by reposting itself every second through
 * CommonUtils.postDelayed, and calls the listener once the count passes zero. Call reset and
 * setCountDownListener before start; stop removes any pending post. For reset(3) the view shows
 * 3s, 2s, 1s and 0s at one-second steps, and onFinish fires on the tick after 0s, four seconds
 * after start.
 */
package com.soldaren.wallpaper.ad.utils;

import android.widget.TextView;

import com.soldaren.wallpaper.utils.CommonUtils;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class CountDownRunnable implements Runnable {
    private static final String TAG = "CountDownRunnable";

    private int remainingSeconds = 5;
    /**
     * Held weakly so a pending tick does not keep the view alive; once the view is gone, the next
     * tick ends the countdown without calling the listener.
     */
    private WeakReference<TextView> textViewRef;
    private ICountDownListener listener;

    public void reset(int dur, TextView tv) {
        this.remainingSeconds = dur;
        textViewRef = new WeakReference<>(tv);
        tv.setText(String.format(Locale.getDefault(), "%ds", dur));
    }


    public interface ICountDownListener {
        void onFinish();
    }

    public void run() {
        if (textViewRef == null || textViewRef.get() == null) {
            return;
        }

        // With no listener the tick returns without reposting, so the count halts where it is.
        if (listener == null) {
            return;
        }

        remainingSeconds--;
        if (remainingSeconds < 0) {
            if (listener != null) {
                listener.onFinish();
            }
            return;
        }
        textViewRef.get().setText(String.format(Locale.getDefault(), "%ds", remainingSeconds));
        CommonUtils.postDelayed(this, 1000);
    }

    public void setCountDownListener(ICountDownListener listener) {
        this.listener = listener;
    }

    public void start() {
        CommonUtils.postDelayed(this, 1000);
    }

    public void stop() {
        CommonUtils.removeCallbacks(this);
    }
}
