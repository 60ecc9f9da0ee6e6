// Stand-in for LanSoSDK (not served here): thumbnails of a video, taken with the platform's MediaMetadataRetriever on a worker thread (25 or 60 evenly spaced frames, else one a second); each frame and the end are reported on the main thread.
package com.lansosdk.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

public class ExtractVideoFrame {
    public interface OnExtractProgressListener {
        void onExtractBitmap(Bitmap bitmap, long ptsUs);
    }

    public interface OnExtractCompletedListener {
        void onCompleted(ExtractVideoFrame extractor);
    }

    private final String videoPath;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int bitmapWidth;
    private int bitmapHeight;
    private int frameCount;
    private OnExtractProgressListener progressListener;
    private OnExtractCompletedListener completedListener;
    private volatile boolean released;

    public ExtractVideoFrame(Context context, String videoPath) {
        this.videoPath = videoPath;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            bitmapWidth = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            bitmapHeight = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (RuntimeException e) {
            // unreadable video: no frames will come
        } finally {
            release(retriever);
        }
    }

    public void setBitmapWH(int width, int height) {
        bitmapWidth = width;
        bitmapHeight = height;
    }

    public int getBitmapWidth() {
        return bitmapWidth;
    }

    public int getBitmapHeight() {
        return bitmapHeight;
    }

    public void setExtract25Frame() {
        frameCount = 25;
    }

    public void setExtract60Frame() {
        frameCount = 60;
    }

    public void setOnExtractProgressListener(OnExtractProgressListener listener) {
        progressListener = listener;
    }

    public void setOnExtractCompletedListener(OnExtractCompletedListener listener) {
        completedListener = listener;
    }

    public void start() {
        new Thread("ExtractVideoFrame") {
            @Override
            public void run() {
                extract();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!released && completedListener != null) {
                            completedListener.onCompleted(ExtractVideoFrame.this);
                        }
                    }
                });
            }
        }.start();
    }

    public void release() {
        released = true;
    }

    private void extract() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            long durationUs = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000L;
            int count = frameCount > 0 ? frameCount : (int) Math.max(1, durationUs / 1000000L);
            for (int i = 0; i < count && !released; i++) {
                final long ptsUs = durationUs * i / count;
                Bitmap frame = retriever.getFrameAtTime(ptsUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                if (frame == null) {
                    continue;
                }
                if (bitmapWidth > 0 && bitmapHeight > 0
                        && (frame.getWidth() != bitmapWidth || frame.getHeight() != bitmapHeight)) {
                    frame = Bitmap.createScaledBitmap(frame, bitmapWidth, bitmapHeight, true);
                }
                final Bitmap bitmap = frame;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!released && progressListener != null) {
                            progressListener.onExtractBitmap(bitmap, ptsUs);
                        }
                    }
                });
            }
        } catch (RuntimeException e) {
            // unreadable video: report completion with the frames taken so far
        } finally {
            release(retriever);
        }
    }

    private static int parseInt(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception e) {
            // nothing more to free
        }
    }
}
