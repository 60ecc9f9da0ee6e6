/*
 * Drives the main screen's startup sequence and its intent handling as a lifecycle observer of the
 * activity. On create it registers a minute-tick receiver and builds the dialog queue, then shows
 * the launch interstitial. When that ad is dismissed, the dialog queue is shown either directly or
 * after a boot-permission request. Startup counts as done once the queue has finished and the
 * screen has resumed, or as soon as a pushed system message is opened. Intents are checked for a
 * pushed system message, a media action code or a pushed album, and each one routes to a screen.
 */
package com.soldaren.wallpaper.ui.main;

import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.melnodex.componentbase.template.VideoTemplateComponent;
import com.soldaren.common.BaseApplication;
import com.soldaren.common.ad.interstitial.InterstitialAdInteractionListener;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.commonres.utils.BigToastUtils;
import com.soldaren.wallpaper.ad.AdManager;
import com.soldaren.wallpaper.ad.interstitial.LaunchInterstitialAd;
import com.soldaren.wallpaper.controller.BootPermissionController;
import com.soldaren.wallpaper.data.global.GlobalData;
import com.soldaren.wallpaper.data.parser.SystemMessageParse;
import com.soldaren.wallpaper.kernel.ServerConfig;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.manager.UserDataManager;
import com.soldaren.wallpaper.model.UserSysMessageData;
import com.soldaren.wallpaper.receiver.TimeTickReceiver;
import com.soldaren.wallpaper.ui.detail.WpDetailActivity;
import com.soldaren.wallpaper.ui.level.UserLevelManager;
import com.soldaren.wallpaper.user.UserSysMessageFragment;
import com.soldaren.wallpaper.utils.DnsDetector;
import com.soldaren.wallpaper.video.ui.AutoChangeMediaActivity;
import com.soldaren.wallpaper.view.dialog.main.CheckNotificationDialogImpl;
import com.soldaren.wallpaper.view.dialog.main.DialogQueueManage;
import com.soldaren.wallpaper.view.dialog.main.PluginUpdateDialogImpl;
import com.soldaren.wallpaper.view.dialog.main.UpdateAppDialogImpl;

import java.util.ArrayList;

public class MainActivityPresenter implements LifecycleObserver {
    private static final String logTag = "MainActivityPresenter";
    private MainActivity activity = null;
    private DialogQueueManage dialogQueueManage;

    /**
     * Set once and never cleared; checkStartupFlowDone needs both dialogQueueFinished and resumed,
     * while a parsed push message sets it directly.
     */
    private boolean startupFlowDone = false;
    private boolean resumed = false;
    private boolean dialogQueueFinished = false;


    /**
     * Created only when the boot-permission config flag is on; onActivityResult forwards to it
     * only while it is non-null.
     */
    private BootPermissionController bootPermissionController;

    private TimeTickReceiver timeTickReceiver;

    /**
     * Holds the album list that is still loading so onDestroy can detach its listener; the
     * listener clears it itself once loading ends.
     */
    private MelnodexList pushAlbumList;

    public MainActivityPresenter(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * The three dialogs are queued only on first use, but the finish listener is set again on
     * every call.
     */
    private void initDialogQueue() {
        if (dialogQueueManage == null) {
            dialogQueueManage = new DialogQueueManage();
            dialogQueueManage.addDialog(new UpdateAppDialogImpl());
            dialogQueueManage.addDialog(new PluginUpdateDialogImpl());
            dialogQueueManage.addDialog(new CheckNotificationDialogImpl());
        }
        dialogQueueManage.setOnQueueListener(() -> {
            onDialogQueueFinished();
        });
    }

    private void showDialogQueue() {
        if (dialogQueueManage != null) {
            dialogQueueManage.show(activity);
        }
    }

    /**
     * Runs when the queue reports it is done, marking half of the startup condition; the other
     * half is set in onResume.
     */
    private void onDialogQueueFinished(){
        dialogQueueFinished = true;
        checkStartupFlowDone();
        if (activity != null) {
            activity.showTopNotify();
        }
    }

    /**
     * The early return keeps repeat calls from registering a second receiver; a failed
     * registration is swallowed but the field stays set.
     */
    private void registerTimeTickReceiver() {
        if (timeTickReceiver != null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        timeTickReceiver = new TimeTickReceiver();
        try {
            activity.registerReceiver(timeTickReceiver, filter);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Either branch ends in showDialogQueue: right away when the flag is off, or from the
     * permission listener when it is on.
     */
    private void requestBootPermission() {
        ServerConfig serverConfig = ServerConfig.getInstance();
        UmengEvent.logBootPermissionConfigIsUpdate(serverConfig.isUpdateComplete() ? "update" : "no_update");
        if (ServerConfig.getBoolean("boot_permission_enable", false)) {
            bootPermissionController = new BootPermissionController(activity);
            bootPermissionController.setBootPermissionListener(() -> {
                showDialogQueue();
            });
            bootPermissionController.setPermissionStyle(5);
            bootPermissionController.requestPermission();
        } else {
            showDialogQueue();
        }
    }

    private void showLaunchInterstitialAd() {
        LaunchInterstitialAd.showAd(activity, new InterstitialAdInteractionListener() {
            @Override
            public void onAdShow() {

            }

            @Override
            public void onAdDismiss() {
                onInterstitialAdDismissed();
            }

            @Override
            public void onAdClick() {

            }
        });
    }

    /**
     * If LaunchInterstitialAd reports an ad was shown, the permission step is skipped and the
     * queue opens at once; otherwise permission is asked first.
     */
    private void onInterstitialAdDismissed() {
        if (LaunchInterstitialAd.isShowInterstitialAd()) {
            showDialogQueue();
        } else {
            requestBootPermission();
        }
    }

    private void checkStartupFlowDone() {
        if (startupFlowDone) {
            return;
        }

        // Both flags can be set in either order, so each setter calls this; whichever comes second
        // completes startup.
        if (dialogQueueFinished && resumed) {
            startupFlowDone = true;
        }
    }



    /**
     * Order matters: the dialog queue must exist before the ad, because dismissing the ad may call
     * showDialogQueue.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    private void onCreate() {
        if (GlobalData.isShowReLogin) {
            BigToastUtils.showLong("检测到该账号在其他手机登录，本机登录已失效，请重新登录。");
        }

        // 检测DNS解析异常
        DnsDetector.getInstance().detect(null);

        VideoTemplateComponent.Ins.service().tryDownloadSo();
        registerTimeTickReceiver();

        initDialogQueue();
        showLaunchInterstitialAd();
        AdManager.getInstance().preloadBannerAd();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void onDestroy() {
        // Must run before activity is nulled, because unregistering goes through the activity.
        unRegisterTimeClickReceiver();

        activity = null;

        if (dialogQueueManage != null) {
            dialogQueueManage.destroy();
            dialogQueueManage = null;
        }

        if (bootPermissionController != null) {
            bootPermissionController.destroy();
            bootPermissionController = null;
        }

        if (pushAlbumList != null) {
            pushAlbumList.setListener(null);
            pushAlbumList = null;
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private void onResume() {
        StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_DAY_USER_LOGIN");

        resumed = true;
        checkStartupFlowDone();

        // 更新用户等级信息
        UserLevelManager.forceUpdateSignData("main_on_resume");
    }


    /**
     * A sys_msg extra always ends handling, even if it is empty or fails to parse; only intents
     * without it reach the action and album checks.
     */
    public void checkAndStartPluginRequest(Intent intent) {
        if (intent == null) {
            return;
        }

        if (intent.hasExtra("sys_msg")) {
            String sysMsg = intent.getStringExtra("sys_msg");
            DDLog.d(logTag, "from push sys_msg: " + sysMsg);
            if (TextUtils.isEmpty(sysMsg)) {
                return;
            }

            UserSysMessageData messageData = SystemMessageParse.getIns().parse(sysMsg);
            if (messageData != null) {
                // Opening a pushed message counts as finishing startup, whatever the dialog queue
                // has done.
                startupFlowDone = true;

                UmengEvent.logPushMsgNotificationClick(messageData.getId(), messageData.getType(), messageData.getTitle());
                UserSysMessageFragment.messageClickHandle(activity, messageData);

                // Only positive ids are recorded, split by whether the message is official or
                // interactive.
                if (messageData.getId() > 0) {
                    if (messageData.isOfficialMessage()) {
                        UserDataManager.updateUsedSysOfficialMessageId(messageData.getId());
                    } else {
                        UserDataManager.updateUsedSysInteractMessageId(messageData.getId());
                    }
                }
            }
            return;
        }

        // An absent key_action reads as -1, which matches neither branch, so nothing starts.
        int action = intent.getIntExtra("key_action", -1);
        if (action == 116) {
            AutoChangeMediaActivity.start(activity);
        } else if (action == 126) {
            ArrayList mediaList = intent.getParcelableArrayListExtra("key_params_video_list");
            int position = intent.getIntExtra("key_params_position", -1);
            AutoChangeMediaActivity.start(activity, mediaList, position);
        }

        // 推送的套图: 取到套图的图片列表 (id = 套图id + 800000000) 后打开它的详情
        int albumId = intent.getIntExtra("push_album_id", 0);
        // Checked on its own, so an intent can both start a media action and open an album; a
        // missing extra reads as 0 and is skipped.
        if (albumId > 0) {
            MelnodexList albumList = WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.ALBUM_ID_START_ID + albumId);
            pushAlbumList = albumList;
            albumList.setListener((list, what) -> {
                // The begin-load message is ignored so the listener stays attached until a result
                // message arrives.
                if (what == MelnodexList.MESSAGE_BEGIN_LOAD_LIST) {
                    return;
                }
                // Any other message, success or not, ends the wait: the listener is removed and
                // the pending reference dropped so it fires only once.
                list.setListener(null);
                pushAlbumList = null;
                // The detail screen opens only if the activity still exists and the load returned
                // at least one item, starting at index 0.
                if (activity != null && what == MelnodexList.MESSAGE_SUCCESS_RETRIEVE_DATA && list.getListSize() > 0) {
                    WpDetailActivity.start(activity, list.getListID(), 0);
                }
            });
            albumList.retrieveData();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (bootPermissionController != null) {
            bootPermissionController.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Nulls the field even when unregistering throws, so a later registerTimeTickReceiver call can
     * register again.
     */
    public void unRegisterTimeClickReceiver(){
        if(null!=timeTickReceiver){
            try{
                activity.unregisterReceiver(timeTickReceiver);
            }catch (Exception ignore){
            }
            timeTickReceiver=null;
        }
    }

}
