/*
 * Writes a marker derived from a secret key into a copy of each JPEG image or MP4 video on a
 * background thread. It then decodes each copy to verify the marker and records the encoded file
 * path, keyed by data id, in a map the caller supplies. Each source file is first copied to a new
 * cache file, and the encoder works on that copy through DMetadata. A wrong format or a failed
 * copy reports onFailed with a message and ends the run. Listener callbacks are posted to the main
 * thread; since the map is filled from this worker, read it after onFinish.
 */
package com.soldaren.wallpaper.ui.upload.thread;

import android.text.TextUtils;

import com.soldaren.common.AppExecutors;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.wallpaper.data.file.cache.DirManager;
import com.soldaren.wallpaper.data.file.cache.EExternalCacheDir;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.utils.metadata.DMetadata;
import com.soldaren.wallpaper.utils.metadata.DecodeResponse;
import com.soldaren.wallpaper.utils.metadata.EncodeResponse;
import com.soldaren.wallpaper.utils.metadata.MimeTypeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * 原创写入信息线程。
 * 将原创标记写入文件
 */

public class WriteOriginalThread extends Thread {
    private static final String TAG = WriteOriginalThread.class.getSimpleName();

    private final ArrayList<BaseData> items;
    /**
     * The key is passed unchanged to every encode call; if it is null or empty, run() returns at
     * once with no callback.
     */
    private final String secretKey;
    /**
     * This map is owned by the caller and written by the worker thread without synchronization.
     * Entries are keyed by getDataid() and hold response.outFilePath.
     */
    private Map<Integer, String> encodedPaths;
    private volatile boolean cancelled;
    /**
     * Set it before start(); while it is null, all results are dropped.
     */
    private OnCheckListener listener;


    public interface OnCheckListener {
        /**
         * 原创处理完成
         */
        void onFinish();

        /**
         * 原创处理进度
         * @param cur 当前进度
         * @param total 总进度
         */
        void onProgress(int cur, int total);

        /**
         * 原创处理失败
         * @param position 文件序号
         * @param message 失败原因
         * @param baseData 失败的原创文件
         */
        void onFailed(int position, String message, BaseData baseData);
    }


    public WriteOriginalThread(ArrayList<BaseData> items, Map<Integer, String> encodedPaths, String secretKey) {
        this.items = items;
        this.encodedPaths = encodedPaths;
        this.secretKey = secretKey;
        this.cancelled = false;
    }

    private void notifyFinish() {
        listener.onFinish();
    }

    private void notifyProgress(int cur, int total) {
        listener.onProgress(cur, total);
    }

    private void notifyFailed(int position, String message, BaseData baseData) {
        listener.onFailed(position, message, baseData);
    }


    private void dispatchFinish() {
        if (listener != null) {
            AppExecutors.getInstance().mainThread().execute(this::notifyFinish);
        }
    }

    private void dispatchProgress(int cur, int total) {
        if (listener != null) {
            AppExecutors.getInstance().mainThread().execute(() -> notifyProgress(cur, total));
        }
    }

    /**
     * The failure message is carried through to the main-thread callback unchanged.
     */
    private void dispatchFailed(int position, String message, BaseData baseData) {
        if (listener != null) {
            AppExecutors.getInstance().mainThread().execute(() -> notifyFailed(position, message, baseData));
        }
    }


    /**
     * The path is the CACHE dir, then "original_", then the current milliseconds, then the
     * extension. For example, a clock reading of 12345 for an image gives the cache dir followed
     * by original_12345.jpg.
     */
    private String buildOriginalPath(boolean isVideo) {
        StringBuilder builder = new StringBuilder();
        builder.append(DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.CACHE))
                .append("original_")
                .append(System.currentTimeMillis());
        if (isVideo) {
            builder.append(".mp4");
        } else {
            builder.append(".jpg");
        }

        return builder.toString();
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        super.run();

        // Neither early return produces a callback, so the listener must not wait for one in these
        // cases.
        if (items == null || TextUtils.isEmpty(secretKey)) {
            return;
        }

        for (int i = 0; i < items.size(); i++) {
            if (cancelled) {
                return;
            }

            BaseData baseData = items.get(i);
            // The flag is reset for every item, so an earlier item's result does not carry over.
            boolean success = true;

            if (baseData instanceof WallpaperData) {
                String url = ((WallpaperData) baseData).url;
                // The format is judged by MimeTypeUtils from the path. A non-JPEG image ends the
                // whole run with onFailed, and onFinish is never sent.
                if (!MimeTypeUtils.isJpegMimeType(url)) {
                    dispatchFailed(i, "原创图片必须是JPEG格式的哦", baseData);
                    return;
                }

                String originalPath = buildOriginalPath(false);
                // Encoding runs on this cache copy, so the user's source file is never passed to
                // the encoder; a copy failure ends the run.
                if (!FileUtils.fileCopy(new File(url), new File(originalPath))) {
                    dispatchFailed(i, "原创图片拷贝失败", baseData);
                    return;
                }


                // The path recorded is response.outFilePath as returned by the encoder, not
                // originalPath.
                EncodeResponse response = DMetadata.IMAGE.getMetadataImpl().encode(originalPath, secretKey);
                if (response.isSuccess()) {
                    // Decoding the written file right away confirms the marker can be read back;
                    // only when both steps succeed is the path put into encodedPaths.
                    DecodeResponse response1 = DMetadata.IMAGE.getMetadataImpl().decode(response.outFilePath);
                    if (response1.isSuccess()) {
                        // 写入并校验成功
                        encodedPaths.put(baseData.getDataid(), response.outFilePath);
                    } else {
                        success = false;
                    }
                } else {
                    success = false;
                }

                if (!success) {
                    dispatchFailed(i, "原创图片加密失败", baseData);
                }
            } else if (baseData instanceof VideoData) {
                String url = ((VideoData) baseData).url;
                // The video branch follows the image steps with an MP4 check, a .mp4 copy path and
                // the VIDEO codec.
                if (!MimeTypeUtils.isMp4MimeType(url)) {
                    dispatchFailed(i, "原创视频必须是MP4格式的哦", baseData);
                    return;
                }

                String originalPath = buildOriginalPath(true);
                if (!FileUtils.fileCopy(new File(url), new File(originalPath))) {
                    dispatchFailed(i, "原创视频拷贝失败", baseData);
                    return;
                }


                // As with images, the stored path is the encoder's outFilePath, and it is recorded
                // only after it decodes successfully.
                EncodeResponse response = DMetadata.VIDEO.getMetadataImpl().encode(originalPath, secretKey);
                if (response.isSuccess()) {
                    DecodeResponse response1 = DMetadata.VIDEO.getMetadataImpl().decode(response.outFilePath);
                    if (response1.isSuccess()) {
                        encodedPaths.put(baseData.getDataid(), response.outFilePath);
                    } else {
                        success = false;
                    }
                } else {
                    success = false;
                }

                if (!success) {
                    dispatchFailed(i, "原创视频加密失败", baseData);
                }
            }
        }

        // A cancel() that arrives after the last item still suppresses onFinish.
        if (!cancelled) {
            dispatchFinish();
        }
    }

    public void setOnCheckListener(OnCheckListener listener) {
        this.listener = listener;
    }
}
