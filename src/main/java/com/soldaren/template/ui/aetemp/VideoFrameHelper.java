/*
 * Extracts thumbnail bitmaps from one video file and collects them in a cache whose kind depends
 * on frame mode and frame size. Callers call prepare() to read the video's metadata, optionally
 * set size, type and listeners, then call loadThumbs(), which builds a frame extractor and starts
 * it. Each extracted frame passes through dispatchProgress into the cache and to the progress
 * listener. At the end, dispatchCompleted hands the whole cache to the completion listener.
 * release() frees the metadata, the extractor and the cache.
 */
package com.soldaren.template.ui.aetemp;

import android.graphics.Bitmap;

import com.lansosdk.box.ExtractVideoFrame;
import com.lansosdk.videoeditor.MediaInfo;
import com.soldaren.common.BaseApplication;

/**
 * 提取视频帧缩略图
 */
public class VideoFrameHelper {
    private static final String TAG = "VideoFrameHelper";
    /**
     * Values for setType; loadThumbs compares against them, and any value other than FRAME_TYPE_25
     * or FRAME_TYPE_60 is handled like FRAME_TYPE_ALL.
     */
    public static final int FRAME_TYPE_25 = 0x1;//25帧
    public static final int FRAME_TYPE_60 = 0x2;//60帧
    public static final int FRAME_TYPE_ALL = 0x3;//全部帧

    private int frameType = FRAME_TYPE_ALL;
    private String videoPath;
    private MediaInfo mediaInfo;
    private ExtractVideoFrame frameExtractor;
    /**
     * Requested thumbnail size from setFrameSize, read at the next loadThumbs; both values must be
     * positive to be used, otherwise the size comes from the video.
     */
    private int frameWidth;
    private int frameHeight;
    /**
     * Replaced by a new cache on each loadThumbs call, and cleared then set to null by release.
     */
    private IBitmapCache bitmapCache;
    /**
     * Counts only frames handed to the cache, and is reset to zero by loadThumbs.
     */
    private int frameCount = 0;
    private OnProgressListener progressListener;
    private OnCompletedListener completedListener;

    public VideoFrameHelper(String videoPath) {
        this.videoPath = videoPath;
    }

    /**
     * 收到了一帧缩略图
     *
     * @param bmp      缩略图
     * @param timeUs   时间戳
     */
    private void dispatchProgress(Bitmap bmp, long timeUs) {
        // frameCount grows only when a cache exists, so it tracks the bitmaps actually stored
        // rather than every callback.
        if (null != bitmapCache) {
            bitmapCache.add(bmp);
            frameCount++;
        }

        if (progressListener != null) {
            progressListener.onProgress(bmp, timeUs);
        }
    }

    /**
     * 缩略图获取完成
     *
     * @param prepareExtractFrame
     */
    private void dispatchCompleted(ExtractVideoFrame prepareExtractFrame) {
        // The extractor argument is not passed on; the listener receives the cache holding all
        // frames collected.
        if (null != completedListener) {
            completedListener.onCompleted(bitmapCache);
        }
    }

    /**
     * 获取指定位置处的位图，如果指定的位置没有位图，则返回空
     *
     * @param index
     * @return
     */
    public Bitmap getFrame(int index) {
        if (bitmapCache != null) {
            return bitmapCache.get(index);
        } else {
            return null;
        }
    }

    public int getFrameCount() {
        return frameCount;
    }

    public int getFrameHeight() {
        return frameHeight;
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    /**
     * Needs a prior prepare; mediaInfo is null before prepare and after release.
     */
    public int getVideoHeight() {
        return mediaInfo.vHeight;
    }

    public int getVideoWidth() {
        return mediaInfo.vWidth;
    }

    /**
     * 开始提取缩略图操作。
     */
    public void loadThumbs() {
        // prepare must run first because the size fallback below reads mediaInfo.
        if (this.mediaInfo == null) {
            throw new IllegalStateException("Did you call this prepare?");
        }
        // Calling loadThumbs again restarts extraction: the old extractor is released and the old
        // cache emptied before both are replaced.
        if (this.frameExtractor != null) {
            this.frameExtractor.release();
        }
        if (null != bitmapCache) {
            bitmapCache.clear();
        }
        frameCount = 0;
        this.frameExtractor = new ExtractVideoFrame(BaseApplication.getContext(), this.videoPath);
        // Example: a 1920x1080 video with no custom size has 2,073,600 pixels, above 518,400, so
        // frames are extracted at 960x540.
        if (this.frameWidth > 0 && this.frameHeight > 0) {//自定义了宽高
            this.frameExtractor.setBitmapWH(this.frameWidth, this.frameHeight);
        } else if (this.mediaInfo.vWidth * this.mediaInfo.vHeight > 720 * 720) {// 像素数超过720*720时,提取的时候将其缩小一倍,提升速度
            this.frameExtractor.setBitmapWH(this.mediaInfo.vWidth / 2, this.mediaInfo.vHeight / 2);
        }

        if (this.frameType == FRAME_TYPE_25) {
            this.frameExtractor.setExtract25Frame();
            // Estimated bytes for 25 frames at 4 bytes per pixel; at 960x540 that is 51,840,000,
            // and when it exceeds the LRU limit the memory-and-disk cache is used instead.
            if ((this.frameExtractor.getBitmapHeight() * this.frameExtractor.getBitmapWidth() * 4 * 25) > BitmapLruCache.getMaxCacheSize()) {
                bitmapCache = new BitmapMemoryDiskCache();
            } else {
                bitmapCache = new BitmapLruCache();
            }
        } else if (this.frameType == FRAME_TYPE_60) {
            this.frameExtractor.setExtract60Frame();
            bitmapCache = new BitmapMemoryDiskCache();
        } else {
            bitmapCache = new BitmapMemoryDiskCache();
        }
        // Listeners are registered before start(); every frame goes through dispatchProgress and
        // the end goes through dispatchCompleted.
        this.frameExtractor.setOnExtractProgressListener((bmp, timeUs) -> dispatchProgress(bmp, timeUs));
        this.frameExtractor.setOnExtractCompletedListener(prepareExtractFrame -> dispatchCompleted(prepareExtractFrame));
        this.frameExtractor.start();
    }

    /**
     * 使用视频之前的准备操作.
     *
     * @return 返回true表示成功, false 表示失败
     */
    public boolean prepare() {
        // An earlier MediaInfo is released first, so repeated calls do not leave an older instance
        // open.
        if (mediaInfo != null) {
            mediaInfo.release();
            mediaInfo = null;
        }
        mediaInfo = new MediaInfo(videoPath);
        // Returns false for a file that fails to prepare or has no video track; mediaInfo stays
        // assigned even then.
        if (mediaInfo.prepare() && mediaInfo.isHaveVideo()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 释放MediaInfo、帧提取器和缓存 如果有的话
     */
    public void release() {
        // Afterwards getFrame returns null and the video size getters cannot be used until prepare
        // runs again.
        if (mediaInfo != null) {
            mediaInfo.release();
            mediaInfo = null;
        }
        if (frameExtractor != null) {
            frameExtractor.release();
            frameExtractor = null;
        }
        if (null != bitmapCache) {
            bitmapCache.clear();
            bitmapCache = null;
        }
    }

    /**
     * 设置截图的宽高
     *
     * @param width
     * @param height
     */
    public void setFrameSize(int width, int height) {
        frameWidth = width;
        frameHeight = height;
    }

    public void setOnCompletedListener(OnCompletedListener completedListener) {
        this.completedListener = completedListener;
    }

    public void setOnProgressListener(OnProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * 设置截取帧的类型
     * FRAME_TYPE_25 - 25帧, FRAME_TYPE_60 - 60帧 ，FRAME_TYPE_ALL - 所有帧
     *
     * @param type 类型
     */

    public void setType(int type) {
        frameType = type;
    }

    /**
     * 截图进度回调
     */
    public interface OnProgressListener {
        /**
         * 进步一帧。回调该方法
         *
         * @param bmp    Bitmap对象
         * @param timeUs 时间戳
         */
        void onProgress(Bitmap bmp, long timeUs);
    }

    /**
     * 截图完成回调
     */
    public interface OnCompletedListener {
        /**
         * 完成回调该方法
         */
        void onCompleted(IBitmapCache cache);
    }
}
