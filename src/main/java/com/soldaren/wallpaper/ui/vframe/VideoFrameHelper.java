/*
 * Extracts a given number of evenly spaced frames from a video on the disk I/O executor. Each
 * frame, and then a completion signal, is delivered on the main thread. The listener fields are
 * read when the posted task runs, not when it is queued, so clearing them stops delivery of
 * results that are already pending.
 */
package com.soldaren.wallpaper.ui.vframe;

import android.graphics.Bitmap;

import com.soldaren.common.AppExecutors;
import com.soldaren.common.utils.BitmapUtils;

public class VideoFrameHelper {
    private static final String TAG = "VideoFrameHelper";

    private OnProgressListener progressListener;
    private OnCompletedListener completedListener;

    private void notifyCompleted() {
        AppExecutors.getInstance().mainThread().execute(new Runnable() {
            @Override
            public void run() {
                if (completedListener != null) {
                    completedListener.onCompleted();
                }
            }
        });
    }

    private void notifyProgress(Bitmap bitmap, long duration) {
        AppExecutors.getInstance().mainThread().execute(new Runnable() {
            @Override
            public void run() {
                if (progressListener != null) {
                    progressListener.onProgress(bitmap, duration);
                }
            }
        });
    }

    public void loadThumbs(String videoPath, long duration, int count, int outputDim) {
        AppExecutors.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap bitmap = null;
                    // Samples are spaced so the first is at 0 and the last at the full duration.
                    // With duration 10000 and count 11, the interval is 1000, giving times 0,
                    // 1000, up to 10000, each multiplied by 1000 before extraction. Integer
                    // division truncates, so the last sample can fall short of the end.
                    long interval = duration / (count - 1);
                    for (long time = 0; time < count; ++time) {
                        bitmap = BitmapUtils.getVideoThumbnail(videoPath, interval * time * 1000, outputDim);
                        // Frames that fail to decode are skipped, so fewer than count bitmaps may
                        // arrive.
                        if (bitmap == null) {
                            continue;
                        }
                        // The second argument is the interval times 1000; it is the same for every
                        // frame and is not that frame's own time.
                        notifyProgress(bitmap, interval * 1000);
                    }
                } catch (Exception e) {
                }
                // Completion is posted even when extraction throws, because the exception is
                // caught and ignored.
                notifyCompleted();
            }
        });
    }

    public void setOnCompletedListener(OnCompletedListener completedListener) {
        this.completedListener = completedListener;
    }

    public void setOnProgressListener(OnProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public interface OnCompletedListener {
        void onCompleted();
    }

    public interface OnProgressListener {
        void onProgress(Bitmap thumb, long position);
    }

}
