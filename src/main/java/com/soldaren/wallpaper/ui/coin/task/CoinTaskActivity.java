/*
 * Hosts the coin-earning task screen. onCreate inflates the layout, sets up the top bar, an
 * optional VIP banner and CoinTaskFragment as content, and subscribes to "event_vip_open", which
 * onDestroy unsubscribes. As the AppBarLayout collapses, onOffsetChanged computes a 0..1 fraction
 * that fades in the title background and mixes the title, right text and back icon colours. At
 * full collapse it switches the status bar to light mode, and at full expansion back to dark. A
 * VIP-open event reruns loadBanner.
 */
package com.soldaren.wallpaper.ui.coin.task;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.soldaren.common.BaseApplication;
import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.utils.ColorUtils;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.DrawableUtils;
import com.soldaren.common.utils.ScreenUtils;
import com.soldaren.common.utils.StatusBarUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.commonres.utils.GlideRequestOptions;
import com.soldaren.commonres.view.DDTopBar;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.ServerConfig;
import com.soldaren.wallpaper.ui.coin.record.CoinRecordActivity;
import com.soldaren.wallpaper.ui.vip.VipActivity;
import com.soldaren.wallpaper.user.UserLoginActivity;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

/**
 * 多多币赚取页面
 */
@StatisticsPage("多多币中心页面")
public class CoinTaskActivity extends BaseActivity implements Observer {
    private static final String TAG = CoinTaskActivity.class.getSimpleName();

    private AppBarLayout appBarLayout;
    private DDTopBar topBar;

    private View titleBg;
    private ImageView leftBackIv;
    private TextView titleNameTv;
    private TextView rightTv;
    /**
     * Tracks the current status bar mode so the switch is made only on a transition, not on every
     * offset callback.
     */
    private boolean statusBarLight; // 状态栏是否为亮色模式

    private void initAppBarListener() {
        // The cast selects the OnOffsetChangedListener overload for the method reference.
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) this::onOffsetChanged);
    }

    private void loadBanner() {
        ImageView imageView = findViewById(R.id.banner_iv);
        LinearLayout bannerLl = findViewById(R.id.banner_ll);

        String vIpCoinIcon = ServerConfig.getString("vip_coin_icon", "");
        // The banner appears only for non-VIP users and only when the server config supplies an
        // icon URL.
        if (!WallpaperLoginUtils.getInstance().isVip() && !StringUtils.isEmpty(vIpCoinIcon)) {
            bannerLl.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            if (params != null) {
                // Keeps a 1080:168 aspect over the screen width minus 12dp on each side; on a
                // 1080px screen at 3x density, (1080 - 72) * 168 / 1080 = 156.8, truncated to
                // 156px.
                params.height = (int) ((ScreenUtils.getScreenWidth() - DensityUtils.dp2px(12) * 2) * 168 / 1080.f);
                imageView.setLayoutParams(params);
            }
            GlideImageLoader.bindImage(mActivity, vIpCoinIcon, imageView, GlideRequestOptions.getTransparentOptions());
            imageView.setOnClickListener(this::onBannerClick);
        } else {
            bannerLl.setVisibility(View.GONE);
        }
    }

    private void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Offset callbacks that arrive before initView has captured the top bar children are
        // ignored.
        if (mActivity == null || titleNameTv == null || rightTv == null || leftBackIv == null) {
            return;
        }

        DDLog.d(TAG, "verticalOffset == " + verticalOffset + " total == " + appBarLayout.getTotalScrollRange());

        // The fade ends when the visible app bar shrinks to the top bar height; with a total range
        // of 600 and a 150 top bar, offset is 450.
        int offset = appBarLayout.getTotalScrollRange() - topBar.getHeight();
        float fraction;
        if (Math.abs(verticalOffset) >= offset) {
            // The mode flag takes the helper's return value, so a failed switch is retried on the
            // next callback.
            if (!statusBarLight) {
                // 状态栏切换为亮色模式
                statusBarLight = StatusBarUtils.setStatusBarLightMode(mActivity);
            }
            fraction = 1.0f;
        } else if (Math.abs(verticalOffset) == 0) {
            if (statusBarLight) {
                // 状态栏切换为暗色模式
                statusBarLight = !StatusBarUtils.setStatusBarDarkMode(mActivity);
            }
            fraction = 0.0f;
        } else {
            // Linear in between: with offset 450, a vertical offset of -225 gives 0.5. A zero or
            // negative offset sends every case to the first branch, so this division never sees
            // it.
            fraction = Math.abs(verticalOffset) * 1.0f / offset;
        }

        DDLog.d(TAG, "fraction == " + fraction);
        titleBg.setAlpha(fraction);
        int textColor = ContextCompat.getColor(mActivity, R.color.wallpaperdd_text_black_1_color);
        int color = ColorUtils.computeColor(Color.WHITE, textColor, fraction);
        titleNameTv.setTextColor(color);
        rightTv.setTextColor(color);

        Drawable drawable = ContextCompat.getDrawable(BaseApplication.getContext(),
                R.drawable.wallpaperdd_btn_back_to_main_normal_white);
        if (drawable != null) {
            int btnIconColor = Color.rgb(0x99, 0x9D, 0xA7);
            color = ColorUtils.computeColor(Color.WHITE, btnIconColor, fraction);
            // mutate() gives this drawable its own state, so tinting it does not change other
            // drawables loaded from the same resource.
            Drawable setDrawable = drawable.mutate();
            leftBackIv.setImageDrawable(DrawableUtils.setDrawableTintColor(setDrawable, color));
        }
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onRecordClick(View view) {
        StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_COIN_CENTER_RECORD_BTN_CLICK");
        CoinRecordActivity.start(mActivity);
    }

    private void onBannerClick(View view) {
        VipActivity.start(mActivity, "金币任务页");
    }

    private void initView() {
        topBar = findViewById(R.id.top_bar);
        appBarLayout = findViewById(R.id.appbar_view);

        titleBg = topBar.getTitleBgIv();
        leftBackIv = topBar.getLeftBackIv();
        titleNameTv = topBar.getTitleNameTv();
        rightTv = topBar.getRightTv();

        topBar.setTitle("赚多多币");
        topBar.setRightText("多多币明细");
        topBar.setLeftBackClickListener(this::onBackClick);
        topBar.setRightTvClickListener(this::onRecordClick);

        loadBanner();
        initAppBarListener();

        // commitAllowingStateLoss lets the transaction run even after state has been saved,
        // accepting that it may be lost on restore.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_fl, CoinTaskFragment.newInstance(), CoinTaskFragment.class.getSimpleName())
                .commitAllowingStateLoss();
    }

    public static void start(Activity activity) {
        // Logged-out callers go to the login screen instead of this one.
        if (!WallpaperLoginUtils.getInstance().isLogin()) {
            UserLoginActivity.start(activity);
            return;
        }

        Intent intent = new Intent(activity, CoinTaskActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void initStatusBar() {
        setTranslucentStatusBar();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaperdd_activity_coin_task);

        initView();

        // Paired with the unregister in onDestroy.
        EventManager.getInstance().registerEvent("event_vip_open", this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventManager.getInstance().unregisterEvent("event_vip_open", this);
    }

    @Override
    public void update(Observable observable, EventInfo info) {
        // Only the VIP-open event is handled; reloading re-checks VIP status, so the banner can
        // hide once the user is VIP.
        if ("event_vip_open".equalsIgnoreCase(info.getEventName())) {
            loadBanner();
        }
    }
}
