/*
 * Single-instance enum that gates the picture-to-video feature on a downloadable native module. It
 * compares a required version of 200 with the stored one, asks the user to confirm a download,
 * runs DownloadSoUtil, and posts each download and unzip callback to the main thread to update a
 * shared static progress dialog. When unzipping succeeds it stores the new version, calls the
 * dialog listener's onReady(true) and closes the dialog. The downloading flag keeps a second
 * download from starting, and failures reset it so a later call can retry. initSDK separately sets
 * up LanSoEditor with a temp image name chosen by app variant.
 */
package com.soldaren.wallpaper.slide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import androidx.annotation.NonNull;

import com.lansosdk.videoeditor.LanSoEditor;
import com.soldaren.common.AppExecutors;
import com.soldaren.common.BaseApplicatoin;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.soldaren.common.ui.view.dialog.DDDownloadProgressDlg;
import com.soldaren.common.utils.DownloadSoUtil;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.wallpaper.data.file.cache.DirManager;
import com.soldaren.wallpaper.data.file.cache.EExternalCacheDir;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.kernel.VideoTemplateService;

public enum SlideLsboxUtils{
    Ins;

    private static final String TAG = SlideLsboxUtils.class.getSimpleName();

    private static final String FEATURE_NAME = "图片转视频";

    /**
     * One of these two names is passed to LanSoEditor.initSDK, depending on which app is running.
     */
    private static final String AE_TEMP_IMAGE = "aetemp.jpg";
    private static final String AE_TEMP_DESK_IMAGE = "videodesk_aetemp.jpg";


    private static final String AE_SO_NAME = "aetemp_so_2.0.0";

    /**
     * A download is needed while this exceeds the stored version: with a stored 0 the test 200 > 0
     * is true; with a stored 200 it is false.
     */
    private static final int AE_SO_VERSION = 200;

    /**
     * Built once at class initialization from the scheme and the host system property, falling
     * back to the default host, giving a path of /temp/aetemp_so_2.0.0.zip.
     */
    private static final String AE_SO_URL = AppDepend.scheme() + System.getProperty("wallpaper.server.host", "downloads.example") + "/temp/" + AE_SO_NAME + ".zip";
    private static final String AE_TEMP_DIR = DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.AE_TEMPLATE);

    /**
     * Static so the download callbacks can reach the dialog currently shown; showDownloadDialog
     * replaces it, and its own dismiss handler clears it.
     */
    @SuppressLint("StaticFieldLeak")
    private static SlideDownloadDialog progressDialog = null;

    /**
     * Set true only in startDownloadIfNeeded and set back to false in the main-thread runnables
     * after a failure or a finished unzip.
     */
    private boolean downloading = false;

    private void downloadSo() {
        DownloadSoUtil downloadSo = new DownloadSoUtil(AE_SO_URL, AE_TEMP_DIR, AE_SO_NAME, null);
        // Each download gets a new listener carrying the version to store once unzipping succeeds.
        downloadSo.setListener(new SoDownloadListener(AE_SO_VERSION));
        downloadSo.download();
    }

    private static boolean isSoOutdated() {
        return AE_SO_VERSION > new VideoTemplateService().getAETempSOVersion();
    }

    private static boolean shouldDownload() {
        return isSoOutdated();
    }

    private void startDownloadIfNeeded() {
        if (downloading) {
            return;
        }
        // When the module is current, no download starts even if the progress dialog is opened.
        if (isSoOutdated()) {
            downloading = true;
            downloadSo();
        }
    }

    /**
     * Returns true on every path; the last branch, for apps that are neither variant, also passes
     * a package name and a label.
     */
    public static boolean initSDK() {
        if (BaseApplicatoin.isWallpaperApp()) {
            LanSoEditor.initSDK(BaseApplicatoin.getContext(), AE_TEMP_IMAGE);
            return true;
        } else if (BaseApplicatoin.isVideoDeskApp()) {
            LanSoEditor.initSDK(BaseApplicatoin.getContext(), AE_TEMP_DESK_IMAGE);
            return true;
        }
        LanSoEditor.initSDK(BaseApplicatoin.getContext(), AE_TEMP_IMAGE, "com.soldaren.wallpaper", "示例应用");
        return true;
    }

    public static boolean isSDKSupport() {
        // The feature requires API 18 or higher.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2);
    }

    /**
     * An unsupported device gets a toast and no callback. A running download reopens the progress
     * dialog, a current module gets onReady(false) at once, and otherwise the user is asked to
     * confirm a download.
     */
    public void checkAETempReady(@NonNull Activity activity, AETempReadyListener listener) {
        if (!isSDKSupport()) {
            ToastUtil.showShort("手机不支持该功能");
            return;
        }

        if (downloading) {
            showDownloadDialog(activity, listener);
            return;
        }

        if (!shouldDownload()) {
            if (listener != null) {
                listener.onReady(false);
            }
        } else {
            new DDAlertDialog.Builder(activity)
                    .setTitle("温馨提示")
                    .setMessage("使用" + FEATURE_NAME + "功能需要下载相关模块，将会使用您几兆流量，继续吗？")
                    .setRightButton("继续下载", dialog -> {
                        dialog.dismiss();

                        showDownloadDialog(activity, listener);
                    })
                    .setLeftButton("暂不下载", null)
                    .setOnDismissListener(dialog -> {
                        if (listener != null) {
                            listener.onDismissListener();
                        }
                    })
                    .show();
        }
    }

    private void showDownloadDialog(Activity activity, AETempReadyListener listener) {
        // Starts the download first, so the dialog created next shows an already-running download
        // when that is the case.
        startDownloadIfNeeded();
        // The old dialog's dismiss handler runs later on the main thread; by then progressDialog
        // points at the new dialog, so the equality check leaves the new one in place.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        progressDialog = new SlideDownloadDialog(activity, listener);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMax(100);
        // Reset to 0% even when a download is already running; the real percentage appears on the
        // next progress callback.
        progressDialog.setMessage("正在下载" + FEATURE_NAME + "模块...(0%)");
        progressDialog.setProgress(0);
        // Cancelling only closes the dialog; the download keeps running and downloading stays
        // true, so the next checkAETempReady reopens the dialog.
        progressDialog.setCancelButton("取消", v -> progressDialog.dismiss());
        DDLog.d(TAG, "show download dialog.");
        progressDialog.show();
    }

    private static class SlideDownloadDialog extends DDDownloadProgressDlg {
        private AETempReadyListener listener;

        SlideDownloadDialog(Activity activity, AETempReadyListener listener) {
            super(activity);
            this.listener = listener;
            // Posted to the main thread, the handler clears the static reference only while it
            // still points at this dialog, so a replacement is not lost.
            this.setOnDismissListener(dialogInterface ->
                    AppExecutors.getInstance().mainThread().execute(() -> {
                                if (listener != null) {
                                    listener.onDismissListener();
                                }
                                if (progressDialog == this) {
                                    progressDialog = null;
                                }
                            }
                    )
            );
        }

        /**
         * Called with true only from onUnzipFinish.
         */
        void notifyReady(boolean available) {
            if (listener != null) {
                listener.onReady(available);
            }
        }
    }

    /**
     * A non-static inner class so its callbacks can reset the enum's downloading flag; flag and
     * dialog changes are posted to the main thread.
     */
    private class SoDownloadListener implements DownloadSoUtil.Listener {
        private int soVersion;
        public SoDownloadListener(int soVersion) {
            this.soVersion = soVersion;
        }

        @Override
        public void onDownloadStart() {
            UmengEvent.logSlideSoDownload("download_start", null, null);
            AppExecutors.getInstance().mainThread().execute(() -> {
                if (progressDialog != null) {
                    progressDialog.setMessage("正在下载" + FEATURE_NAME + "模块...(0%)");
                }
            });
        }

        @Override
        public void onDownloadProgress(int progress) {
            AppExecutors.getInstance().mainThread().execute(() -> {
                if (progressDialog != null) {
                    progressDialog.setMessage("正在下载" + FEATURE_NAME + "模块...(" + progress + "%)");
                    progressDialog.setProgress(progress);
                }
            });
        }

        /**
         * Only logs. The flag stays true and the dialog open until the unzip callbacks run.
         */
        @Override
        public void onDownloadFinish() {
            UmengEvent.logSlideSoDownload("download_success", null, null);
        }

        @Override
        public void onDownloadFailed(String err) {
            UmengEvent.logSlideSoDownload("download_failed", err, null);
            AppExecutors.getInstance().mainThread().execute(() -> {
                downloading = false;
                if (progressDialog != null) {
                    progressDialog.setMessage("加载" + FEATURE_NAME + "模块失败，请稍后再试...");
                }
            });
        }

        @Override
        public void onUnzipStart() {
            UmengEvent.logSlideSoDownload("unzip_start", null, null);
            AppExecutors.getInstance().mainThread().execute(() -> {
                if (progressDialog != null) {
                    progressDialog.setMessage("正在解压，需要10秒钟左右...");
                    progressDialog.setProgress(100);
                }
            });
        }

        @Override
        public void onUnzipFinish() {
            UmengEvent.logSlideSoDownload("unzip_success", null, null);
            AppExecutors.getInstance().mainThread().execute(() -> {
                // Records the new version before clearing the flag and notifying the listener.
                AppDepend.Ins.provideDataManager().setAETempSOVersion(soVersion);
                downloading = false;
                if (progressDialog != null) {
                    progressDialog.setMessage(FEATURE_NAME + "模块加载成功");
                    // onReady(true) runs before dismiss, so it precedes the onDismissListener call
                    // that dismiss posts.
                    progressDialog.notifyReady(true);
                    progressDialog.dismiss();
                }
            });
        }

        @Override
        public void onUnzipFailed(String err) {
            UmengEvent.logSlideSoDownload("unzip_failed", null, err);
            AppExecutors.getInstance().mainThread().execute(() -> {
                downloading = false;
                if (progressDialog != null) {
                    progressDialog.setMessage("加载" + FEATURE_NAME + "模块失败，请稍后再试...");
                }
            });
        }
    }

    /**
     * onReady gets false when the module was already current and true after a fresh unzip.
     * onDismissListener is optional and does nothing by default.
     */
    public static abstract class AETempReadyListener {
        protected abstract void onReady(boolean download);
        protected void onDismissListener() {}
    }
}
