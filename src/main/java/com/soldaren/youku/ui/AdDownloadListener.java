package com.soldaren.youku.ui;

import android.webkit.DownloadListener;

/**
 * A download link on the ad page (usually an app package) goes to the system download manager.
 */
class AdDownloadListener implements DownloadListener {
    private final YkAdH5Activity activity;

    AdDownloadListener(YkAdH5Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        activity.downloadFile(activity, url, contentDisposition, mimetype);
    }
}
