/*
 * Coordinates setting a video or image as wallpaper by wiring a UI part, a flow part and a
 * download part, with the UI registered as listener of both others. setWallpaper fills a reused
 * Builder and, once storage permission is granted, prepareSetFlow either downloads the media (when
 * no local file exists) or hands the builder to the flow part. The item being handled is kept in
 * currentMediaData, written under lock and read by the UI through the bridge. bindLifecycle ties
 * onResume and onDestroy to a FragmentActivity; onDestroy nulls every part, so later calls that
 * check them do nothing.
 */
package com.soldaren.wallpaper.video.wallpaper;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.soldaren.common.permission.PermissionDialog;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.UserPermissionUtils;
import com.soldaren.wallpaper.data.file.cache.DirManager;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.CurrentLiveWallpaperParamsData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.utils.CommonUtils;

import java.util.List;

public class SetWallpaperController implements LifecycleObserver {
    /**
     * Created lazily in setWallpaper and reused, each call overwriting its fields; cleared in
     * onDestroy so a pending runSetFlow then returns early.
     */
    private SetWallpaperFlowImpl.Builder setBuilder = null;
    //当前正在处理或即将处理的媒体数据
    private volatile BaseData currentMediaData;
    //锁对象，保护当前媒体数据的写入
    private final Object lock = new Object();

    /**
     * Kept raw; read it through getActivity, which yields null once the activity is destroyed.
     */
    private Activity activity;

    private SetWallpaperUIImpl uiImpl;
    private SetWallpaperDownImpl downImpl;
    private SetWallpaperFlowImpl flowImpl;

    //将UI层的回调转发给控制器
    private class UiCallbackBridge implements SetWallpaperUIImpl.OnSetWallpaperUiListener {
        @Override
        public Activity getActivity() {
            return SetWallpaperController.this.getActivity();
        }

        @Override
        public SetWallpaperFlowImpl.Builder getSetBuilder() {
            return setBuilder;
        }

        @Override
        public BaseData getCurrentMediaData() {
            return currentMediaData;
        }

        /**
         * Starts from the UI skip the permission request made in setWallpaper and go straight to
         * prepareSetFlow.
         */
        @Override
        public void startSetFlow(SetWallpaperFlowImpl.Builder builder) {
            prepareSetFlow(builder);
        }
    }

    public interface OnSetWallpaperListener {
        void onSetWallpaperSuccess();
    }

    /**
     * No download part is created here; until setSetWallpaperDownImpl is called, download and
     * progress steps are skipped.
     */
    public SetWallpaperController(Activity activity) {
        this.activity = activity;
        this.uiImpl = new SetWallpaperUIImpl();
        this.uiImpl.setOnSetWallpaperUiListener(new UiCallbackBridge());
        this.flowImpl = new SetWallpaperFlowImpl();
        this.flowImpl.setISetVideoWallpaper(this.uiImpl);
    }

    /**
     * Hosts that are not a FragmentActivity get no lifecycle callbacks, so onResume and onDestroy
     * must then be called by hand.
     */
    public void bindLifecycle() {
        if (this.activity instanceof FragmentActivity) {
            ((FragmentActivity) this.activity).getLifecycle().addObserver(this);
        }
    }

    public void changeDownProgress(BaseData baseData) {
        // Updates the UI only when all four are present; status and progress are looked up per
        // item from the download part.
        if (getActivity() != null && baseData != null && this.uiImpl != null && this.downImpl != null) {
            this.uiImpl.changeDownProgress(this.downImpl.getDownloadStatus(baseData), this.downImpl.getDownloadProgress(baseData));
        }
    }

    public void changeVideo(BaseData baseData) {
        synchronized (this.lock) {
            this.currentMediaData = baseData;
        }
    }

    public void downloadMedia(final Activity activity, final BaseData baseData) {
        synchronized (this.lock) {
            this.currentMediaData = baseData;
        }
        // The item is recorded before permission is asked, so the UI sees it even if permission is
        // denied.
        requestStorageThen(activity, () -> downloadWithPermission(activity, baseData));
    }

    public Activity getActivity() {
        if (ActivityUtils.isDestroy(this.activity)) {
            return null;
        }
        return this.activity;
    }

    public boolean hasDownload(BaseData baseData) {
        if (baseData == null) {
            return false;
        }
        if (baseData instanceof VideoData) {
            VideoData videoData = (VideoData) baseData;
            // Fills an empty path as a side effect, so later calls reuse it; a file at either the
            // stored path or the URL-derived file path counts as downloaded.
            if (StringUtils.isEmpty(videoData.path)) {
                videoData.path = CommonUtils.getVideoStoragePath(videoData.url);
            }
            return FileUtils.fileExists(videoData.path) || FileUtils.fileExists(CommonUtils.getVideoFilePath(((VideoData) baseData).url));
        } else if (!(baseData instanceof WallpaperData)) {
            return false;
        } else {
            WallpaperData wallpaperData = (WallpaperData) baseData;
            if (StringUtils.isEmpty(wallpaperData.localPath)) {
                wallpaperData.localPath = CommonUtils.getImageStoragePath(wallpaperData.url);
            }
            return FileUtils.fileExists(wallpaperData.localPath) || FileUtils.fileExists(CommonUtils.getImageFilePath(((WallpaperData) baseData).url));
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        // Fields are cleared before the parts are destroyed, so bridge reads during teardown see
        // null.
        this.setBuilder = null;
        synchronized (this.lock) {
            this.currentMediaData = null;
        }
        if (this.uiImpl != null) {
            this.uiImpl.onDestroy();
            this.uiImpl = null;
        }
        if (this.flowImpl != null) {
            this.flowImpl.onDestroy();
            this.flowImpl = null;
        }
        if (this.downImpl != null) {
            this.downImpl.onDestroy();
            this.downImpl = null;
        }
        this.activity = null;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        if (this.uiImpl != null) {
            this.uiImpl.onResume();
        }
    }

    public void setSetWallpaperDownImpl(SetWallpaperDownImpl setWallpaperDownImpl) {
        this.downImpl = setWallpaperDownImpl;
        // The UI receives the download callbacks, which is why this must run while uiImpl is still
        // set.
        this.downImpl.setSetWallpaperDownListener(this.uiImpl);
    }

    public void setSetWallpaperListener(OnSetWallpaperListener onSetWallpaperListener) {
        if (this.flowImpl != null) {
            this.flowImpl.setSetWallpaperListener(onSetWallpaperListener);
        }
    }

    public void setWallpaper(final Activity activity, BaseData baseData) {
        if (this.flowImpl == null) {
            return;
        }

        if (this.setBuilder == null) {
            this.setBuilder = new SetWallpaperFlowImpl.Builder();
        }
        SetWallpaperFlowImpl.Builder builder = this.setBuilder;
        // Fixed options: plugin install tried, sound-mode choice and lock screen off, voice taken
        // from the current live wallpaper params.
        builder.setActivity(activity).setMediaData(baseData).setTryInstallPlugin(true).setSelectSoundMode(false).setHasVoice(CurrentLiveWallpaperParamsData.getInstance().isHasVoice()).setLockScreenEnable(false).setIsSetPlugin(true);


        if (this.uiImpl != null) {
            this.uiImpl.setShowSetSuccessDialog();
        }

        // runSetFlow reads setBuilder only when permission is granted, so a builder cleared by
        // onDestroy in between stops the flow.
        requestStorageThen(activity, () -> runSetFlow());
    }

    /**
     * On grant the storage directory is checked before onReady runs; on denial the action is
     * dropped with no callback.
     */
    private void requestStorageThen(Activity activity, Runnable onReady) {
        UserPermissionUtils.PermissionListener listener = new UserPermissionUtils.PermissionListener() {
            @Override
            public void onGranted(List<String> grantedList) {
                // 先确保存储目录可用，然后执行后续操作
                DirManager.getInstance().checkStorageDir();
                onReady.run();
            }

            @Override
            public void onDenied(List<String> deniedList) {
                // 用户拒绝授权，不执行后续操作
            }

            @Override
            public String getDeniedText() {
                return PermissionDialog.ACTION_MESSAGE_DENIED_NEED_STORAGE;
            }

            @Override
            public String getReasonText() {
                return PermissionDialog.ACTION_MESSAGE_SAVE_TO_PHOTOS;
            }
        };
        UserPermissionUtils.requestStoragePermission(activity, listener);
    }

    // 在已确认权限的情况下执行的实际下载动作
    private void downloadWithPermission(final Activity activity, final BaseData baseData) {
        if (downImpl != null) {
            downImpl.downloadMedia(activity, baseData);
        }
    }

    // 在已确认权限的情况下执行实际的设置流程
    private void runSetFlow() {
        // Local copy so the null check and the use see the same builder.
        SetWallpaperFlowImpl.Builder builder = setBuilder;
        if (builder == null) {
            return;
        }
        prepareSetFlow(builder);
    }

    // 用于权限回调的下载方法
    private void downloadForBuilder(SetWallpaperFlowImpl.Builder builder) {
        if (downImpl != null) {
            downImpl.downloadMedia(builder.activity, builder.mediaData);
            downImpl.setDown();
        }
    }

    private void prepareSetFlow(SetWallpaperFlowImpl.Builder builder) {
        synchronized (this.lock) {
            currentMediaData = builder.mediaData;
        }

        // Not downloaded: permission is asked again before downloading, since the UI bridge path
        // arrives here without an earlier request.
        if (!hasDownload(builder.mediaData)) {
            // 未下载，需要先下载，此处也需要存储权限
            requestStorageThen(builder.activity, () -> downloadForBuilder(builder));
            return;
        }

        // While the download part is still copying this image, the flow is not started.
        if (this.downImpl != null && this.downImpl.isCopyingImage(this.currentMediaData)) {
            return;
        }

        if (this.flowImpl != null) {
            // Only reached with a local file present and no copy running.
            this.flowImpl.startSetFlow(builder);
        }
    }
}
