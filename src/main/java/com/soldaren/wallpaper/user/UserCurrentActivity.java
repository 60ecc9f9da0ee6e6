/*
 * Shows the wallpapers currently in use as one or two pager tabs, each hosting a
 * UserCurrentUseFragment: a video list always, and an image list only when
 * BaseApplicatoin.isWallpaperApp() is true. onCreate builds the views and adapter first, then
 * fills the tabs, because refreshTabs does nothing until initViews has created the tab list. A
 * title-bar switch mirrors the mode held in CurrentLiveWallpaperParamsData and flips it between
 * 202 and 201, pushing each change to LiveWallpaperModule as well. A SetWallpaperController
 * receives this activity's results, resume and destroy calls, and a bottom banner ad lives from
 * initViews until onDestroy.
 */
package com.soldaren.wallpaper.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.common.BaseApplicatoin;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.ui.view.FixViewPager;
import com.soldaren.common.ui.view.PagerSlidingTabStrip;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ad.bannerad.MineBottomBannerAd;
import com.soldaren.wallpaper.adapter.UserLiveWallpaperTabAdapter;
import com.soldaren.wallpaper.controller.video.SetWallpaperController;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.model.CurrentLiveWallpaperParamsData;
import com.soldaren.wallpaper.model.TabFragmentData;
import com.soldaren.wallpaper.video.LiveWallpaperModule;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：当前使用页面
 */
@StatisticsPage("当前使用")
public class UserCurrentActivity extends BaseActivity {
    private static final String TAG = UserCurrentActivity.class.getSimpleName();


    /**
     * Page ids stored in each TabFragmentData to tell the two tabs apart.
     */
    public static final int PAGE_FRAGMENT_VIDEO = 401;
    public static final int PAGE_FRAGMENT_IMAGE = 402;



    private ImageView switchView;
    private FixViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;

    //底部banner广告
    private FrameLayout bottomBannerContainer;
    private MineBottomBannerAd bottomBannerAd;

    private UserLiveWallpaperTabAdapter tabAdapter;
    private List<TabFragmentData> tabDataList;
    private SetWallpaperController wallpaperController;

    /**
     * Starts the activity with no extras, so each opening builds its tabs from the current global
     * state.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, UserCurrentActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The controller is nulled in onDestroy, so a result that arrives after that is not
        // forwarded.
        if (wallpaperController != null) {
            wallpaperController.onActivityResult(mActivity, requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaperdd_activity_current_use);
        // initViews must come first: it creates tabDataList, the adapter and the strip, and
        // refreshTabs returns early while the list is null.
        initViews();
        refreshTabs();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both the controller and the banner are released and nulled here, which makes a repeated
        // call a no-op.
        if (wallpaperController != null) {
            wallpaperController.onDestroy();
            wallpaperController = null;
        }

        if (bottomBannerAd != null) {
            bottomBannerAd.destroyBannerView(bottomBannerContainer);
            bottomBannerAd = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the mode again on each resume, so a change made while this screen was paused shows
        // on the switch.
        updateSwitchState();
        if (wallpaperController != null) {
            wallpaperController.onResume();
        }
    }

    /**
     * Rebuilds the tab list in place, because the adapter was built around this same list object.
     * With media type 1 in the wallpaper app the order is [图片, 视频]; with any other type it is [视频,
     * 图片]. Outside the wallpaper app both branches give only [视频]. Both the adapter and the strip
     * are notified so the pages and the tab titles stay in step.
     */
    private void refreshTabs() {
        if (tabDataList == null) {
            return;
        }
        tabDataList.clear();

        if (LiveWallpaperModule.getCurrentMediaType() == 1) {
            if (BaseApplicatoin.isWallpaperApp()) {
                tabDataList.add(new TabFragmentData(PAGE_FRAGMENT_IMAGE, "图片", UserCurrentUseFragment.newInstance(false)));
            }
            tabDataList.add(new TabFragmentData(PAGE_FRAGMENT_VIDEO, "视频", UserCurrentUseFragment.newInstance(true)));
        } else {
            tabDataList.add(new TabFragmentData(PAGE_FRAGMENT_VIDEO, "视频", UserCurrentUseFragment.newInstance(true)));
            if (BaseApplicatoin.isWallpaperApp()) {
                tabDataList.add(new TabFragmentData(PAGE_FRAGMENT_IMAGE, "图片", UserCurrentUseFragment.newInstance(false)));
            }
        }
        if (tabAdapter != null) {
            tabAdapter.notifyDataSetChanged();
        }
        if (tabStrip != null) {
            tabStrip.notifyDataSetChanged();
        }
    }

    private void initViews() {
        TextView titleName = (TextView) findViewById(R.id.title_name_tv);
        titleName.setText("当前使用");

        View back = findViewById(R.id.title_back_iv);
        back.setOnClickListener(v -> finish());

        viewPager = (FixViewPager) findViewById(R.id.pager_vp);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tab_view);
        switchView = findViewById(R.id.title_right_iv);
        switchView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.wallpaperdd_btn_switch_button));
        switchView.setOnClickListener(new ModeSwitchClickListener());
        updateSwitchState();

        tabDataList = new ArrayList<>();
        // The adapter gets tabDataList itself, which refreshTabs later clears and fills.
        tabAdapter = new UserLiveWallpaperTabAdapter(mActivity, getSupportFragmentManager(), tabDataList);
        viewPager.setAdapter(tabAdapter);

        tabStrip.setShouldExpand(true);
        tabStrip.setIndicatorHeight(4);
        tabStrip.setIndicatorWidthPadding(120);
        tabStrip.setViewPager(viewPager);
        // The strip is hidden outside the wallpaper app, where refreshTabs adds only the video
        // page.
        if (BaseApplicatoin.isWallpaperApp()) {
            tabStrip.setVisibility(View.VISIBLE);
        } else {
            tabStrip.setVisibility(View.GONE);
        }

        initBottomBanner();

        wallpaperController = new SetWallpaperController(this, null);
    }

    private void initBottomBanner() {
        bottomBannerContainer = findViewById(R.id.bottom_banner_ad_fl);
        bottomBannerAd = new MineBottomBannerAd("我的当前使用页面");
        bottomBannerAd.showBannerAd(bottomBannerContainer);
    }

    /**
     * The switch shows as selected for any mode other than 202. For example, mode 201 gives
     * selected and mode 202 gives unselected.
     */
    private void updateSwitchState() {
        if (switchView != null) {
            int mode = CurrentLiveWallpaperParamsData.getInstance().getMode();
            if (mode == 202) {
                switchView.setSelected(false);
            } else {
                switchView.setSelected(true);
            }
        }
    }

    /**
     * Decides the new mode from the switch's own selected state, not from the stored mode. Turning
     * it off writes 202 and turning it on writes 201, to both the params singleton and
     * LiveWallpaperModule so the two agree. Only turning it on asks the controller to show its
     * plugin-install dialog.
     */
    private class ModeSwitchClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (switchView == null) {
                return;
            }
            if (switchView.isSelected()) {
                switchView.setSelected(false);
                CurrentLiveWallpaperParamsData.getInstance().setMode(202);
                LiveWallpaperModule.changeMode(202);
                ToastUtils.showShort("已关闭自动切换");
                UmengEvent.logAutoChangeSwitchClick("close");
            } else {
                switchView.setSelected(true);
                CurrentLiveWallpaperParamsData.getInstance().setMode(201);
                LiveWallpaperModule.changeMode(201);
                ToastUtils.showShort("已打开自动切换");
                UmengEvent.logAutoChangeSwitchClick("open");
                if (wallpaperController != null) {
                    wallpaperController.showAutoSwtichInstallWPPluginDialog();
                }
            }
        }
    }
}
