/*
 * Coordinates applying a downloaded video or image as a live wallpaper from an activity, together
 * with the dialogs shown along the way. Entry points such as setVideoWallpaper build a
 * SetWallpaperImpl.Builder, keep it as pendingBuilder and hand it to SetWallpaperImpl.
 * SetWallpaperImpl calls back through the ISetVideoWallpaper methods to show download progress,
 * plugin-install, try-set-up, sound-mode and plugin-upgrade dialogs, and finally
 * setVideoWallpaperSuccess. A plugin install reported through the WPPluginInstall listener is only
 * recorded in a static flag; onResume acts on it by reusing or rebuilding the pending builder and
 * setting the wallpaper again. Style and favorite updates go to a weakly held
 * ISetLiveWallpaperUiListener, and onDestroy must be called to unregister the listener and release
 * dialogs, after which wallpaper-setting calls are skipped because wallpaperImpl is null.
 */
package com.soldaren.wallpaper.video;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import androidx.core.content.ContextCompat;
import android.widget.CompoundButton;
import android.widget.PopupWindow;

import com.soldaren.common.AppExecutors;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.ConvertUtils;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.ServerConfig;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.list.AutoChangeImageList;
import com.soldaren.wallpaper.list.AutoChangeLiveWallpaperList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.CurrentLiveWallpaperParamsData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.ui.webview.BdImgActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.video.dialog.ActivatePluginDialog;
import com.soldaren.wallpaper.video.dialog.InstallWPPluginDialog;
import com.soldaren.wallpaper.video.dialog.LiveWallpaperOptionDialog;
import com.soldaren.wallpaper.video.dialog.LiveWallpaperSuccessDialog;
import com.soldaren.wallpaper.video.dialog.TrySetUpConfirmDialog;
import com.soldaren.wallpaper.view.dialog.DownloadDialog;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 设置视频壁纸控制器
 */
public class SetWallpaperController implements SetWallpaperImpl.ISetVideoWallpaper, WPPluginInstall.OnPluginInstallListener {
    /**
     * Tag used for this controller's debug log lines.
     */
    private static final String logTag = SetWallpaperController.class.getSimpleName();

    /**
     * Static, so it is shared by every controller in the process. onPluginInstall sets it while an
     * activity is alive, and the next onResume consumes it. onResume also clears it when the
     * plugin is not enabled or is already the running wallpaper source.
     */
    private static boolean pluginInstallPending = false;

    /**
     * Builder of the most recent set request. It is reused by requestReset, by the activation flow
     * in onResume and by the lock-screen step after success. Each setVideoWallpaper call replaces
     * it, and onDestroy clears it.
     */
    private SetWallpaperImpl.Builder pendingBuilder = null;
    /**
     * Last state of the "do not remind" checkbox in whichever install or upgrade dialog is open.
     * It is reset to false each time one of those dialogs is built, so a tick in an earlier dialog
     * never carries over.
     */
    private boolean notRemindChecked = false;
    /**
     * Decided in onResume before the activation dialog and written into pendingBuilder when the
     * wallpaper is set. False means an image is set as an ordinary wallpaper instead of through
     * the plugin.
     */
    private boolean setAsPlugin = true;     // 记录设置插件，还是壁纸
    /**
     * True once the auto-switch install dialog was shown; it tells onResume to take media from the
     * auto-change lists instead of the user's pending request. Both setVideoWallpaper and onResume
     * clear it.
     */
    private boolean autoSwitchPending = false;
    /**
     * Guard for setVideoWallpaperSuccess. setVideoWallpaper sets it and the success handler clears
     * it, so success signals without a request are ignored.
     */
    private boolean videoSetRequested = false;

    /**
     * Weak reference so the controller does not keep the UI listener alive; each use checks get()
     * for null before calling it.
     */
    private WeakReference<ISetLiveWallpaperUiListener> uiListener = null;

    /**
     * Host activity for all dialogs and starts. It is null after onDestroy, and the callbacks
     * check it before showing anything.
     */
    private Activity activity;
    private SetWallpaperImpl wallpaperImpl;
    /**
     * Each dialog field holds at most one live instance. Methods dismiss and null the old instance
     * before building a new one, so repeated callbacks do not stack windows.
     */
    private DownloadDialog downloadDialog = null;
    private InstallWPPluginDialog installPluginDialog = null;
    private TrySetUpConfirmDialog trySetUpDialog = null;
    private LiveWallpaperOptionDialog soundModeDialog = null;
    private ActivatePluginDialog activatePluginDialog = null;
    private LiveWallpaperSuccessDialog successDialog = null;
    private ProgressDialog progressDialog = null;

    /**
     * Registers this controller with WPPluginInstall, which onDestroy undoes, and makes it the
     * callback target of a new SetWallpaperImpl.
     */
    public SetWallpaperController(Activity activity, ISetLiveWallpaperUiListener uiListener) {
        this.activity = activity;
        this.uiListener = new WeakReference<ISetLiveWallpaperUiListener>(uiListener);

        wallpaperImpl = new SetWallpaperImpl(this);
        WPPluginInstall.getInstance().addListener(this);
    }


    /**
     * Returns true when the plugin version code is at least 2020: it shows the plugin guide and
     * reposts setVideoWallpaperSuccess after 200 ms. videoSetRequested is still true and
     * activatePluginDialog is already null, so the repost passes the guard, skips this branch and
     * runs the normal success path. Otherwise it returns false and the caller continues at once.
     */
    private boolean handlePluginAlreadyInstalled() {
        if (PluginHelper.getPluginVersionCode() >= 2020) {
            // 设置成功，显示对话框
            LiveWallpaperModule.showGuideForPlugin();
            CommonUtils.postDelayed(this::setVideoWallpaperSuccess, 200);
            return true;
        }

        return false;
    }



    /**
     * Looks up the download status and progress of data and forwards them to the int overload,
     * which updates the UI listener and the download dialog. It does nothing once the activity is
     * finishing, the controller is destroyed or data is null.
     */
    public void changeSetWallpaperStyle(BaseData data) {
        if(activity == null || activity.isFinishing() || wallpaperImpl == null || data == null){
            return;
        }
        int status = wallpaperImpl.getDownloadStatus(data);
        int progress = wallpaperImpl.getDownloadProgress(data);

        changeSetWallpaperStyle(status, progress);
    }

    /**
     * Delegates to SetWallpaperImpl; ignored after onDestroy.
     */
    public void changeVideo(BaseData data) {
        if(wallpaperImpl != null){
            wallpaperImpl.changeVideo(data);
        }
    }

    /**
     * Delegates to SetWallpaperImpl with the given activity; ignored after onDestroy.
     */
    public void downloadMedia(Activity activity, BaseData data) {
        if(wallpaperImpl != null){
            wallpaperImpl.downloadMedia(activity, data);
        }
    }

    /**
     * Called back when the media file has to be copied before setting. While a non-cancelable
     * progress dialog blocks input, the file at the path derived from the media url is copied over
     * the path stored in the media on the disk executor. The wallpaper is then set on the main
     * thread with the same builder.
     */
    @Override
    public void handleLegacyFile(SetWallpaperImpl.Builder builder) {
        if(ActivityUtils.isDestroy(activity)) return;
        if(builder == null || builder.mediaData == null) return;

        dismissDialog(progressDialog);
        progressDialog = null;
        progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIndeterminate(false);
        progressDialog.setMessage("设置中...");
        progressDialog.show();

        String oldPath = "";
        String newPath = "";
        if(builder.mediaData instanceof VideoData){
            oldPath = ((VideoData) builder.mediaData).path;
            // The source path is derived only when the data id is positive.
            if(builder.mediaData.getDataid() > 0){
                newPath = CommonUtils.getVideoFilePath(((VideoData) builder.mediaData).url);
            }
        }
        else if (builder.mediaData instanceof WallpaperData) {
            oldPath = ((WallpaperData) builder.mediaData).localPath;
            if(builder.mediaData.getDataid() > 0){
                newPath = CommonUtils.getImageFilePath(((WallpaperData) builder.mediaData).url);
            }
        }
        // Stops here, dismissing the progress dialog, when no source file exists at the derived
        // path; the wallpaper is not set.
        if(!FileUtils.fileExists(newPath)){
            dismissDialog(progressDialog);
            return;
        }
        // Effectively final copies so the anonymous runnables can capture both paths.
        String finalNewPath = newPath;
        String finalOldPath = oldPath;
        AppExecutors.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                // Checked again on the background thread because the activity may have been
                // destroyed while the task waited in the executor.
                if(ActivityUtils.isDestroy(activity)) return;
                boolean fileCopy = FileUtils.fileCopy(new File(finalNewPath), new File(finalOldPath));
                // Back on the main thread, since dialogs and the wallpaper call touch the UI. A
                // failed copy shows a toast and stops without setting.
                AppExecutors.getInstance().mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog(progressDialog);
                        progressDialog = null;
                        if(!fileCopy){
                            ToastUtils.showShort("文件拷贝出错");
                            return;
                        }
                        // wallpaperImpl and activity are null after onDestroy, so a copy that
                        // finishes after teardown does not set the wallpaper.
                        if(wallpaperImpl != null && activity!= null){
                            wallpaperImpl.setVideoWallpaper(builder);
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns false after onDestroy, otherwise SetWallpaperImpl's answer. pickFallbackMedia uses
     * it to reject items that are not downloaded.
     */
    public boolean hasDownload(BaseData data) {
        if(wallpaperImpl != null){
            return wallpaperImpl.hasDownload(data);
        }
        return false;
    }

    /**
     * 处理设置视频壁纸后的返回事件
     */
    public boolean onActivityResult(Activity activity, int requestCode,
                               int resultCode, Intent data) {
        // Acts only on request code 101 and only while the live wallpaper is running. RESULT_OK
        // counts as success, and so does any other result code when
        // LiveWallpaperModule.isLastServiceRunning is false. Example: request 101, result
        // canceled, wallpaper running, last service not running → success is handled and true is
        // returned. A true return tells the caller the result was consumed.
        int retcode = resultCode;
        if (requestCode == 101 && LiveWallpaperModule.isLiveWallpaperRunning(activity)) {
            // 用户操作，同意
            if (retcode == Activity.RESULT_OK) {
                setVideoWallpaperSuccess();
                return true;
            }
            // 未返回成功，但上一个服务已不在运行，也视为设置成功
            if (!LiveWallpaperModule.isLastServiceRunning) {
                setVideoWallpaperSuccess();
                return true;
            }
        }
        return false;
    }

    /**
     * 销毁所有弹窗
     */
    public void onDestroy(){
        // Undoes the constructor's registration so install callbacks no longer reach this
        // controller. It then dismisses every dialog and releases SetWallpaperImpl, the pending
        // builder and the activity, and later calls see the null fields and return early.
        WPPluginInstall.getInstance().removeListener(this);
        dismissDialog(installPluginDialog);
        installPluginDialog = null;
        dismissDialog(trySetUpDialog);
        trySetUpDialog = null;
        dismissDialog(soundModeDialog);
        soundModeDialog = null;
        dismissPopup(successDialog);
        successDialog = null;
        dismissDialog(activatePluginDialog);
        activatePluginDialog = null;
        dismissDialog(downloadDialog);
        downloadDialog = null;
        dismissDialog(progressDialog);
        progressDialog = null;
        if(wallpaperImpl != null){
            wallpaperImpl.onDestroy();
            wallpaperImpl = null;
        }
        pendingBuilder = null;
        activity = null;
    }

    @Override
    public void onPluginInstall() {
        DDLog.d(logTag, "onPluginInstall()");
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Only records the install; the set continues in onResume when the activity comes back to
        // the foreground. Every open flow dialog is closed because its choices no longer apply.
        pluginInstallPending = true;

        dismissDialog(installPluginDialog);
        installPluginDialog = null;
        dismissDialog(trySetUpDialog);
        trySetUpDialog = null;
        dismissDialog(soundModeDialog);
        soundModeDialog = null;
        dismissPopup(successDialog);
        successDialog = null;
        dismissDialog(activatePluginDialog);
        activatePluginDialog = null;
    }

    /**
     * 处理插件启用延时生成dialog
     */
    public void onResume() {
        // Continues a set after a plugin install. It runs only when the plugin is enabled but is
        // not yet the running wallpaper source, and only once per reported install because the
        // flag is cleared first. In any other state the activation dialog is removed and the
        // pending flag is dropped.
        if (PluginHelper.isPluginEnable()
                && !LiveWallpaperModule.isLiveWallpaperRunningFromPlugin(activity)) {
            if (pluginInstallPending) {
                pluginInstallPending = false;
                // In the auto-switch flow, the user's own request is dropped and replaced by the
                // first downloaded item from the auto-change lists, with sound and lock-screen
                // values copied from the current live wallpaper parameters. If no item is found,
                // only a toast is shown and nothing is set.
                if (autoSwitchPending) {
                    autoSwitchPending = false;
                    pendingBuilder = null;
                    BaseData mediaData = pickFallbackMedia();
                    if(mediaData != null){
                        pendingBuilder = new SetWallpaperImpl.Builder()
                                .setActivity(activity)
                                .setMediaData(mediaData)
                                .setTryInstallPlugin(false)
                                .setSelectSoundMode(false)
                                .setHasVoice(CurrentLiveWallpaperParamsData.getInstance().isHasVoice())
                                .setLockScreenEnable(CurrentLiveWallpaperParamsData.getInstance().isLockScreenEnable())
                                .setIsSetPlugin(true);
                    }
                    else{
                        ToastUtils.showLong("桌面小助手安装成功，快去添加喜欢的视频图片吧");
                    }
                }
                if (pendingBuilder != null && pendingBuilder.mediaData != null) {
                    setAsPlugin = true;     // 默认设置插件
                    // For an image with a plugin that reports image-update support: when the
                    // remote flag is 1 and the stored "do not remind" value is non-zero, the image
                    // is set as an ordinary wallpaper. In every other case the upgrade dialog
                    // takes over, and neither delayed step below is scheduled.
                    if (PluginHelper.checkPluginSupportImageUpdate() &&
                            pendingBuilder.mediaData instanceof WallpaperData) {
                        // 当前设置的是图片，那么判断是否该提醒升级插件设置动态图片？
                        int enable = ConvertUtils.convertToInt(ServerConfig.getInstance()
                                .getConfig("image_wpplugin_update_remind_enable"), 0);
                        if (enable == 1 && AppDepend.Ins.provideDataManager()
                                .getImagePluginUpdateRemindEnable() != 0) {
                            setAsPlugin = false;        // 已选择不再提醒升级，则按壁纸设置
                        }
                        else{
                            // 提醒升级插件，不走下边的弹窗了
                            updatePluginVersion(pendingBuilder);
                            return;
                        }
                    }
                    CommonUtils.postDelayed(() -> {
                        // The activity is checked again because it may have finished during the
                        // 300 ms delay. The dialog's set button applies setAsPlugin and sets the
                        // pending builder.
                        if(activity == null || activity.isFinishing()){
                            return;
                        }
                        dismissDialog(activatePluginDialog);
                        activatePluginDialog = null;

                        activatePluginDialog = new ActivatePluginDialog.Builder(activity)
                                .setHasVoice(false)
                                .setOnSetUpClickListener((dialog, hasVoice) -> {
                                    if (wallpaperImpl != null) {
                                        pendingBuilder.setTryInstallPlugin(false)
                                                .setSelectSoundMode(false)
                                                .setIsSetPlugin(setAsPlugin);
                                        wallpaperImpl.setVideoWallpaper(pendingBuilder);
                                    }

                                    UmengEvent.logActivatePluginDialog("activate");
                                })
                                .setOnDismissListener(dialog -> {
                                    UmengEvent.logActivatePluginDialog("close");
                                }).create();
                        if (activatePluginDialog != null) {
                            activatePluginDialog.show();
                        }

                        UmengEvent.logActivatePluginDialog("show");
                    }, 300);

                    // 延迟800ms直接设置壁纸
                    CommonUtils.postDelayed(() -> {
                        // Independently of the dialog, the same builder is set directly after 800
                        // ms. If that succeeds, setVideoWallpaperSuccess finds the activation
                        // dialog still showing, closes it and may hand over to
                        // handlePluginAlreadyInstalled.
                        if (wallpaperImpl != null) {
                            pendingBuilder.setTryInstallPlugin(false)
                                    .setSelectSoundMode(false)
                                    .setIsSetPlugin(setAsPlugin);
                            wallpaperImpl.setVideoWallpaper(pendingBuilder);

                            UmengEvent.logActivatePluginDialog("direct_activate");
                        }
                    }, 800);
                }
            }
        } else {
            dismissDialog(activatePluginDialog);
            activatePluginDialog = null;
            pluginInstallPending = false;
        }
    }

    @Override
    public void requestReset(BaseData data) {
        if(activity == null || activity.isFinishing()) return;
        // Re-runs the set only when data is the very same object (reference equality) as the
        // pending builder's media; any other item is ignored.
        SetWallpaperImpl.Builder builder = this.pendingBuilder;
        if(builder != null && wallpaperImpl != null){
            if(data == builder.mediaData){
                wallpaperImpl.setVideoWallpaper(builder);
            }
        }
    }

    public void setVideoWallpaper(Activity activity, BaseData data){
        if (wallpaperImpl != null) {
            if (pendingBuilder != null) {
                pendingBuilder = null;
            }
            // videoSetRequested lets the success handler run. Clearing autoSwitchPending makes a
            // later onResume keep this request instead of picking fallback media. The builder
            // allows the install prompt, disables lock screen and takes the sound flag from the
            // current parameters.
            videoSetRequested = true;
            autoSwitchPending = false;
            pendingBuilder = new SetWallpaperImpl.Builder()
                    .setActivity(activity)
                    .setMediaData(data)
                    .setTryInstallPlugin(true)
                    .setSelectSoundMode(false)
                    .setHasVoice(CurrentLiveWallpaperParamsData.getInstance().isHasVoice())
                    .setLockScreenEnable(false)
                    .setIsSetPlugin(true);

            // The permission callback reads the pendingBuilder field when it runs. If a newer
            // request arrives before permission is granted, the newer request is the one that gets
            // set.
            wallpaperImpl.checkStoragePermission(activity, () -> {
                if (wallpaperImpl != null) {
                    wallpaperImpl.setVideoWallpaper(pendingBuilder);
                }
            });
        }
    }

    @Override
    public void setVideoWallpaperSuccess() {
        // Skipped entirely once the activity is destroyed, leaving videoSetRequested as it was.
        if(ActivityUtils.isDestroy(activity)) return;
        // Success is handled only after a setVideoWallpaper request. The flag is cleared below,
        // after the hand-over to the plugin guide, so that its delayed repost still goes on and
        // repeated success signals, from onActivityResult and from delayed posts, produce a single
        // dialog and a single count increment.
        if(!videoSetRequested){
            return;
        }
        // 清除试用弹窗
        dismissDialog(trySetUpDialog);
        trySetUpDialog = null;

        dismissPopup(successDialog);
        successDialog = null;

        // 关闭激活插件对话框
        if (activatePluginDialog != null) {
            // A showing activation dialog means the success came from the plugin activation flow.
            // With a new enough plugin, the guide is shown and success is reposted, and the rest
            // is left to that repost.
            if (activatePluginDialog.isShowing()) {
                activatePluginDialog.dismiss();
                activatePluginDialog = null;
                if(handlePluginAlreadyInstalled()){
                    return;
                }
            }

            activatePluginDialog = null;
        }

        // Cleared only at this point, so repeated success signals after it return at the guard and
        // cause no second dialog and no second count.
        videoSetRequested = false;
        if(wallpaperImpl != null){
            wallpaperImpl.logLiveWallpaperSetSuccess();
        }

        // Persistent count of successful sets. For example, a stored 4 becomes 5, which is saved
        // and logged.
        int count = AppDepend.Ins.provideDataManager().getWallpaperSetCount();
        AppDepend.Ins.provideDataManager().setWallpaperSetCount(++count);
        DDLog.d(logTag, "wallpaperSetCount +1: " + count);

        // 根据插件版本和配置选择成功弹窗的类型
         int wpSetting = ConvertUtils.convertToInt(ServerConfig.getInstance()
                 .getConfig("vwp_setting"), 3);
        // A plugin version code of at least 100, or a "vwp_setting" value other than 3 (the
        // fallback given to the converter), selects the COURSE dialog. Otherwise the UPGRADE
        // dialog is chosen when the plugin package is installed, and INSTALL when it is not.
        // Example: version 50, setting 3, package installed → UPGRADE.
        if (PluginHelper.getPluginVersionCode()
                >= 100
                || wpSetting != 3) {
            successDialog = new LiveWallpaperSuccessDialog.Builder(activity)
                    .setType(LiveWallpaperSuccessDialog.EType.COURSE)
                    .build();
        } else {
            if (CommonUtils.isAppInstalled("com.soldaren.wpplugin")
                    && PluginHelper.getPluginVersionCode() < 100) {
                successDialog = new LiveWallpaperSuccessDialog.Builder(activity)
                        .setType(LiveWallpaperSuccessDialog.EType.UPGRADE)
                        .build();
            } else {
                successDialog = new LiveWallpaperSuccessDialog.Builder(activity)
                        .setType(LiveWallpaperSuccessDialog.EType.INSTALL)
                        .build();
            }
        }

        // Back-home returns to the top destination. The course link opens BdImgActivity with a
        // help page URL built from the "help_domain" config. The install button starts a plugin
        // install, whose completion comes back through onPluginInstall.
        successDialog.setOnBackHomeClickListener(dialog -> {
            CommonUtils.returnToDestTop(activity);
        });
        successDialog.setOnIntoCourseListener(dialog -> {
            String url = "http://" + ServerConfig.getInstance().getConfig("help_domain") + "/wpshare/plugin/index.html";
            Intent intent = new Intent(activity, BdImgActivity.class);
            intent.putExtra("url", url);
            activity.startActivity(intent);
        });
        successDialog.setOnInstallPluginListener(dialog -> {
            WPPluginInstall.getInstance().requestInstall(true);
        });

        if(successDialog != null){
            successDialog.show();
        }

        // 设置解锁屏幕功能
        if (pendingBuilder != null && pendingBuilder.lockScreenEnable) {
            // Lock screen is applied once from the pending builder and then the builder's flag is
            // cleared, so a later success with the same builder does not apply it again.
            CurrentLiveWallpaperParamsData.getInstance().setLockScreenEnable(true);
            LiveWallpaperModule.changeLockScreenEnable(true);
            pendingBuilder.setLockScreenEnable(false);
        }
    }

    public void showAutoSwtichInstallWPPluginDialog() {
        // Shown only while the plugin is not enabled, and only when the remote flag is not 1 or
        // the stored value is still 0. Example: remote 1 and stored 1 → nothing is shown; remote 0
        // → it is shown every time, without a checkbox.
        if (activity == null || activity.isFinishing() ||
                PluginHelper.isPluginEnable()) {
            return;
        }
        int pluginRemindEnable = ConvertUtils.convertToInt(ServerConfig.getInstance()
                .getConfig("wpplugin_auto_install_remind_enable"), 0);
        if (pluginRemindEnable != 1 || AppDepend.Ins.provideDataManager()
                .getPluginAutoInstallRemindEnable() == 0) {     // 值是1表示不在提醒了
            // Marks the auto-switch flow, so after an install onResume picks media from the
            // auto-change lists.
            autoSwitchPending = true;
            notRemindChecked = false;
            dismissDialog(installPluginDialog);
            installPluginDialog = null;

            // 设置壁纸，并提醒安装插件
            InstallWPPluginDialog.Builder builder = new InstallWPPluginDialog.Builder(activity)
                    .setOnInstallListener(dialog -> {
                        UmengEvent.logAutoSwitchInstallPluginDialog("install");
                        WPPluginInstall.getInstance().requestInstall(true);
                    })
                    .setOnCloseListener(dialog -> {
                        UmengEvent.logAutoSwitchInstallPluginDialog("close");
                        // Storing 1 is what later suppresses this dialog, but only while the
                        // remote flag stays 1.
                        if (notRemindChecked) {
                            UmengEvent.logAutoSwitchInstallPluginDialog("not_remind");
                            AppDepend.Ins.provideDataManager().setPluginAutoInstallRemindEnable(1);
                        }
                    });
            // The checkbox exists only when the remote flag is 1; otherwise notRemindChecked stays
            // false and nothing is stored on close.
            if (ConvertUtils.convertToInt(ServerConfig.getInstance()
                            .getConfig("wpplugin_auto_install_remind_enable"),
                    0) == 1) {
                builder.setCheckBox(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        notRemindChecked = isChecked;
                    }
                });
            }

            installPluginDialog = builder.create();
            if (installPluginDialog != null) {
                installPluginDialog.show();
            }

            UmengEvent.logAutoSwitchInstallPluginDialog("show");
        }
    }


    @Override
    public void showInstallWPPluginDialog(SetWallpaperImpl.Builder builder) {
        // Called back by SetWallpaperImpl when a set needs the plugin. Install starts a plugin
        // install. Try-set-up with the box ticked stores 1 and sets at once; unticked, it asks
        // again through the try-set-up confirm dialog.
        if (activity == null || activity.isFinishing() || builder == null) {
            return;
        }

        dismissDialog(installPluginDialog);
        installPluginDialog = null;
        notRemindChecked = false;

        InstallWPPluginDialog.Builder dialogBuilder = new InstallWPPluginDialog.Builder(activity)
                .setOnInstallListener(dialog -> {
                    UmengEvent.logInstallPluginDialog("install");
                    WPPluginInstall.getInstance().requestInstall(true);
                })
                .setOnTrySetUpListener(dialog -> {
                    if (notRemindChecked) {
                        UmengEvent.logInstallPluginDialog("not_remind");
                        AppDepend.Ins.provideDataManager().setPluginInstallRemindEnable(1);

                        if (wallpaperImpl != null && activity != null) {
                            // The builder is passed with its install-prompt flag turned off for
                            // this repeated call.
                            wallpaperImpl.setVideoWallpaper(builder.setTryInstallPlugin(false));
                        }
                    } else {
                        showTrySetUpConfirmDialog(builder);
                    }
                    UmengEvent.logInstallPluginDialog("set");
                    dialog.dismiss();
                    installPluginDialog = null;
                })
                .setOnCloseListener(dialog -> {
                    UmengEvent.logInstallPluginDialog("close");
                });
        // The checkbox appears only when the remote "wpplugin_install_remind_enable" flag is 1.
        if(ConvertUtils.convertToInt(ServerConfig.getInstance().getConfig("wpplugin_install_remind_enable"),
                0) == 1){
            dialogBuilder.setCheckBox(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    notRemindChecked = isChecked;
                }
            });
        }
        installPluginDialog = dialogBuilder.create();
        if (installPluginDialog != null) {
            installPluginDialog.show();
        }

        UmengEvent.logInstallPluginDialog("show");
    }

    /**
     * 显示选择音乐音量的弹窗
     */
    @Override
    public void showSelectSoundModeDialog(SetWallpaperImpl.Builder builder){
        // The choice is written into the same builder as hasVoice, and selectSoundMode is cleared
        // before the set is repeated with it.
        if (activity == null || activity.isFinishing() || builder == null) {
            return;
        }
        dismissDialog(soundModeDialog);
        soundModeDialog = null;
        soundModeDialog = new LiveWallpaperOptionDialog.Builder(activity)
                .setOnSelectSoundModeListener((dialog, b) -> {
                    if (wallpaperImpl != null && activity != null) {
                        wallpaperImpl.setVideoWallpaper(builder.setHasVoice(b).setSelectSoundMode(false));
                    }
                    dialog.dismiss();
                }).create();
        if (soundModeDialog != null) {
            soundModeDialog.show();
        }
    }


    /**
     * 开始下载视频
     */
    @Override
    public void startDownloadVideo(int progress){
        // Creates the download dialog once and then reuses it. It is filled with the given
        // progress and shown only when it is not already showing. Later progress arrives through
        // changeSetWallpaperStyle with status 2, and statuses 1 and 3 dismiss and drop it.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (downloadDialog == null) {
            downloadDialog = new DownloadDialog.Builder(activity)
                    .setCancelable(true)
                    .setRewardAdTip(true)
                    .create();

            downloadDialog.setOnDismissListener(dialog -> {
                UmengEvent.logDownloadVideoDialog("close");
            });

        }
        if (downloadDialog != null && !downloadDialog.isShowing()) {
            downloadDialog.setText("下载" + progress + "%");
            downloadDialog.setProgress(progress);
            downloadDialog.show();

            UmengEvent.logDownloadVideoDialog("show");
        }
    }


    /**
     * 刷新多多列表数据
     * 刷新列表的状态，如收藏状态
     */
    @Override
    public void updateFavoriteStatus() {
        // Forwarded only while the activity is alive and the weakly held UI listener still exists.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (uiListener != null && uiListener.get() != null) {
            uiListener.get().updateFavoriteStatus();
        }
    }

    @Override
    public void updatePluginVersion(SetWallpaperImpl.Builder builder) {
        // Closes the other flow dialogs, then offers "later" or "upgrade". "Later" stores the
        // value 1 when the box is ticked and sets the media with isSetPlugin false; "upgrade"
        // calls installFromAssets.
        if (activity == null || activity.isFinishing() || builder == null) {
            return;
        }
        dismissDialog(installPluginDialog);
        installPluginDialog = null;
        dismissDialog(trySetUpDialog);
        trySetUpDialog = null;
        dismissDialog(activatePluginDialog);
        activatePluginDialog = null;
        notRemindChecked = false;


        // 显示升级弹窗
        DDAlertDialog.Builder dialogBuilder = new DDAlertDialog.Builder(activity)
                .setTitle("温馨提示")
                .setMessage("多多桌面小助手需要升级才可以设置图片呦")
                .setCancelable(true)
                .setCanceledOnTouchOutside(false)
                .setLeftButton("以后再说", new DDAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DDAlertDialog dialog) {
                        dialog.dismiss();
                        UmengEvent.logPluginImageUpdateDialog("set");
                        if (notRemindChecked) {
                            UmengEvent.logPluginImageUpdateDialog("not_remind");

                            // 选择下次不在提醒，则记录是否提醒，1-- 表示不再提醒
                            AppDepend.Ins.provideDataManager().setImagePluginUpdateRemindEnable(1);
                        }

                        if(wallpaperImpl != null){
                            wallpaperImpl.setVideoWallpaper(builder.setIsSetPlugin(false));
                        }
                    }
                })
                .setRightButtonTextColor(ContextCompat.getColor(activity, R.color.common_theme_color))
                .setRightButton("现在升级", new DDAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DDAlertDialog dialog) {
                        dialog.dismiss();
                        UmengEvent.logPluginImageUpdateDialog("update");
                        // 安装插件
                        WPPluginInstall.getInstance().installFromAssets();
                    }
                });
        // The checkbox appears only when the remote flag is 1. The same flag and the stored value
        // decide in onResume whether this dialog is skipped.
        if (ConvertUtils.convertToInt(ServerConfig.getInstance()
                .getConfig("image_wpplugin_update_remind_enable"), 0)
                == 1) {
            dialogBuilder.setCheckBox("不再提示", false, new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    notRemindChecked = isChecked;
                }
            });
        }
        dialogBuilder.show();

        UmengEvent.logPluginImageUpdateDialog("show");
    }


    /**
     * 挑选要设置的媒体：取自动换图列表或自动换动态壁纸列表的第一项
     */
    private BaseData pickFallbackMedia(){
        // Takes the first item of one auto-change list, falling back to the other list when the
        // first is missing or empty. The image list comes first only when the current media type
        // is image and the plugin lacks image-update support. The result is null when the chosen
        // item is not downloaded, and the other list is not consulted in that case.
        BaseData data = null;
        if (LiveWallpaperModule.getCurrentMediaType() == LiveWallpaperModule.MEDIA_TYPE_IMAGE &&
                !PluginHelper.checkPluginSupportImageUpdate()) {
            // 优先级：自动换图列表 > 自动换动态壁纸列表
            MelnodexList list = (AutoChangeImageList) WallpaperListManager.getInstance().
                    getWallpaperList(WallpaperListManager.LID_AUTO_CHANGE_IMAGE_LIST);
            if (list != null && list.getListSize() > 0) {
                data = (BaseData) list.getListData(0);
            }

            if (data == null) {
                list = (AutoChangeLiveWallpaperList) WallpaperListManager.getInstance().
                        getWallpaperList(WallpaperListManager.LID_AUTO_CHANGE_LIVE_WALLPAPER_LIST);
                if (list != null && list.getListSize() > 0) {
                    data = (BaseData) list.getListData(0);
                }
            }
        } else {
            // 优先级：自动换动态壁纸列表 > 自动换图列表
            MelnodexList list = (AutoChangeLiveWallpaperList) WallpaperListManager.getInstance().
                    getWallpaperList(WallpaperListManager.LID_AUTO_CHANGE_LIVE_WALLPAPER_LIST);
            if (list != null && list.getListSize() > 0) {
                data = (BaseData) list.getListData(0);
            }

            if (data == null) {
                list = (AutoChangeImageList) WallpaperListManager.getInstance().
                        getWallpaperList(WallpaperListManager.LID_AUTO_CHANGE_IMAGE_LIST);
                if (list != null && list.getListSize() > 0) {
                    data = (BaseData) list.getListData(0);
                }
            }
        }

        // 未下载的壁纸不使用
        if(!hasDownload(data)){
            return null;
        }

        return data;
    }





    /**
     * Implemented by the host UI: receives status and progress for the set-wallpaper control, and
     * requests to refresh favorite state.
     */
    public interface ISetLiveWallpaperUiListener {
        void changeSetWallpaperStyle(int style, int progress);

        void updateFavoriteStatus();
    }

    @Override
    public void changeSetWallpaperStyle(int status, int progress) {
        // The UI listener is updated first. Then statuses 1 and 3 close and drop the download
        // dialog so the next download builds a fresh one, and status 2 updates its text and bar;
        // for example, progress 42 shows "下载42%".
        if(activity == null || activity.isFinishing()) return;
        if (uiListener != null && uiListener.get() != null) {
            uiListener.get().changeSetWallpaperStyle(status, progress);
        }
        if (status == 1 || status == 3) {
            dismissDialog(downloadDialog);
            downloadDialog = null;

        } else if (status == 2) {
            if (downloadDialog != null) {
                downloadDialog.setText("下载" + progress + "%");
                downloadDialog.setProgress(progress);
            }
        }
    }

    private void showTrySetUpConfirmDialog(SetWallpaperImpl.Builder builder){
        // Reached only from the install dialog's try-set-up button when the box is unticked.
        // Install starts a plugin install; try-set-up sets with the install-prompt flag off and
        // drops the dialog.
        if (activity == null || activity.isFinishing() || builder == null) {
            return;
        }

        // 显示试用弹窗
        dismissDialog(trySetUpDialog);
        trySetUpDialog = null;
        trySetUpDialog = new TrySetUpConfirmDialog.Builder(activity)
                .setOnInstallListener(dialog -> {
                    WPPluginInstall.getInstance().requestInstall(true);
                    UmengEvent.logSettingWarningDialog("install");
                })
                .setOnTrySetUpListener(dialog -> {
                    // 试用设置
                    if (wallpaperImpl != null && activity != null) {
                        wallpaperImpl.setVideoWallpaper(builder
                                .setTryInstallPlugin(false));
                    }
                    UmengEvent.logSettingWarningDialog("set");
                    dialog.dismiss();
                    trySetUpDialog = null;

                }).setOnCloseListener(dialog -> {
                    UmengEvent.logSettingWarningDialog("close");
                }).create();
        if (trySetUpDialog != null) {
            trySetUpDialog.show();
        }

        UmengEvent.logSettingWarningDialog("show");
    }


    /**
     * Accepts null and dialogs that are not showing, which it leaves alone. Any exception from
     * dismiss is caught and printed, so teardown goes on with the next dialog.
     */
    private void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void dismissPopup(PopupWindow popWindow) {
        // A popup is not touched once the activity is gone. A finishing activity still has its
        // popup dismissed, since isFinishing is already true when onDestroy runs.
        if (popWindow == null || activity == null) {
            return;
        }

        // Exceptions from dismiss are caught and printed, as in dismissDialog.
        if (popWindow.isShowing()) {
            try {
                popWindow.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
