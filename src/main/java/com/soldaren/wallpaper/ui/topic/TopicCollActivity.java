/*
 * Hosts two TopicCollFragment tabs, hot and newest, in a FixViewPager with a MagicIndicator strip,
 * under a top bar whose back button finishes the activity. onCreate builds the tab list once and
 * hands the same list object to the pager's TabAdapter and to the indicator's NavigatorTabAdapter,
 * so both show the same tabs in the same order. initNavigator needs the pager and the list already
 * in place, which is why it runs last in onCreate.
 */
package com.soldaren.wallpaper.ui.topic;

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
import com.soldaren.wallpaper.view.indicator.NavigatorTabAdapter;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

/**
 * 精选专题页面。
 */
@StatisticsPage("精选专题")
public class TopicCollActivity extends BaseActivity {
    private MagicIndicator magicIndicator;
    private FixViewPager viewPager;

    private List<TabFragmentData> tabDataList;

    /**
     * Each entry pairs an index and title with a lambda that creates its fragment: index 0 gets
     * newInstance(true) for the hot list, index 1 gets newInstance(false) for the newest list.
     */
    private static List<TabFragmentData> createTabs() {
        List<TabFragmentData> tabFragments = new ArrayList<>();
        tabFragments.add(new TabFragmentData(0, "最热", () -> TopicCollFragment.newInstance(true)));
        tabFragments.add(new TabFragmentData(1, "最新", () -> TopicCollFragment.newInstance(false)));
        return tabFragments;
    }

    private void initNavigator() {
        CommonNavigator commonNavigator = new CommonNavigator(mActivity);
        // 5 dp of padding on both sides of the tab strip.
        commonNavigator.setLeftPadding((int) DensityUtils.dp2px(5));
        commonNavigator.setRightPadding((int) DensityUtils.dp2px(5));
        commonNavigator.setAdapter(new NavigatorTabAdapter(viewPager, tabDataList));
        magicIndicator.setNavigator(commonNavigator);
        // Links the indicator to the pager so that page scrolls and changes move the highlighted
        // tab.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    /**
     * Plain start with no extras, because the activity reads nothing from its intent.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, TopicCollActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.soldaren.wallpaper.R.layout.wallpaperdd_activity_common_tab_viewpager);

        DDTopBar topBar = findViewById(R.id.top_bar);
        topBar.setTitle("精选专题");
        topBar.setLeftBackClickListener(v -> onLeftBackClick(v));

        magicIndicator = findViewById(R.id.tab_view);
        viewPager = findViewById(R.id.pager_vp);

        tabDataList = createTabs();
        viewPager.setAdapter(new TabAdapter(getSupportFragmentManager(), tabDataList));
        initNavigator();
    }

    private void onLeftBackClick(View v) {
        finish();
    }

    @Override
    protected boolean isThemeStatusBar() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        viewPager = null;
        magicIndicator = null;

        // Clearing empties the list that both adapters still reference, not just this field.
        if (tabDataList != null) {
            tabDataList.clear();
            tabDataList = null;
        }
    }
}
