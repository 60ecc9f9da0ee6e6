package com.soldaren.common.okhttp;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Download progress listeners for image requests, keyed by request URL. OkHttpProgressResponseBody
 * reports to the listener registered for its URL and keeps the last reported percent in
 * progressMap.
 */
public class OkhttpRequestManager {
    public static final Map<String, ProgressListener> listenerMap = new ConcurrentHashMap<>();
    public static final Map<String, Integer> progressMap = new ConcurrentHashMap<>();

    public interface ProgressListener {
        void onDownloadStart();

        /** @param progress percent, 0 to 99 */
        void onProgress(int progress);

        void onDownloadFinish();
    }

    /** Registers the listener for the URL, replacing any earlier one, and resets its progress. */
    public static void addListener(String url, ProgressListener listener) {
        if (url == null || listener == null) {
            return;
        }
        listenerMap.put(url, listener);
        progressMap.remove(url);
    }

    public static void removeListener(String url) {
        if (url == null) {
            return;
        }
        listenerMap.remove(url);
        progressMap.remove(url);
    }
}
