/*
 * Coordinates setting a video or image wallpaper from an activity. Requests go to a
 * SetVideoWallpaper instance, which calls back through the ISetVideoWallpaper methods here to show
 * download progress and the sound-mode, plugin install, plugin upgrade and activation dialogs, and
 * to report success. Each request is kept as a SetVideoWallpaper.Builder in wallpaperBuilder, so a
 * retry, a dialog choice or a plugin install that finishes later can resubmit the same request
 * with changed flags. Plugin installs arrive through the WPPluginInstall listener and a static
 * flag: onPluginInstall records the install and closes dialogs, and the next onResume carries the
 * request forward. The owner must forward onResume and onActivityResult and call onDestroy last,
 * after which most entry points find a null activity or SetVideoWallpaper and return.
 */
package com.soldaren.wallpaper.controller.video;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import androidx.core.content.ContextCompat;
import android.widget.CompoundButton;
import android.widget.PopupWindow;

import com.soldaren.common.log.DDLog;
import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.soldaren.common.utils.ConvertUtils;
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
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.ui.webview.BdImgActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.video.LiveWallpaperModule;
import com.soldaren.wallpaper.video.PluginHelper;
import com.soldaren.wallpaper.video.dialog.ActivatePluginDialog;
import com.soldaren.wallpaper.video.dialog.InstallWPPluginDialog;
import com.soldaren.wallpaper.video.dialog.LiveWallpaperOptionDialog;
import com.soldaren.wallpaper.video.dialog.LiveWallpaperSuccessDialog;
import com.soldaren.wallpaper.video.dialog.TrySetUpConfirmDialog;
import com.soldaren.wallpaper.view.dialog.DownloadDialog;

import java.lang.ref.WeakReference;

/**
 * 设置视频壁纸的工具类
 */

public class SetWallpaperController implements SetVideoWallpaper.ISetVideoWallpaper, WPPluginInstall.OnPluginInstallListener {
    /**
     * Callbacks to the hosting screen, held only through a weak reference so this controller does
     * not keep the screen alive.
     */
    public interface ISetLiveWallpaperUiListener{
        void changeSetWallpaperStyle(int status, int progress);
        void updateFavoriteStatus();//UI收藏状态刷新
    }
    private static final String TAG = SetWallpaperController.class.getSimpleName();

    /**
     * Every dialog callback and most public methods check this for null or finishing before
     * touching the UI, because onDestroy clears it while delayed tasks and dialog listeners may
     * still run.
     */
    private Activity activity;//可能会被清空
    /**
     * Does the actual download and wallpaper work and calls back into this controller; onDestroy
     * nulls it, which also stops the delayed and dialog-driven resubmits that check it.
     */
    private SetVideoWallpaper videoWallpaper;
    /**
     * The last request that was started, replayed by requestReset, the activation path in onResume
     * and the "don't remind" paths; setVideoWallpaper and the auto-switch path in onResume replace
     * it.
     */
    private SetVideoWallpaper.Builder wallpaperBuilder = null;
    /**
     * Shared by the check boxes of the auto-switch install, install and upgrade dialogs; each of
     * those resets it to false before building, so a tick from an earlier dialog does not carry
     * over.
     */
    private boolean notRemind = false;
    /**
     * Computed in onResume before the delayed tasks are posted and read by them when they run, so
     * it must stay a field rather than a local.
     */
    private boolean isSetPlugin = true;// 是否需要设置插件
    private WeakReference<ISetLiveWallpaperUiListener> uiListenerRef; //可能会被清空
    /**
     * Set only by showAutoSwtichInstallWPPluginDialog; when onResume sees a finished install with
     * this set, it builds a new request from the auto-change lists instead of reusing the old
     * builder.
     */
    private boolean autoSwitchPending = false;
    /**
     * Static so that an install noticed by one controller is still acted on by whichever
     * controller next gets onResume; it is cleared there on every path that reads it.
     */
    private static boolean pluginInstallPending = false;    //需要全局检测

    // 所有的Dialog均需要dismiss
    private DownloadDialog downloadDialog = null;
    private InstallWPPluginDialog installPluginDialog = null;
    private TrySetUpConfirmDialog trySetUpDialog = null;
    private LiveWallpaperOptionDialog optionDialog = null;
    /**
     * Also dismissed by onResume when the plugin is not enabled or the running wallpaper already
     * comes from the plugin, and by setVideoWallpaperSuccess.
     */
    private ActivatePluginDialog activatePluginDialog = null;
    private LiveWallpaperSuccessDialog successDialog = null;

    /**
     * Registers with the WPPluginInstall singleton here; onDestroy must remove it, or the
     * singleton keeps a reference to this controller.
     */
    public SetWallpaperController(Activity activity, ISetLiveWallpaperUiListener listener){
        this.activity = activity;
        this.uiListenerRef = new WeakReference<>(listener);
        this.videoWallpaper = new SetVideoWallpaper(this);
        WPPluginInstall.getInstance().addListener(this);
    }

    /**
     * Reads the current download status and progress for the item and routes them through the int
     * overload, so the listener and the download dialog stay in step with it.
     */
    public void changeSetWallpaperStyle(BaseData baseData){
        if (activity == null || activity.isFinishing()) return;
        if (videoWallpaper != null && baseData != null) {
            changeSetWallpaperStyle(videoWallpaper.getDownloadStatus(baseData), videoWallpaper.getDownloadProgress(baseData));
        }
    }

    public void changeVideo(BaseData mediaData){
        if (videoWallpaper != null) {
            videoWallpaper.changeVideo(mediaData);
        }
    }

    public void downloadMedia(Activity activity, BaseData mediaData){
        if (videoWallpaper != null) {
            videoWallpaper.downloadMedia(activity, mediaData);
        }
    }

    /**
     * Reports false while no SetVideoWallpaper exists, including after onDestroy;
     * getPendingMediaData relies on this to return null.
     */
    public boolean hasDownload(BaseData mediaData){
        if (videoWallpaper != null) {
            return videoWallpaper.hasDownload(mediaData);
        }
        return false;
    }

    /**
     * Counts as success only for request code 101 when a live wallpaper is running and either the
     * result is OK or LiveWallpaperModule.isLastServiceRunning is false; any other result is
     * ignored without feedback.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data){
        if (requestCode == 101) {
            if (LiveWallpaperModule.isLiveWallpaperRunning(activity)) {
                if (resultCode == Activity.RESULT_OK || (!LiveWallpaperModule.isLastServiceRunning)) {
                    setVideoWallpaperSuccess();
                }
            }
        }
    }

    /**
     * Dismisses all six dialogs, including the download dialog that onPluginInstall keeps, and
     * then drops the builder and activity, so later callbacks see the null activity and return.
     */
    public void onDestroy() {
        WPPluginInstall.getInstance().removeListener(this);
        dismissDialog(installPluginDialog);
        installPluginDialog = null;
        dismissDialog(trySetUpDialog);
        trySetUpDialog = null;
        dismissDialog(optionDialog);
        optionDialog = null;
        // The success dialog is passed as a PopupWindow; dismissPopup still works here because
        // activity is only nulled at the end of this method.
        dismissPopup(successDialog);
        successDialog = null;
        dismissDialog(activatePluginDialog);
        activatePluginDialog = null;
        dismissDialog(downloadDialog);
        downloadDialog = null;
        if (videoWallpaper != null) {
            videoWallpaper.onDestroy();
            videoWallpaper = null;
        }
        wallpaperBuilder = null;
        activity = null;
    }

    /**
     * Runs when the plugin install finishes; the static flag is set before the dialogs close, so
     * the follow-up happens in onResume once the user returns to the activity.
     */
    @Override
    public void onPluginInstall() {
        DDLog.d(TAG, "onPluginInstall()");
        if (activity == null || activity.isFinishing()) return;
        pluginInstallPending = true;
        // 干掉所有弹窗
        dismissDialog(installPluginDialog);
        installPluginDialog = null;
        dismissDialog(trySetUpDialog);
        trySetUpDialog = null;
        dismissDialog(optionDialog);
        optionDialog = null;
        dismissPopup(successDialog);
        successDialog = null;
        dismissDialog(activatePluginDialog);
        activatePluginDialog = null;
    }

    /**
     * Finishes a pending plugin install. When the plugin is not enabled, or the live wallpaper
     * already runs from it, the flag is dropped and nothing is resubmitted.
     */
    public void onResume() {
        if (!PluginHelper.isPluginEnable() ||
                LiveWallpaperModule.isLiveWallpaperRunningFromPlugin(activity)) {
            dismissDialog(activatePluginDialog);
            activatePluginDialog = null;
            pluginInstallPending = false;
            return;
        }
        if (pluginInstallPending) {
            pluginInstallPending = false;
            // 显示activate plugin等弹窗
            if (autoSwitchPending) {
                autoSwitchPending = false;
                wallpaperBuilder = null;
                BaseData data = getPendingMediaData();
                if (data != null) {
                    wallpaperBuilder = new SetVideoWallpaper.Builder()
                            .setActivity(activity)
                            .setMediaData(data)
                            .setTryInstallPlugin(false)
                            .setSelectSoundMode(false)
                            .setHasVoice(CurrentLiveWallpaperParamsData.getInstance().isHasVoice())
                            .setLockScreenEnable(CurrentLiveWallpaperParamsData.getInstance().isLockScreenEnable())
                            .setIsSetPlugin(true);
                } else {
                    // Shown when neither auto-change list has a downloaded first item, so there is
                    // nothing to set.
                    ToastUtils.showLong("桌面小助手安装成功，快去添加喜欢的视频图片吧");
                }
            }
            // 安装插件之前面板壁纸是否是设置中的
            if (wallpaperBuilder != null && wallpaperBuilder.mediaData != null) {
                isSetPlugin = true;
                // For an image request with a plugin that supports image updates, the upgrade
                // prompt can come first. Example: with the server flag at 1 and the stored remind
                // value 0, the upgrade dialog opens and this method returns; with a stored value
                // other than 0, activation continues with isSetPlugin false; with any server value
                // that converts to something other than 1, the upgrade dialog always opens.
                if (PluginHelper.checkPluginSupportImageUpdate()) {
                    if (wallpaperBuilder.mediaData instanceof WallpaperData) {//待设置桌面壁纸是图片是进行判断选项
                        int remindEnable = ConvertUtils.convertToInt(ServerConfig.getInstance().getConfig("image_wpplugin_update_remind_enable"), 0);
                        if (remindEnable == 1) {
                            if (AppDepend.Ins.provideDataManager().getImagePluginUpdateRemindEnable() == 0) {
                                updatePluginVersion(wallpaperBuilder);
                                return;
                            } else {
                                isSetPlugin = false;
                            }
                        } else {
                            updatePluginVersion(wallpaperBuilder);
                            return;
                        }
                    }
                }
                // After 300 ms the activation dialog opens; its set-up button resubmits the stored
                // builder with the install and sound prompts turned off and the isSetPlugin value
                // worked out above.
                CommonUtils.postDelayed(() -> {
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    dismissDialog(activatePluginDialog);
                    activatePluginDialog = null;
                    activatePluginDialog = new ActivatePluginDialog.Builder(activity)
                            .setHasVoice(false)
                            .setOnSetUpClickListener((dialog, dontRemind) -> {
                                if (videoWallpaper != null) {
                                    // wallpaperBuilder is read when the button is pressed, not
                                    // when the dialog was built, so a newer request started in
                                    // between is the one submitted.
                                    wallpaperBuilder.setTryInstallPlugin(false)
                                            .setSelectSoundMode(false)
                                            .setIsSetPlugin(isSetPlugin);
                                    videoWallpaper.setVideoWallpaper(wallpaperBuilder);
                                }
                                UmengEvent.logActivatePluginDialog("activate");
                            })
                            .setOnDismissListener(dialog -> {
                                UmengEvent.logActivatePluginDialog("close");
                            })
                            .create();
                    activatePluginDialog.show();
                    UmengEvent.logActivatePluginDialog("show");
                }, 300);
                // After 800 ms the request is also submitted directly, without waiting for the
                // dialog; this task checks only videoWallpaper, not the activity.
                CommonUtils.postDelayed(() -> {
                    if (videoWallpaper != null) {
                        wallpaperBuilder.setTryInstallPlugin(false)
                                .setSelectSoundMode(false)
                                .setIsSetPlugin(isSetPlugin);
                        videoWallpaper.setVideoWallpaper(wallpaperBuilder);
                        UmengEvent.logActivatePluginDialog("direct_activate");
                    }
                }, 800);
            }
        }
    }

    /**
     * Replays the stored request only when the callback's item is the very same object as the
     * builder's media item, compared by reference, not by equality.
     */
    @Override
    public void requestReset(BaseData dataset) {
        if (activity == null || activity.isFinishing()) return;
        if (wallpaperBuilder != null && videoWallpaper != null && dataset == wallpaperBuilder.mediaData) {
            videoWallpaper.setVideoWallpaper(wallpaperBuilder);
        }
    }

    /**
     * Starts a new request from the user and drops any earlier one, so requestReset and onResume
     * act only on this item. The install prompt is allowed, the sound prompt is off and lock
     * screen is off here.
     */
    public void setVideoWallpaper(final Activity activity, BaseData data) {
        if (videoWallpaper == null) {
            return;
        }
        if (wallpaperBuilder != null) {
            wallpaperBuilder = null;
        }
        // A manual request cancels a pending auto-switch, so a later install resumes this request
        // instead of picking from the auto-change lists.
        autoSwitchPending = false;
        wallpaperBuilder = new SetVideoWallpaper.Builder()
                .setActivity(activity)
                .setMediaData(data)
                .setTryInstallPlugin(true)
                .setSelectSoundMode(false)
                .setHasVoice(CurrentLiveWallpaperParamsData.getInstance().isHasVoice())
                .setLockScreenEnable(false)
                .setIsSetPlugin(true);
        videoWallpaper.setVideoWallpaper(wallpaperBuilder);
    }

    /**
     * Called both by SetVideoWallpaper and by onActivityResult, and again after 200 ms by
     * tryShowGuide.
     */
    @Override
    public void setVideoWallpaperSuccess() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        UmengEvent.logLiveWallpaperServiceSetWallpaperSuccess(CurrentLiveWallpaperParamsData.getInstance().getMediaType());
        dismissDialog(trySetUpDialog);
        trySetUpDialog = null;
        dismissPopup(successDialog);
        successDialog = null;

        //设置声音时没有插件，在onResume时会显示激活框，此时通过老方案激活成功后，移除激活框
        if (activatePluginDialog != null) {
            if (activatePluginDialog.isShowing()) {
                activatePluginDialog.dismiss();
                activatePluginDialog = null;
                if(tryShowGuide()) return;
            }
            activatePluginDialog = null;
        }

        // Picks the success dialog type. Example: with the config missing (default 3) and plugin
        // version 50, the upgrade variant is shown if the plugin package is installed, otherwise
        // the install variant; any version of 100 or more, or a config value other than 3, gives
        // the course variant.
        int vwpSettings = ConvertUtils.convertToInt(ServerConfig.getInstance().getConfig("vwp_setting"), 3);
        if (PluginHelper.getPluginVersionCode() < 100 && vwpSettings == 3) {
            if (CommonUtils.isAppInstalled("com.soldaren.wpplugin") && PluginHelper.getPluginVersionCode() < 100) {
                // 旧引导 插件版本过低
                successDialog = new LiveWallpaperSuccessDialog.Builder(activity).setType(LiveWallpaperSuccessDialog.EType.UPGRADE).build();
            } else {
                // 旧引导 未安装插件
                successDialog = new LiveWallpaperSuccessDialog.Builder(activity).setType(LiveWallpaperSuccessDialog.EType.INSTALL).build();
            }
        } else {
            // 新引导
            successDialog = new LiveWallpaperSuccessDialog.Builder(activity).setType(LiveWallpaperSuccessDialog.EType.COURSE).build();
        }
        // Returns to the top of the destination screen, using the activity captured when this
        // method ran.
        successDialog.setOnBackHomeClickListener(dialog -> CommonUtils.returnToDestTop(activity));
        successDialog.setOnIntoCourseListener(dialog -> {
            // The help page host comes from the server config key help_domain, and the page is
            // opened in BdImgActivity through the url extra.
            String url = "http://" + ServerConfig.getInstance().getConfig("help_domain") + "/wpshare/plugin/index.html";
            Intent intent = new Intent(activity, BdImgActivity.class);
            intent.putExtra("url", url);
            activity.startActivity(intent);
        });
        successDialog.setOnInstallPluginListener(dialog -> WPPluginInstall.getInstance().requestInstall(true));
        successDialog.show();

        //设置成功后更新“熄屏显示”的状态
        if (wallpaperBuilder != null && wallpaperBuilder.lockScreenEnable) {
            CurrentLiveWallpaperParamsData.getInstance().setLockScreenEnable(true);
            LiveWallpaperModule.changeLockScreenEnable(true);
            wallpaperBuilder.setLockScreenEnable(false);
        }
    }

    /**
     * Offers the plugin install when auto-switch needs it. It is skipped when the plugin is
     * already enabled, or when the server flag is 1 and the user earlier chose not to be reminded.
     */
    public void showAutoSwtichInstallWPPluginDialog() {
        if (activity == null || activity.isFinishing() ||// 如果未绑定或者已finish
                PluginHelper.isPluginEnable()) {// 如果插件已激活
            return;
        }
        int remindEnabled = ConvertUtils.convertToInt(ServerConfig.getInstance().getConfig("wpplugin_auto_install_remind_enable"), 0);
        if (remindEnabled == 1 && AppDepend.Ins.provideDataManager().getPluginAutoInstallRemindEnable() != 0) {
            return;
        }
        // Marks that an install started from this prompt should, on the next onResume, set
        // wallpaper from the auto-change lists.
        autoSwitchPending = true;
        notRemind = false;
        dismissDialog(installPluginDialog);
        installPluginDialog = null;
        InstallWPPluginDialog.Builder builder = new InstallWPPluginDialog.Builder(activity)
                .setOnInstallListener(dialog -> {
                    UmengEvent.logAutoSwitchInstallPluginDialog("install");
                    WPPluginInstall.getInstance().requestInstall(true);
                })
                .setOnCloseListener(dialog -> {
                    UmengEvent.logAutoSwitchInstallPluginDialog("close");
                    // notRemind can only become true when the check box was added below, which
                    // happens only when the server flag is 1.
                    if (notRemind) {
                        UmengEvent.logAutoSwitchInstallPluginDialog("not_remind");
                        AppDepend.Ins.provideDataManager().setPluginAutoInstallRemindEnable(1);
                    }
                });
        if (ConvertUtils.convertToInt(ServerConfig.getInstance().getConfig("wpplugin_auto_install_remind_enable"), 0) ==  1) {
            builder.setCheckBox(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    notRemind = isChecked;
                }
            });
        }
        installPluginDialog = builder.create();
        installPluginDialog.show();
        UmengEvent.logAutoSwitchInstallPluginDialog("show");
    }

    /**
     * Called when setting needs the plugin. Installing hands off to WPPluginInstall; trying
     * without it either submits directly or asks for confirmation first.
     */
    @Override
    public void showInstallWPPluginDialog(final SetVideoWallpaper.Builder builder) {
        if (activity == null || activity.isFinishing() || builder == null) {
            return;
        }
        dismissDialog(installPluginDialog);
        installPluginDialog = null;
        notRemind = false;
        InstallWPPluginDialog.Builder build = new InstallWPPluginDialog.Builder(activity)
            .setOnInstallListener(dialog -> {
                UmengEvent.logInstallPluginDialog("install");
            WPPluginInstall.getInstance().requestInstall(true);
        })
        .setOnTrySetUpListener(dialog -> {
            // Ticking "don't remind" stores the choice and submits at once with the install prompt
            // off; without the tick, the confirmation dialog opens instead.
            if (notRemind) {
                UmengEvent.logInstallPluginDialog("not_remind");
                AppDepend.Ins.provideDataManager().setPluginInstallRemindEnable(1);
                if (videoWallpaper != null && activity != null) {
                    videoWallpaper.setVideoWallpaper(builder.setTryInstallPlugin(false));
                }
            } else {
                showTrySetUpDialog(builder);
            }
            UmengEvent.logInstallPluginDialog("set");
            dialog.dismiss();
            installPluginDialog = null;
        })
        .setOnCloseListener(dialog -> {
            UmengEvent.logInstallPluginDialog("close");
        });
        int remindEnabled = ConvertUtils.convertToInt(ServerConfig.getInstance().getConfig("wpplugin_install_remind_enable"), 0);
        if (remindEnabled == 1) {
            build.setCheckBox(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    notRemind = isChecked;
                }
            });
        }
        installPluginDialog = build.create();
        installPluginDialog.show();
        UmengEvent.logInstallPluginDialog("show");
    }

    /**
     * The chosen sound mode is written into the same builder and the sound prompt is turned off,
     * so the resubmitted request does not ask again.
     */
    @Override
    public void showSelectSoundModeDialog(final SetVideoWallpaper.Builder builder){
        if (activity == null || activity.isFinishing() || builder == null) {
            return;
        }
        dismissDialog(optionDialog);
        optionDialog = null;
        optionDialog = new LiveWallpaperOptionDialog.Builder(activity).setOnSelectSoundModeListener((dialog, hasSound) -> {
            if (videoWallpaper != null && activity != null) {
                videoWallpaper.setVideoWallpaper(builder.setHasVoice(hasSound).setSelectSoundMode(false));
            }
            dialog.dismiss();
        }).create();
        optionDialog.show();
    }

    /**
     * Creates the download dialog once and sets its starting progress only when it opens; later
     * progress arrives through changeSetWallpaperStyle status 2, and statuses 1 and 3 close it.
     */
    @Override
    public void startDownloadVideo(int curProgress) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (downloadDialog == null){
            downloadDialog = new DownloadDialog.Builder(activity).create();
            downloadDialog.setOnDismissListener(dialog -> {
                UmengEvent.logDownloadVideoDialog("close");
            });
        }
        if (!downloadDialog.isShowing()) {
            downloadDialog.setText("下载" + curProgress + "%");
            downloadDialog.setProgress(curProgress);
            downloadDialog.show();
            UmengEvent.logDownloadVideoDialog("show");
        }
    }

    /**
     * Only passed on while the activity is alive and the weakly held listener still exists.
     */
    @Override
    public void updateFavoriteStatus() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (uiListenerRef != null && uiListenerRef.get() != null) {
            uiListenerRef.get().updateFavoriteStatus();
        }
    }

    /**
     * Asks the user to upgrade the plugin before setting an image. All install and activation
     * dialogs close first so only this prompt is on screen.
     */
    @Override
    public void updatePluginVersion(final SetVideoWallpaper.Builder builder) {
        if (activity == null || activity.isFinishing() || builder == null) {
            return;
        }
        dismissDialog(installPluginDialog);
        installPluginDialog = null;
        dismissDialog(trySetUpDialog);
        trySetUpDialog = null;
        dismissDialog(activatePluginDialog);
        activatePluginDialog = null;
        notRemind = false;
        DDAlertDialog.Builder alertDialog = new DDAlertDialog.Builder(activity)
                .setTitle("温馨提示")
                .setMessage("多多桌面小助手需要升级才可以设置图片呦")
                .setCancelable(true)
                .setCanceledOnTouchOutside(false)
                .setLeftButton("以后再说", new DDAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DDAlertDialog dialog) {
                        // "Later" sets the wallpaper without the plugin, storing the "don't
                        // remind" choice first when it was ticked.
                        dialog.dismiss();
                        UmengEvent.logPluginImageUpdateDialog("set");
                        if (notRemind) {
                            UmengEvent.logPluginImageUpdateDialog("not_remind");
                            AppDepend.Ins.provideDataManager().setImagePluginUpdateRemindEnable(1);
                        }
                        if (videoWallpaper != null) {
                            videoWallpaper.setVideoWallpaper(builder.setIsSetPlugin(false));
                        }
                    }
                })
                .setRightButtonTextColor(ContextCompat.getColor(activity, R.color.common_theme_color))
                .setRightButton("现在升级", new DDAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DDAlertDialog dialog) {
                        dialog.dismiss();
                        UmengEvent.logPluginImageUpdateDialog("update");
                        // The upgrade is installed from the app's bundled assets; when it
                        // finishes, onPluginInstall and onResume take over again.
                        WPPluginInstall.getInstance().installFromAssets();
                    }
                });
        int remindEnabled = ConvertUtils.convertToInt(ServerConfig.getInstance().getConfig("image_wpplugin_update_remind_enable"), 0);
        if (remindEnabled == 1) {
            alertDialog.setCheckBox("不再提示", false, new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    notRemind = isChecked;
                }
            });
        }
        alertDialog.show();
        UmengEvent.logPluginImageUpdateDialog("show");
    }

    /**
     * From plugin version 2020 on, the plugin guide is shown and success is handled again after
     * 200 ms; returns whether that happened so the caller can stop.
     */
    private boolean tryShowGuide() {
        if (PluginHelper.getPluginVersionCode() >= 2020) {
            LiveWallpaperModule.showGuideForPlugin();
            CommonUtils.postDelayed(this::setVideoWallpaperSuccess, 200);
            return true;
        }
        return false;
    }

    // 1 = 当前为图片类型
    private BaseData getPendingMediaData() {
        BaseData data = null;
        if (LiveWallpaperModule.getCurrentMediaType() == 1 && !PluginHelper.checkPluginSupportImageUpdate()) {
            AutoChangeImageList imageList = (AutoChangeImageList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_AUTO_CHANGE_IMAGE_LIST);
            if (imageList != null && imageList.getListSize() > 0) {
                data = imageList.getListData(0);
            }
            if (data == null) {
                AutoChangeLiveWallpaperList liveWallpaperList = (AutoChangeLiveWallpaperList)WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_AUTO_CHANGE_LIVE_WALLPAPER_LIST);
                if (liveWallpaperList != null && liveWallpaperList.getListSize() > 0) {
                    data = liveWallpaperList.getListData(0);
                }
            }
        }
        else {
            AutoChangeLiveWallpaperList liveWallpaperList = (AutoChangeLiveWallpaperList)WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_AUTO_CHANGE_LIVE_WALLPAPER_LIST);
            if (liveWallpaperList != null && liveWallpaperList.getListSize() > 0) {
                data = liveWallpaperList.getListData(0);
            }
            if (data == null) {
                AutoChangeImageList imageList = (AutoChangeImageList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_AUTO_CHANGE_IMAGE_LIST);
                if (imageList != null && imageList.getListSize() > 0) {
                    data = imageList.getListData(0);
                }
            }
        }
        // A first item that is not downloaded yields null, and the other list is not consulted for
        // it, so onResume shows the toast instead.
        return hasDownload(data) ? data : null;
    }

    /**
     * Forwards the status to the UI first, then updates the download dialog. An unmatched status
     * changes only the UI.
     */
    @Override
    public void changeSetWallpaperStyle(int status, int currentProgress) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (uiListenerRef != null && uiListenerRef.get() != null) {
            uiListenerRef.get().changeSetWallpaperStyle(status, currentProgress);
        }
        switch (status) {
            case 1:
            case 3:
                dismissDialog(downloadDialog);
                downloadDialog = null;
                break;
            case 2:
                // 下载中，更新进度
                if (downloadDialog != null){
                    downloadDialog.setText("下载" + currentProgress + "%");
                    downloadDialog.setProgress(currentProgress);
                }
                break;
        }
    }

    /*********************************Private**********************************/
    private void showTrySetUpDialog(final SetVideoWallpaper.Builder builder){
        if (activity == null || activity.isFinishing() || builder == null) {
            return;
        }
        dismissDialog(trySetUpDialog);
        trySetUpDialog = null;
        trySetUpDialog = new TrySetUpConfirmDialog.Builder(activity)
        .setOnInstallListener(dialog -> {
            WPPluginInstall.getInstance().requestInstall(true);
            UmengEvent.logSettingWarningDialog("install");
        })
        .setOnTrySetUpListener(dialog -> {
            if (videoWallpaper != null && activity != null) {
                videoWallpaper.setVideoWallpaper(builder.setTryInstallPlugin(false));
            }
            UmengEvent.logSettingWarningDialog("set");
            dialog.dismiss();
            trySetUpDialog = null;
        })
        .setOnCloseListener(dialog -> UmengEvent.logSettingWarningDialog("close"))
        .create();
        trySetUpDialog.show();
        UmengEvent.logSettingWarningDialog("show");
    }

    /**
     * Closes a dialog only if it is showing and swallows any exception from dismiss, so teardown
     * continues with the remaining dialogs.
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

    /**
     * Same as dismissDialog for popup windows.
     */
    private void dismissPopup(PopupWindow popup) {
        if (popup != null) {
            // Nothing is dismissed once the activity is gone. A finishing or destroyed activity
            // still has its popup dismissed, since onDestroy runs after isDestroyed turns true.
            if (activity == null) {
                return;
            }
            if (popup.isShowing()) {
                try {
                    popup.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
