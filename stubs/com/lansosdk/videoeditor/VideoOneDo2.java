// Stand-in for LanSoSDK (not served here): one-pass video processing (size, filter, audio). Nothing is decoded or encoded: start() reports progress and completes with a copy of the source video (unchanged) beside it.
package com.lansosdk.videoeditor;

import android.content.Context;

import com.lansosdk.box.LanSongFilter;
import com.lansosdk.box.OnLanSongSDKCompletedListener;
import com.lansosdk.box.OnLanSongSDKErrorListener;
import com.lansosdk.box.OnLanSongSDKProgressListener;
import com.lansosdk.box.StandInJob;

import java.io.File;

public class VideoOneDo2 {
    private final Context context;
    private final String srcPath;
    private final MediaInfo mediaInfo;
    private final StandInJob job = new StandInJob();
    private int drawPadWidth;
    private int drawPadHeight;
    private float videoVolume = 1f;
    private LanSongFilter filter;
    private OnLanSongSDKProgressListener progressListener;
    private OnLanSongSDKCompletedListener completedListener;
    private OnLanSongSDKErrorListener errorListener;

    public VideoOneDo2(Context context, String srcPath) throws Exception {
        if (srcPath == null || !new File(srcPath).isFile()) {
            throw new Exception("video not found: " + srcPath);
        }
        this.context = context;
        this.srcPath = srcPath;
        mediaInfo = new MediaInfo(srcPath);
        mediaInfo.prepare();
    }

    public long getVideoDurationUs() {
        return (long) (mediaInfo.vDuration * 1000 * 1000);
    }

    public void setDrawPadSize(int width, int height) {
        drawPadWidth = width;
        drawPadHeight = height;
    }

    /** Recorded only: nothing renders the filter. */
    public void setFilter(LanSongFilter filter) {
        this.filter = filter;
    }

    public void setVideoVolume(float volume) {
        videoVolume = volume;
    }

    /** Recorded only: no audio is mixed here. */
    public void addAudioLayer(String path, boolean loop, float volume) {
    }

    /** Recorded only: no audio is mixed here. */
    public void addAudioLayer(String path, long startTimeUs) {
    }

    public void setOnVideoOneDoProgressListener(OnLanSongSDKProgressListener listener) {
        progressListener = listener;
    }

    public void setOnVideoOneDoCompletedListener(OnLanSongSDKCompletedListener listener) {
        completedListener = listener;
    }

    public void setOnVideoOneDoErrorListener(OnLanSongSDKErrorListener listener) {
        errorListener = listener;
    }

    public boolean start() {
        final long durationUs = getVideoDurationUs();
        return job.start(srcPath, StandInJob.tempOutput(context, srcPath),
                percent -> job.post(() -> {
                    if (progressListener != null) {
                        progressListener.onLanSongSDKProgress(durationUs * percent / 100, percent);
                    }
                }),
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
