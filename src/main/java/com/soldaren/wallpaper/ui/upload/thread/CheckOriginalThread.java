/*
 * Checks on a background thread whether any image or video in an upload list already carries a
 * fixed marker in its embedded metadata text. It stops at the first such item and reports that
 * item's index and data to the listener; if none is found, it reports completion. Callbacks are
 * posted to the main thread through AppExecutors, so the listener runs on the UI thread. cancel()
 * can be called from another thread; the loop checks it before each item, and a cancelled run
 * reports nothing. Items that are neither WallpaperData nor VideoData are skipped.
 */
package com.soldaren.wallpaper.ui.upload.thread;

import android.text.TextUtils;

import com.soldaren.common.AppExecutors;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.utils.metadata.DMetadata;
import com.soldaren.wallpaper.utils.metadata.DecodeResponse;

import java.util.ArrayList;

/**
 * 原创校验线程。
 * 检查文件中是否已经带有原创标记
 */

public class CheckOriginalThread extends Thread {

    private final ArrayList<BaseData> items;
    /**
     * This is volatile so that a cancel() made on the UI thread is seen by the running loop
     * without locking.
     */
    private volatile boolean cancelled;
    /**
     * Set it through setOnCheckListener before start() so the worker sees it; while it is null,
     * every result is dropped.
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
         * @param baseData 失败的原创文件
         */
        void onFailed(int position, BaseData baseData);
    }


    public CheckOriginalThread(ArrayList<BaseData> items) {
        this.items = items;
        this.cancelled = false;
    }

    /**
     * The notify methods run later on the main thread and dereference listener directly; they are
     * reached only through the dispatch methods, which check for null when posting.
     */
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
     * Posting is asynchronous, so the callback can arrive after run() has already returned.
     */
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

    private void dispatchFailed(int position, BaseData baseData) {
        if (listener != null) {
            AppExecutors.getInstance().mainThread().execute(() -> notifyFailed(position, baseData));
        }
    }


    public void cancel() {
        cancelled = true;
    }


    @Override
    public void run() {
        // The thread was built without a Runnable, so super.run() has nothing to execute.
        super.run();

        // A null list ends the thread with no callback at all, so the listener hears neither
        // finish nor failure.
        if (items == null) {
            return;
        }

        // The flag only goes from true to false, and the loop returns right after that, so it
        // never needs resetting per item.
        boolean success = true;

        for (int i = 0; i < items.size(); i++) {
            if (cancelled) {
                return;
            }

            BaseData baseData = items.get(i);

            if (baseData instanceof WallpaperData) {
                // Only a successful decode is inspected; a failed decode counts the same as an
                // unmarked file, and the item passes.
                DecodeResponse response = DMetadata.IMAGE.getMetadataImpl().decode(((WallpaperData) baseData).url);
                if (response.isSuccess()) {
                    // For example, if item 2 of 5 decodes to text containing the marker,
                    // onFailed(2, item) is posted and items 3 and 4 are never checked.
                    if (!TextUtils.isEmpty(response.text) && response.text.contains("bizhiduoduo")) {
                        success = false;
                    }
                }

            } else if (baseData instanceof VideoData) {
                DecodeResponse response = DMetadata.VIDEO.getMetadataImpl().decode(((VideoData) baseData).url);
                if (response.isSuccess()) {
                    if (!TextUtils.isEmpty(response.text) && response.text.contains("bizhiduoduo")) {
                        success = false;
                    }
                }
            }

            if (!success) {
                dispatchFailed(i, baseData);
                return;
            }
        }

        // A cancel() that arrives after the last item has been checked still suppresses onFinish.
        if (!cancelled) {
            dispatchFinish();
        }
    }

    public void setOnCheckListener(OnCheckListener listener) {
        this.listener = listener;
    }
}
