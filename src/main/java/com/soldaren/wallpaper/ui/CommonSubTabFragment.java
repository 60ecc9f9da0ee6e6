package com.soldaren.wallpaper.ui;

import android.os.Bundle;
import androidx.annotation.NonNull;

import com.soldaren.wallpaper.view.indicator.NavigatorSubTabAdapter;

import java.util.ArrayList;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.OnTabClickListener;

/**
 * 一个对于 CommonTabFragment 的封装：可以输入一个标签列表，该fragment会
 * 自动生成对应标签的 Fragment，并使用 ViewPager+Tab 将其联系起来。
 * 在 CommonTabFragment 基础上，使用了不同的TabUI样式。
 * <p>
 * 其创建可以使用静态函数 CommonSubTabFragment.newInstance(name, list, factory);
 */

public class CommonSubTabFragment extends CommonTabFragment {
    /**
     * 创建一个 CommonSubTabFragment，prefetch 的个数为 1。
     *
     * @param pageName        页面名称
     * @param labels          tab标签列表
     * @param fragmentFactory 用于创建 fragment 的实例
     * @return 新创建的 CommonSubTabFragment
     */
    public static CommonSubTabFragment newInstance(String pageName, ArrayList<String> labels,
                                                   @NonNull FragmentFactory fragmentFactory) {
        // Defaults to one prefetched page.
        return newInstance(pageName, labels, fragmentFactory, 1);
    }

    /**
     * 创建一个 CommonSubTabFragment，自定义 prefetch 的个数。
     *
     * @param pageName        页面名称
     * @param labels          tab标签列表
     * @param fragmentFactory 用于创建 fragment 的实例
     * @param prefetchNum     prefetch 的个数
     * @return 新创建的 CommonSubTabFragment
     */
    public static CommonSubTabFragment newInstance(String pageName, ArrayList<String> labels,
                                                   @NonNull FragmentFactory fragmentFactory, int prefetchNum) {
        // Adjust mode is not written to the arguments, so onCreate reads it as false.
        Bundle args = new Bundle();
        args.putString(KEY_PAGE_NAME, pageName);
        args.putStringArrayList(KEY_LABELS, labels);
        CommonSubTabFragment fragment = new CommonSubTabFragment();
        // The factory and prefetch count live in fields rather than in the arguments Bundle.
        fragment.setFragmentFactory(fragmentFactory);
        fragment.setOffscreenPageLimit(prefetchNum);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected CommonNavigator getCommonNavigator() {
        // Replaces the base navigator to use NavigatorSubTabAdapter. Unlike the base version, it
        // never calls setAdjustMode.
        CommonNavigator commonNavigator = new CommonNavigator(mActivity);
        CommonNavigatorAdapter commonNavigatorAdapter = new NavigatorSubTabAdapter(mPagerVp, mTabFragmentDataList);
        commonNavigatorAdapter.setOnTabClickListener(new OnTabClickListener() {
            @Override
            public void onReClick(int index) {
                // Tapping the already selected tab forwards reClick to the active child page.
                reClick();
            }

            @Override
            public void onClick(int index) {

            }
        });
        commonNavigator.setAdapter(commonNavigatorAdapter);
        return commonNavigator;
    }
}
