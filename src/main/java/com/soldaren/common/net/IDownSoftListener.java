package com.soldaren.common.net;

/**
 * Progress of a file download by HttpRequest.downloadFile. Failure codes: 0 unknown size, -1 bad
 * URL, -2 I/O error, -3 anything else.
 */
public interface IDownSoftListener {
    void onDownloadStart(long totalSize);

    void onDownloadProgress(long downloadedSize, long totalSize);

    void onDownloadFinish();

    void onDownloadFailed(int errorCode);

    void onDownloadCancel();
}
