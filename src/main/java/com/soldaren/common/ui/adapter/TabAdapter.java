package com.soldaren.common.ui.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.soldaren.wallpaper.model.TabFragmentData;

import java.util.List;

/**
 * Pages of a ViewPager, one per tab: the tab's fragment (built on first use) and its name as
 * title. Fragments stay in the FragmentManager once made.
 */
public class TabAdapter extends FragmentPagerAdapter {
    protected List<? extends TabFragmentData> mTabFragmentDataList;

    public TabAdapter(FragmentManager fm, List<? extends TabFragmentData> tabFragmentDataList) {
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        mTabFragmentDataList = tabFragmentDataList;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return mTabFragmentDataList.get(position).getInstance();
    }

    @Override
    public int getCount() {
        return mTabFragmentDataList == null ? 0 : mTabFragmentDataList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTabFragmentDataList.get(position).getName();
    }
}
