/*
 * Downloads the wallpaper image or video that a screen is showing and turns download events into
 * progress, finish and reset calls on an ISetWallpaperDown listener. downloadMedia goes through
 * DownPreController, and then downloadWithDataWarning does one of two things. It copies an image
 * that is already cached into its destination, or it hands the URL to the shared DownloadManager
 * through startDownload2, after a mobile-data prompt when one is needed. The one
 * DownloadProgressListener registered in the constructor gets events for every download and picks
 * out those whose key, built from url and data id, matches the listener's current media. Cache
 * copies fake their progress by feeding synthetic DownloadData into that same listener and are
 * tracked in copyingImages; onDestroy unregisters the listener and drops all state.
 */
package com.soldaren.wallpaper.video.wallpaper;

import android.app.Activity;

import com.soldaren.common.AppExecutors;
import com.soldaren.common.download.DownloadData;
import com.soldaren.common.download.DownloadManager;
import com.soldaren.common.download.IDownloadListener;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.data.file.cache.EStorageDir;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.manager.OriginManager;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.model.level.LogTaskData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ImageLoaderUtils;
import com.soldaren.wallpaper.utils.MediaSyncUtils;
import com.soldaren.wallpaper.video.DownPreController;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SetWallpaperDownImpl {
    /**
     * Status codes returned by getDownloadStatus and passed to changeDownProgress; IDLE also
     * covers null data and unusable paths.
     */
    public static final int DOWNLOAD_STATUS_IDLE = 1;
    public static final int DOWNLOAD_STATUS_FINISH = 2;
    public static final int DOWNLOAD_STATUS_DOWNLOADING = 3;

    private static final String TAG = SetWallpaperDownImpl.class.getSimpleName();
    private ISetWallpaperDown listener;
    private DownPreController downPreController;
    private DownloadProgressListener downloadListener;
    /**
     * True after setDown and false after downloadMedia; when true, a finished current download
     * triggers requestReset, and when false, reportDownload sends its logs as quiet.
     */
    private boolean resetOnFinish = true;
    /**
     * Maps the download key of each image being copied from cache to its last simulated percent;
     * synchronized because disk IO tasks and download callbacks both write it, and set to null by
     * onDestroy.
     */
    private Map<String, Integer> copyingImages = null;
    /**
     * Time of the last forwarded progress event, shared by all downloads, so the 200 ms throttle
     * applies across keys rather than per key.
     */
    private long lastProgressTime;

    public SetWallpaperDownImpl() {
        copyingImages = Collections.synchronizedMap(new HashMap<>());
        downloadListener = new DownloadProgressListener();
        // Registered once for all downloads of the DownloadManager; the only removal happens in
        // onDestroy.
        DownloadManager.getInstance().addListener(downloadListener);
    }

    /**
     * Copies an image already held in the app or Glide cache to localPath instead of downloading
     * it, and runs a fake progress sequence so the UI behaves as it does for a real download.
     */
    private void copyImage(Activity activity, final WallpaperData image) {
        if (activity == null || image == null) {
            return;
        }
        final String url = image.url;
        final String localPath = image.localPath;
        if (!StringUtils.isUrl(url) || StringUtils.isEmpty(localPath)) {
            return;
        }
        // Same key format that startDownload2 and isCurrentDownload use, so the simulated events
        // below match the current media.
        String key = CommonUtils.generateDatabaseDownCacheKey(url, image.getDataid());

        // 之前在复制，更新一下复制进度条，直接返回。
        if (copyingImages != null && copyingImages.containsKey(key)) {
            Integer progress = copyingImages.get(key);
            if (listener != null && progress != null) {
                listener.startDownload(progress);
            }
            return;
        }

        if (listener != null) {
            listener.startDownload(0);
        }
        // 后台复制图片
        if (copyingImages != null) {
            // Registered before either task starts so isCopyingImage reports true at once; the
            // simulation task removes it when done.
            copyingImages.put(key, 0);
        }
        AppExecutors.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                // The app's own cache is checked first and Glide's only when it has no file; if
                // neither has one, nothing is copied and the simulation ends in onDownloadFailed.
                File src = ImageLoaderUtils.findInCache(url);
                // 去一下 Glide 的缓存
                if (!FileUtils.fileExists(src)) {
                    src = GlideImageLoader.findInCache(url);
                }
                if (FileUtils.fileExists(src)) {
                    MediaSyncUtils.copy2DestDir(src, new File(localPath));
                    // 广播，刷新数据库
                    CommonUtils.sysMediaScanImage(localPath);
                }
            }
        });

        // 模拟进度
        final DownloadData downloadData = new DownloadData();
        downloadData.key = CommonUtils.generateDatabaseDownCacheKey(url, image.getDataid());
        downloadData.url = url;
        downloadData.destPath = localPath;
        // A total of 100 makes down_size read directly as a percent.
        downloadData.total_size = 100L;
        downloadData.down_size = 0L;

        AppExecutors.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                // 每200毫秒前进20%
                while (downloadData.down_size < downloadData.total_size) {
                    // Fields are read into locals on each pass because onDestroy can null them
                    // from another thread at any time.
                    DownloadProgressListener progressListener = downloadListener;
                    if (progressListener != null) {
                        progressListener.onDownloadProgress(downloadData);
                    }
                    // An interrupt only prints the trace; the loop keeps going.
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Steps are 0, 20, 40, 60 and 80, so progress is reported five times over
                    // about one second; reaching 100 ends the loop without a progress call,
                    // leaving completion to onDownloadFinish.
                    downloadData.down_size += 20L;
                }

                DownloadProgressListener finishListener = downloadListener;
                if (finishListener != null) {
                    // Success is judged only by whether the destination file exists, since the
                    // copy runs as a separate task; one extra 500 ms wait allows for a copy that
                    // is still running.
                    if (FileUtils.fileExists(downloadData.destPath)) {
                        finishListener.onDownloadFinish(downloadData);
                    } else {
                        // 拷贝可能还没结束，sleep0.5秒后再检查一下是否存在
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (FileUtils.fileExists(downloadData.destPath)) {
                            finishListener.onDownloadFinish(downloadData);
                        } else {
                            // Error type 0 is passed; onDownloadFailed only checks that the key is
                            // current, then shows a toast and resets the UI.
                            finishListener.onDownloadFailed(downloadData, 0);
                        }
                    }

                }

                // 复制结束，移除复制记录
                Map<String, Integer> images = copyingImages;
                if (images != null) {
                    // Removal comes after the finish or fail callback, so isCopyingImage stays
                    // true until the UI has been told.
                    images.remove(key);
                }
            }
        });

    }

    /**
     * Starts a network download of a VideoData or WallpaperData into its path; any other type
     * leaves url empty and returns at the URL check.
     */
    private void startDownload2(Activity activity, BaseData data) {
        if (activity == null || data == null) {
            return;
        }

        String url = "";
        String destPath = "";
        boolean isOriginal = false;
        if (data instanceof VideoData) {
            VideoData video = (VideoData) data;
            url = video.url;
            destPath = video.path;
            isOriginal = video.original;
        } else if (data instanceof WallpaperData) {
            WallpaperData image = (WallpaperData) data;
            url = image.url;
            destPath = image.localPath;
            isOriginal = image.original;
        }
        if (!StringUtils.isUrl(url) || StringUtils.isEmpty(destPath)) {
            return;
        }

        // A file already present, or a success record whose file still exists, needs no new
        // download, and no listener call is made.
        if (getDownloadStatus(data) == DOWNLOAD_STATUS_FINISH) {
            return;
        }

        if (listener != null) {
            // Passes the current percent, which can be above zero when this key was already partly
            // downloaded or is still in progress.
            listener.startDownload(getDownloadProgress(data));
        }

        DDLog.d(TAG, "download: url = " + url);
        String key = CommonUtils.generateDatabaseDownCacheKey(url, data.getDataid());

        // For original items the URL from OriginManager replaces the normal one, but the key is
        // still built from the normal url, so events still match isCurrentDownload; an empty
        // origin URL falls back to the normal url.
        if (isOriginal) {
            String wallpaperUrl = OriginManager.getInstance().getOriginUrl(data.getDataid());
            if (!StringUtils.isEmpty(wallpaperUrl)) {
                DownloadManager.getInstance().startDownload(wallpaperUrl, destPath, key);
                return;
            }
        }
        DownloadManager.getInstance().startDownload(url, destPath, key);
    }

    /**
     * True only for WallpaperData found in either cache; videos never take the copy path.
     */
    private boolean isImageCached(BaseData image) {
        if (image instanceof WallpaperData) {
            WallpaperData wallpaper = (WallpaperData) image;
            File ddFile = ImageLoaderUtils.findInCache(((WallpaperData)image).url);
            File glideFile = GlideImageLoader.findInCache(wallpaper.url);     // 需要去 Glide 的缓存查找一下
            return FileUtils.fileExists(ddFile) || FileUtils.fileExists(glideFile);
        }
        return false;
    }

    /**
     * Decides whether a download event belongs to the media the listener currently shows by
     * comparing keys without regard to case; with no listener, every event counts as foreign.
     */
    private boolean isCurrentDownload(DownloadData data) {
        if (data == null) {
            return false;
        }

        ISetWallpaperDown currentListener = listener;
        if (currentListener != null) {
            BaseData mediaData = currentListener.getCurrentMediaData();
            String url = "";
            if (mediaData instanceof WallpaperData) {
                url = ((WallpaperData) mediaData).url;
            } else if (mediaData instanceof VideoData) {
                url = ((VideoData) mediaData).url;
            }
            String key = CommonUtils.generateDatabaseDownCacheKey(url, mediaData.getDataid());
            return StringUtils.equalsIgnoreCase(data.key, key);
        }
        return false;
    }

    private void onDownloadPermitted(Activity activity, BaseData data) {
        downloadWithDataWarning(activity, data);
    }

    /**
     * Entry point for a user download. It clears resetOnFinish, so a finished download does not
     * call requestReset and its log report is sent as quiet, then lets DownPreController decide;
     * onDownloadPermitted runs only when the controller calls back.
     */
    public void downloadMedia(final Activity activity, final BaseData mediaData) {
        if (activity == null || mediaData == null) {
            return;
        }

        resetOnFinish = false;
        if (downPreController == null) {
            downPreController = new DownPreController(activity);
        }
        // The callback is replaced on every call, so only the most recent mediaData is downloaded
        // when the controller calls back.
        downPreController.setOnDownListener(() -> {
            onDownloadPermitted(activity, mediaData);
        });
        downPreController.checkDown(mediaData);
    }

    /**
     * Returns 0 to 100. An existing destination file counts as 100 before any download record is
     * checked; otherwise the record's ratio is rounded, so 512 of 2048 bytes gives 25, and a
     * missing record or a zero total gives 0.
     */
    public int getDownloadProgress(BaseData data) {
        if (data == null) {
            return 0;
        }

        int percent = 0;
        String key = "";
        String destPath = "";
        String url = "";
        if (data instanceof VideoData) {
            VideoData video = (VideoData) data;
            url = video.url;
            destPath = video.path;
            // Writes the default storage path into the data object itself, so later calls and
            // startDownload2 see the same path.
            if (StringUtils.isEmpty(destPath)) {
                destPath = CommonUtils.getVideoStoragePath(url);
                video.path = destPath;
            }
        } else if (data instanceof WallpaperData) {
            WallpaperData image = (WallpaperData) data;
            url = image.url;
            destPath = image.localPath;
            if (StringUtils.isEmpty(destPath)) {
                destPath = CommonUtils.getImageStoragePath(url);
                image.localPath = destPath;
            }
        }

        // 如果文件已经存在
        if (!StringUtils.isEmpty(destPath)) {
            File destFile = new File(destPath);
            if (destFile.exists()) {
                return 100;
            }
        }

        key = CommonUtils.generateDatabaseDownCacheKey(url, data.getDataid());
        DownloadData downloadData = DownloadManager.getInstance().getDownloadData(key);
        if (downloadData != null && downloadData.total_size > 0) {
            percent = Math.round(downloadData.down_size * 100.f / (float) downloadData.total_size);
        }

        return percent;
    }

    /**
     * Checks in this order: a missing url or path gives IDLE, an existing file gives FINISH, an
     * active download gives DOWNLOADING, and a record marked successful gives FINISH only if its
     * file still exists.
     */
    public int getDownloadStatus(BaseData data) {
        if (data == null) {
            return DOWNLOAD_STATUS_IDLE;
        }

        String key = "";
        String destPath = "";
        String url = "";
        if (data instanceof VideoData) {
            VideoData video = (VideoData) data;
            url = video.url;
            destPath = video.path;
            if (StringUtils.isEmpty(destPath)) {
                destPath = CommonUtils.getVideoStoragePath(url);
                video.path = destPath;
            }
        } else if (data instanceof WallpaperData) {
            WallpaperData image = (WallpaperData) data;
            url = image.url;
            destPath = image.localPath;
            if (StringUtils.isEmpty(destPath)) {
                destPath = CommonUtils.getImageStoragePath(url);
                image.localPath = destPath;
            }
        }

        // For other data types url and destPath stay empty, so they end here as IDLE.
        if (url == null || StringUtils.isEmpty(destPath)) {
            return DOWNLOAD_STATUS_IDLE;
        }

        // 如果文件已经存在
        if (!StringUtils.isEmpty(destPath)) {
            File destFile = new File(destPath);
            if (destFile.exists()) {
                return DOWNLOAD_STATUS_FINISH;
            }
        }
        key = CommonUtils.generateDatabaseDownCacheKey(url, data.getDataid());
        if (DownloadManager.getInstance().isDownloading(key)) {
            return DOWNLOAD_STATUS_DOWNLOADING;
        } else {
            DownloadData downloadData = DownloadManager.getInstance().getDownloadData(key);
            if (downloadData == null) {
                return DOWNLOAD_STATUS_IDLE;
            } else {
                if (DownloadManager.isDownloadSuccess(downloadData)) {
                    if (!FileUtils.fileExists(destPath)) {
                        // 删除掉错误的
                        DownloadManager.getInstance().deleteDownload(key);
                        return DOWNLOAD_STATUS_IDLE;
                    } else {
                        return DOWNLOAD_STATUS_FINISH;
                    }
                }
            }
        }

        return DOWNLOAD_STATUS_IDLE;
    }

    /**
     * True while copyImage's simulation for this image is running; always false after onDestroy
     * because the map is then null.
     */
    public boolean isCopyingImage(BaseData data) {
        if (data instanceof WallpaperData && copyingImages != null) {
            String key = CommonUtils.generateDatabaseDownCacheKey(((WallpaperData) data).url, data.getDataid());
            return copyingImages.containsKey(key);
        } else {
            return false;
        }
    }

    /**
     * Makes this instance inert: background copy tasks find the map and listener fields null and
     * skip their callbacks, and the progress listener is unregistered from DownloadManager.
     */
    public void onDestroy() {
        if (copyingImages != null) {
            copyingImages.clear();
            copyingImages = null;
        }

        if (downPreController != null) {
            downPreController.release();
            downPreController = null;
        }

        listener = null;

        if (downloadListener != null) {
            DownloadManager.getInstance().removeListener(downloadListener);
            downloadListener = null;
        }
    }

    /**
     * Restores the default, so a finished current download calls requestReset and its report is
     * not quiet.
     */
    public void setDown() {
        resetOnFinish = true;
    }

    /**
     * Chooses how to get the file. A non-original cached image that is not already downloading is
     * copied locally with no network prompt; everything else goes to the network, behind a
     * confirmation dialog when not on Wi-Fi and the mobile data alert is still enabled.
     */
    private void downloadWithDataWarning(Activity activity, BaseData data) {
        if (data instanceof WallpaperData) {
            WallpaperData wallpaperData = (WallpaperData) data;
            if (!wallpaperData.original && isImageCached(data) && getDownloadStatus(data) != SetWallpaperDownImpl.DOWNLOAD_STATUS_DOWNLOADING) {
                copyImage(activity, wallpaperData);
                return;
            }
        }

        if (!CommonUtils.isWifi() && AppDepend.Ins.provideDataManager().getNeedMobilDataAlert()) {
            new DDAlertDialog.Builder(activity)
                    .setTitle("温馨提示")
                    .setMessage("正在使用流量下载，要继续吗？")
                    .setLeftButton("继续下载", dialog -> {
                        onMobileDataConfirmed(activity, data, dialog);
                    })
                    .setRightButton("暂不下载", null)
                    .setCheckBox("不再提示", false, null)
                    .show();
        } else {
            startDownload2(activity, data);
        }
    }

    private void onMobileDataConfirmed(Activity activity, BaseData data, DDAlertDialog dialog) {
        // The checkbox means do not remind again, so checking it stores false and later downloads
        // skip the dialog.
        AppDepend.Ins.provideDataManager().setNeedMobilDataAlert(!dialog.isChecked());
        dialog.dismiss();
        startDownload2(activity, data);
    }

    /**
     * Logs a completed download of the current media to analytics and to the server; the quiet
     * flag is the inverse of resetOnFinish and goes both to the request and to the callback.
     */
    private void reportDownload() {
        if (listener == null) {
            return;
        }

        BaseData data = listener.getCurrentMediaData();
        boolean quiet = !resetOnFinish;
        if (data instanceof VideoData) {
            UmengEvent.logLiveWallpaperDownload();
            // 下载壁纸
            AppDepend.Ins.provideDataManager().logVideoWPDown(data.getDataid(), 1001, ((VideoData)data).suid, quiet)
                    .enqueue(new DownloadLogCallback(quiet));
        } else if (data instanceof WallpaperData){
            UmengEvent.logStaticWallpaperDownload();
            AppDepend.Ins.provideDataManager().logRealDownload(data.getDataid(), ((WallpaperData)data).suid, quiet)
                    .enqueue(new DownloadLogCallback(quiet));
        }
    }

    public void setSetWallpaperDownListener(ISetWallpaperDown listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the screen showing the media; progress, finish and reset calls arrive on the
     * main thread through AppExecutors, while startDownload is called directly from copyImage and
     * startDownload2.
     */
    public interface ISetWallpaperDown {
        BaseData getCurrentMediaData();
        void startDownload(int progress);
        void changeDownProgress(int status, int progress);
        void requestReset(BaseData mediaData);
    }

    /**
     * Receives events for every DownloadManager download and for simulated copies; each handler
     * runs on the thread that calls it, so UI updates are posted to the main thread.
     */
    private class DownloadProgressListener implements IDownloadListener {
        @Override
        public void onDownloadStart(DownloadData data) {

        }

        @Override
        public void onDownloadProgress(DownloadData data) {
            // A zero total would make the percent divide by zero, so such events are dropped.
            if (data.total_size <= 0) {
                return;
            }
            int percent = Math.round(data.down_size * 100.f / (float) data.total_size);
            if (percent < 100) {
                // Intermediate updates that come within 200 ms of the previous one are dropped;
                // 100 percent always passes.
                if (System.currentTimeMillis() - lastProgressTime < 200) {
                    return;
                }
            }
            lastProgressTime = System.currentTimeMillis();
            // 复制图片时的通知
            Map<String, Integer> images = copyingImages;
            // Only keys already in the map are updated, so real downloads never add entries.
            if (images != null && images.containsKey(data.key)) {
                images.put(data.key, percent);
            }

            // 当前下载的进度通知
            if (isCurrentDownload(data)) {
                AppExecutors.getInstance().mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        updateProgressUi(percent);
                    }
                });
            }
        }

        @Override
        public void onDownloadCancel(DownloadData data) {
            // Resets the UI for any cancelled download, since no key check is made here.
            AppExecutors.getInstance().mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    resetProgressOnCancel();
                }
            });
        }

        @Override
        public void onDownloadFailed(DownloadData data, int errorType) {
            if (isCurrentDownload(data)) {
                // The toast is shown from the callback thread, before the reset is posted to the
                // main thread.
                ToastUtils.showShort( "下载失败，请稍后重试。");

                AppExecutors.getInstance().mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        resetProgressOnFail();
                    }
                });
            }
        }

        @Override
        public void onDownloadFinish(DownloadData data) {
            // 刷新数据库
            boolean isVideo = false;
            // A destination under the video storage path for the url, or under the user video
            // folder, is scanned as a video; anything else is scanned as an image.
            String url = CommonUtils.getDatabaseKeyUrl(data.key);
            String path = data.destPath;
            if (path.contains(CommonUtils.getVideoStoragePath(url)) ||
                    path.contains(EStorageDir.USER_VIDEO.getDirName())) {
                isVideo = true;
            }
            CommonUtils.sysMediaScanFile(data.destPath, isVideo);

            DownPreController.subDownCount(data.key, isVideo);
            // Counted for every finished download, including simulated copies and downloads that
            // are not the current media.
            int downloadCount = AppDepend.Ins.provideDataManager().getWallpaperDownloadCount() + 1;
            AppDepend.Ins.provideDataManager().setWallpaperDownloadCount(downloadCount);

            DDLog.d(TAG, "wallpaperDownloadCount +1: " + downloadCount);

            // Only the current media is reported and updates the UI; reportDownload runs on the
            // callback thread.
            if (isCurrentDownload(data)) {
                reportDownload();
                AppExecutors.getInstance().mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        onFinishUi();
                    }
                });
            }
        }

        /**
         * Moves the UI to FINISH at 100 and, if setDown was called after the last downloadMedia,
         * asks the listener to reset the current media.
         */
        private void onFinishUi() {
            if (listener != null) {
                listener.changeDownProgress(DOWNLOAD_STATUS_FINISH, 100);
                BaseData data = listener.getCurrentMediaData();
                if (data != null && resetOnFinish) {
                    listener.requestReset(data);
                }
            }

        }

        private void updateProgressUi(int percent) {
            if (listener != null) {
                listener.changeDownProgress(DOWNLOAD_STATUS_DOWNLOADING, percent);
            }
        }

        /**
         * Failure and cancel both return the UI to IDLE at 0.
         */
        private void resetProgressOnFail() {
            if (listener != null) {
                listener.changeDownProgress(DOWNLOAD_STATUS_IDLE, 0);
            }
        }

        private void resetProgressOnCancel() {
            if (listener != null) {
                listener.changeDownProgress(DOWNLOAD_STATUS_IDLE, 0);
            }
        }
    }

    /**
     * Result callback for the download log request; a successful request does nothing.
     */
    private static class DownloadLogCallback implements HttpCallback<LogTaskData> {
        private boolean toastOnFinish = false;

        public DownloadLogCallback(boolean toastOnFinish) {
            this.toastOnFinish = toastOnFinish;
        }

        @Override
        public void onSuccess(ApiResponse<LogTaskData> response) {
        }

        @Override
        public void onFail(String msg, int errorCode) {
            // When the report was quiet, a failed log request still shows the download complete
            // toast; a failure that was not quiet shows nothing.
            if (toastOnFinish) {
                ToastUtils.showShort("下载完成");
            }
        }
    }
}
