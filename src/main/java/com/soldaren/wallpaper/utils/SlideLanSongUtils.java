package com.soldaren.wallpaper.utils;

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

/**
 * @description 图片转视频
 */
public enum SlideLanSongUtils {
    Ins;

    private static final String TAG = SlideLanSongUtils.class.getSimpleName();

    // 初始化LanSoEditor使用的模板图片名称
    private static final String aeTempImageName = "aetemp.jpg";

    private static final String videoDeskAeTempImageName = "videodesk_aetemp.jpg";

    //视频保存的文件夹名称
    private static final String imageToVideoName = "图片转视频";

    //so默认存储的目录
    private static final String aeTempDir = DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.AE_TEMPLATE);

    //so动态库的当前版本
    private static final int soVersion = 220;
    //so对应的名称
    private static final String soName = "aetemp_so_2.2.0";
    //so下载url地址
    private static final String soDownloadUrl = AppDepend.scheme() + System.getProperty("wallpaper.server.host", "up1.download.example") + "/temp/aetemp_so_2.2.0.zip";


    @SuppressLint("StaticFieldLeak")
    private static ReadyProgressDialog progressDialog = null;
    private boolean downloading = false;

    private void downloadSo() {
        DownloadSoUtil soDownload = new DownloadSoUtil(soDownloadUrl, aeTempDir, soName, null);
        soDownload.setListener(new SoDownloadListener(soVersion));
        soDownload.download();
    }

    /**
     * so动态库是否需要更新
     */
    private static boolean isSoOutdated() {
        int soVer = AppDepend.Ins.provideDataManager().getSlideSOVersion();
        return soVersion != soVer;
    }

    private static boolean isSoUpdateNeeded() {
        return isSoOutdated();
    }

    private void startSoDownloadIfNeeded() {
        // 已经在下载了
        if (downloading) {
            return;
        }
        if (isSoOutdated()) {
            downloading = true;
            downloadSo();
        }
    }

    public static boolean initSDK() {
        if (BaseApplicatoin.isWallpaperApp()) {
            LanSoEditor.initSDK(BaseApplicatoin.getContext(),
                    aeTempImageName);
        } else if (BaseApplicatoin.isVideoDeskApp()) {
            LanSoEditor.initSDK(BaseApplicatoin.getContext(),
                    videoDeskAeTempImageName);
        } else {
            LanSoEditor.initSDK(BaseApplicatoin.getContext(),
                    aeTempImageName, "com.soldaren.wallpaper", "壁纸多多");
            return true;
        }
        return true;
    }

    public static boolean isSDKSupport() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }
  /*图片转视频
    1、检查运行环境是否支持视频合成功能
    2、检查动态库版本是否需要下载
    3、弹出提示框，提示下载库的大小，下载
    4、下载成功检查更新最新版本的库
      */
    /** 检查合成视频库是否准备就绪，
     * 1、运行环境是否支持合成模块
     * 2、ae模板so是否正在下载，是否最新版本
     * 3、已是最新so版本，回调onReady(false)
     * 4、未下载或者旧版本so，提示弹窗下载aeso库
     */
    public void checkAETempReady(@NonNull final Activity context, final AETempReadyListener listener) {
      /*1、运行环境是否支持合成视频模块*/
        if (!isSDKSupport()) {
            ToastUtil.showShort("手机不支持该功能");
            return;
        }
       /*2、正在下载ae模板so，直接展示下载弹窗*/
        if (downloading) {
            showDownloadDialog(context, listener);
            return;
        }
     /*3、ae模板so库已是最新版本，无需下载，执行回调onReady(false)*/
        if (!isSoUpdateNeeded()) {
            if (listener != null) {
                listener.onReady(false);
            }
            return;
        }
        new DDAlertDialog.Builder(context)
                .setTitle("温馨提示")
                .setMessage("使用图片转视频功能需要下载相关模块，将会使用您几兆流量，继续吗？")
                .setRightButton("继续下载", (dialog1) -> {
                    dialog1.dismiss();
                        showDownloadDialog(context, listener);
                    })
                .setLeftButton("暂不下载", null)
                .setOnDismissListener(dialog1 -> {
                    if (listener != null) {
                        listener.onDismissListener();
                    }
                })
                .show();
    }

    /*展示下载弹窗回调监听*/
    private void showDownloadDialog(final Activity context, AETempReadyListener listener) {
        startSoDownloadIfNeeded();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = new ReadyProgressDialog(context, listener);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMax(100);
        progressDialog.setMessage("正在下载图片转视频模块...(0%)");
        progressDialog.setProgress(0);
        progressDialog.setCancelButton("取消", v -> progressDialog.dismiss());
        DDLog.d(TAG, "show download dialog.");
        progressDialog.show();
    }

    /*进度监听*/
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
                    progressDialog.setMessage("正在下载图片转视频模块...(0%)");
                }
            });
        }

        @Override
        public void onDownloadProgress(int progress) {
            AppExecutors.getInstance().mainThread().execute(() -> {
                if (progressDialog != null) {
                    progressDialog.setMessage("正在下载图片转视频模块..." + "(" + progress + "%)");
                    progressDialog.setProgress(progress);
                }
            });
        }

        @Override
        public void onDownloadFinish() {
            UmengEvent.logSlideSoDownload("download_success", null, null);
        }

        @Override
        public void onDownloadFailed(String errMsg) {
            UmengEvent.logSlideSoDownload("download_failed", errMsg, null);
            AppExecutors.getInstance().mainThread().execute(() -> {
                downloading = false;
                if (progressDialog != null) {
                    progressDialog.setMessage("加载图片转视频模块失败，请稍后再试...");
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
                // 保存已下载的so版本
                AppDepend.Ins.provideDataManager().setSlideSOVersion(soVersion);
                downloading = false;
                if (progressDialog != null) {
                    progressDialog.setMessage("图片转视频模块加载成功");
                    progressDialog.notifyReady(true);
                    progressDialog.dismiss();
                }
            });
        }

        @Override
        public void onUnzipFailed(String errMsg) {
            UmengEvent.logSlideSoDownload("unzip_failed", null, errMsg);
            AppExecutors.getInstance().mainThread().execute(() -> {
                downloading = false;
                if (progressDialog != null) {
                    progressDialog.setMessage("加载图片转视频模块失败，请稍后再试...");
                }
            });
        }
    }

    public static abstract class AETempReadyListener {
        /*参数为true表示ae模板SO库下载并加载成功*/
        protected abstract void onReady(boolean res);

        protected void onDismissListener() {
        }
    }

    private static class ReadyProgressDialog extends DDDownloadProgressDlg {
        /*需要检查模板库进行更新，下载完成后需要执行回调onReady*/
        private AETempReadyListener listener;

        ReadyProgressDialog(Activity context, AETempReadyListener listener) {
            super(context);
            this.listener = listener;
            this.setOnDismissListener((dialog) -> AppExecutors.getInstance().mainThread().execute(() -> {
                if (this.listener != null) {
                    this.listener.onDismissListener();
                }
                if (progressDialog == this) {
                    progressDialog = null;
                }
            }));
        }

        void notifyReady(boolean success) {
            if (listener != null) {
                listener.onReady(success);
            }
        }
    }
}
