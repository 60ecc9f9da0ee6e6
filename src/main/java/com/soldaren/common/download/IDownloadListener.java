package com.soldaren.common.download;

/**
 * Progress of a DownloadManager download, called on the download thread. errorCode is one of
 * DownloadManager's DOWNLOAD_FAIL_* values.
 */
public interface IDownloadListener {
    void onDownloadStart(DownloadData data);

    void onDownloadProgress(DownloadData data);

    void onDownloadFinish(DownloadData data);

    void onDownloadCancel(DownloadData data);

    void onDownloadFailed(DownloadData data, int errorCode);
}
