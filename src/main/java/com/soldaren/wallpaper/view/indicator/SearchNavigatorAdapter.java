/*
 * Supplies the titles and indicator for a search tab strip. Titles use size 20 and a minimum scale
 * of 0.8, with fixed resource colours, and the common theme-coloured line is always shown. Each
 * title's tap goes through NavigatorTitleClickListener to the ViewPager.
 */
package com.soldaren.wallpaper.view.indicator;

import android.content.Context;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.soldaren.common.BaseApplication;
import com.soldaren.wallpaper.model.TabFragmentData;
import com.soldaren.wallpaper.R;

import java.util.List;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class SearchNavigatorAdapter extends CommonNavigatorAdapter {
    private ViewPager viewPager = null;
    private List<TabFragmentData> tabList = null;
    /**
     * Both colours are read once from the application context when the adapter is created. Unlike
     * in ThemeNavigatorAdapter, nothing here ever replaces them with skin colours.
     */
    protected int mNormalColor = ContextCompat.getColor(BaseApplication.getContext(), R.color.wallpaperdd_text_black_3_color);
    protected int mSelectedColor = ContextCompat.getColor(BaseApplication.getContext(), R.color.wallpaperdd_text_black_1_color);

    public SearchNavigatorAdapter(ViewPager viewPager, List<TabFragmentData> tabList) {
        this.viewPager = viewPager;
        this.tabList = tabList;
    }

    @Override
    public int getCount() {
        // A null list yields zero titles.
        return (tabList == null ? 0 : tabList.size());
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        // The indicator cannot be turned off in this adapter.
        return NavigatorFactory.createCommonIndicator(context);
    }

    @Override
    public IPagerTitleView getTitleView(Context context, int index) {
        ScaleTransitionPagerTitleView titleView = new ScaleTransitionPagerTitleView(context);
        titleView.setText(tabList.get(index).getName());
        titleView.setTextSize(20);
        // 20 × 0.8 = 16, so the smallest scale brings the 20 text down to 16.
        titleView.setMinScale(0.8f);
        titleView.setNormalColor(mNormalColor);
        titleView.setSelectedColor(mSelectedColor);
        NavigatorTitleClickListener clickListener = new NavigatorTitleClickListener(viewPager, index, mTabClickListener);
        // Tapping the current title reports a repeat tap instead of switching pages.
        titleView.setOnClickListener(clickListener);
        return titleView;
    }
}
