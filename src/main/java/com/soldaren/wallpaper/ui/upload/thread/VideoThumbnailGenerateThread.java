/*
 * Makes sure each VideoData in a list has a local thumbnail file, filling in its thumb_url in
 * place. Progress, the first failure or completion are reported to a listener on the UI thread.
 * For each video it keeps an existing thumb_url file, then reuses a cached thumbnail named by a
 * cache key of the video url, and only otherwise extracts a scaled frame and saves it to the
 * cache. Non-video items are skipped. Because the VideoData objects are changed from this worker
 * thread, callers should read thumb_url only after onFinish. cancel() is checked before each item.
 */
package com.soldaren.wallpaper.ui.upload.thread;

import android.graphics.Bitmap;

import com.soldaren.common.utils.BitmapUtils;
import com.soldaren.common.utils.CacheUtils;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.wallpaper.data.file.cache.DirManager;
import com.soldaren.wallpaper.data.file.cache.EExternalCacheDir;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.utils.CommonUtils;

import java.util.ArrayList;

/**
 * 生成视频文件的缩略图
 */

public class VideoThumbnailGenerateThread extends Thread {
    /**
     * These set the save quality and the maximum frame width for newly generated thumbnails.
     * Changing them does not refresh thumbnails already cached, because the cache filename depends
     * only on the video url.
     */
    public static final int VIDEO_THUMBNAIL_QUALITY = 70;
    public static final int VIDEO_THUMBNAIL_MAXWIDTH = 640;

    private final ArrayList<BaseData> items;
    /**
     * This is volatile so that cancel() from another thread stops the loop at the next item.
     */
    private volatile boolean cancelled;
    private OnGenerateListener listener;


    public interface OnGenerateListener {
        /**
         * 生成处理完成
         */
        void onFinish();

        /**
         * 生成进度
         * @param cur 当前进度
         * @param total 总进度
         */
        void onProgress(int cur, int total);

        /**
         * 生成失败
         * @param position 文件序号
         * @param baseData 失败的原创文件
         */
        void onFailed(int position, BaseData baseData);
    }


    public VideoThumbnailGenerateThread(ArrayList<BaseData> items) {
        this.items = items;
        this.cancelled = false;
    }

    private void notifyFinish() {
        listener.onFinish();
    }

    private void notifyProgress(int cur, int total) {
        listener.onProgress(cur, total);
    }

    private void notifyFailed(int position, BaseData baseData) {
        listener.onFailed(position, baseData);
    }

    /**
     * Callbacks go through CommonUtils.runOnUiThread; listener is checked for null at posting
     * time, and the notify methods assume it is non-null.
     */
    private void dispatchFinish() {
        if (listener != null) {
            CommonUtils.runOnUiThread(this::notifyFinish);
        }
    }

    private void dispatchProgress(int cur, int total) {
        if (listener != null) {
            CommonUtils.runOnUiThread(() -> notifyProgress(cur, total));
        }
    }

    private void dispatchFailed(int position, BaseData baseData) {
        if (listener != null) {
            CommonUtils.runOnUiThread(() -> notifyFailed(position, baseData));
        }
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        super.run();

        // A null list returns with no callback, not even onFinish.
        if (items == null) {
            return;
        }

        boolean success = true;

        for (int i = 0; i < items.size(); i++) {
            if (cancelled) {
                return;
            }

            // Progress is posted before the item is processed and is 1-based: with 3 items the
            // listener sees (1,3), (2,3) and (3,3). Skipped non-video items still advance it.
            dispatchProgress(i + 1, items.size());

            BaseData baseData = items.get(i);
            if (baseData instanceof VideoData) {
                VideoData videoData = (VideoData) baseData;

                // A video with a null url is skipped rather than failed, so it does not block
                // onFinish.
                if (videoData.url == null || FileUtils.fileExists(videoData.thumb_url)) {
                    // 没有视频地址，或缩略图已经存在
                    continue;
                }

                String thumbCacheDir = DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.VIDEO_THUMB);
                // The name comes only from the video url, so the same video always maps to the
                // same cache file and later runs reuse it. The directory string is joined to it
                // directly, with no separator added.
                String thumbFilename = CacheUtils.generateCacheKey(videoData.url, false);

                // On a cache hit only thumb_url is set, and no frame is decoded.
                if (FileUtils.fileExists(thumbCacheDir + thumbFilename)) {
                    // 缓存中的缩略图已经存在
                    videoData.thumb_url = thumbCacheDir + thumbFilename;
                } else {
                    // 开始生成
                    Bitmap bitmap = BitmapUtils.getVideoThumbnail(videoData.url, VIDEO_THUMBNAIL_MAXWIDTH);
                    // A null bitmap means no frame could be produced, and the item is reported as
                    // failed.
                    if (bitmap == null) {
                        success = false;
                    } else {
                        // 小图写入缓存
                        boolean ret = FileUtils.saveBitmap(bitmap, thumbCacheDir, thumbFilename, VIDEO_THUMBNAIL_QUALITY);
                        if (ret) {
                            videoData.thumb_url = thumbCacheDir + thumbFilename;
                        } else {
                            success = false;
                        }
                    }
                }
            }

            // For example, if item 1 fails, onFailed(1, item) is posted and the thread stops;
            // earlier videos keep the thumb_url already assigned.
            if (!success) {
                dispatchFailed(i, baseData);
                return;
            }
        }

        // This is reached only when the loop completes without cancel; a cancel() after the last
        // item does not suppress it.
        dispatchFinish();
    }

    public void setOnGenerateListener(OnGenerateListener listener) {
        this.listener = listener;
    }
}
