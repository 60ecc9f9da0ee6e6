/*
 * Shows skin goods as tabbed pages backed by SkinListViewModel. onCreate copies the show-all flag
 * from the launching Intent into the view model before initView, because initView and showTabs
 * both branch on it. requestData asks the view model for sections, and the view model then pushes
 * page states and the tab list through LiveData that observeLiveData subscribes to. In show-all
 * mode a MagicIndicator navigator is bound to the pager and the top bar links to the
 * purchased-only list. Otherwise the indicator is hidden and a tap on the failed state reruns the
 * same request.
 */
package com.soldaren.wallpaper.ui.coin.skin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.wallpaper.model.TabFragmentData;
import com.soldaren.common.ui.adapter.TabStateAdapter;
import com.soldaren.common.ui.base.BaseVMActivity;
import com.soldaren.common.ui.view.FixViewPager;
import com.soldaren.common.ui.view.StateLayout;
import com.soldaren.commonres.view.DDTopBar;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.manager.RouterManger;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.view.indicator.NavigatorTabAdapter;

import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

/**
 * 皮肤所有列表
 */
@StatisticsPage("主题皮肤页面")
public class SkinListActivity extends BaseVMActivity<SkinListViewModel> {
    /**
     * Intent key for the show-all flag; onCreate falls back to true when the extra is absent, so a
     * launch without it lists every skin.
     */
    private static final String EXTRA_SHOW_ALL_PENDANT = "extra_show_all_pendant";

    private MagicIndicator tabIndicator;
    private FixViewPager viewPager;
    private StateLayout stateLayout;

    private void initListeners() {
        stateLayout.setOnFailedClickListener(this::onRetryClick);
    }

    private void onRetryClick(View view) {
        requestData();
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onBuyedClick(View view) {
        StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_SKIN_PAGE_BUYED_CLICK");
        // Opens a second instance of this screen with showAll false, which lists only purchased
        // skins.
        SkinListActivity.start(SkinListActivity.this, false);
    }

    /**
     * Null events are ignored, so the state layout keeps whatever page state it already shows.
     */
    private void onPageStateChanged(Integer pageState) {
        if (pageState != null) {
            stateLayout.setPageState(pageState);
        }
    }

    private void initView() {
        tabIndicator = findViewById(R.id.tab_view);
        viewPager = findViewById(R.id.pager_view);
        stateLayout = findViewById(R.id.state_layout);

        DDTopBar topBar = findViewById(R.id.top_bar);
        topBar.setLeftBackClickListener(this::onBackClick);

        // Depends on onCreate having set showAllPendant first; in purchased-only mode the top bar
        // gets no right-side button, so that screen offers no further purchased link.
        if (mViewModel.showAllPendant) {
            topBar.setTitle("主题皮肤");
            topBar.setRightText("已购买");
            topBar.setRightTvClickListener(this::onBuyedClick);
        } else {
            topBar.setTitle("已购买");
        }
    }

    private void showTabs(List<TabFragmentData> tabFragmentData) {
        // A null list leaves the pager and indicator as they were.
        if (tabFragmentData == null) return;

        if (mViewModel.showAllPendant) {
            CommonNavigator tabNavigator = new CommonNavigator(mActivity);
            tabNavigator.setAdapter(new NavigatorTabAdapter(viewPager, tabFragmentData));
            tabIndicator.setNavigator(tabNavigator);
            ViewPagerHelper.bind(tabIndicator, viewPager);
            tabIndicator.setVisibility(View.VISIBLE);
        } else {
            tabIndicator.setVisibility(View.GONE);
        }

        // A new pager adapter is built on every emission, so a retry replaces the previous tabs
        // rather than appending.
        TabStateAdapter mAdapter = new TabStateAdapter(getSupportFragmentManager(), tabFragmentData);
        viewPager.setAdapter(mAdapter);
    }

    private void requestData() {
        mViewModel.getGoodsSectionList();
    }


    /**
     * 启动皮肤主页
     *
     * @param showAll  是否显示所有皮肤
     */
    public static void start(Activity activity, boolean showAll) {
        // Logged-out callers are sent to login and this screen is not opened at all.
        if (!WallpaperLoginUtils.getInstance().isLogin()) {
            RouterManger.login(activity);
            return;
        }

        Intent intent = new Intent(activity, SkinListActivity.class);
        intent.putExtra(EXTRA_SHOW_ALL_PENDANT, showAll);
        activity.startActivity(intent);
    }

    @Override
    protected void observeLiveData() {
        super.observeLiveData();
        mViewModel.getUIChangeLiveData().getPageStateEvent().observe(this, this::onPageStateChanged);
        mViewModel.getTabFragmentLiveData().observe(this, this::showTabs);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaperdd_activity_theme_skin);
        // Without an Intent the flag keeps the field default of false, which is the purchased-only
        // mode.
        if (getIntent() != null) {
            mViewModel.showAllPendant = getIntent().getBooleanExtra(EXTRA_SHOW_ALL_PENDANT, true);
        }

        initView();
        initListeners();

        requestData();
    }

    @Override
    protected boolean isThemeStatusBar() {
        return true;
    }

}
