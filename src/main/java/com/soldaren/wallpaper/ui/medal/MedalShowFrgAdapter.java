/*
 * Feeds a prebuilt list of fragments to a ViewPager by position. The page count is the list size,
 * or zero when the list is null, and every page title is empty.
 */
package com.soldaren.wallpaper.ui.medal;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * 勋章展示页面的Adapter
 */

public class MedalShowFrgAdapter extends FragmentStatePagerAdapter {
    protected List<Fragment> mFragmentDataList;

    public MedalShowFrgAdapter(FragmentManager fm, List<Fragment> fragmentDataList) {
        super(fm);
        mFragmentDataList = fragmentDataList;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the fragment instance already stored in the list rather than creating one. The
        // position must be within the list.
        return mFragmentDataList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentDataList != null ? mFragmentDataList.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        //数据变化时总是重建页面
        return POSITION_NONE;
    }
}
