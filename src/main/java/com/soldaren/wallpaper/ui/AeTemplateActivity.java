/*
 * Shows a tabbed pager of DIY template pages. Tab definitions come from the server config for tab
 * group 1004, or from a built-in default list when that config is null or empty. The same list
 * then feeds both the pager's fragment adapter and the scrollable tab strip. onCreate must call
 * loadTabData before it creates the adapter and calls setupNavigator, because both read
 * tabDataList. setupNavigator also needs viewPager and indicator to be found first.
 */
package com.soldaren.wallpaper.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.adapter.TabAdapter;
import com.soldaren.wallpaper.model.TabFragmentData;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.ui.view.FixViewPager;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.commonres.view.DDTopBar;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.main.MainTabDataList;
import com.soldaren.wallpaper.ui.main.HomeTabManage;
import com.soldaren.wallpaper.view.indicator.NavigatorTabAdapter;

import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

/**
 * AE模板
 *
 */
@StatisticsPage("DIY模板页面")
public class AeTemplateActivity extends BaseActivity {
    private FixViewPager viewPager;
    private List<TabFragmentData> tabDataList;
    private MagicIndicator indicator;

    /**
     * Builds the fallback tabs from the default template tab definitions, labelled with the tab
     * name for group 1004, the same id used for the server lookup.
     */
    private static List<TabFragmentData> loadDefaultTabDataList() {
        List<MainTabDataList> listData = HomeTabManage.getInstance().createAETemplateDefaultTabDataList();
        return HomeTabManage.getInstance().getTabDataList(listData, HomeTabManage.getTabName(1004));
    }

    private void loadTabData() {
        // 获取tab数据中配置的值
        tabDataList = HomeTabManage.getInstance().getServiceConfigTabDataList(1004);
        // An empty list is treated like a missing one, so a blank server config still falls back
        // to the default tabs.
        if (tabDataList == null || tabDataList.size() == 0) {
            tabDataList = loadDefaultTabDataList();
        }
    }

    private void setupNavigator() {
        CommonNavigator commonNavigator = new CommonNavigator(mActivity);
        // Adds 5 dp of padding on each side of the tab strip, converted to pixels for the current
        // screen density.
        commonNavigator.setLeftPadding((int) DensityUtils.dp2px(5));
        commonNavigator.setRightPadding((int) DensityUtils.dp2px(5));
        // The tab adapter gets the same viewPager and list as the fragment adapter, so tab titles
        // and pages stay index-aligned.
        commonNavigator.setAdapter(new NavigatorTabAdapter(viewPager, tabDataList));
        indicator.setNavigator(commonNavigator);
        // Binding forwards page scroll and selection events to the indicator, so the highlighted
        // tab follows swipes.
        ViewPagerHelper.bind(indicator, viewPager);
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Static launcher; no extras are needed because all tab data is loaded inside onCreate.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, AeTemplateActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wallpaperdd_activity_common_tab_viewpager);

        // init titleBar
        DDTopBar ddTopBar = findViewById(R.id.top_bar);
        ddTopBar.setTitle("DIY小视频");
        ddTopBar.setLeftBackClickListener(
                view -> onBackClick(view)
        );

        indicator = findViewById(R.id.tab_view);
        viewPager = findViewById(R.id.pager_vp);

        // init tabData
        loadTabData();
        // setup viewPager
        viewPager.setAdapter(new TabAdapter(getSupportFragmentManager(), tabDataList));
        // setup indicator
        setupNavigator();
    }

    /**
     * Returns true to opt into the base activity's themed status bar handling.
     */
    @Override
    protected boolean isThemeStatusBar() {
        return true;
    }
}
