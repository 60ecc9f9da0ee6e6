package com.soldaren.common.download;

/**
 * A download step failed; the code is one of DownloadManager's DOWNLOAD_FAIL_* values.
 */
public class DownloadException extends Exception {
    private final int errorCode;

    public DownloadException(int errorCode) {
        super("download failed: " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
