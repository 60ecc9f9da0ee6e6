package com.soldaren.core.observers;

/**
 * Progress of an app (apk) download, see HttpRequest.downloadSoftware.
 */
public interface IDownSoftListener {
    void onDownloadStart(long totalSize);

    void onDownloadProgress(long downSize);

    void onDownloadFinish();

    void onDownloadFailed(int errorCode);

    void onDownloadCancel();
}
