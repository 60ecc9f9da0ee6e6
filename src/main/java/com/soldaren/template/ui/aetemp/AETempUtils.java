/*
 * Makes sure the native library bundle for the DIY short-video feature is ready before the feature
 * is used. It compares a version number chosen by device ABI with the version saved in app config.
 * When they differ, it downloads and unzips the bundle through the downloader held in
 * LanSongSoDown.Ins and may show a progress dialog. Progress, failure and completion come back
 * through one cached SoDownloadListener, which updates the static dialog on the main thread. When
 * unzipping finishes, the listener saves the new version, reports success to the caller's listener
 * and closes the dialog.
 */
package com.soldaren.template.ui.aetemp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;

import androidx.annotation.NonNull;

import com.lansosdk.videoeditor.LanSoEditor;
import com.soldaren.common.AppExecutors;
import com.soldaren.common.BaseApplication;
import com.soldaren.common.config.ConfigManager;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.ui.view.dialog.DDDownloadProgressDlg;
import com.soldaren.common.utils.ConvertUtils;
import com.soldaren.common.utils.DeviceUtils;
import com.soldaren.common.utils.DownloadSoUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.commonres.utils.LanSongSoDown;
import com.soldaren.template.App;
import com.soldaren.template.UmengEvent;
import com.soldaren.wallpaper.di.AppDepend;

/**
 * Single-constant enum used as the singleton; callers go through Ins for the instance methods.
 */
public enum AETempUtils {
    Ins;

    private static final String TAG = AETempUtils.class.getSimpleName();
    private static final String moduleTitle = "DIY小视频";
    /**
     * Read from config once, when the class is initialised, and used as the target folder for
     * every download.
     */
    private static final String aeTempDir = App.getConfig().config().getAETemplateDir();
    @SuppressLint("StaticFieldLeak")
    private static AETempProgressDialog progressDialog = null;
    private SoDownloadListener mDownloadSoListener;

    /**
     * Callers override onReady; onDismissListener is optional and runs after the dialog closes.
     */
    public abstract static class AETempReadyListener {
        // 下载对话框关闭时回调
        protected void onDismissListener() {

        }

        /**
         * 准备就绪的回调
         */
        protected abstract void onReady(boolean isSuccess);
    }

    private static class AETempProgressDialog extends DDDownloadProgressDlg {
        private AETempReadyListener readyListener;

        AETempProgressDialog(Activity context, AETempReadyListener listener) {
            super(context);
            readyListener = listener;
            setOnDismissListener(dialog -> onDismissed(dialog));
        }

        /**
         * The cleanup goes through the main-thread executor rather than running inside the dismiss
         * callback.
         */
        private void onDismissed(DialogInterface dialog) {
            AppExecutors.getInstance().mainThread().execute(() ->{
                onDismissComplete();
            });

        }

        private void onDismissComplete() {
            if (readyListener != null) {
                readyListener.onDismissListener();
            }
            // A dialog replaced by a newer one finishes dismissing after progressDialog already
            // points at the new dialog, so this check stops the old dialog from clearing it.
            if (progressDialog == this) {
                progressDialog = null;
            }
        }

        void notifyReady(boolean isSuccess) {
            if (readyListener != null) {
                readyListener.onReady(isSuccess);
            }
        }
    }

    private void showDownloadDialog(Activity context, AETempReadyListener listener) {
        // The status is read before a download may be restarted, so the unzip branch at the end
        // reflects the state the downloader was already in.
        DownloadSoUtils.STATUS status = DownloadSoUtils.STATUS.STATUS_PREPARE;
        if (LanSongSoDown.Ins.mDownloadSoUtil != null) {
            status = LanSongSoDown.Ins.mDownloadSoUtil.getStatus();
            if (status == DownloadSoUtils.STATUS.STATUS_FAILED) {
                // Clearing the flag after a failure lets startDownloadIfNeeded below start a fresh
                // attempt.
                LanSongSoDown.Ins.isDownloading = false;
            }
        }
        startDownloadIfNeeded();

        if (LanSongSoDown.Ins.mDownloadSoUtil != null) {
            // Binds the cached listener again in case the downloader already existed before this
            // call.
            LanSongSoDown.Ins.mDownloadSoUtil.setListener(getDownloadListener());
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        progressDialog = new AETempProgressDialog(context, listener);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMax(100);

        String msg = "正在下载" + moduleTitle + "模块...(0%)";
        progressDialog.setMessage(msg);
        progressDialog.setProgress(0);
        // Cancelling only closes the dialog; nothing here stops the download, and isDownloading
        // stays set.
        progressDialog.setCancelButton("取消", v -> {
            progressDialog.dismiss();
        });

        DDLog.d(TAG, "show download dialog.");
        progressDialog.show();

        // Re-entering while an earlier download is unzipping shows the unzip state at once instead
        // of 0%.
        if (status == DownloadSoUtils.STATUS.STATUS_UNZIP) {
            progressDialog.setMessage("正在解压，需要10秒钟左右...");
            progressDialog.setProgress(100);
        }
    }

    private void downloadSo() {
        // The downloader is built once and reused, so the URL chosen by getSoUrl is fixed for the
        // rest of the process.
        if (LanSongSoDown.Ins.mDownloadSoUtil == null) {
            LanSongSoDown.Ins.mDownloadSoUtil = new DownloadSoUtils(getSoUrl(), aeTempDir, "aetemp_so_2.3.0", null);
            LanSongSoDown.Ins.mDownloadSoUtil.setListener(getDownloadListener());
        }

        LanSongSoDown.Ins.mDownloadSoUtil.download();
    }

    /**
     * One listener instance is cached, and it captures the version from getSoVersion when it is
     * first built.
     */
    private SoDownloadListener getDownloadListener() {
        if (mDownloadSoListener == null) {
            mDownloadSoListener = new SoDownloadListener(getSoVersion());
        }

        return mDownloadSoListener;
    }

    private String getSoUrl() {
        // The 64-bit bundle is chosen only when the device is 64-bit and config allows it;
        // getSoVersion uses the same test so the URL and the saved version stay paired.
        if (DeviceUtils.is64ABI() && App.getConfig().config().isSupport64Abi()) {
            return AppDepend.scheme() + System.getProperty("wallpaper.server.host", "up1.cdn.example") + "/temp/aetemp_so_2.3.0_64abi.zip";
        }
        else {
            return AppDepend.scheme() + System.getProperty("wallpaper.server.host", "up1.cdn.example") + "/temp/aetemp_so_2.3.0_32abi.zip";
        }
    }

    /**
     * 231 pairs with the 64-bit bundle and 230 with the 32-bit one; this number is what gets saved
     * once an unzip finishes.
     */
    private static int getSoVersion() {
        if (DeviceUtils.is64ABI() && App.getConfig().config().isSupport64Abi()) {
            return 231;
        }
        else {
            return 230;
        }
    }

    /**
     * Chooses the asset name by app variant; every branch returns true.
     */
    public static boolean initSDK() {
        if(BaseApplication.isWallpaperApp()) {
            LanSoEditor.initSDK(BaseApplication.getContext(), "aetemp.jpg");
            return true;
        }
        else if (BaseApplication.isVideoDeskApp()) {
            LanSoEditor.initSDK(BaseApplication.getContext(), "videodesk_aetemp.jpg");
            return true;
        }

        LanSoEditor.initSDK(BaseApplication.getContext(), "aetemp.jpg",
                "com.soldaren.wallpaper",
                "壁纸多多");
        return true;
    }

    public static boolean isSDKSupport() {
        // Requires API level 18 or higher.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // 系统版本小于4.3
            return false;
        }

        return true;
    }

    private static boolean isSoVersionOutdated() {
        // Any mismatch counts as outdated, a lower saved number as well as a higher one, and so
        // does a device whose ABI choice no longer matches the saved version.
        if (getSoVersion() != App.getConfig().config().getAETempSOVersion()) {
            return true;
        }
        else {
            return false;
        }
    }

    private static boolean needsSoUpdate() {
        return isSoVersionOutdated();
    }

    private void startDownloadIfNeeded() {
        // The shared flag keeps a second caller from starting a parallel download while one is
        // running.
        if (LanSongSoDown.Ins.isDownloading) {
            return;
        }

        if (isSoVersionOutdated()) {
            // Set before downloadSo so that repeated calls during the download return early.
            LanSongSoDown.Ins.isDownloading = true;
            downloadSo();
        }
    }

    public static boolean showAETemp() {
        // The remote config key must convert to true; false is the fallback.
        if (!ConvertUtils.convertToBoolean(ConfigManager.getInstance().getConfig("aetemp_enable"), false)) {
            return false;
        }

        return isSDKSupport();
    }

    /**
     * 检查aetemp so是否就绪，需要时弹出下载对话框，并回调结果。
     */
    public void checkAETempReady(@NonNull Activity activity, AETempReadyListener listener) {
        if (!isSDKSupport()) {
            ToastUtils.showShort("手机不支持该功能");
            return;
        }

        // When the saved version already matches, onReady gets false and no dialog is shown.
        if (!needsSoUpdate()) {
            if (listener != null) {
                listener.onReady(false);
            }
            return;
        }

        showDownloadDialog(activity, listener);
    }

    /**
     * 需要更新时，尝试下载so。
     */
    public void tryDownloadSo() {
        // Downloads in the background with no dialog; if the unzip finishes, onSoLoaded still
        // saves the version.
        if (!needsSoUpdate()) {
            return;
        }

        startDownloadIfNeeded();
    }

    private class SoDownloadListener implements DownloadSoUtils.Listener {
        private int soVersion;

        public SoDownloadListener(int soVersion) {
            this.soVersion = soVersion;
        }

        /**
         * Runs on the main thread. Saving the version first makes later checks see the bundle as
         * current. notifyReady runs before dismiss, so onReady reaches the caller before the
         * posted onDismissListener.
         */
        private void onSoLoaded() {
            App.getConfig().config().setAETempSOVersion(soVersion);
            LanSongSoDown.Ins.isDownloading = false;
            if(progressDialog != null) {
                progressDialog.setMessage("DIY小视频模块加载成功");
                progressDialog.notifyReady(true);
                progressDialog.dismiss();
            }
        }

        @Override
        public void onDownloadStart() {
            UmengEvent.logAETempSoDownload("download_start", null, null);
            AppExecutors.getInstance().mainThread().execute(() -> {
                if(progressDialog != null) {
                    progressDialog.setMessage("正在下载"+moduleTitle+"模块...(0%)");
                }
            });
        }

        @Override
        public void onDownloadProgress(int progress) {
            AppExecutors.getInstance().mainThread().execute(() -> {
                if(progressDialog != null) {
                    // For example, a progress of 42 shows as "(42%)" and moves the bar to 42 of
                    // 100.
                    progressDialog.setMessage("正在下载"+moduleTitle+"模块...(" + progress + "%)");
                    progressDialog.setProgress(progress);
                }
            });
        }

        @Override
        public void onDownloadFailed(String msg) {
            UmengEvent.logAETempSoDownload("download_failed", msg, null);
            AppExecutors.getInstance().mainThread().execute(() -> {
                // Cleared on the main thread so a later check or tryDownloadSo can start again;
                // the dialog stays open showing the failure text.
                LanSongSoDown.Ins.isDownloading = false;
                if(progressDialog != null) {
                    progressDialog.setMessage("加载"+moduleTitle+"模块失败，请稍后再试...");
                }
            });
        }

        @Override
        public void onDownloadFinish() {
            // Only logs the event; the dialog changes when onUnzipStart arrives.
            UmengEvent.logAETempSoDownload("download_success", null, null);
        }

        @Override
        public void onUnzipStart() {
            UmengEvent.logAETempSoDownload("unzip_start", null, null);
            AppExecutors.getInstance().mainThread().execute(() -> {
                if(progressDialog != null) {
                    progressDialog.setMessage("正在解压，需要10秒钟左右...");
                    progressDialog.setProgress(100);
                }
            });
        }

        @Override
        public void onUnzipFailed(String msg) {
            UmengEvent.logAETempSoDownload("unzip_failed", null, msg);
            AppExecutors.getInstance().mainThread().execute(() -> {
                LanSongSoDown.Ins.isDownloading = false;
                if(progressDialog != null) {
                    progressDialog.setMessage("加载"+moduleTitle+"模块失败，请稍后再试...");
                }
            });
        }

        @Override
        public void onUnzipFinish() {
            UmengEvent.logAETempSoDownload("unzip_success", null, null);
            // Posted to the main thread because onSoLoaded touches the dialog and the shared flag.
            AppExecutors.getInstance().mainThread().execute(() -> {
                onSoLoaded();
            });
        }
    }
}
