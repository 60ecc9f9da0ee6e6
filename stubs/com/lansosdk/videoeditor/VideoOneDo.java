// Stand-in for LanSoSDK (not served here): one-pass video processing (scale, text, music). Nothing is decoded or encoded: start() runs the subclass hooks, reports progress, and completes with a copy of the source video (unchanged) beside it.
package com.lansosdk.videoeditor;

import android.content.Context;

import com.lansosdk.box.CanvasLayer;
import com.lansosdk.box.DrawPad;
import com.lansosdk.box.StandInJob;
import com.lansosdk.box.VideoLayer;

import java.io.File;

public class VideoOneDo {
    protected String textAdd;
    protected DrawPad drawPad;
    protected CanvasLayer canvasLayer;
    protected VideoLayer videoLayer;
    protected MediaInfo mediaInfo;
    protected int cropWidth;
    protected int scaleWidth;
    protected int scaleHeight;

    private final Context context;
    private final String srcPath;
    private final StandInJob job = new StandInJob();
    private String musicPath;
    private onVideoOneDoProgressListener progressListener;
    private onVideoOneDoCompletedListener completedListener;
    private onVideoOneDoErrorListener errorListener;

    public VideoOneDo(Context context, String srcPath) throws Exception {
        if (srcPath == null || !new File(srcPath).isFile()) {
            throw new Exception("video not found: " + srcPath);
        }
        this.context = context;
        this.srcPath = srcPath;
        mediaInfo = new MediaInfo(srcPath);
        mediaInfo.prepare();
    }

    public void setScaleWidth(int width, int height) {
        scaleWidth = width;
        scaleHeight = height;
    }

    /** Recorded only: no audio is mixed here. */
    public void setBackGroundMusic(String path, boolean loop, float volume) {
        musicPath = path;
    }

    public void setOnVideoOneDoProgressListener(onVideoOneDoProgressListener listener) {
        progressListener = listener;
    }

    public void setOnVideoOneDoCompletedListener(onVideoOneDoCompletedListener listener) {
        completedListener = listener;
    }

    public void setOnVideoOneDoErrorListener(onVideoOneDoErrorListener listener) {
        errorListener = listener;
    }

    /** Hook for subclasses: add a canvas layer to drawPad. */
    protected void addCanvasLayer() {
    }

    /** Hook for subclasses: size and place videoLayer. */
    protected void adjustVideoScale() {
        if (scaleWidth > 0 && scaleHeight > 0) {
            videoLayer.setScaledValue(scaleWidth, scaleHeight);
        }
    }

    public boolean start() {
        drawPad = new DrawPad();
        videoLayer = drawPad.add(new VideoLayer(null));
        adjustVideoScale();
        addCanvasLayer();
        final VideoOneDo self = this;
        return job.start(srcPath, StandInJob.tempOutput(context, srcPath),
                percent -> job.post(() -> {
                    if (progressListener != null) {
                        progressListener.onProgress(self, percent / 100f);
                    }
                }),
                path -> {
                    if (completedListener != null) {
                        completedListener.onCompleted(self, path);
                    }
                },
                message -> {
                    if (errorListener != null) {
                        errorListener.oError(self, -1);
                    }
                });
    }

    public void stop() {
        job.cancel();
    }

    public void release() {
        job.cancel();
    }
}
