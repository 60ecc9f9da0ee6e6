package com.soldaren.common.ui.view.hvviewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

/**
 * A ViewPager that drives an {@link HVPagerAdapter}'s page callbacks: it tells the adapter which
 * page was selected (so it can preload it and its neighbours) and which pages left the kept range
 * (current page plus the offscreen limit on each side), and it refreshes itself when the adapter's
 * data changes.
 */
public class HVViewPager extends ViewPager {
    private static final String TAG = "HVViewPager";

    private HVPagerAdapter hvAdapter;
    private int selectedPosition = -1;
    private final Set<Integer> livePages = new HashSet<>();

    private final DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            refreshFromAdapter();
        }
    };

    private final OnPageChangeListener pageSwitchDispatcher = new SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            dispatchSelected(position);
        }
    };

    public HVViewPager(@NonNull Context context) {
        super(context);
        addOnPageChangeListener(pageSwitchDispatcher);
    }

    public HVViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(pageSwitchDispatcher);
    }

    @Override
    public void setAdapter(@Nullable PagerAdapter adapter) {
        if (hvAdapter != null) {
            hvAdapter.setViewPagerObserver(null);
            for (Integer position : livePages) {
                hvAdapter.destroyPage(position);
            }
        }
        livePages.clear();
        selectedPosition = -1;
        super.setAdapter(adapter);
        hvAdapter = adapter instanceof HVPagerAdapter ? (HVPagerAdapter) adapter : null;
        if (hvAdapter != null) {
            hvAdapter.setViewPagerObserver(adapterObserver);
            if (hvAdapter.getCount() > 0) {
                dispatchSelected(getCurrentItem());
            }
        }
    }

    /**
     * HVPagerAdapter.notifyDataSetChanged reports only to this pager's observer, so the pager's
     * own refresh (ViewPager.dataSetChanged, not public) is invoked here.
     */
    private void refreshFromAdapter() {
        try {
            Method method = ViewPager.class.getDeclaredMethod("dataSetChanged");
            method.setAccessible(true);
            method.invoke(this);
        } catch (Exception e) {
            Log.e(TAG, "dataSetChanged: " + e.getMessage());
            int current = getCurrentItem();
            PagerAdapter adapter = getAdapter();
            super.setAdapter(adapter);
            setCurrentItem(current, false);
        }
        if (hvAdapter != null && hvAdapter.getCount() > 0) {
            int current = Math.min(getCurrentItem(), hvAdapter.getCount() - 1);
            if (current != selectedPosition) {
                dispatchSelected(current);
            } else {
                updateLivePages(current);
            }
        }
    }

    private void dispatchSelected(int position) {
        if (hvAdapter == null) {
            return;
        }
        int old = selectedPosition;
        selectedPosition = position;
        hvAdapter.notifyPageSelected(old, position);
        updateLivePages(position);
    }

    /** Pages outside current +- offscreen limit are reported destroyed once. */
    private void updateLivePages(int current) {
        if (hvAdapter == null) {
            return;
        }
        int limit = Math.max(1, getOffscreenPageLimit());
        int count = hvAdapter.getCount();
        Set<Integer> now = new HashSet<>();
        for (int i = Math.max(0, current - limit); i <= Math.min(count - 1, current + limit); i++) {
            now.add(i);
        }
        for (Integer position : livePages) {
            if (!now.contains(position)) {
                hvAdapter.destroyPage(position);
            }
        }
        livePages.clear();
        livePages.addAll(now);
    }
}
