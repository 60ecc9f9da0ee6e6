/*
 * Runs a batch "set as wallpaper" or "collect" action for a list of images or videos. setWallpaper
 * filters the list and asks for storage permission. If every file is already on disk, it applies
 * the wallpaper at once. Otherwise a background download runs first, and it is normally gated by a
 * dialog offering a logged-in free-use count or a reward ad. Applying praises and collects every
 * item, adds the list to the auto-change list for images or live wallpapers, and passes one item
 * to a SetWallpaperController. The helper observes the activity lifecycle to forward resume and to
 * cancel work on destroy, and holds the activity only through a weak reference.
 */
package com.soldaren.wallpaper.video.batch;

import android.app.Activity;
import android.view.View;

import androidx.annotation.StringDef;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.melnodex.componentbase.template.config.OnRewardVerifyListener;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.permission.PermissionDialog;
import com.soldaren.common.ui.view.dialog.DDDownloadProgressDlg;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.common.utils.UserPermissionUtils;
import com.soldaren.wallpaper.ad.AdFree;
import com.soldaren.wallpaper.ad.rewardad.BatchSetRewardAd;
import com.soldaren.wallpaper.data.file.cache.DirManager;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.list.IAutoChangeList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.listeners.CommonPraiseAndDissClickListener;
import com.soldaren.wallpaper.listeners.IPraiseAndDissClickListener;
import com.soldaren.wallpaper.manager.CollectManager;
import com.soldaren.wallpaper.manager.OriginManager;
import com.soldaren.wallpaper.manager.RouterManger;
import com.soldaren.wallpaper.manager.UserDataManager;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.ui.coin.freead.FreeAdActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.video.dialog.BatchSetSelectDialog;
import com.soldaren.wallpaper.video.wallpaper.SetWallpaperController;
import com.soldaren.wallpaper.view.dialog.AdLoadingDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 批量设置壁纸
 */
public class BatchSetWallpaperHelper implements LifecycleObserver {
    private static final String TAG = "BatchSetWallpaperHelper";
    /**
     * Source labels forwarded to the success analytics event; BatchSetSrc restricts setWallpaper's
     * source argument to these five.
     */
    public static final String SRC_HOME_TOPIC = "首页专题";
    public static final String SRC_HOME_ALBUM = "首页套图";
    public static final String SRC_TOPIC = "专题";
    public static final String SRC_ALBUM = "套图";
    public static final String SRC_CATEGORY = "分类";

    @StringDef(value = {
            SRC_HOME_TOPIC, SRC_HOME_ALBUM, SRC_TOPIC, SRC_ALBUM, SRC_CATEGORY
    })
    public @interface BatchSetSrc {
    }

    public interface OnSetWallpaperListener {
        void onSetWallpaperSuccess();

        void onCollectWallpaperSuccess();
    }

    /**
     * Per-run state set by setWallpaper and read later by callbacks, so a second call before the
     * first one finishes replaces it.
     */
    private String source = "";
    private WeakReference<Activity> activityRef = null;
    /**
     * wallpaperList holds every accepted item and downloadList only the items whose local file is
     * missing; filterWallpapers rebuilds both.
     */
    private List<BaseData> wallpaperList = null;
    private List<BaseData> downloadList = null;
    private SetWallpaperController setWallpaperController;
    private boolean isVideo = false;
    /**
     * Only filterWallpapers sets this to true, and setWallpaper resets it to false before
     * filtering; it decides between downloading first and applying straight away.
     */
    private boolean needDownload = false;
    private BatchDownRunnable batchDownRunnable;
    private DDDownloadProgressDlg downloadProgressDlg;
    /**
     * True when the download was started with a free-use count. That count is spent only on
     * success, and cancelling in this mode leaves downloadCancelled unchanged.
     */
    private boolean usedFreeAd = false;
    /**
     * Static, so it is shared by every helper instance. After a download that did not use a
     * free-use count is cancelled, the next download on any helper starts with no select dialog. A
     * successful download sets it back to false.
     */
    private static boolean downloadCancelled = false;

    private OnSetWallpaperListener listener = null;

    /**
     * 设置监听器
     */
    public void setOnSetWallpaperListener(OnSetWallpaperListener listener) {
        this.listener = listener;
    }

    /**
     * Cancels a running download and releases the controller; this helper is added as an observer
     * in both startDownload and applyWallpaper.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void onDestroy() {
        DDLog.d(TAG, "onDestroy");
        if (batchDownRunnable != null) {
            batchDownRunnable.cancel();
            batchDownRunnable = null;
        }

        if (setWallpaperController != null) {
            setWallpaperController.onDestroy();
            setWallpaperController = null;
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        DDLog.d(TAG, "onResume");
        if (setWallpaperController != null) {
            setWallpaperController.onResume();
        }
    }

    /**
     * @param list          设置的图片列表
     */
    public void setWallpaper(Activity activity, List<BaseData> list, boolean isVideo, @BatchSetSrc String source) {
        // Reset before filtering, because filterWallpapers can only set this flag to true.
        needDownload = false;
        wallpaperList = filterWallpapers(list);
        if (wallpaperList.size() == 0) {
            ToastUtils.showShort("请选择要设置的壁纸");
            return;
        }
        this.isVideo = isVideo;
        usedFreeAd = false;
        this.source = source;
        activityRef = new WeakReference<>(activity);
        // On grant, the storage directory is checked and then prepareDownload runs; on denial
        // nothing further happens.
        requestStoragePermission(activity, this::prepareDownload);
    }

    /**
     * Praises and collects the filtered items straight away, with no permission request and no
     * download; the success callback and the toast follow immediately.
     */
    public void collectWallpaper(List<BaseData> list, boolean isVideo) {
        wallpaperList = filterWallpapers(list);
        if (wallpaperList.size() == 0) {
            ToastUtils.showShort("请选择要设置的壁纸");
            return;
        }
        this.isVideo = isVideo;
        praiseAndCollect();
        if (listener != null) {
            listener.onCollectWallpaperSuccess();
        }
        ToastUtils.showShort("收藏成功");
    }

    private void prepareDownload() {
        // A previously cancelled download restarts directly. Otherwise the select dialog offers
        // the free-use privilege or a reward ad. When all files are present, the wallpaper is
        // applied with no dialog at all.
        if (needDownload) {
            if (downloadCancelled) {
                startDownload();
            } else {
                BatchSetSelectDialog dialog = new BatchSetSelectDialog(getActivity());
                dialog.setOnSelectListener(new BatchSetSelectDialog.OnSelectListener() {
                    @Override
                    public void onSelectPrivilege() {
                        // A logged-out user is sent to the login screen, and this path ends there.
                        if (!WallpaperLoginUtils.getInstance().isLogin()) {
                            RouterManger.login(getActivity());
                            return;
                        }
                        // A positive free-use count starts the download and sets usedFreeAd so
                        // that onSuccess spends one; otherwise FreeAdActivity is started instead.
                        if (UserDataManager.getBatchSetFreeAdCount() > 0) {
                            usedFreeAd = true;
                            startDownload();
                        } else {
                            FreeAdActivity.start(getActivity(), 1003);
                        }
                    }

                    @Override
                    public void onSelectRewardAd() {
                        watchRewardAd();
                    }
                });
                dialog.show();
            }
        } else {
            applyWallpaper();
        }
    }

    private void watchRewardAd() {
        Activity activity = getActivity();
        if (activity == null) return;

        showAdLoading();
        // Only onAdClose starts the download; onAdShow and onAdFailed just hide the loading
        // dialog.
        new BatchSetRewardAd().showRewardAd(activity, new OnRewardVerifyListener() {
            @Override
            public void onAdShow() {
                dismissAdLoading();
            }

            @Override
            public void onAdClose() {
                dismissAdLoading();
                startDownload();
            }

            @Override
            public void onAdFailed() {
                dismissAdLoading();
            }
        });
    }

    private void startDownload() {
        Activity activity = getActivity();
        if (activity instanceof FragmentActivity) {
            ((FragmentActivity) activity).getLifecycle().addObserver(this);
        }
        // Each call builds a new runnable over the current downloadList, replacing the reference
        // used by cancelDownload and onDestroy.
        batchDownRunnable = new BatchDownRunnable(downloadList);
        batchDownRunnable.setBatchDownListener(new BatchDownRunnable.OnBatchDownListener() {
            @Override
            public void cancel() {
            }

            @Override
            public void onStart() {
                showDownloadProgress();
            }

            @Override
            public void onProgress(int cur) {
                // The dialog can already be null after a cancel or an error, so progress updates
                // are skipped then.
                if (downloadProgressDlg != null) {
                    downloadProgressDlg.setProgress(cur);
                }
            }

            @Override
            public void onSuccess() {
                UmengEvent.logBatchSetDownload("成功");
                // The free-use count is spent only after the whole download succeeds, so an error
                // or a cancel costs nothing.
                if (usedFreeAd) {
                    AdFree.subFreeCount("batch_set_free_ad");
                }
                // Clearing the static flag makes the next download that is needed show the select
                // dialog again.
                downloadCancelled = false;
                dismissDownloadProgress();
                applyWallpaper();
            }

            @Override
            public void onError() {
                UmengEvent.logBatchSetDownload("失败");
                ToastUtils.showShort("资源下载失败");
                // On error, nothing is applied and downloadCancelled keeps its current value.
                dismissDownloadProgress();
            }
        });
        new Thread(batchDownRunnable).start();
    }

    private void applyWallpaper() {
        Activity activity = getActivity();
        if (activity == null) return;

        // The target list is chosen by isVideo. If the manager returns null, nothing is praised,
        // collected or set.
        IAutoChangeList autoChangeList = (IAutoChangeList) WallpaperListManager.getInstance().getWallpaperList(
                isVideo ? WallpaperListManager.LID_AUTO_CHANGE_LIVE_WALLPAPER_LIST : WallpaperListManager.LID_AUTO_CHANGE_IMAGE_LIST);
        if (autoChangeList != null) {
            praiseAndCollect();
            autoChangeList.addData(wallpaperList);
            // Only one item is set now. filterWallpapers reversed the input, so this is the
            // caller's last item: input [A, B, C] sets C.
            BaseData wallpaperData = wallpaperList.get(0);
            // The controller is created once per helper, and the lifecycle observer is registered
            // here as well as before any download. That way ON_DESTROY cancels the download and
            // releases the controller.
            if (setWallpaperController == null) {
                setWallpaperController = new SetWallpaperController(activity);
                // The controller's success callback drives the analytics event and
                // onSetWallpaperSuccess.
                setWallpaperController.setSetWallpaperListener(()->this.notifySetSuccess());
                if (activity instanceof FragmentActivity) {
                    Lifecycle lifecycle = ((FragmentActivity) activity).getLifecycle();
                    lifecycle.addObserver(this);
                }
            }
            setWallpaperController.setWallpaper(activity, wallpaperData);
        }
    }

    private void notifySetSuccess() {
        UmengEvent.logBatchSetSuccess(source, isVideo);
        if (listener != null) {
            listener.onSetWallpaperSuccess();
        }
    }

    /**
     * Sends a praise for each image or video with fixed extra arguments, then adds the whole list
     * to the picture or video collection. That collection is picked by isVideo, not by each item's
     * own type.
     */
    private void praiseAndCollect() {
        if (wallpaperList != null) {
            CommonPraiseAndDissClickListener praiseAndDissClickListener = new CommonPraiseAndDissClickListener();
            for (BaseData data : wallpaperList) {
                if(data instanceof WallpaperData) {
                    praiseAndDissClickListener.onPraiseAndDissClick(IPraiseAndDissClickListener.TYPE.PRAISE,
                            IPraiseAndDissClickListener.RES.PIC, false,
                            data, data.getDataid(), -1, ((WallpaperData) data).suid,
                            false, false, false, false);
                } else if (data instanceof VideoData) {
                    praiseAndDissClickListener.onPraiseAndDissClick(IPraiseAndDissClickListener.TYPE.PRAISE,
                            IPraiseAndDissClickListener.RES.VIDEO, false,
                            data, data.getDataid(), -1, ((VideoData) data).suid,
                            false, false, false, false);
                }
            }
            if (isVideo) {
                CollectManager.VIDEO.add(wallpaperList, true);
            } else {
                CollectManager.PIC.add(wallpaperList, true);
            }
        }
    }

    private void showDownloadProgress() {
        Activity activity = getActivity();
        if (activity == null) return;

        // dismissDownloadProgress nulls the field, so each download builds a fresh dialog that
        // cannot be dismissed by back or an outside touch; the cancel button is its only way out.
        if (downloadProgressDlg == null) {
            downloadProgressDlg = new DDDownloadProgressDlg(activity);
            downloadProgressDlg.setCancelable(false);
            downloadProgressDlg.setCanceledOnTouchOutside(false);
            downloadProgressDlg.setMax(100);
            downloadProgressDlg.setMessage("正在下载壁纸...");
            downloadProgressDlg.setCancelButton("取消", this::cancelDownload);

        }
        // The total is the number of files to fetch, not the number of wallpapers; progress
        // restarts at 0 on a scale of 100.
        downloadProgressDlg.setTotalCount(downloadList != null ? downloadList.size() : 0);
        downloadProgressDlg.setProgress(0);
        downloadProgressDlg.show();
    }

    private void dismissDownloadProgress() {
        if (downloadProgressDlg != null) {
            if (downloadProgressDlg.isShowing()) {
                downloadProgressDlg.dismiss();
            }
            downloadProgressDlg = null;
        }
    }

    /**
     * 取消下载
     */
    private void cancelDownload(View view) {
        if (batchDownRunnable != null) {
            // When the runnable reports that it can no longer cancel, only a toast is shown and
            // the download goes on to onSuccess.
            if (batchDownRunnable.canCancel()) {
                batchDownRunnable.cancel();
                // A cancel during a free-use download leaves the flag alone, so the next attempt
                // still shows the select dialog.
                if (!usedFreeAd) {
                    downloadCancelled = true;
                }
                dismissDownloadProgress();
            } else {
                ToastUtils.showShort("下载即将完成");
            }
        }
    }

    private void requestStoragePermission(Activity activity, Runnable action) {
        UserPermissionUtils.requestStoragePermission(activity, new UserPermissionUtils.PermissionListener() {
            @Override
            public String getDeniedText() {
                return PermissionDialog.ACTION_MESSAGE_DENIED_NEED_STORAGE;
            }

            @Override
            public String getReasonText() {
                return PermissionDialog.ACTION_MESSAGE_SAVE_TO_PHOTOS;
            }

            @Override
            public void onGranted(List<String> permissionsGranted) {
                DirManager.getInstance().checkStorageDir();
                action.run();
            }

            @Override
            public void onDenied(List<String> permissionsDenied) {

            }
        });
    }

    /**
     * Returns null when the reference was never set, has been cleared, or points to a destroyed
     * activity. watchRewardAd, applyWallpaper and both show methods return early on null.
     */
    private Activity getActivity() {
        Activity activity = null;
        if (activityRef != null && activityRef.get() != null) {
            activity = activityRef.get();
            if (ActivityUtils.isDestroy(activity)) {
                activity = null;
            }
        }
        return activity;
    }

    // 对选中的资源校验，添加下载文件到地址；过滤掉未解锁的原创资源
    private List<BaseData> filterWallpapers(List<BaseData> list) {
        List<BaseData> result = new ArrayList<>();
        downloadList = new ArrayList<>();
        // Iterates from the end, so the result is the input in reverse order. Items that are
        // neither VideoData nor WallpaperData, and original items that are not unlocked, are
        // dropped.
        for (int i = list.size() - 1; i >= 0; i--) {
            BaseData data = list.get(i);
            if (data instanceof VideoData) {
                VideoData videoData = (VideoData) data;
                if (videoData.original && !OriginManager.getInstance().isUnLocked(data.getDataid())) {
                    continue;
                }
                // A missing path is derived from the URL and written back onto the caller's
                // object, so later runs check the same file.
                if (StringUtils.isEmpty(videoData.path)) {
                    videoData.path = CommonUtils.getVideoStoragePath(videoData.url);
                }
                // An item with no file on disk is queued for download but stays in the result, so
                // it is applied after the download.
                if (!FileUtils.fileExists(videoData.path)) {
                    needDownload = true;
                    downloadList.add(data);
                }
                result.add(data);
            } else if (data instanceof WallpaperData) {
                WallpaperData wallpaperData = (WallpaperData) data;
                if (wallpaperData.original && !OriginManager.getInstance().isUnLocked(data.getDataid())) {
                    continue;
                }
                if (StringUtils.isEmpty(wallpaperData.localPath)) {
                    wallpaperData.localPath = CommonUtils.getImageStoragePath(wallpaperData.url);
                }
                if (!FileUtils.fileExists(wallpaperData.localPath)) {
                    needDownload = true;
                    downloadList.add(data);
                }
                result.add(data);
            }
        }
        return result;
    }

    private AdLoadingDialog adLoadingDialog;

    private void showAdLoading() {
        Activity activity = getActivity();
        if (activity == null) return;

        // Reuses the dialog while the field holds one; dismissAdLoading nulls the field, so the
        // next ad gets a new dialog.
        if (adLoadingDialog == null) {
            adLoadingDialog = new AdLoadingDialog(activity);
        }
        adLoadingDialog.show();
    }

    private void dismissAdLoading() {
        if (adLoadingDialog != null) {
            if (adLoadingDialog.isShowing()) {
                adLoadingDialog.dismiss();
            }
            adLoadingDialog = null;
        }
    }
}
