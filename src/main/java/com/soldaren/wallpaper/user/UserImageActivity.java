/*
 * Shows the user's saved images as two swipeable tabs: "all" backed by UserImageFragment and
 * "current use" backed by UserCurrentUseFragment. onCreate wires the title bar, pager, tab strip
 * and bottom banner ad, then setupTabs fills the shared tabFragments list that the adapter reads
 * and notifies both the adapter and the strip. The title's right-hand clear text fades with page
 * scrolling and is disabled on the second tab. Its click is delegated to the first tab's fragment,
 * which in turn calls showClearView to hide the button whenever its list is empty.
 */
package com.soldaren.wallpaper.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.ui.view.FixViewPager;
import com.soldaren.common.ui.view.PagerSlidingTabStrip;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ad.bannerad.MineBottomBannerAd;
import com.soldaren.wallpaper.adapter.UserLiveWallpaperTabAdapter;
import com.soldaren.wallpaper.model.TabFragmentData;
import com.soldaren.wallpaper.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的图片的列表页面
 * 包括如下列表
 * 全部
 * 当前使用
 */
@StatisticsPage("我的图片")
public class UserImageActivity extends BaseActivity {
    /**
     * Tab ids stored in TabFragmentData. The add order in setupTabs fixes the pager positions the
     * listener checks: 0 is the all tab and 1 is the current-use tab.
     */
    public static final int PAGE_FRAGMENT_ALL = 401;
    public static final int PAGE_FRAGMENT_CURRENT = 402;

    private PagerSlidingTabStrip tabStrip;
    private FixViewPager viewPager;
    private FrameLayout bannerAdContainer;

    /**
     * The same list instance is handed to the adapter and refilled in place by setupTabs, so the
     * pager only sees new entries after notifyDataSetChanged.
     */
    private List<TabFragmentData> tabFragments;

    private TextView clearView;
    private MineBottomBannerAd mineBannerAd;
    private UserLiveWallpaperTabAdapter tabAdapter;

    public static void start(Context context) {
        Intent starter = new Intent(context, UserImageActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaperdd_activity_myimage);
        TextView titleNameTV = findViewById(R.id.title_name_tv);
        titleNameTV.setText("我的图片");

        /*
         * 设置页面签
         */
        tabStrip = findViewById(R.id.tab_view);
        viewPager = findViewById(R.id.pager_vp);
        tabFragments = new ArrayList<>();
        // The adapter starts with an empty list; tabs appear once setupTabs runs at the end of
        // onCreate.
        tabAdapter = new UserLiveWallpaperTabAdapter(mActivity, getSupportFragmentManager(), tabFragments);
        viewPager.setAdapter(tabAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (clearView == null) {
                    return;
                }
                if (position == 1) {
                    clearView.setAlpha(positionOffset);
                } else if (position == 0) {
                    clearView.setAlpha(1 - positionOffset);
                } else {
                    clearView.setAlpha(1f);
                }
            }

            @Override
            public void onPageSelected(int i) {
                // Disabling the button on tab 1 keeps the fully faded, invisible button from
                // taking clicks there.
                if (i == 1) {
                    clearView.setEnabled(false);
                    clearView.setClickable(false);
                } else {
                    clearView.setEnabled(true);
                    clearView.setClickable(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        tabStrip.setShouldExpand(true);
        tabStrip.setIndicatorHeight(4);
        tabStrip.setIndicatorWidthPadding(120);
        // Attached after the strip's indicator settings so the tabs are built with them.
        tabStrip.setViewPager(viewPager);

        findViewById(R.id.title_back_iv).setOnClickListener((view) -> {
            finish();
        });

        clearView = findViewById(R.id.title_right_tv);
        clearView.setText("清空");
        clearView.setOnClickListener((v) -> {
            // Debounces rapid taps so the confirm dialog is not opened twice.
            if (CommonUtils.isFastClick()) {
                return;
            }
            if (tabFragments != null) {
                // The click always targets index 0, the all tab, whichever page is showing.
                Fragment fragment = tabFragments.get(0).getInstance();
                if (fragment instanceof UserImageFragment) {
                    ((UserImageFragment)fragment).clear();
                }
            }
        });
        bannerAdContainer = findViewById(R.id.bottom_banner_ad_fl);
        // The ad is shown into bannerAdContainer here and removed from the same container in
        // onDestroy.
        mineBannerAd = new MineBottomBannerAd("我的图片页面");
        mineBannerAd.showBannerAd(bannerAdContainer);
        // Runs last, so tabAdapter and tabStrip already exist and both get notified.
        setupTabs();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mineBannerAd != null) {
            // The field is cleared afterwards so a repeated destroy skips the ad.
            mineBannerAd.destroyBannerView(bannerAdContainer);
            mineBannerAd = null;
        }
    }

    /**
     * Called by UserImageFragment after list updates; GONE also frees the space in the title bar.
     */
    public void showClearView(boolean isShow) {
        if (clearView != null) {
            clearView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    private void setupTabs() {
        if (tabFragments == null) {
            return;
        }
        // Clearing first keeps repeated calls from duplicating the two tabs.
        tabFragments.clear();
        tabFragments.add(new TabFragmentData(PAGE_FRAGMENT_ALL, "全部", new UserImageFragment()));
        tabFragments.add(new TabFragmentData(PAGE_FRAGMENT_CURRENT, "当前使用", UserCurrentUseFragment.newInstance(false)));
        if (tabAdapter != null) {
            tabAdapter.notifyDataSetChanged();
        }
        // The strip rebuilds its tab titles from the adapter after the list changes.
        if (tabStrip != null) {
            tabStrip.notifyDataSetChanged();
        }
    }
}
