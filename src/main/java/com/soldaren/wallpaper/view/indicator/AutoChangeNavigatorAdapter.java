/*
 * Builds the title views for a common navigator bound to a ViewPager, one for each entry in the
 * tab list, and draws no indicator line. Each title gets a NavigatorTitleClickListener, so a tap
 * either switches the pager page or reports a repeat tap through the tab click listener inherited
 * from the base class.
 */
package com.soldaren.wallpaper.view.indicator;

import android.content.Context;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.soldaren.wallpaper.model.TabFragmentData;
import com.soldaren.wallpaper.R;

import java.util.List;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class AutoChangeNavigatorAdapter extends CommonNavigatorAdapter {
    private ViewPager viewPager = null;
    private List<TabFragmentData> tabList = null;

    public AutoChangeNavigatorAdapter(ViewPager viewPager, List<TabFragmentData> tabList) {
        this.viewPager = viewPager;
        this.tabList = tabList;
    }

    @Override
    public int getCount() {
        // A null list counts as zero tabs, so the navigator builds no titles.
        return (tabList == null ? 0 : tabList.size());
    }

    @Override
    public IPagerTitleView getTitleView(Context context, int index) {
        ScaleTransitionPagerTitleView titleView = new ScaleTransitionPagerTitleView(context);
        // The navigator passes indexes from 0 to getCount() minus one, which keeps the lookup
        // inside the list.
        titleView.setText(tabList.get(index).getName());
        titleView.setTextSize(22f);
        // The two sizes pair up: 22 × 0.727 ≈ 16, so the smallest scale brings the 22 text down to
        // roughly 16.
        titleView.setMinScale(0.727f);
        titleView.setNormalColor(ContextCompat.getColor(context, R.color.wallpaperdd_text_black_3_color));
        titleView.setSelectedColor(ContextCompat.getColor(context, R.color.wallpaperdd_text_black_1_color));
        NavigatorTitleClickListener clickListener = new NavigatorTitleClickListener(viewPager, index, mTabClickListener);
        titleView.setOnClickListener(clickListener);
        return titleView;
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        // Returning null leaves the navigator without an indicator, so titles show selection only
        // by colour and scale.
        return null;
    }
}
