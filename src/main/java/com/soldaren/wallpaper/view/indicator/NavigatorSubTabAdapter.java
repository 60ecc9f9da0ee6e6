/*
 * Builds the navigator for second-level tabs. Titles are 14sp, grey when normal and theme-coloured
 * when selected, and are wired to the ViewPager through NavigatorTitleClickListener. No indicator
 * is drawn unless the three-argument constructor asks for one, in which case NavigatorFactory
 * supplies the thin 2dp sub-tab line.
 */
package com.soldaren.wallpaper.view.indicator;

import android.content.Context;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.soldaren.wallpaper.model.TabFragmentData;
import com.soldaren.wallpaper.R;

import java.util.List;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * 专门用于二级tab的adapter
 */

public class NavigatorSubTabAdapter extends CommonNavigatorAdapter {
    private ViewPager viewPager = null;
    private List<TabFragmentData> tabList = null;
    private boolean showIndicator = false;

    public NavigatorSubTabAdapter(ViewPager viewPager, List<TabFragmentData> tabList) {
        // The short constructor leaves the indicator off. This is the opposite of
        // NavigatorTabAdapter, whose short form turns it on.
        this(viewPager, false, tabList);
    }

    public NavigatorSubTabAdapter(ViewPager viewPager, boolean showIndicator, List<TabFragmentData> tabList) {
        this.viewPager = viewPager;
        this.showIndicator = showIndicator;
        this.tabList = tabList;
    }

    @Override
    public int getCount() {
        // A null list yields zero titles.
        return (tabList == null ? 0 : tabList.size());
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        if (showIndicator) {
            // Uses the thin sub-tab line in the fixed common theme colour.
            return NavigatorFactory.createSubCommonIndicator(context);
        } else {
            // Null means the navigator draws no indicator.
            return null;
        }
    }

    @Override
    public IPagerTitleView getTitleView(Context context, int index) {
        ScaleTransitionPagerTitleView titleView = new ScaleTransitionPagerTitleView(context);
        titleView.setText(tabList.get(index).getName());
        // The explicit unit makes 14 a size in sp.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        // A minimum scale of 1 equals full size, so selection shows only through colour, plus the
        // line when it is enabled.
        titleView.setMinScale(1f);
        titleView.setNormalColor(ContextCompat.getColor(context, R.color.common_text_black_3_color));
        titleView.setSelectedColor(ContextCompat.getColor(context, R.color.common_theme_color));
        NavigatorTitleClickListener clickListener = new NavigatorTitleClickListener(viewPager, index, mTabClickListener);
        titleView.setOnClickListener(clickListener);
        return titleView;
    }
}
