/*
 * Supplies a tab strip indicator with one title per TabFragmentData entry, each showing the
 * entry's name, and an 18dp-wide line indicator in the theme colour. Tapping a title that is not
 * on the current page moves the ViewPager to that page and then calls onClick. Tapping the current
 * page's title calls onReClick instead, for example to let the page react to a repeat tap. The
 * list and pager passed to the constructor are the ones kept, so the list should not be changed
 * without refreshing the navigator.
 */
package com.soldaren.wallpaper.view.indicator;

import android.content.Context;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;
import android.util.TypedValue;

import com.soldaren.common.utils.DensityUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.TabFragmentData;

import java.util.List;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

/**
 * 壁纸列表界面 indicator-tab 适配器
 */

public class CategoryDetailIndicatorTabAdapter extends CommonNavigatorAdapter {
    private static final String TAG = "CategoryDetailIndicatorTabAdapter";
    private List<TabFragmentData> tabDataList;
    private ViewPager viewPager;
    /**
     * This is optional; when it is null, the pager still switches pages on a tap but no callback
     * is made.
     */
    private OnTabClickListener onTabClickListener;

    public CategoryDetailIndicatorTabAdapter(ViewPager viewPager, List<TabFragmentData> tabDataList) {
        this.viewPager = viewPager;
        this.tabDataList = tabDataList;
    }

    @Override
    public int getCount() {
        // A null list yields no tabs, so getTitleView is never asked for an index into it.
        return tabDataList == null ? 0 : tabDataList.size();
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        LinePagerIndicator indicator = new LinePagerIndicator(context);
        // MODE_EXACTLY draws the line at the fixed width below instead of the width of the title.
        indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
        indicator.setLineHeight(DensityUtils.dp2px(3f));
        indicator.setLineWidth(DensityUtils.dp2px(18f));
        indicator.setRoundRadius(DensityUtils.dp2px(1.5f));
        indicator.setColors(ContextCompat.getColor(context,R.color.wallpaperdd_theme_color));
        return indicator;
    }

    @Override
    public IPagerTitleView getTitleView(Context context, final int index) {
        ScaleTransitionPagerTitleView colorTransitionPagerTitleView = new ScaleTransitionPagerTitleView(context);
        // index comes from getCount's range, so it stays within tabDataList.
        colorTransitionPagerTitleView.setText(tabDataList.get(index).getName());
        colorTransitionPagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        colorTransitionPagerTitleView.setMinScale(0.85f);
        colorTransitionPagerTitleView.setNormalColor(ContextCompat.getColor(context, R.color.wallpaperdd_text_black_2_color));
        colorTransitionPagerTitleView.setSelectedColor(ContextCompat.getColor(context,R.color.wallpaperdd_text_black_1_color));
        colorTransitionPagerTitleView.setOnClickListener(view -> {
            // The page is changed before onClick is called, so the listener already sees the new
            // current item.
            if (viewPager.getCurrentItem() != index) {
                viewPager.setCurrentItem(index);
                if (onTabClickListener != null) {
                    onTabClickListener.onClick(index);
                }
            } else {
                if (onTabClickListener != null) {
                    onTabClickListener.onReClick(index);
                }
            }
        });
        return colorTransitionPagerTitleView;
    }

    public void setOnTabClickListener(OnTabClickListener onTabClickListener) {
        this.onTabClickListener = onTabClickListener;
    }

    public interface OnTabClickListener{
        void onClick(int index);
        void onReClick(int index);
    }
}
