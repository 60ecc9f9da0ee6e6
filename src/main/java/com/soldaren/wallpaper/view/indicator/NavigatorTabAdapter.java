/*
 * Builds the navigator for first-level tabs. Titles are 16sp, dark grey when normal and black when
 * selected, and each is wired to the ViewPager through NavigatorTitleClickListener. The common
 * theme-coloured indicator line is shown by default. The three-argument constructor can turn it
 * off, in which case getIndicator returns null and the navigator draws no line.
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
 * 一级tab
 */

public class NavigatorTabAdapter extends CommonNavigatorAdapter {
    private static final String TAG = "NavigatorTabAdapter";
    /**
     * Applied in sp through the explicit unit in getTitleView.
     */
    private static final int TEXT_SIZE = 16;
    /**
     * A value of 1.0 makes the smallest scale equal to full size, so selected and unselected
     * titles differ by colour rather than size.
     */
    private static final float MIN_SCALE = 1.0f;
    private ViewPager viewPager = null;
    private boolean showIndicator = true;
    private List<TabFragmentData> tabList = null;

    public NavigatorTabAdapter(ViewPager viewPager, List<TabFragmentData> tabList) {
        // The short form turns the indicator on.
        this(viewPager, true, tabList);
    }

    public NavigatorTabAdapter(ViewPager viewPager, boolean showIndcator, List<TabFragmentData> tabList) {
        this.viewPager = viewPager;
        this.showIndicator = showIndcator;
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
            // Uses the fixed common theme colour, not any skin colour.
            return NavigatorFactory.createCommonIndicator(context);
        } else {
            return null;
        }
    }

    @Override
    public IPagerTitleView getTitleView(Context context, int index) {
        ScaleTransitionPagerTitleView titleView = new ScaleTransitionPagerTitleView(context);
        // The navigator only asks for indexes below getCount(), so the lookup stays inside the
        // list.
        titleView.setText(tabList.get(index).getName());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE);
        titleView.setMinScale(MIN_SCALE);
        titleView.setNormalColor(ContextCompat.getColor(context, R.color.wallpaperdd_text_black_3_color));
        titleView.setSelectedColor(ContextCompat.getColor(context, R.color.wallpaperdd_text_black_1_color));
        // Each title gets its own listener holding its index, so a tap resolves to that page.
        NavigatorTitleClickListener clickListener = new NavigatorTitleClickListener(viewPager, index, mTabClickListener);
        titleView.setOnClickListener(clickListener);
        return titleView;
    }
}
