/*
 * Hosts two tabs of the user's video wallpapers, "all" and "current use", in a ViewPager with a
 * tab strip, a title "clear" action and a bottom banner ad. The tabs are filled only through
 * checkStoragePermission: for plugin version codes 0 to 2089 storage access must be granted first,
 * otherwise loadTabs runs at once. The clear action forwards to the first tab's UserVideoFragment
 * and fades out and disables itself as the pager moves to the second tab. Coming back from the
 * system settings screen re-runs the permission check.
 */
package com.soldaren.wallpaper.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.soldaren.common.permission.PermissionDeniedDialog;
import com.soldaren.common.permission.PermissionDialog;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.ui.view.FixViewPager;
import com.soldaren.common.ui.view.PagerSlidingTabStrip;
import com.soldaren.common.utils.PermissionUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ad.bannerad.MineBottomBannerAd;
import com.soldaren.wallpaper.adapter.UserLiveWallpaperTabAdapter;
import com.soldaren.wallpaper.model.TabFragmentData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.video.PluginHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：我的视频壁纸Activity
 * <p>
 */

@StatisticsPage("我的视频桌面")
public class UserVideoActivity extends BaseActivity {
    // 全部Fragment id
    public static final int PAGE_FRAGMENT_ALL = 401;
    // 当前使用Fragment id
    public static final int PAGE_FRAGMENT_CURRENT = 402;

    private FrameLayout bannerAdContainer;
    private MineBottomBannerAd bannerAd;
    private FixViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private UserLiveWallpaperTabAdapter tabAdapter;
    private TextView clearView;

    /**
     * Shared by reference with tabAdapter; loadTabs edits it in place and notifies, so it must not
     * be reassigned.
     */
    private List<TabFragmentData> tabFragments;

    public static void start(Context context) {
        Intent intent = new Intent(context, UserVideoActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the denied dialog sends the user to app settings, check again: a grant loads the
        // tabs, a refusal shows the dialog again.
        if (requestCode == PermissionDeniedDialog.REQUEST_CODE_SETTING) {
            checkStoragePermission();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaperdd_activity_myimage);

        TextView titleNameView = findViewById(R.id.title_name_tv);
        titleNameView.setText("我的视频桌面");

        tabStrip = findViewById(R.id.tab_view);
        viewPager = findViewById(R.id.pager_vp);
        tabFragments = new ArrayList<>();

        // The adapter starts with the empty list; tabs appear when loadTabs fills it.
        tabAdapter = new UserLiveWallpaperTabAdapter(mActivity, getSupportFragmentManager(), tabFragments);
        viewPager.setAdapter(tabAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // clearView is assigned further down in onCreate, so early callbacks can see null.
                if (clearView == null) {
                    return;
                }

                // position is the left page and positionOffset the fraction scrolled toward the
                // next; dragging from tab 0 at offset 0.25 gives alpha 0.75, and resting on tab 1
                // gives alpha 0, so clear is fully visible only on "all".
                if (position == 1) {
                    clearView.setAlpha(positionOffset);
                } else if (position == 0) {
                    clearView.setAlpha(1 - positionOffset);
                } else {
                    clearView.setAlpha(1);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Disabled on tab 1 so the transparent button cannot still take taps.
                if (position == 1) {
                    clearView.setEnabled(false);
                    clearView.setClickable(false);
                } else {
                    clearView.setEnabled(true);
                    clearView.setClickable(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tabStrip.setShouldExpand(true);
        tabStrip.setIndicatorHeight(4);
        tabStrip.setIndicatorWidthPadding(120);
        tabStrip.setViewPager(viewPager);

        findViewById(R.id.title_back_iv).setOnClickListener(view -> finish());
        clearView = findViewById(R.id.title_right_tv);
        clearView.setText("清空");
        clearView.setOnClickListener(view -> {
            if (CommonUtils.isFastClick()) {
                return;
            }
            if (tabFragments != null) {
                // Index 0 is the "all" tab by the order loadTabs adds them.
                Fragment fragment = tabFragments.get(0).getInstance();

                if (fragment instanceof UserVideoFragment) {
                    ((UserVideoFragment) fragment).clear();
                }
            }
        });

        bannerAdContainer = findViewById(R.id.bottom_banner_ad_fl);
        bannerAd = new MineBottomBannerAd("我的视频页面");
        bannerAd.showBannerAd(bannerAdContainer);

        // Runs last so the pager, adapter and tab strip exist before loadTabs notifies them.
        checkStoragePermission();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulled after destroying so a second call does nothing.
        if (bannerAd != null) {
            bannerAd.destroyBannerView(bannerAdContainer);
            bannerAd = null;
        }
    }

    /**
     * Public so callers outside the activity can hide the clear action; GONE also removes its
     * space from the title bar.
     */
    public void showClearView(boolean isVisible) {
        if (clearView != null) {
            clearView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    private void checkStoragePermission() {
        // 插件版本低于2090时，需要先申请存储权限
        if (PluginHelper.getPluginVersionCode() >= 0 && PluginHelper.getPluginVersionCode() < 2090) {
            PermissionUtils.PermissionListener permissionListener = new PermissionUtils.PermissionListener() {
                @Override
                public void onDenied(List<String> deniedList, boolean isAlwaysDenied) {
                    // The dialog cannot be dismissed by back; cancelling closes the activity,
                    // since the tabs are never loaded without the grant.
                    new PermissionDeniedDialog.Builder(mActivity)
                            .setCancelable(false)
                            .setMessage("当前状态无法读取文件，请在设置应用权限中允许使用存储权限")
                            .permission(PermissionDeniedDialog.PERMISSTION_STORAGE)
                            .setOnCancelClickListener(dialog -> {
                                finish();
                            })
                            .show();
                }

                @Override
                public void onGranted(List<String> grantedList, boolean isAllGranted) {
                    loadTabs();
                }
            };

            PermissionUtils.requestStoragePermission(mActivity, PermissionDialog.ACTION_MESSAGE_LOCAL_SCAN, permissionListener);
        } else {
            loadTabs();
        }
    }

    private void loadTabs() {
        if (tabFragments == null) {
            return;
        }
        // Clearing first keeps repeated calls, such as a second grant after settings, from
        // duplicating the two tabs.
        tabFragments.clear();
        // The "all" tab is given a factory reference, while the "current use" tab's fragment is
        // created here with newInstance(true).
        tabFragments.add(new TabFragmentData(PAGE_FRAGMENT_ALL, "全部", UserVideoFragment::newInstance));
        tabFragments.add(new TabFragmentData(PAGE_FRAGMENT_CURRENT, "当前使用",
                UserCurrentUseFragment.newInstance(true)));

        // Both must be told: the pager adapter for its pages and the strip for its tab titles.
        if (tabAdapter != null) {
            tabAdapter.notifyDataSetChanged();
        }
        if (tabStrip != null) {
            tabStrip.notifyDataSetChanged();
        }
    }
}
