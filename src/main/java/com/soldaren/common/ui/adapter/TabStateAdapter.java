package com.soldaren.common.ui.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.soldaren.wallpaper.model.TabFragmentData;

import java.util.List;

/**
 * Like {@link TabAdapter}, but pages out of reach are destroyed and only their state is kept, for
 * many or heavy tabs.
 */
public class TabStateAdapter extends FragmentStatePagerAdapter {
    protected List<? extends TabFragmentData> mTabFragmentDataList;

    public TabStateAdapter(FragmentManager fm, List<? extends TabFragmentData> tabFragmentDataList) {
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
