// Stand-in for LanSoSDK (not served here): composes a background video, an AE animation, an MV layer and music. Nothing is drawn or encoded: startExport() reports progress and completes with a copy of the background video (or an empty mp4).
package com.lansosdk.videoeditor;

import android.content.Context;

import com.lansosdk.LanSongAe.LSOAeDrawable;
import com.lansosdk.box.OnAERenderCompletedListener;
import com.lansosdk.box.OnAERenderErrorListener;
import com.lansosdk.box.OnAERenderProgressListener;
import com.lansosdk.box.StandInJob;

public class AECompositionExecute {
    private static final long TOTAL_FRAMES = 100;

    private final Context context;
    private final StandInJob job = new StandInJob();
    private String backgroundVideo;
    private LSOAeDrawable aeDrawable;
    private String mvColorPath;
    private String mvMaskPath;
    private String audioPath;
    private OnAERenderProgressListener progressListener;
    private OnAERenderCompletedListener completedListener;
    private OnAERenderErrorListener errorListener;

    public AECompositionExecute(Context context) {
        this.context = context;
    }

    public void addFirstLayer(String videoPath) {
        backgroundVideo = videoPath;
    }

    public void addSecondLayer(LSOAeDrawable drawable) {
        aeDrawable = drawable;
    }

    public void addThirdLayer(String colorPath, String maskPath) {
        mvColorPath = colorPath;
        mvMaskPath = maskPath;
    }

    public void addAudioLayer(String path) {
        audioPath = path;
    }

    public void setOnAERenderProgressListener(OnAERenderProgressListener listener) {
        progressListener = listener;
    }

    public void setOnAERenderCompletedListener(OnAERenderCompletedListener listener) {
        completedListener = listener;
    }

    public void setOnAERenderErrorListener(OnAERenderErrorListener listener) {
        errorListener = listener;
    }

    public boolean startExport() {
        return job.start(backgroundVideo, StandInJob.tempOutput(context, backgroundVideo),
                percent -> job.post(() -> {
                    if (progressListener != null) {
                        progressListener.onProgress(TOTAL_FRAMES, percent);
                    }
                }),
                path -> {
                    if (completedListener != null) {
                        completedListener.onCompleted(path);
                    }
                },
                message -> {
                    if (errorListener != null) {
                        errorListener.onError(message);
                    }
                });
    }

    public void release() {
        job.cancel();
    }
}
