/*
 * Handles a tap on one navigator title. It moves the ViewPager to that title's page and reports a
 * first tap through onClick, or reports a tap on the page that is already current through
 * onReClick.
 */
package com.soldaren.wallpaper.view.indicator;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.OnTabClickListener;

public class NavigatorTitleClickListener implements View.OnClickListener {
    private OnTabClickListener tabClickListener = null;
    private ViewPager viewPager = null;
    /**
     * Stays -1 until the constructor stores the title's page index.
     */
    private int position = -1;

    public NavigatorTitleClickListener(ViewPager viewPager, int position, OnTabClickListener tabClickListener) {
        this.viewPager = viewPager;
        this.position = position;
        this.tabClickListener = tabClickListener;
    }

    @Override
    public void onClick(View v) {
        // Without a pager the tap is ignored, and no listener callback fires.
        if (viewPager == null) {
            return;
        }
        if (viewPager.getCurrentItem() != position) {
            // The page switches before the listener is told, so the listener sees the new current
            // item.
            viewPager.setCurrentItem(position);
            if (tabClickListener != null) {
                tabClickListener.onClick(position);
            }
        } else {
            // The listener is optional, so a tap on the current page with no listener does
            // nothing.
            if (tabClickListener!= null) {
                tabClickListener.onReClick(position);
            }
        }
    }
}
