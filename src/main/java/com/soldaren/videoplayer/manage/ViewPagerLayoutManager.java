package com.soldaren.videoplayer.manage;

import android.content.Context;
import android.view.View;

import com.soldaren.common.ui.view.recycler.PagerLayoutManager;

/**
 * 一次滑动一整页的 LayoutManager，翻页时回调 videoplayer 的 OnViewPagerListener (the paging itself is the common
 * PagerLayoutManager's; this only hands its callbacks on in the player's listener form).
 */
public class ViewPagerLayoutManager extends PagerLayoutManager {

    public ViewPagerLayoutManager(Context context, int orientation) {
        super(context, orientation);
    }

    public void setOnViewPagerListener(final com.soldaren.videoplayer.listener.OnViewPagerListener listener) {
        if (listener == null) {
            setOnViewPagerListener((PagerLayoutManager.OnViewPagerListener) null);
            return;
        }
        setOnViewPagerListener(new PagerLayoutManager.OnViewPagerListener() {
            @Override
            public void onInitComplete(View itemView, int position) {
                listener.onInitComplete();
            }

            @Override
            public void onPageRelease(View itemView, int position, boolean isNext) {
                listener.onPageRelease(isNext, position);
            }

            @Override
            public void onPageSelected(View itemView, int position, boolean isBottom) {
                listener.onPageSelected(position, isBottom);
            }
        });
    }
}
