/*
 * Shows the user's dress-up screen: a top bar titled "我的装扮" and a ViewPager with two fixed tabs,
 * one for pendant purchases and one for skin purchases, under a MagicIndicator. onCreate binds the
 * views, builds the tab list, logs the first page view, attaches the adapter and page listener,
 * and then builds the navigator from the same list. Page selections and tab clicks are both
 * reported through UmengEvent by tab name. onDestroy drops the view references and empties the
 * shared list.
 */
package com.soldaren.wallpaper.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.adapter.TabAdapter;
import com.soldaren.wallpaper.model.TabFragmentData;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.ui.view.FixViewPager;
import com.soldaren.commonres.view.DDTopBar;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.ui.coin.pendant.PendantBuyListFragment;
import com.soldaren.wallpaper.ui.coin.skin.SkinBuyListFragment;
import com.soldaren.wallpaper.view.indicator.NavigatorTabAdapter;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.OnTabClickListener;

/**
 * 用户装扮管理
 */

@StatisticsPage("我的装扮")
public class UserDressActivity extends BaseActivity {

    /**
     * Shared by the pager adapter, the page listener and the tab-click listener. It is cleared and
     * nulled in onDestroy, which is why both callbacks null- and bounds-check it.
     */
    private List<TabFragmentData> tabData;

    private FixViewPager viewPager;
    private MagicIndicator indicator;

    /**
     * Both fragments are created right away, not through a factory lambda as on the detail page,
     * and they get ids 0 and 1.
     */
    private static List<TabFragmentData> createTabData() {
        List<TabFragmentData> data = new ArrayList<>();
        data.add(new TabFragmentData(0, "头像挂件", PendantBuyListFragment.newInstance()));
        data.add(new TabFragmentData(1, "主题皮肤", SkinBuyListFragment.newInstance()));
        return data;
    }

    private void initNavigator() {
        CommonNavigator commonNavigator = new CommonNavigator(mActivity);
        commonNavigator.setAdjustMode(true);
        CommonNavigatorAdapter commonNavigatorAdapter = new NavigatorTabAdapter(viewPager, tabData);
        // Reports clicks by tab name, ignoring any index outside the list.
        commonNavigatorAdapter.setOnTabClickListener(new OnTabClickListener() {
            @Override
            public void onClick(int index) {
                if (tabData == null || index < 0 || index >= tabData.size()) {
                    return;
                }
                TabFragmentData data = tabData.get(index);
                if (data != null) {
                    UmengEvent.logMyDressNavigatorTabClick(data.getName());
                }
            }

            @Override
            public void onReClick(int index) {

            }
        });
        commonNavigator.setAdapter(commonNavigatorAdapter);
        indicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(indicator, viewPager);
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Starts the screen with no extras; all its content comes from createTabData().
     */
    public static void start(Activity context) {
        Intent intent = new Intent(context, UserDressActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaperdd_activity_common_tab_viewpager);
        DDTopBar topBar = findViewById(R.id.top_bar);
        topBar.setTitle("我的装扮");
        topBar.setLeftBackClickListener(v -> onBackClick(v));
        indicator = findViewById(R.id.tab_view);
        viewPager = findViewById(R.id.pager_vp);

        tabData = createTabData();
        // 统计第一页的展示
        UmengEvent.logMyDressTabPageShow(tabData.get(0).getName());
        viewPager.setAdapter(new TabAdapter(getSupportFragmentManager(), tabData));
        viewPager.setCurrentItem(0);
        // The listener is attached after setCurrentItem(0), so the initial page never reaches it;
        // that is why page 0 is logged by hand above.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                if (tabData == null || position < 0 || position >= tabData.size()) {
                    return;
                }
                TabFragmentData data = tabData.get(position);
                if (data != null) {
                    UmengEvent.logMyDressTabPageShow(data.getName());
                }
            }
        });
        // Must come after the views are found and tabData is built, because the navigator adapter
        // takes both viewPager and tabData.
        initNavigator();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only references are dropped here; the list is cleared before it is nulled.
        viewPager = null;
        indicator = null;
        if (tabData != null) {
            tabData.clear();
            tabData = null;
        }
    }

    @Override
    protected boolean isThemeStatusBar() {
        return true;
    }
}
