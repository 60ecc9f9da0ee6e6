package com.soldaren.util;

import android.content.Context;

import com.soldaren.common.log.DDLog;
import com.soldaren.core.observers.IDownSoftListener;
import com.soldaren.util.widget.KwToast;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads an app (apk) in the background into the module's cache, resuming a partial file,
 * and offers it for installing when done.
 */
public class DownloadSoftManager {
    private static final String TAG = "DownloadSoftManager";

    /** How the finished download is offered. */
    public enum InstallType {
        /** The system installer is opened as soon as the file is complete. */
        notifybar,
        /** The file is only kept. */
        none
    }

    private static DownloadSoftManager instance;
    private final Context context;
    /** URLs being downloaded, so one app is not fetched twice at once. */
    private final Set<String> running = new HashSet<>();

    private DownloadSoftManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized DownloadSoftManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadSoftManager(context);
        }
        return instance;
    }

    public void downloadSoft(String url, String name) {
        downloadSoft(url, name, InstallType.notifybar, true);
    }

    /**
     * @param showToast tell the user that the download started / failed
     */
    public void downloadSoft(final String url, final String name, final InstallType installType, final boolean showToast) {
        if (StringUtil.isNullOrEmpty(url)) {
            return;
        }
        synchronized (running) {
            if (!running.add(url)) {
                if (showToast) {
                    KwToast.show("正在下载" + (name == null ? "" : name));
                }
                return;
            }
        }
        String fileName = url.substring(url.lastIndexOf('/') + 1);
        int q = fileName.indexOf('?');
        if (q >= 0) {
            fileName = fileName.substring(0, q);
        }
        if (!fileName.toLowerCase().endsWith(".apk")) {
            fileName = fileName + ".apk";
        }
        final File target = new File(MelnodexCache.getCachePath() + fileName);
        if (showToast) {
            KwToast.show("开始下载" + (name == null ? "" : name));
        }
        DDThreadPool.runThread(new Runnable() {
            @Override
            public void run() {
                final long[] total = {-1};
                long start = target.exists() ? target.length() : 0;
                long knownTotal = SharedPref.loadPrefLong(context, url + ":total", -1);
                if (knownTotal > 0 && start >= knownTotal) {
                    finished(url, target, installType);
                    return;
                }
                boolean ok = HttpRequest.downloadSoftware(url, target.getAbsolutePath(), start, new IDownSoftListener() {
                    @Override
                    public void onDownloadStart(long totalSize) {
                        total[0] = totalSize;
                    }

                    @Override
                    public void onDownloadProgress(long downSize) {
                    }

                    @Override
                    public void onDownloadFinish() {
                    }

                    @Override
                    public void onDownloadFailed(int errorCode) {
                    }

                    @Override
                    public void onDownloadCancel() {
                    }
                });
                if (ok) {
                    if (total[0] > 0) {
                        SharedPref.savePrefLong(context, url + ":total", start + total[0]);
                    }
                    finished(url, target, installType);
                } else {
                    synchronized (running) {
                        running.remove(url);
                    }
                    DDLog.e(TAG, "download failed: " + url);
                    if (showToast) {
                        KwToast.show("下载失败，请稍后再试");
                    }
                }
            }
        });
    }

    private void finished(String url, File file, InstallType installType) {
        synchronized (running) {
            running.remove(url);
        }
        if (installType != InstallType.notifybar) {
            return;
        }
        try {
            CommonUtils.installPackage(file.getAbsolutePath());
        } catch (Exception e) {
            DDLog.e(TAG, "install: " + e);
        }
    }
}
