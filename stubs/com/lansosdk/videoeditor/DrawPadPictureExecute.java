// Stand-in for LanSoSDK (not served here): records bitmap layers into a video file. Nothing is drawn or encoded: once the pad is started and recording resumed, it reports progress over the duration and completes with an empty file at the given path.
package com.lansosdk.videoeditor;

import android.content.Context;
import android.graphics.Bitmap;

import com.lansosdk.box.DrawPad;
import com.lansosdk.box.Layer;
import com.lansosdk.box.LanSongFilter;
import com.lansosdk.box.StandInJob;
import com.lansosdk.box.onDrawPadCompletedListener;
import com.lansosdk.box.onDrawPadErrorListener;
import com.lansosdk.box.onDrawPadProgressListener;

import java.io.File;

public class DrawPadPictureExecute {
    private final DrawPad drawPad = new DrawPad();
    private final StandInJob job = new StandInJob();
    private final long durationMs;
    private final String dstPath;
    private boolean padStarted;
    private boolean recordPaused;
    private onDrawPadProgressListener progressListener;
    private onDrawPadCompletedListener completedListener;
    private onDrawPadErrorListener errorListener;

    public DrawPadPictureExecute(Context context, int width, int height, long durationMs, int frameRate,
                                 int bitrate, String dstPath) {
        this.durationMs = durationMs;
        this.dstPath = dstPath;
    }

    public boolean startDrawPad() {
        padStarted = true;
        runIfReady();
        return true;
    }

    public void pauseRecord() {
        recordPaused = true;
    }

    public void resumeRecord() {
        recordPaused = false;
        runIfReady();
    }

    public Layer addBitmapLayer(Bitmap bitmap, LanSongFilter filter) {
        return bitmap == null ? null : drawPad.add(new Layer());
    }

    public void setDrawPadProgressListener(onDrawPadProgressListener listener) {
        progressListener = listener;
    }

    public void setDrawPadCompletedListener(onDrawPadCompletedListener listener) {
        completedListener = listener;
    }

    public void setDrawPadErrorListener(onDrawPadErrorListener listener) {
        errorListener = listener;
    }

    public void release() {
        job.cancel();
    }

    private void runIfReady() {
        if (!padStarted || recordPaused || dstPath == null) {
            return;
        }
        job.start(null, new File(dstPath),
                percent -> job.post(() -> {
                    if (progressListener != null) {
                        progressListener.onProgress(drawPad, durationMs * 1000 * percent / 100);
                    }
                }),
                path -> {
                    if (completedListener != null) {
                        completedListener.onCompleted(drawPad);
                    }
                },
                message -> {
                    if (errorListener != null) {
                        errorListener.onError(drawPad, -1);
                    }
                });
    }
}
