/*
 * Migrates downloaded wallpaper and live wallpaper files to a new storage location on Android 11
 * and above. checkPathCompat asks for storage permission first, then skips the work when the
 * device is older than Android R or the stored "compat done" flag is already set; otherwise it
 * builds an instance that loads the two auto-change lists and calls runCompatCheck. runCompatCheck
 * sets the flag and returns at once when no server-sourced item still points at its old file;
 * otherwise it shows a non-cancellable progress dialog and queues MigrateTask on the disk IO
 * executor. MigrateTask copies files, rewrites the list paths, sets the flag, and posts the dialog
 * dismissal and the listener callback back to the main thread.
 */
package com.soldaren.wallpaper.utils;

import android.app.Activity;
import android.os.Build;

import com.soldaren.common.AppExecutors;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.permission.PermissionDialog;
import com.soldaren.common.ui.view.dialog.DDDownloadProgressDlg;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.PermissionUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.UserPermissionUtils;
import com.soldaren.wallpaper.data.file.cache.DirManager;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.list.AutoChangeImageList;
import com.soldaren.wallpaper.list.AutoChangeLiveWallpaperList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * android 11 的数据迁移兼容类。
 */
public class AndroidRPathCompat {
    /**
     * Completion callback for one migration run; MigrateTask posts it to the main thread, while
     * the no-files path calls it directly on the calling thread.
     */
    public interface OnUpdateListener {
        void onAction();
    }

    /**
     * Caller-facing callback: onAction means the caller may proceed (not Android R, already
     * migrated, or migration finished) and onDeniedPermission means storage permission was
     * refused.
     */
    public interface OnCheckPermissionListener {
        void onAction();
        void onDeniedPermission();
    }

    /**
     * Both lists are fetched once in the constructor and then read by the main-thread check and by
     * MigrateTask on the disk IO thread.
     */
    private MelnodexList imageList = null;
    private MelnodexList liveList = null;
    private OnUpdateListener updateListener = null;
    /**
     * Created only in showProgress and reset to null in dismissProgress; background code reaches
     * it only through postProgress and dismissProgressOnMain, which hop to the main thread.
     */
    private DDDownloadProgressDlg progressDialog = null;
    /**
     * Held weakly so a long copy queued on the disk executor does not keep the activity from being
     * collected; getActivity then returns null.
     */
    private WeakReference<Activity> activityRef;

    public AndroidRPathCompat(Activity activity, OnUpdateListener listener) {
        activityRef = new WeakReference<>(activity);
        updateListener = listener;
        imageList = WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_AUTO_CHANGE_IMAGE_LIST);
        liveList = WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_AUTO_CHANGE_LIVE_WALLPAPER_LIST);
    }

    /**
     * Decides whether a migration is needed, in this order: no old files means mark done and
     * notify, then version and permission gates, then the actual copy.
     */
    private void runCompatCheck() {
        // 埋个点
        UmengEvent.logAndroidRPathCompat("init");

        // 如果没有本地文件就没有兼容的必要了
        if (!hasLocalFilesPresent()) {
            // Nothing to migrate, so the flag is set here; checkPathCompat reads it and will skip
            // all later runs.
            AppDepend.Ins.provideDataManager().setAndroidRLocalPathCompat(true);
            if (updateListener != null) {
                updateListener.onAction();
            }
            return;
        }

        // 非 android 11 系统没有必要兼容
        if (!isAndroidRVersion()) {
            return;
        }

        // 无权限时不执行兼容
        if (!PermissionUtils.hasStoragePermissions()) {
            return;
        }

        // 开始文件拷贝
        startFileMigration();
    }

    /**
     * check 兼容 路径,这个方法会触发文件迁移任务
     */
    public static void checkPathCompat(Activity activity, OnCheckPermissionListener l) {
        // The lambda runs only from the permission-granted callback; on denial
        // l.onDeniedPermission is called instead and no check or migration happens.
        requestStorageThen(activity, () -> {
            // 非 android 11 系统没有必要兼容
            if (!isAndroidRVersion()) {
                if (l != null) {
                    l.onAction();
                }
                return;
            }

            // 已经兼容完成了就不再进行兼容
            if (AppDepend.Ins.provideDataManager().isAndroidRLocalPathCompat()) {
                if (l != null) {
                    l.onAction();
                }
                return;
            }

            // The wrapper listener forwards completion to l.onAction, so the caller sees the same
            // callback whether the migration ran or was skipped.
            new AndroidRPathCompat(activity, () -> {
                if (l != null) {
                    l.onAction();
                }
            }).runCompatCheck();
        }, l);
    }

    private static boolean isAndroidRVersion() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    private Activity getActivity() {
        if (activityRef != null) {
            return activityRef.get();
        }
        return null;
    }

    private static void requestStorageThen(Activity activity, Runnable runnable, OnCheckPermissionListener l) {
        UserPermissionUtils.requestStoragePermission(activity, new UserPermissionUtils.PermissionListener() {
            @Override
            public void onGranted(List<String> grantedList) {
                // Runs before the caller's runnable, so any migration starts only after this
                // directory check has completed.
                DirManager.getInstance().checkStorageDir();
                runnable.run();
            }

            @Override
            public void onDenied(List<String> deniedList) {
                if (l != null) {
                    l.onDeniedPermission();
                }
            }

            @Override
            public String getDeniedText() {
                return PermissionDialog.ACTION_MESSAGE_DENIED_NEED_STORAGE;
            }

            @Override
            public String getReasonText() {
                return PermissionDialog.ACTION_MESSAGE_NEED_STORAGE;
            }
        });
    }

    /**
     * Shows the dialog on the calling thread before the task is queued, so the first progress
     * update always finds a showing dialog.
     */
    private void startFileMigration() {
        if (ActivityUtils.isDestroy(getActivity())) {
            return;
        }

        // 埋个点
        UmengEvent.logAndroidRPathCompat("start");

        // 弹出对话框
        showProgress();

        // 开始文件复制
        AppExecutors.getInstance().diskIO().execute(new MigrateTask());
    }

    /**
     * Called from the disk IO thread; the dialog is a UI object, so the update is posted to the
     * main executor.
     */
    private void postProgress(int completed, int total) {
        AppExecutors.getInstance().mainThread().execute(() -> updateProgress(completed, total));
    }

    private void updateProgress(int completed, int total) {
        if (progressDialog != null && progressDialog.isShowing()) {
            // Float math avoids integer division: completed 3 of total 12 gives 3 * 1f / 12 * 100
            // = 25, whereas int division would give 0 until the end.
            int progressPercent = (int)(completed * 1f / total * 100f);
            progressDialog.setProgress(progressPercent);
            progressDialog.setMessage("数据升级中，请稍等...");
        }
    }

    private void dismissProgressOnMain() {
        AppExecutors.getInstance().mainThread().execute(this::dismissProgress);
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    private void showProgress() {
        if (ActivityUtils.isDestroy(getActivity())) {
            return;
        }

        // Closing any earlier dialog first leaves progressDialog null, so the block below always
        // builds a fresh one.
        dismissProgress();

        if (progressDialog == null) {
            progressDialog = new DDDownloadProgressDlg(getActivity());
            // Cancellation is disabled both by back press and by outside touch, so the dialog
            // stays up until dismissProgress runs.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMax(100);
            progressDialog.setProgress(0);
            progressDialog.setMessage("正在兼容老版本，请稍等...");
        }
        progressDialog.show();
    }

    /**
     * Returns true when at least one server-sourced item both has a file at the old-layout path
     * and still records that exact path as its location.
     */
    private boolean hasLocalFilesPresent() {
        boolean present = false;
        // image list
        if (imageList instanceof AutoChangeImageList) {
            for (int i = 0; i < imageList.getListSize(); i++) {
                Object data = imageList.getListData(i);
                if (!(data instanceof WallpaperData)) {
                    continue;
                }

                WallpaperData wallpaperData = (WallpaperData) data;
                // 仅仅对原始数据进行修复，本地数据不处理。
                if (wallpaperData.getDataid() > 0) {
                    String oldPath = CommonUtils.getImageFilePath(wallpaperData.url);
                    if (FileUtils.fileExists(oldPath) && StringUtils.equals(wallpaperData.localPath, oldPath)) {
                        present = true;
                    }
                }
            }
        }

        // live list
        if (liveList instanceof AutoChangeLiveWallpaperList) {
            for (int i = 0; i < liveList.getListSize(); i++) {
                Object data = liveList.getListData(i);
                if (!(data instanceof VideoData)) {
                    continue;
                }

                VideoData videoData = (VideoData) data;

                // 只对原始数据处理，本地数据不处理
                if (videoData.getDataid() > 0) {
                    String oldPath = CommonUtils.getVideoFilePath(videoData.url);
                    if (FileUtils.fileExists(oldPath) && StringUtils.equals(videoData.path, oldPath)) {
                        present = true;
                    }
                }
            }
        }

        return present;
    }

    /**
     * 更新列表中每个项目的 path。
     */
    private void updateListPaths() {
        // image list
        if (imageList instanceof AutoChangeImageList) {
            // Collects the items to keep: a server item is kept with its path switched to the new
            // location only if the file exists there, a local item only if its file still exists,
            // and coverData receives only these items.
            ArrayList<BaseData> coverDataList = new ArrayList<>();
            for (int i = 0; i < imageList.getListSize(); i++) {
                Object data = imageList.getListData(i);
                if (!(data instanceof WallpaperData)) {
                    continue;
                }

                WallpaperData wallpaperData = (WallpaperData) data;
                if (wallpaperData.getDataid() > 0) {
                    // 原始数据
                    String newPath = CommonUtils.getImageStoragePath(wallpaperData.url);
                    if (FileUtils.fileExists(newPath)) {
                        // Mutates the list item in place before handing it to coverData.
                        wallpaperData.localPath = newPath;
                        coverDataList.add(wallpaperData);
                    }
                } else {
                    // 本地数据
                    if (FileUtils.fileExists(wallpaperData.localPath)) {
                        coverDataList.add(wallpaperData);
                    }
                }
            }

            ((AutoChangeImageList)imageList).coverData(coverDataList);
        }

        // live list
        if (liveList instanceof AutoChangeLiveWallpaperList) {
            // Same keep-or-drop rule as the image list, applied to VideoData and its path field.
            ArrayList<BaseData> coverDataList = new ArrayList<>();
            for (int i = 0; i < liveList.getListSize(); i++) {
                Object data = liveList.getListData(i);
                if (!(data instanceof VideoData)) {
                    continue;
                }

                VideoData videoData = (VideoData) data;
                // 原始数据
                if (videoData.getDataid() > 0) {
                    String newPath = CommonUtils.getVideoStoragePath(videoData.url);
                    if (FileUtils.fileExists(newPath)) {
                        videoData.path = newPath;
                        coverDataList.add(videoData);
                    }
                } else {
                    // 本地数据
                    if (FileUtils.fileExists(videoData.path)) {
                        coverDataList.add(videoData);
                    }
                }

            }

            ((AutoChangeLiveWallpaperList)liveList).coverData(coverDataList);
        }
    }

    /**
     * Runs on the disk IO thread; total counts every entry in both lists, including ones skipped
     * by type, so progress reaches 100 exactly at the last entry, e.g. 4 images and 1 video give
     * 20, 40, 60, 80, 100.
     */
    private class MigrateTask implements Runnable {
        @Override
        public void run() {
            int total = imageList.getListSize() + liveList.getListSize();
            int completed = 0;

            // 复制壁纸文件到新目录
            if (imageList instanceof AutoChangeImageList) {
                for (int i = 0; i < imageList.getListSize(); i++) {
                    // Progress is posted before the type check, so skipped entries still advance
                    // the bar.
                    postProgress(++completed, total);
                    Object data = imageList.getListData(i);
                    if (!(data instanceof WallpaperData)) {
                        continue;
                    }

                    WallpaperData wallpaperData = (WallpaperData) data;
                    // 原始数据则执行文件迁移
                    if (wallpaperData.getDataid() > 0) {
                        String oldPath = CommonUtils.getImageFilePath(wallpaperData.url);
                        String newPath = CommonUtils.getImageStoragePath(wallpaperData.url);
                        // Copies only when the new file is missing and the old one exists, so a
                        // repeated run does not copy again a file already at the new path; the old
                        // file is left in place.
                        if (!FileUtils.fileExists(newPath) && FileUtils.fileExists(oldPath)) {
                            FileUtils.fileCopy(new File(oldPath), new File(newPath));
                        }
                    }
                }
            }

            // 复制动态壁纸到新目录
            if (liveList instanceof AutoChangeLiveWallpaperList) {
                for (int i = 0; i < liveList.getListSize(); i++) {
                    // The counter continues from the image loop, so video progress picks up where
                    // the images stopped.
                    postProgress(++completed, total);
                    Object data = liveList.getListData(i);
                    if (!(data instanceof VideoData)) {
                        continue;
                    }

                    VideoData videoData = (VideoData) data;
                    // 原始数据则执行文件迁移
                    if (videoData.getDataid() > 0) {
                        String oldPath = CommonUtils.getVideoFilePath(videoData.url);
                        String newPath = CommonUtils.getVideoStoragePath(videoData.url);
                        if (!FileUtils.fileExists(newPath) && FileUtils.fileExists(oldPath)) {
                            FileUtils.fileCopy(new File(oldPath), new File(newPath));
                        }
                    }
                }
            }

            // Must follow both copy loops, because updateListPaths drops any server item whose
            // file is not yet at the new path.
            updateListPaths();

            // 更新 path 兼容标志为已完成
            AppDepend.Ins.provideDataManager().setAndroidRLocalPathCompat(true);

            // 关闭对话框
            dismissProgressOnMain();

            // 埋个点
            UmengEvent.logAndroidRPathCompat("finish");

            // The listener is posted after the dismissal request, both through the main-thread
            // executor.
            AppExecutors.getInstance().mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    if (updateListener != null) {
                        updateListener.onAction();
                    }
                }
            });
        }
    }
}
