/*
 * A variant of the tab host whose tab strip uses NavigatorSubTabAdapter. Its factory methods never
 * put adjust mode into the arguments, and its navigator never sets adjust mode. Tapping the
 * already-selected tab again calls reClick, which forwards to the current page's fragment.
 */
package com.soldaren.wallpaper.ui.base;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.soldaren.wallpaper.view.indicator.NavigatorSubTabAdapter;

import java.util.ArrayList;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.OnTabClickListener;

public class CommonSubTabFragment extends CommonTabFragment {
    /**
     * Uses an offscreen page limit of 1.
     */
    public static CommonSubTabFragment newInstance(String pageName, ArrayList<String> labels, @NonNull FragmentFactory fragmentFactory) {
        return newInstance(pageName, labels, fragmentFactory, 1);
    }

    /**
     * The factory and the page limit are set on the instance rather than in the arguments. The
     * base class's onSaveInstanceState keeps the limit, and keeps the factory only if the factory
     * is Serializable.
     */
    public static CommonSubTabFragment newInstance(String pageName, ArrayList<String> labels, @NonNull FragmentFactory fragmentFactory, int offscreenPageLimit) {
        Bundle args = new Bundle();
        args.putString(KEY_PAGE_NAME, pageName);
        args.putStringArrayList(KEY_LABELS, labels);
        CommonSubTabFragment fragment = new CommonSubTabFragment();
        fragment.setFragmentFactory(fragmentFactory);
        fragment.setOffscreenPageLimit(offscreenPageLimit);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected CommonNavigator getCommonNavigator() {
        // Adjust mode is not applied here, unlike the base navigator.
        CommonNavigator navigator = new CommonNavigator(mActivity);
        CommonNavigatorAdapter adapter = new NavigatorSubTabAdapter(mPagerVp, mTabFragmentDataList);
        adapter.setOnTabClickListener(new OnTabClickListener() {

            @Override
            public void onReClick(int position) {
                reClick();
            }

            @Override
            public void onClick(int position) {

            }

        });
        navigator.setAdapter(adapter);
        return navigator;
    }
}
