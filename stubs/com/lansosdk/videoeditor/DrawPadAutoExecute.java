// Stand-in for LanSoSDK (not served here): records bitmap and audio layers into a video. Nothing is drawn or encoded: start() reports progress (on the worker thread) and completes with an empty mp4 in the app cache.
package com.lansosdk.videoeditor;

import android.content.Context;
import android.graphics.Bitmap;

import com.lansosdk.box.DrawPad;
import com.lansosdk.box.Layer;
import com.lansosdk.box.OnLanSongSDKCompletedListener;
import com.lansosdk.box.OnLanSongSDKErrorListener;
import com.lansosdk.box.OnLanSongSDKThreadProgressListener;
import com.lansosdk.box.StandInJob;

public class DrawPadAutoExecute {
    private final Context context;
    private final DrawPad drawPad = new DrawPad();
    private final StandInJob job = new StandInJob();
    private final long durationUs;
    private OnLanSongSDKThreadProgressListener progressListener;
    private OnLanSongSDKCompletedListener completedListener;
    private OnLanSongSDKErrorListener errorListener;

    public DrawPadAutoExecute(Context context, int width, int height, long durationUs, int frameRate) {
        this.context = context;
        this.durationUs = durationUs;
    }

    public Layer addBitmapLayer(Bitmap bitmap) {
        return bitmap == null ? null : drawPad.add(new Layer());
    }

    /** Recorded only: no audio is mixed here. */
    public void addAudioLayer(String path, long startTimeUs) {
    }

    /** Recorded only: no audio is mixed here. */
    public void addAudioLayer(String path, boolean loop, float volume) {
    }

    public void setOnLanSongSDKThreadProgressListener(OnLanSongSDKThreadProgressListener listener) {
        progressListener = listener;
    }

    public void setOnLanSongSDKCompletedListener(OnLanSongSDKCompletedListener listener) {
        completedListener = listener;
    }

    public void setOnLanSongSDKErrorListener(OnLanSongSDKErrorListener listener) {
        errorListener = listener;
    }

    public boolean start() {
        return job.start(null, StandInJob.tempOutput(context, null),
                percent -> {
                    if (progressListener != null) {
                        progressListener.onLanSongSDKProgress(durationUs * percent / 100, percent);
                    }
                },
                path -> {
                    if (completedListener != null) {
                        completedListener.onLanSongSDKCompleted(path);
                    }
                },
                message -> {
                    if (errorListener != null) {
                        errorListener.onLanSongSDKError(-1);
                    }
                });
    }

    public void cancel() {
        job.cancel();
    }

    public void release() {
        job.cancel();
    }
}
