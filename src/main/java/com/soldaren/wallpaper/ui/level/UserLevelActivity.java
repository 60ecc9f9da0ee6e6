/*
 * Shows the signed-in user's level page: a level card, a task list, an optional VIP banner, and a
 * title bar that fades in as the page scrolls. The start method picks the route: a login screen
 * for signed-out users, or the page itself, after a one-time server call logs the plugin-install
 * task when the plugin is installed. loadLevelData fetches the level JSON, pushes any change in
 * total experience into the cached user data, announces it with an event, and binds the views. The
 * activity also listens for VIP changes, which rebuild the banner, and for level-update events. It
 * compares the cached total experience with the loaded one on those events and on restart, and
 * reloads when they differ.
 */
package com.soldaren.wallpaper.ui.level;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.NestedScrollView;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.ui.view.StateLayout;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.ColorUtils;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.ScreenUtils;
import com.soldaren.common.utils.StatusBarUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.commonres.utils.GlideRequestOptions;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.ServerConfig;
import com.soldaren.wallpaper.manager.RouterManger;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.model.level.LevelData;
import com.soldaren.wallpaper.model.level.LogTaskData;
import com.soldaren.wallpaper.model.level.UserLevelData;
import com.soldaren.wallpaper.ui.level.view.UserLevelCardView;
import com.soldaren.wallpaper.ui.level.view.UserTaskCardView;
import com.soldaren.wallpaper.ui.vip.VipActivity;
import com.soldaren.wallpaper.user.UserLoginActivity;
import com.soldaren.wallpaper.utils.TaskHelper;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.video.WPPluginInstall;

public class UserLevelActivity extends BaseActivity implements Observer {

    private static final String TAG = UserLevelActivity.class.getSimpleName();
    private NestedScrollView scrollView;
    private View toolbarBkg;
    private ImageView titleBackIv;
    private TextView titleNameTv;
    private TextView titleRightTv;
    private ImageView levelTopBgIv;
    private UserLevelCardView levelCardView;
    private UserTaskCardView taskCardView;
    private FrameLayout toolbarContainer;
    // 明亮模式还是暗黑模式
    private boolean statusBarLight = false;
    // 标题栏高度（含状态栏）
    private int toolbarHeight;
    /**
     * Last level data parsed from the server; null until the first successful load, so
     * refreshLevelInfoIfChanged does nothing before then.
     */
    private UserLevelData levelData;
    /**
     * Scroll distance, including the toolbar height, at which the title bar becomes fully opaque.
     */
    private final int scrollThreshold = (int) DensityUtils.dp2px(180);
    private StateLayout stateLayout;

    @Override
    protected void initStatusBar() {
        setTranslucentStatusBar();
    }

    /**
     * Signed-out users are sent to login instead. With the plugin installed and the install task
     * not yet stored for this user id, the task is logged on the server first. The local flag is
     * set and the page opened only on success, and opening is skipped if the calling activity has
     * already been destroyed.
     */
    public static void start(Activity activity) {
        if (!WallpaperLoginUtils.getInstance().isLogin()) {
            UserLoginActivity.start(activity);
        } else {
            if (WPPluginInstall.getInstance().isPluginInstall()) {
                int userId = WallpaperLoginUtils.getInstance().getUserId();
                if (!AppDepend.Ins.provideDataManager().getLevelUpPluginInstallTask(userId)) {
                    AppDepend.Ins.provideDataManager().logInstallDeskApp(false).enqueue(new HttpCallback<LogTaskData>() {
                        @Override
                        public void onSuccess(ApiResponse<LogTaskData> response) {
                            AppDepend.Ins.provideDataManager().setLevelUpPluginInstallTask(userId);
                            if (!ActivityUtils.isDestroy(activity)) {
                                Intent intent = new Intent(activity, UserLevelActivity.class);
                                activity.startActivity(intent);
                            }
                        }

                        @Override
                        public void onFail(String errorMsg, int errorCode) {
                            ToastUtils.showShort("打开失败");
                        }
                    });
                } else {
                    activity.startActivity(new Intent(activity, UserLevelActivity.class));
                }
            } else {
                activity.startActivity(new Intent(activity, UserLevelActivity.class));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaperdd_activity_user_level);

        StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_USER_LEVEL_DETAIL_PAGE_SHOW");

        initView();
        bindListeners();
        loadLevelData();


        // Registered here and unregistered in onDestroy, so update only fires while this activity
        // exists.
        EventManager.getInstance().registerEvent("event_vip_open", this);
        EventManager.getInstance().registerEvent("event_update_user_level_info", this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventManager.getInstance().unregisterEvent("event_vip_open", this);
        EventManager.getInstance().unregisterEvent("event_update_user_level_info", this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // 客户端缓存的user信息与服务器返回的可能不一致，做一下校验，如果不一致就拉取新的数据
        refreshLevelInfoIfChanged();
    }

    private void initView() {
        scrollView = findViewById(R.id.scroll_view);
        toolbarBkg = findViewById(R.id.toolbar_bkg);
        titleBackIv = findViewById(R.id.title_back_iv);
        titleNameTv = findViewById(R.id.title_name_tv);
        titleRightTv = findViewById(R.id.title_right_tv);
        stateLayout = findViewById(R.id.state_layout);
        levelTopBgIv = findViewById(R.id.level_top_bg_iv);
        levelCardView = findViewById(R.id.user_level_view);
        taskCardView = findViewById(R.id.user_task_view);
        toolbarContainer = findViewById(R.id.toolbar_container);
        titleNameTv.setText("我的等级");
        stateLayout.setOnFailedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stateLayout.showLoadingView();
                loadLevelData();
            }
        });
        initBanner();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 计算一下高度
            toolbarContainer.post(() -> adjustToolbarHeight());
        }
    }

    private void adjustToolbarHeight() {
        ViewGroup.LayoutParams params = toolbarContainer.getLayoutParams();
        // 46dp of bar plus the status bar height, because the translucent status bar lets content
        // draw under it.
        toolbarHeight = (int) DensityUtils.dp2px(46);
        toolbarHeight += ScreenUtils.getStatusBarHeight();
        params.height = toolbarHeight;
        toolbarContainer.setLayoutParams(params);
    }

    /**
     * Shows the loading view first. The callback returns without touching views once the activity
     * is destroyed. A JSON body that fails to parse into UserLevelData shows the failed view,
     * whose click retries through this method.
     */
    private void loadLevelData() {
        stateLayout.showLoadingView();
        AppDepend.Ins.provideDataManager().getUserLevelData(WallpaperLoginUtils.getInstance().getUserId(),
                WallpaperLoginUtils.getInstance().getUserToken())
                .enqueue(new HttpCallback<String>() {
                    @Override
                    public void onSuccess(ApiResponse<String> response) {
                        if (ActivityUtils.isDestroy(UserLevelActivity.this)) {
                            return;
                        }
                        DDLog.d(TAG, "result = " + response.getData());
                        levelData = GsonUtils.jsonToBean(response.getData(), UserLevelData.class);
                        if (levelData != null) {
                            // 等级有更新就回调给主页
                            UserData userData = WallpaperLoginUtils.getInstance().getUserData();
                            // Only a change in total experience updates the cached user level.
                            // After the update, the event this activity also receives finds the
                            // values equal, so it does not trigger another reload.
                            if (userData != null && userData.getLevelInfo() != null
                                    && levelData.getLevelInfo() != null
                                    && userData.getLevelInfo().getTotalExp()
                                    != levelData.getLevelInfo().getTotalExp()) {
                                userData.getLevelInfo().updateLevelInfo(levelData.getLevelInfo());
                                EventManager.getInstance().sendEvent("event_update_user_level_info");
                            }
                            bindLevelData(levelData);
                            stateLayout.showContentView();
                        } else {
                            stateLayout.showFailedView();
                        }
                    }

                    @Override
                    public void onFail(String errorMsg, int errorCode) {
                        if (!ActivityUtils.isDestroy(UserLevelActivity.this)) {
                            stateLayout.showFailedView();
                        }
                    }
                });

    }

    private void bindListeners() {
        titleBackIv.setOnClickListener((view) -> onBackClick(view));
        taskCardView.setTaskClickListener(new UserTaskCardView.OnTaskClickListener() {
            @Override
            public void onTask(int taskType, String target) {
                StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_LEVEL_UP_TASK_CLICK", String.valueOf(taskType));
                TaskHelper.handleTask(mActivity, target, false);
            }
        });
        levelCardView.setOnClickListener((view) -> onLevelInfoClick(view));
        titleRightTv.setOnClickListener((view) -> onLevelCardClick(view));

        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Guards the division below.
                if (scrollThreshold <= 0) {
                    return;
                }
                if (mActivity == null || titleNameTv == null || titleRightTv == null
                        || titleBackIv == null || toolbarBkg == null) {
                    return;
                }
                // The fade completes when the content under the toolbar reaches the threshold; at
                // density 3 with a 24dp status bar, 540 - 210 = 330px.
                int alphaDragThreshold = scrollThreshold - toolbarHeight;
                float fraction = 1.0f;
                if (Math.abs(scrollY) >= alphaDragThreshold) {
                    if (!statusBarLight) {
                        statusBarLight = StatusBarUtils.setStatusBarLightMode(mActivity);
                    }
                } else {
                    // Only the exact top turns the status bar back to dark and makes the bar fully
                    // transparent.
                    if (Math.abs(scrollY) == 0) {
                        fraction = 0;
                        if (statusBarLight) {
                            statusBarLight = !StatusBarUtils.setStatusBarDarkMode(mActivity);
                        }
                    } else {
                        // Linear fade, e.g. scrollY 165 over a 330px threshold gives 0.5.
                        fraction = 1 * Math.abs(scrollY) / (alphaDragThreshold * 1.0f);
                    }
                }
                toolbarBkg.setAlpha(fraction);
                int startColor = ContextCompat.getColor(mActivity, R.color.wallpaperdd_white);
                int endColor =
                        ContextCompat.getColor(mActivity, R.color.wallpaperdd_text_black_1_color);
                // Title texts blend from white at the top to the dark text color when scrolled,
                // and the back icon tint blends between the two fixed colors in the same way.
                int computeColor = ColorUtils.computeColor(startColor, endColor, fraction);
                titleNameTv.setTextColor(computeColor);
                titleRightTv.setTextColor(computeColor);
                Drawable backDrawable = titleBackIv.getDrawable();
                if (backDrawable != null) {
                    DrawableCompat.setTint(backDrawable, ColorUtils.computeColor(Color.rgb(0xff,
                            0xff, 0xff), Color.rgb(0x99, 0x9d, 0xa7), fraction));
                }
            }
        });
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onLevelInfoClick(View view) {
        // 跳到等级说明页面
        StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_LEVEL_INFO_PAGE_SHOW");
        RouterManger.userLevelWeb(mActivity, false);
    }

    private void onLevelCardClick(View view) {
        // Routes the title's right-hand text to the level card's click handler, which opens the
        // level description page.
        levelCardView.performClick();
    }

    private void onVipBannerClick(View view) {
        // VIP Banner点击的回调
        VipActivity.start(mActivity, "我的等级页");
    }

    private void refreshLevelInfoIfChanged() {
        UserData userData = WallpaperLoginUtils.getInstance().getUserData();
        if (userData != null && userData.getLevelInfo() != null && levelData != null
                && levelData.getLevelInfo() != null) {
            if (levelData.getLevelInfo().getTotalExp() !=
                    userData.getLevelInfo().getTotalExp()) {
                DDLog.d(TAG, "refreshLevelInfo()");
                loadLevelData();
            }
        }
    }

    private void bindLevelData(UserLevelData levelData) {
        LevelData levelInfo = levelData.getLevelInfo();
        if (levelInfo != null) {
            GlideImageLoader.bindImage(mActivity, levelInfo.getBgImage(),
                    levelTopBgIv, GlideRequestOptions.getLevelBgRequestOptions());
        }
        if (levelCardView != null) {
            levelCardView.setLevelData(levelInfo, null);
        }
        // Tasks are bound only when level info exists, because today's experience comes from it.
        if (taskCardView != null && levelInfo != null) {
            taskCardView.setTaskData(levelData.getTasks(), levelData.getLevelInfo().getTodayExp(),
                    levelData.getRewardCoin());
        }
    }

    private void initBanner() {
        ImageView bannerIv = findViewById(R.id.banner_iv);
        String vipIcon = ServerConfig.getString(
                "vip_level_icon", "");
        // The banner is shown only to non-VIP users when the server config gives an icon; it is
        // hidden otherwise, so a VIP event can call this again to update it.
        if (!WallpaperLoginUtils.getInstance().isVip()
                && !StringUtils.isEmpty(vipIcon)) {
            bannerIv.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = bannerIv.getLayoutParams();
            if (params != null) {
                float width = ScreenUtils.getScreenWidth() - DensityUtils.dp2px(12) * 2;
                // Keeps a 1008:180 ratio over the width inside 12dp margins; a 1080px screen at
                // density 3 gives 1008px wide and 180px high.
                params.height = (int) (width * 180f / 1008f);
                bannerIv.setLayoutParams(params);
            }
            GlideImageLoader.bindImage(mActivity, vipIcon, bannerIv,
                    GlideRequestOptions.getTransparentOptions());
            bannerIv.setOnClickListener((view) -> onVipBannerClick(view));
        } else {
            bannerIv.setVisibility(View.GONE);
        }
    }

    @Override
    public void update(Observable observable, EventInfo eventInfo) {
        // Event names are matched ignoring case; the VIP event refreshes the banner and the task
        // card, and the level event checks for an experience change.
        if ("event_vip_open".equalsIgnoreCase(eventInfo.getEventName())) {
            // VIP发生了变化
            initBanner();
            if (taskCardView != null) {
                taskCardView.updateVip();
            }
        } else if ("event_update_user_level_info".equalsIgnoreCase(eventInfo.getEventName())) {
            refreshLevelInfoIfChanged();
        }
    }
}
