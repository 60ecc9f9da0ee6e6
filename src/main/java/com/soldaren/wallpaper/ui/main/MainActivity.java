/*
 * Hosts the app's five bottom tabs. It swaps their fragments in one container and keeps the chosen
 * tab in a ViewModel so the choice survives recreation. onCreate builds the tab list, finds and
 * skins the views, wires clicks, drops fragment copies the system restored, then selects the
 * stored tab through changeBottom, which every tab click also goes through. Around this it shows a
 * promotion banner, an upload button, a test indicator and message dots, and reacts to user events
 * from the event bus. The back key first leaves batch-set mode, then opens a quit dialog;
 * onDestroy releases controllers, the play service and event registrations, and shared lists only
 * when finishing.
 */
package com.soldaren.wallpaper.ui.main;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import com.melnodex.componentbase.ringtone.RingtoneComponent;
import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.skin.SkinManager;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.wallpaper.model.TabFragmentData;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.ui.listener.BottomFragmentSwitchInter;
import com.soldaren.common.utils.ScreenUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ad.interstitial.TabInterstitialAd;
import com.soldaren.wallpaper.controller.main.MainTitleViewController;
import com.soldaren.wallpaper.controller.main.MainUploadController;
import com.soldaren.wallpaper.data.api.service.impl.ApiServiceImpl;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.ServerConfig;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.list.DBList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.manager.MessageManager;
import com.soldaren.wallpaper.model.promotions.PromotionsData;
import com.soldaren.wallpaper.ui.level.UserLevelManager;
import com.soldaren.wallpaper.ui.medal.MedalDialogManage;
import com.soldaren.wallpaper.ui.promotions.PromotionsActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.PromotionsHelper;
import com.soldaren.wallpaper.video.batch.BatchSetBottomView;
import com.soldaren.wallpaper.video.batch.BatchSetDataManager;
import com.soldaren.wallpaper.video.batch.BatchSetWallpaperHelper;
import com.soldaren.wallpaper.view.dialog.QuitAppDialog;

import java.lang.ref.WeakReference;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;

public class MainActivity extends BaseActivity implements Observer{
    private static final String TAG = MainActivity.class.getSimpleName();

    // 首页的Fragment
    public static final int PAGE_FRAGMENT_HOME      = 1;   // 视频
    /**
     * These ids are what changeBottom matches against each TabFragmentData id and stores in
     * viewModel.tabIndex; any value outside these five makes changeBottom throw.
     */
    public static final int PAGE_FRAGMENT_IMAGE     = 2;   // 壁纸
    public static final int PAGE_FRAGMENT_MINE      = 3;   // 我的
    public static final int PAGE_FRAGMENT_COMMUNITY = 4;   // 社区
    public static final int PAGE_FRAGMENT_RINGTONE  = 5;   // 铃声

    private MainViewModel viewModel;
    private MainActivityPresenter presenter;
    private QuitAppDialog quitAppDialog = null;
    /**
     * Null until the first changeBottom; it is compared by identity with list entries to detect a
     * repeated click on the tab already shown.
     */
    private TabFragmentData currentTab = null;
    private View homeTabView, categoryTabView, communityTabView, ringtoneTabView, mineTabView;
    private View communityDotView, mineDotView;
    private BatchSetDataManager batchSetDataManager;
    private View blinkView;
    private View uploadButton;
    /**
     * Set from server config in updateUploadButton; changeBottom reads it so leaving the mine tab
     * does not bring back a button the server config turned off.
     */
    private boolean uploadButtonEnabled = true;
    /**
     * False only until the first completed switch, so the tab selected from onCreate never
     * triggers an interstitial, while every later real switch does.
     */
    private boolean hasSwitchedTab = false;
    private BatchSetBottomView batchSetBottomView;
    private MainUploadController uploadController;
    private MainTitleViewController titleViewController;
    private View topNotifyLayout;

    /**
     * Weak so the static holder does not keep a destroyed activity alive; set in onCreate and
     * cleared in onDestroy.
     */
    private static WeakReference<MainActivity> instanceRef;

    /**
     * Returns null before any onCreate, after onDestroy, or once the referenced activity has been
     * garbage collected.
     */
    public static MainActivity getInstance() {
        if (instanceRef == null) {
            return null;
        } else {
            return instanceRef.get();
        }
    }

    public BatchSetDataManager getBatchSetDataManager() {
        return this.batchSetDataManager;
    }

    /**
     * Null only when the batch-set bottom view was not found in the layout; otherwise the call is
     * delegated to that view.
     */
    public BatchSetWallpaperHelper getBatchSetWallpaperHelper() {
        return batchSetBottomView != null ? batchSetBottomView.getBatchSetWallpaperHelper() : null;
    }

    public TabFragmentData getCurrentPage() {
        return this.currentTab;
    }

    public MainTitleViewController getMainTitleViewController() {
        return titleViewController;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instanceRef = new WeakReference<>(this);

        // The ViewModel outlives configuration changes, so on recreation it already holds the tab
        // list and the last tabIndex.
        viewModel = ViewModelProviders.of(this).get(MainViewModel.class);

        presenter = new MainActivityPresenter(this);
        // As a lifecycle observer the presenter receives this activity's lifecycle callbacks
        // without being called explicitly.
        getLifecycle().addObserver(presenter);

        setContentView(R.layout.wallpaperdd_main_activity);

        // Order matters: the tab list must exist and the views must be found before listeners are
        // bound and before changeBottom touches tab views and the upload button.
        initTabData();
        initViews();
        bindClickListeners();

        // The tab fragments come from tabFragmentDataList, so the copies the fragment manager
        // restored into content_fl are dropped before changeBottom adds the current one.
        if (savedInstanceState != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment.getId() == R.id.content_fl) transaction.remove(fragment);
            }
            // This transaction and the one changeBottom commits are queued in order, so the stale
            // copies are removed before the current tab's fragment is added or shown.
            transaction.commit();
        }

        // Reselects the stored tab; hasSwitchedTab is still false here, so no interstitial is
        // shown for this first selection.
        changeBottom(viewModel.tabIndex);

        // 注册消息
        EventManager.getInstance().registerEvent("event_user_status_changed", this);
        EventManager.getInstance().registerEvent("event_user_relogin", this);
        EventManager.getInstance().registerEvent("event_user_message_changed", this);

        //检测与启动Intent请求
        presenter.checkAndStartPluginRequest(getIntent());
    }

    /**
     * Every tab listener ends in changeBottom; the close button of the notify banner is looked up
     * directly because it is not kept in a field.
     */
    private void bindClickListeners() {
        homeTabView.setOnClickListener(v -> onHomeTabClick(v));
        categoryTabView.setOnClickListener(v -> onCategoryTabClick(v));
        communityTabView.setOnClickListener(v -> onCommunityTabClick(v));
        ringtoneTabView.setOnClickListener(v -> onRingtoneTabClick(v));
        mineTabView.setOnClickListener(v -> onMineTabClick(v));
        topNotifyLayout.setOnClickListener(v -> onTopNotifyClick(v));
        findViewById(R.id.top_notify_close_iv).setOnClickListener(v -> onTopNotifyCloseClick(v));
    }

    private void initViews() {
        homeTabView = findViewById(R.id.home_rl);
        categoryTabView = findViewById(R.id.category_rl);
        communityTabView = findViewById(R.id.community_rl);
        ringtoneTabView = findViewById(R.id.ring_rl);
        mineTabView = findViewById(R.id.mycenter_rl);

        communityDotView = findViewById(R.id.community_dot_view);
        mineDotView = findViewById(R.id.mycenter_dot_view);

        blinkView = findViewById(R.id.blink_view);
        uploadButton = findViewById(R.id.upload_floating_btn);
        batchSetBottomView = findViewById(R.id.batchSetBottomView);

        // Hidden at start; the banner only appears through showTopNotify and animateTopNotify.
        topNotifyLayout = findViewById(R.id.top_notify_ll);
        topNotifyLayout.setVisibility(View.GONE);

        if (titleViewController == null) titleViewController = new MainTitleViewController();
        // The controller is bound to this layout's title view here; refreshTitleView and
        // changeBottom update it afterwards and onDestroy destroys it.
        titleViewController.initView(mActivity, findViewById(R.id.title_view));

        // 皮肤切换
        SkinManager skinManager = SkinManager.getInstance();
        skinManager.setImageDrawable(findViewById(R.id.bottom_bg_iv), "btm_tab_bg");
        skinManager.setTextViewColor(findViewById(R.id.tab_home_tv), "btm_tab_color");
        skinManager.setTextViewColor(findViewById(R.id.tab_image_tv), "btm_tab_color");
        skinManager.setTextViewColor(findViewById(R.id.tab_dynamic_tv), "btm_tab_color");
        skinManager.setTextViewColor(findViewById(R.id.tab_ringtone_tv), "btm_tab_color");
        skinManager.setTextViewColor(findViewById(R.id.tab_mine_tv), "btm_tab_color");
        skinManager.setViewBackgroundDrawable(findViewById(R.id.tab_home_iv), "btm_tab_video");
        skinManager.setViewBackgroundDrawable(findViewById(R.id.tab_image_iv), "btm_tab_image");
        skinManager.setViewBackgroundDrawable(findViewById(R.id.tab_dynamic_iv), "btm_tab_dynamic");
        skinManager.setViewBackgroundDrawable(findViewById(R.id.tab_ringtone_iv), "btm_tab_ringtone");
        skinManager.setViewBackgroundDrawable(findViewById(R.id.tab_mine_iv), "btm_tab_myself");

        // Upload, test and message state are read once at startup; updateTestView is public so it
        // can be rerun later.
        updateUploadButton();
        updateTestView();
        updateMessageDot();

        // Volume keys adjust the music stream while this activity is in front; the ringtone play
        // service bound here is unbound in onDestroy.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        RingtoneComponent.Ins.service().bindPlayService(this);
        // The manager comes from the bottom view, so back-key handling and getBatchSetDataManager
        // share that view's batch-set state.
        batchSetDataManager = batchSetBottomView.getBatchSetDataManager();
    }

    /**
     * 初始化tab的整体信息
     */
    private void initTabData() {
        // Built only once per ViewModel, so after rotation the same list and fragment objects are
        // reused. The video fragment is created eagerly and placed first, which the cast below
        // depends on; the other four are passed as factory method references.
        if (viewModel.tabFragmentDataList == null) {
            viewModel.tabFragmentDataList = new ArrayList<>();
            BaseHomeFragment videoFragment = VideoHomeFragment.newInstance();
            viewModel.tabFragmentDataList.add(new TabFragmentData(PAGE_FRAGMENT_HOME, "动态壁纸", videoFragment));
            viewModel.tabFragmentDataList.add(new TabFragmentData(PAGE_FRAGMENT_IMAGE, "壁纸", ImageHomeFragment::newInstance));

            viewModel.tabFragmentDataList.add(new TabFragmentData(PAGE_FRAGMENT_COMMUNITY, "社区", CommunityHomeFragment::newInstance));

            viewModel.tabFragmentDataList.add(new TabFragmentData(PAGE_FRAGMENT_MINE, "我的", MineHomeFragment::newInstance));
            viewModel.tabFragmentDataList.add(new TabFragmentData(PAGE_FRAGMENT_RINGTONE, "铃声", RingtoneHomeFragment::newInstance));
        }
        // The video fragment outlives a recreated activity in the ViewModel, so its listener is
        // bound to this activity each time, not left on the destroyed one.
        ((BaseHomeFragment) viewModel.tabFragmentDataList.get(0).getInstance()).setOnAppBarOffsetChangedListener(() -> refreshTitleView());
    }

    private void onHomeTabClick(View view) {
        changeBottom(PAGE_FRAGMENT_HOME);
    }

    private void onCategoryTabClick(View view) {
        changeBottom(PAGE_FRAGMENT_IMAGE);
    }

    private void onCommunityTabClick(View view) {
        changeBottom(PAGE_FRAGMENT_COMMUNITY);
        // 隐藏新消息小红点
        if(communityDotView != null && communityDotView.getVisibility() == View.VISIBLE) {
            communityDotView.setVisibility(View.GONE);
        }
    }

    private void onRingtoneTabClick(View view) {
        changeBottom(PAGE_FRAGMENT_RINGTONE);
    }

    private void onMineTabClick(View view) {
        changeBottom(PAGE_FRAGMENT_MINE);

        // Runs on every mine tab click, including a repeated click on the shown tab, because
        // changeBottom's re-click path still returns normally.
        UserLevelManager.forceUpdateSignData("main_mine_click");
    }

    /**
     * The bundle may be null; any exception from startActivity is printed and swallowed, so the
     * caller gets no sign that the launch failed.
     */
    public static void start(Context context, Bundle bundle) {
        Intent intent = new Intent(context, MainActivity.class);
        if (bundle != null) intent.putExtras(bundle);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showTopNotify() {
        // The banner is shown only when cached promotion data exists and its reward flag is set,
        // and only after a 500 ms delay.
        PromotionsData promotionsData = PromotionsHelper.sPromotionsData;
        if (promotionsData != null && promotionsData.isHasGetReward()) {
            CommonUtils.postDelayed(() -> animateTopNotify(), 500);
        }
    }

    private void animateTopNotify() {
        if (topNotifyLayout == null) return;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topNotifyLayout.getLayoutParams();
        if (layoutParams != null) {
            // Setting the top margin to the status bar height makes the banner start just below
            // the status bar.
            layoutParams.topMargin = ScreenUtils.getStatusBarHeight();
        }
        Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_top_notification_in);
        topNotifyLayout.startAnimation(animation);
        topNotifyLayout.setVisibility(View.VISIBLE);
        // After 5000 ms the banner slides out only if still visible, so a banner already closed by
        // a click or the close button is not animated a second time.
        CommonUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (topNotifyLayout != null && topNotifyLayout.getVisibility() == View.VISIBLE) {
                    Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_top_notification_out);
                    topNotifyLayout.startAnimation(animation);
                    topNotifyLayout.setVisibility(View.GONE);
                }
            }
        }, 5000);
    }

    private void onTopNotifyClick(View view) {
        // Opens the promotions page and hides the banner at once, without the exit animation the
        // close button plays.
        PromotionsActivity.start(mActivity);
        topNotifyLayout.setVisibility(View.GONE);
    }

    private void onTopNotifyCloseClick(View view) {
        if (topNotifyLayout != null) {
            Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_top_notification_out);
            topNotifyLayout.startAnimation(animation);
            topNotifyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Logs the click through two analytics calls, then delegates; the controller is created on the
     * first click and destroyed in onDestroy.
     */
    private void onUploadClick(View view) {
        UmengEvent.logMainClick("悬浮上传");
        StatisticsHelper.onEvent(mActivity, "UPLOAD_COMMUNITY_PAGE_CLICK");

        if (uploadController == null) uploadController = new MainUploadController();
        uploadController.upload(mActivity);
    }

    /**
     * Called from the video fragment's app bar listener set in initTabData, which runs before
     * initViews creates the controller, and the controller is cleared in onDestroy; hence the null
     * check.
     */
    private void refreshTitleView() {
        if (titleViewController != null) titleViewController.updateTitleView(currentTab);
    }

    /**
     * 切换底部标签栏
     */
    public Fragment changeBottom(int newPageId) {
        // Returns null when called before onCreate has created the ViewModel and its tab list.
        if (viewModel == null || viewModel.tabFragmentDataList == null) return null;
        TabFragmentData newTabFragmentData = null;
        // Linear search without a break, so if two entries shared an id the last one would win.
        for (int i = 0; i < viewModel.tabFragmentDataList.size(); i++) {
            if (newPageId == viewModel.tabFragmentDataList.get(i).getId()) {
                newTabFragmentData = viewModel.tabFragmentDataList.get(i);
            }
        }

        View newTabView = null;
        // An id outside the five constants throws here; a known id missing from the list passes
        // this switch and returns null just below.
        switch (newPageId) {
            case PAGE_FRAGMENT_HOME:
                newTabView = homeTabView;
                break;
            case PAGE_FRAGMENT_IMAGE:
                newTabView = categoryTabView;
                break;
            case PAGE_FRAGMENT_COMMUNITY:
                newTabView = communityTabView;
                break;
            case PAGE_FRAGMENT_MINE:
                newTabView = mineTabView;
                break;
            case PAGE_FRAGMENT_RINGTONE:
                newTabView = ringtoneTabView;
                break;
            default:
                throw new InvalidParameterException("Operation is not supported");
        }
        if (newTabFragmentData == null) return null;

        // A repeated click only forwards reClick to the fragment and returns, skipping the
        // transaction, statistics, interstitial and title update.
        if (currentTab == newTabFragmentData) {
            if (currentTab.getInstance() instanceof BottomFragmentSwitchInter) {
                // 重复点击当前Tab
                ((BottomFragmentSwitchInter) currentTab.getInstance()).reClick();
            }

            return currentTab.getInstance();
        }

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The previous fragment is hidden in the same transaction and, if it implements the switch
        // interface, told through hide().
        if (currentTab != null) {
            fragmentTransaction.hide(currentTab.getInstance());
            if (currentTab.getInstance() instanceof BottomFragmentSwitchInter) {
                ((BottomFragmentSwitchInter) currentTab.getInstance()).hide();
            }
        }
        // A fragment not yet added goes into content_fl without a show() callback; an added one is
        // shown and, if it implements the interface, gets show().
        if (!newTabFragmentData.getInstance().isAdded()) {
            try {
                fragmentTransaction.add(R.id.content_fl, newTabFragmentData.getInstance());
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        } else {
            fragmentTransaction.show(newTabFragmentData.getInstance());
            if (newTabFragmentData.getInstance() instanceof BottomFragmentSwitchInter) {
                ((BottomFragmentSwitchInter) newTabFragmentData.getInstance()).show();
            }
        }
        // Allowing state loss lets a switch commit even after the activity saved its state, at the
        // cost that such a switch may not be restored.
        fragmentTransaction.commitAllowingStateLoss();

        currentTab = newTabFragmentData;
        // Stored in the ViewModel so onCreate after recreation reselects this same tab.
        viewModel.tabIndex = newPageId;

        // All five tab views are cleared and then only the new one is selected, so exactly one
        // shows as selected.
        homeTabView.setSelected(false);
        categoryTabView.setSelected(false);
        communityTabView.setSelected(false);
        ringtoneTabView.setSelected(false);
        mineTabView.setSelected(false);
        newTabView.setSelected(true);

        // 统计各Tab标签的浏览量
        HashMap<String, String> params = new HashMap<>();
        params.put("tab_name", newTabFragmentData.getName());
        StatisticsHelper.onEvent(mActivity, "EVENT_SHOW_TAB", params);

        // Example: switching from home (1) to mine (3) hides the upload button; switching from
        // mine back to image (2) shows it again only if uploadButtonEnabled is true.
        if (newPageId == PAGE_FRAGMENT_MINE) {
            if (uploadButton.getVisibility() == View.VISIBLE) {
                uploadButton.setVisibility(View.GONE);
            }
        } else {
            if (uploadButtonEnabled && uploadButton.getVisibility() != View.VISIBLE) {
                uploadButton.setVisibility(View.VISIBLE);
            }
        }

        if (hasSwitchedTab) {
            // 显示插屏广告
            TabInterstitialAd.showAd(mActivity);
        }
        hasSwitchedTab = true;

        if (titleViewController != null) {
            titleViewController.updateTitleView(currentTab);
        }
        return newTabFragmentData.getInstance();
    }

    /**
     * Copies the open-test setting into the static AppDepend.TEST field before toggling the blink
     * view to match it.
     */
    public void updateTestView() {
        if (blinkView == null) return;

        AppDepend.TEST = AppDepend.Ins.provideDataManager().getOpenTest();
        if (AppDepend.TEST) {
            blinkView.setVisibility(View.VISIBLE);
        } else {
            blinkView.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isThemeStatusBar() {
        return true;
    }


    /**
     * With hide_upload defaulting to false, the button shows unless server config sets it; the
     * click listener is attached only when the button is shown.
     */
    private void updateUploadButton() {
        if (uploadButton == null) return;

        // 是否隐藏上传
        uploadButtonEnabled = !ServerConfig.getBoolean("hide_upload", false);

        if (uploadButtonEnabled) {
            uploadButton.setVisibility(View.VISIBLE);
            uploadButton.setOnClickListener(v -> onUploadClick(v));
        } else {
            uploadButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the presenter, or dropped once onDestroy has cleared it.
        if (presenter != null) presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // With the presenter null, later onActivityResult and onNewIntent calls become no-ops.
            presenter = null;
        }
        if (instanceRef != null) {
            instanceRef.clear();
            instanceRef = null;
        }
        // A quit dialog still showing is dismissed so its window does not outlive the activity.
        Dialog dialog = quitAppDialog;
        if (dialog != null) {
            if (dialog.isShowing()) {
                quitAppDialog.dismiss();
            }
            quitAppDialog = null;
        }
        if (uploadController != null) {
            uploadController.destroy();
            uploadController = null;
        }
        if (titleViewController != null) {
            titleViewController.destroy();
            titleViewController = null;
        }
        if (batchSetDataManager != null) {
            batchSetDataManager.destroy();
            batchSetDataManager = null;
        }
        topNotifyLayout = null;

        // Tearing down the main activity also releases shared resources: the ringtone play
        // service and permission requests; the DB lists, wallpaper lists and download set only
        // when it finishes, since a recreated activity (as on rotation) goes on using them.
        RingtoneComponent.Ins.service().unbindPlayService(this);
        // (AndPermission 2.0.1's RequestManager has no destory(); its queue holds nothing to release.)
        if (isFinishing()) {
            DBList.onQuitApp();
            //释放list
            WallpaperListManager.getInstance().onDestroy();
            ApiServiceImpl.mDownloadSet = null;
        }
        // 取消消息
        EventManager.getInstance().unregisterEvent("event_user_status_changed", this);
        EventManager.getInstance().unregisterEvent("event_user_relogin", this);
        EventManager.getInstance().unregisterEvent("event_user_message_changed", this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed in both branches, so the default back handling never finishes this
        // activity; leaving goes through the quit dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 100表示未处于批量设置状态
            if (batchSetDataManager != null && batchSetDataManager.getBatchSetType() != 100) {
                batchSetDataManager.setBatchSetType(100);
                return true;
            }

            // The dialog is created on demand; its dismiss listener clears the field, so each back
            // press after a dismissal builds a new dialog.
            if (quitAppDialog == null) {
                quitAppDialog = new QuitAppDialog(this);
                quitAppDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        quitAppDialog = null;
                    }
                });
            }
            quitAppDialog.show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        DDLog.d(TAG, "MainActivity:onNewIntent");
        // A relaunch with a new intent is checked the same way onCreate checks the launch intent.
        if (presenter != null) presenter.checkAndStartPluginRequest(intent);
    }

    @Override
    public void update(Observable observable, EventInfo info) {
        // Event names are compared ignoring case. A status-change event without a bundle is
        // ignored entirely, including the message dot refresh.
        if ("event_user_status_changed".equalsIgnoreCase(info.getEventName())) {
            if (info.getBundle() == null) return;
            updateMessageDot();

            String key = info.getBundle().getString("key_user_status_changed");
            // Only the login operation opens the medal dialog; other status keys just refresh the
            // message dots.
            if ("oper_login".equalsIgnoreCase(key)) {
                // 登录成功后弹出徽章对话框
                MedalDialogManage.showMedalDialog(this);
            }
        }else if ("event_user_relogin".equalsIgnoreCase(info.getEventName())) {
            ToastUtils.showLong("检测到该账号在其他手机登录，本机登录已失效，请重新登录。");
        }else if ("event_user_message_changed".equalsIgnoreCase(info.getEventName())) {
            updateMessageDot();
        }
    }

    /**
     * The mine tab dot mirrors MessageManager's new-message flag, and the title controller
     * refreshes its own dot from the same call.
     */
    private void updateMessageDot() {
        if (mineDotView != null) {
            boolean hasNewMessage = MessageManager.getInstance().hasNewMessage();
            mineDotView.setVisibility(hasNewMessage ? View.VISIBLE : View.GONE);
        }
        if (titleViewController != null) {
            titleViewController.updateMessageDotView();
        }
    }
}
