/*
 * Shows the "套图" album categories as swipeable tabs, with a tab strip kept in step with a pager.
 * onCreate binds the views and builds the tab list from HomeTabManage's default album tabs. It
 * then hands that same list to the pager's TabAdapter and, through initNavigator, to the
 * indicator's navigator adapter, so pages and tab titles match one to one. Other screens open it
 * through start.
 */
package com.soldaren.wallpaper.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.ui.view.FixViewPager;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.common.ui.adapter.TabAdapter;
import com.soldaren.wallpaper.model.main.MainTabDataList;
import com.soldaren.wallpaper.model.TabFragmentData;
import com.soldaren.wallpaper.ui.main.HomeNavigatorAdapter;
import com.soldaren.wallpaper.ui.main.HomeTabManage;

import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

@StatisticsPage("套图")
public class ImageAlbumActivity extends BaseActivity {
    private MagicIndicator magicIndicator;
    private FixViewPager viewPager;

    private TabAdapter tabAdapter;
    /**
     * Shared by the pager adapter and the navigator adapter, so it must be filled before either is
     * built.
     */
    private List<TabFragmentData> tabDataList;

    /**
     * Must run after tabDataList is loaded and the pager has its adapter, because the navigator
     * adapter takes both the pager and the list.
     */
    private void initNavigator() {
        magicIndicator.setBackgroundColor(Color.WHITE);
        CommonNavigator commonNavigator = new CommonNavigator(mActivity);
        commonNavigator.setLeftPadding((int) DensityUtils.dp2px(10));
        commonNavigator.setRightPadding((int) DensityUtils.dp2px(10));
        // Takes the pager so a tab tap can switch pages.
        HomeNavigatorAdapter adapter = new HomeNavigatorAdapter(viewPager, tabDataList);
        commonNavigator.setAdapter(adapter);
        magicIndicator.setNavigator(commonNavigator);
        // Links the indicator to the pager's scroll and page-change events, so swiping moves the
        // highlighted tab.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    /**
     * Launches the screen with no extras, because the tabs come from a fixed default list.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, ImageAlbumActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaperdd_activity_ae_template);

        findViewById(R.id.title_back_iv).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.title_name_tv)).setText("套图");
        magicIndicator = findViewById(R.id.tab_view);
        viewPager = findViewById(R.id.pager_vp);
        // Loaded before the adapter and navigator are created; initNavigator depends on this
        // order.
        tabDataList = loadTabDataList();

        tabAdapter = new TabAdapter(getSupportFragmentManager(), tabDataList);
        viewPager.setAdapter(tabAdapter);
        initNavigator();
    }

    /**
     * Builds the default album tab models, then converts them to fragment tab data under the "套图"
     * label.
     */
    private List<TabFragmentData> loadTabDataList() {
        List<MainTabDataList> list = HomeTabManage.getInstance().createAlbumDefaultTabDataList();
        return HomeTabManage.getInstance().getTabDataList(list, "套图");
    }
}
