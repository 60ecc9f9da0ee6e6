package com.soldaren.common.download;

import android.text.TextUtils;

import java.io.File;

/**
 * One download: where it comes from (url), where it ends (destPath), the temporary file it is
 * written to first (cache path), and how far it got (down_size of total_size bytes).
 */
public class DownloadData {
    public String key;
    public String url;
    public String destPath;
    private String cachePath;
    public long down_size;
    public long total_size;
    /** True once the finished cache file has been renamed to destPath. */
    public boolean rename_success;

    public DownloadData() {
    }

    /**
     * A new download whose cache file lies in cacheDir, named after the key.
     *
     * @throws DownloadException if the url or key is empty, or there is no cache directory
     */
    public DownloadData(String url, String destPath, String key, String cacheDir) throws DownloadException {
        if (TextUtils.isEmpty(url)) {
            throw new DownloadException(DownloadManager.DOWNLOAD_FAIL_WHEN_GET_URL);
        }
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(cacheDir)) {
            throw new DownloadException(DownloadManager.DOWNLOAD_FAIL_DISK_IO);
        }
        this.url = url;
        this.destPath = destPath;
        this.key = key;
        String dir = cacheDir.endsWith(File.separator) ? cacheDir : cacheDir + File.separator;
        this.cachePath = dir + toFileName(key) + ".tmp";
    }

    public DownloadData(String url, String destPath, String key, String cachePath,
                        long downSize, long totalSize, boolean renameSuccess) {
        this.url = url;
        this.destPath = destPath;
        this.key = key;
        this.cachePath = cachePath;
        this.down_size = downSize;
        this.total_size = totalSize;
        this.rename_success = renameSuccess;
    }

    /** A copy, so listeners get a snapshot the download thread won't change. */
    public DownloadData(DownloadData other) {
        this(other.url, other.destPath, other.key, other.cachePath, other.down_size,
                other.total_size, other.rename_success);
    }

    public String getCachePath() {
        return cachePath;
    }

    /** Keeps letters, digits, '-', '_' and '.', replacing anything else with '_'. */
    private static String toFileName(String key) {
        StringBuilder sb = new StringBuilder(key.length());
        for (int i = 0; i < key.length(); i++) {
            char c = key.charAt(i);
            sb.append(Character.isLetterOrDigit(c) || c == '-' || c == '_' || c == '.' ? c : '_');
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return "DownloadData{key=" + key + ", url=" + url + ", destPath=" + destPath
                + ", down_size=" + down_size + ", total_size=" + total_size + '}';
    }
}
