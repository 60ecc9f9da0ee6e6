/*
 * Shows avatar pendant goods as fragment tabs in a pager, with a preview view above them. onCreate
 * copies the launch extra into the view model's remoteSections flag, then builds the views,
 * attaches listeners and asks the view model to load the sections. observeLiveData subscribes this
 * screen to three view-model streams: page state drives the StateLayout, the shared selected-goods
 * value drives the top preview, and the tab list rebuilds the pager. remoteSections must be set
 * before initView and updateTabs run, because both branch on it. Entry goes through start, which
 * sends users who are not logged in to login instead.
 */
package com.soldaren.wallpaper.ui.coin.pendant;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.adapter.TabStateAdapter;
import com.soldaren.common.ui.base.BaseVMActivity;
import com.soldaren.common.ui.view.FixViewPager;
import com.soldaren.common.ui.view.StateLayout;
import com.soldaren.common.utils.StatusBarUtils;
import com.soldaren.commonres.view.DDTopBar;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.manager.RouterManger;
import com.soldaren.wallpaper.model.coin.GoodsData;
import com.soldaren.wallpaper.ui.coin.view.PendantTopView;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.view.indicator.NavigatorTabAdapter;

import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

/**
 * 头像挂件页面
 *
 */
@StatisticsPage("头像挂件页面")
public class PendantActivity extends BaseVMActivity<PendantViewModel> {
    /**
     * Boolean extra: true shows every pendant with tabs and a "已购买" action, and false shows the
     * "已购买挂件" view with no tab strip; a missing extra counts as true.
     */
    private static final String EXTRA_SHOW_ALL_PENDANT = "extra_show_all_pendant";
    private MagicIndicator magicIndicator;
    private FixViewPager viewPager;
    private StateLayout stateLayout;
    private PendantTopView topView;

    private void bindListeners() {
        // Tapping the failure state reloads the sections through the same path as the first load.
        stateLayout.setOnFailedClickListener(view -> {
            onRetryClick(view);
        });

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Clearing the shared selection on every page change empties the preview and makes
                // each observing list fragment reset its selected id, so a pick from one tab does
                // not carry over to the next.
                mViewModel.getSelectGoodsDataLiveData().setValue(null);
            }
        });
    }

    private void onRetryClick(View view) {
        loadGoodsSections();
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Clears the selection before opening a second instance of this screen with isShowAll false,
     * which shows the bought-only view.
     */
    private void onBoughtClick(View view) {
        StatisticsHelper.onEvent(mActivity, "EVENT_AVATAR_PENDANT_PAGE_BUYED_CLICK");
        mViewModel.getSelectGoodsDataLiveData().setValue(null);
        start(this, false);
    }

    private void initView() {
        magicIndicator = findViewById(R.id.tab_view);
        viewPager = findViewById(R.id.pager_view);
        stateLayout = findViewById(R.id.state_layout);
        topView = findViewById(R.id.pendant_top_view);
        DDTopBar topBar = findViewById(R.id.top_bar);
        topBar.setLeftBackClickListener(view -> {
            onBackClick(view);
        });
        // remoteSections is read here, so onCreate must assign it before calling initView.
        if (mViewModel.remoteSections) {
            topBar.setTitle("头像挂件");
            topBar.setRightText("已购买");
            topBar.setOnClickListener(view -> onBoughtClick(view));
        } else {
            topBar.setTitle("已购买挂件");
        }
    }

    private void showPageState(Integer pageState) {
        // Null page-state emissions are ignored, so the layout keeps its last state.
        if (pageState != null) {
            stateLayout.setPageState(pageState);
        }
    }

    private void updateTopView(GoodsData goodsData) {
        // Null goods is passed through, so clearing the selection also reaches the preview view.
        if (topView != null) {
            topView.updateView(goodsData);
        }
    }

    /**
     * The raw list is handed unchanged to both the tab navigator and TabStateAdapter, and each
     * emission replaces the pager adapter. A null emission leaves the current tabs in place.
     */
    private void updateTabs(List datas) {
        if (datas == null) {
            return;
        }

        if (mViewModel.remoteSections) {
            CommonNavigator commonNavigator = new CommonNavigator(mActivity);
            commonNavigator.setAdapter(new NavigatorTabAdapter(viewPager, datas));
            magicIndicator.setNavigator(commonNavigator);
            // Binding links the indicator to the pager's scroll and selection, so the tab
            // highlight follows swipes.
            ViewPagerHelper.bind(magicIndicator, viewPager);
            magicIndicator.setVisibility(View.VISIBLE);
        } else {
            magicIndicator.setVisibility(View.GONE);
        }

        // The pager adapter is set in both modes; only the indicator depends on remoteSections.
        TabStateAdapter tabStateAdapter = new TabStateAdapter(getSupportFragmentManager(), datas);
        viewPager.setAdapter(tabStateAdapter);
    }

    private void loadGoodsSections() {
        mViewModel.getGoodsSectionList();
    }

    public static void start(Activity activity, boolean isShowAll) {
        // If the user is not logged in, the login route is opened and this screen is not launched.
        if (!WallpaperLoginUtils.getInstance().isLogin()) {
            RouterManger.login(activity);
            return;
        }
        Intent intent = new Intent(activity, PendantActivity.class);
        intent.putExtra(EXTRA_SHOW_ALL_PENDANT, isShowAll);
        activity.startActivity(intent);
    }

    @Override
    protected void initStatusBar() {
        // Uses a translucent status bar with light mode, so the status bar content draws over the
        // page background.
        setTranslucentStatusBar();
        StatusBarUtils.setStatusBarLightMode(this);
    }

    @Override
    protected void observeLiveData() {
        super.observeLiveData();
        mViewModel.getUIChangeLiveData().getPageStateEvent().observe(this, this::showPageState);
        mViewModel.getSelectGoodsDataLiveData().observe(this, this::updateTopView);
        mViewModel.getTabFragmentLiveData().observe(this, this::updateTabs);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaperdd_activity_avatar_pendant);
        if (getIntent() != null) {
            // With the default of true, an intent without the extra opens the full pendant view.
            mViewModel.remoteSections = getIntent().getBooleanExtra(EXTRA_SHOW_ALL_PENDANT, true);
        }
        // The order matters: the flag first, then the views, then the listeners that need
        // viewPager and stateLayout, and the load last, so results find a bound UI.
        initView();
        bindListeners();
        loadGoodsSections();
    }
}
