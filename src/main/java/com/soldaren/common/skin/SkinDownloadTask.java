/*
 * Runs on its own thread to make a skin available on disk and then parse it. run first tries the
 * directory derived from the package id. If that directory exists but does not parse, it is
 * deleted; the skin is then downloaded as a sibling .zip, unzipped into the directory and parsed
 * again. Every stage is reported to an optional ISkinDownloadListener by posting through
 * AppExecutors' main-thread executor, so listener code does not run on the download thread.
 * cancel() only sets a flag, which the progress callback copies into the array passed to
 * HttpRequest.
 */
package com.soldaren.common.skin;

import com.soldaren.common.AppExecutors;
import com.soldaren.common.net.HttpRequest;
import com.soldaren.common.net.IDownSoftListener;
import com.soldaren.common.skin.utils.SkinUtils;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.ZipUtils;

import java.io.File;

/**
 * 从网络上下载皮肤进行解析
 */
public class SkinDownloadTask extends Thread {

    private String url = "";
    private String skinPath = "";
    /**
     * Time of the last progress post. Starting at 0 lets the first progress callback through.
     */
    private long lastProgressTime = 0;
    /**
     * volatile because cancel() is called from another thread while run reads the flag inside
     * download callbacks.
     */
    private volatile boolean cancelled = false;
    private ISkinDownloadListener listener;

    /**
     * pagId only selects the local directory through SkinUtils. A later task with the same pagId
     * finds and reuses the directory this one left.
     */
    public SkinDownloadTask(String url, String pagId) {
        this.url = url;
        this.skinPath = SkinUtils.getSkinPath(pagId);
    }

    private void notifyDownloadStart(long size) {
        if (listener != null) {
            AppExecutors.getInstance().mainThread().execute(() -> dispatchDownloadStart(size));
        }
    }

    /**
     * Limits progress to one post per 300 ms. Example: after a post at 1000 ms, a callback at 1200
     * is dropped and one at 1300 passes. As a result, the last update before completion may be
     * dropped.
     */
    private void notifyDownloadProgress(long current, long size) {
        if (listener != null) {
            long now = System.currentTimeMillis();
            if (now - lastProgressTime < 300) {
                return;
            }
            lastProgressTime = now;
            AppExecutors.getInstance().mainThread().execute(() -> dispatchDownloadProgress(current, size));
        }
    }

    /**
     * 在主线程中通知下载失败
     */
    protected void notifyDownloadFailed(String msg) {
        if (listener != null) {
            AppExecutors.getInstance().mainThread().execute(() -> dispatchDownloadFailed(msg));
        }
    }

    private void notifyDownloadFinish() {
        if (listener != null) {
            AppExecutors.getInstance().mainThread().execute(() -> dispatchDownloadFinish());
        }
    }

    protected void notifyUnZipStart() {
        if (listener != null) {
            AppExecutors.getInstance().mainThread().execute(() -> dispatchUnZipStart());
        }
    }

    protected void notifyUnZipFinish(String filePath) {
        if (listener != null) {
            AppExecutors.getInstance().mainThread().execute(() -> dispatchUnZipFinish(filePath));
        }
    }

    protected void notifyUnZipFailed(String msg) {
        if (listener != null) {
            AppExecutors.getInstance().mainThread().execute(() -> dispatchUnZipFailed(msg));
        }
    }

    private void notifyParseSkin(SkinData data) {
        if (listener != null) {
            AppExecutors.getInstance().mainThread().execute(() -> dispatchParseSkin(data));
        }
    }

    private void notifyParseFailed(String msg) {
        if (listener != null) {
            AppExecutors.getInstance().mainThread().execute(() -> dispatchParseFailed(msg));
        }
    }

    private void notifyDownloadCancel() {
        if (listener != null) {
            AppExecutors.getInstance().mainThread().execute(() -> dispatchDownloadCancel());
        }
    }

    /**
     * Each dispatch reads listener again on the main thread, so a listener cleared with
     * setDownloadListener(null) after the post is not called.
     */
    private void dispatchDownloadStart(long size) {
        if (listener != null) {
            listener.onDownloadStart(size);
        }
    }

    private void dispatchDownloadProgress(long current, long size) {
        if (listener != null) {
            listener.onDownloadProgress(current, size);
        }
    }

    /**
     * 开始解压
     */
    private void dispatchUnZipStart() {
        if (listener != null) {
            listener.onUnZipStart();
        }
    }

    /**
     * 解压完成
     */
    private void dispatchUnZipFinish(String filePath) {
        if (listener != null) {
            listener.onUnZipFinish(filePath);
        }
    }

    /**
     * 解压失败
     */
    private void dispatchUnZipFailed(String msg) {
        if (listener != null) {
            listener.onUnZipFailed(msg);
        }
    }

    /**
     * 解析完成
     */
    private void dispatchParseSkin(SkinData skinData) {
        if (listener != null) {
            listener.onParseSkin(skinData);
        }
    }

    /**
     * 解析失败
     */
    private void dispatchParseFailed(String msg) {
        if (listener != null) {
            listener.onParseFailed(msg);
        }
    }

    /**
     * 下载成功
     */
    private void dispatchDownloadFinish() {
        if (listener != null) {
            listener.onDownloadFinish();
        }
    }

    /**
     * 下载取消
     */
    private void dispatchDownloadCancel() {
        if (listener != null) {
            listener.onDownloadCancel();
        }
    }

    /**
     * 下载失败
     */
    private void dispatchDownloadFailed(String msg) {
        if (listener != null) {
            listener.onDownloadFailed(msg);
        }
    }

    /**
     * Set this before start(). Events raised while listener is null are skipped at the notify step
     * and are not replayed.
     */
    public void setDownloadListener(ISkinDownloadListener l) {
        listener = l;
    }

    /**
     * 取消下载
     */
    public void cancel() {
        cancelled = true;
    }

    /**
     * Returns true only when both the download and the unzip succeed. On false, the listener has
     * already been sent whatever download or unzip callbacks occurred.
     */
    protected boolean downloadSkin(String url, File destDir) {
        // 下载并解压
        destDir.mkdirs();
        // The archive path is the directory path plus ".zip", so .../skins/abc becomes
        // .../skins/abc.zip, next to the directory rather than inside it.
        File zipFile = new File(destDir.toString() + ".zip");
        // Removes an archive left by an earlier attempt before a new one is written.
        if (zipFile.exists()) {
            zipFile.delete();
        }
        // A one-element array, so the anonymous listener can change a flag that downloadFile also
        // holds.
        Boolean[] cancel = new Boolean[]{false};
        if (!HttpRequest.downloadFile(url, zipFile.getPath(), 0, cancel, new IDownSoftListener() {
            @Override
            public void onDownloadStart(long total) {
                notifyDownloadStart(total);
            }

            @Override
            public void onDownloadProgress(long current, long total) {
                notifyDownloadProgress(current, total);
                // Cancellation is only seen here, so it takes effect at the next progress
                // callback.
                if (cancelled) {
                    cancel[0] = true;
                }
            }

            @Override
            public void onDownloadFinish() {
                notifyDownloadFinish();
            }

            @Override
            public void onDownloadFailed(int code) {
                notifyDownloadFailed("下载失败 " + code);
            }

            @Override
            public void onDownloadCancel() {
                notifyDownloadCancel();
            }
        })) {
            // Returns on a failed or cancelled download, so neither unzip nor parse notifications
            // follow.
            return false;
        }

        notifyUnZipStart();
        try {
            ZipUtils.unzipFile(zipFile, destDir);
            // The archive is deleted only after a successful unzip.
            FileUtils.deleteFile(zipFile);
            notifyUnZipFinish(destDir.toString());
        } catch (Exception e) {
            e.printStackTrace();
            // Removes a partial extraction, so the next run does not find a half-filled directory.
            FileUtils.deleteFile(destDir);
            notifyUnZipFailed("解压失败 " + e.getMessage());
            return false;
        }
        return true;
    }

    @Override
    public void run() {
        SkinData skinData = null;
        File skinDir = new File(skinPath);
        // Parses a cached directory first, so a skin that was already downloaded avoids the
        // network.
        if (skinDir.exists()) {
            skinData = SkinDataParser.parse(skinPath);
            if (skinData == null) {
                // Removes a cache that does not parse, so the download below unzips into a fresh
                // directory.
                FileUtils.deleteFile(skinDir);
            }
        }
        if (skinData == null) {
            if (!downloadSkin(url, skinDir)) {
                return;
            }
            // The second parse reads the freshly unzipped files. A null result falls through to
            // the parse-failed report.
            skinData = SkinDataParser.parse(skinPath);
        }
        if (skinData == null) {
            notifyParseFailed("解析失败");
            return;
        }
        // On a cache hit, this is the only callback the listener receives.
        notifyParseSkin(skinData);
    }

    /**
     * Every callback has an empty body, so a listener overrides only what it needs. All of them
     * are invoked on the main thread.
     */
    public static abstract class ISkinDownloadListener {
        public void onDownloadStart(long size) {
        }

        public void onDownloadProgress(long current, long size) {
        }

        public void onDownloadFinish() {
        }

        public void onDownloadFailed(String msg) {
        }

        public void onDownloadCancel() {
        }

        public void onUnZipStart() {
        }

        public void onUnZipFinish(String filePath) {
        }

        public void onUnZipFailed(String msg) {
        }

        public void onParseSkin(SkinData skin) {
        }

        public void onParseFailed(String msg) {
        }
    }
}
