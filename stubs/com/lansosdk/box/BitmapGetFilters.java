// Stand-in for LanSoSDK (not served here): would render one bitmap through each filter; no filter renders here, so no filtered frame comes out and only completion is reported (from the worker thread, as the real one does).
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.List;

public class BitmapGetFilters {
    public interface OnDrawpadOutFrameListener {
        void onOutFrame(BitmapGetFilters getFilters, Object outFrame);
    }

    public interface OnGetFiltersCompletedListener {
        void onCompleted(BitmapGetFilters getFilters);
    }

    private final Bitmap source;
    private final List<?> filters;
    private int scaleWidth;
    private int scaleHeight;
    private OnDrawpadOutFrameListener outFrameListener;
    private OnGetFiltersCompletedListener completedListener;
    private Thread worker;
    private volatile boolean released;

    public BitmapGetFilters(Context context, Bitmap source, List<?> filters) {
        this.source = source;
        this.filters = filters;
    }

    public void setScaleWH(int width, int height) {
        scaleWidth = width;
        scaleHeight = height;
    }

    public void setDrawpadOutFrameListener(OnDrawpadOutFrameListener listener) {
        outFrameListener = listener;
    }

    public void setGetFiltersCompletedListener(OnGetFiltersCompletedListener listener) {
        completedListener = listener;
    }

    public void start() {
        worker = new Thread("BitmapGetFilters") {
            @Override
            public void run() {
                if (!released && completedListener != null) {
                    completedListener.onCompleted(BitmapGetFilters.this);
                }
            }
        };
        worker.start();
    }

    public void waitForFinish() {
        Thread t = worker;
        if (t == null) {
            return;
        }
        try {
            t.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void release() {
        released = true;
    }
}
