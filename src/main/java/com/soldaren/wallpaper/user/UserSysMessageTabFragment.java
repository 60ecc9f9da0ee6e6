/*
 * Hosts the official and interaction message lists as two pages of a view pager with a tab
 * indicator above it. initView builds the two UserSysMessageFragment pages and sets the pager's
 * adapter, then initNavigator attaches a navigator that reads the same tab list and binds it to
 * the pager, so that swipes and tab taps stay in step. onDestroyView drops the views and empties
 * the tab list.
 */
package com.soldaren.wallpaper.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.soldaren.common.ui.adapter.TabAdapter;
import com.soldaren.wallpaper.model.TabFragmentData;
import com.soldaren.common.ui.base.BaseFragment;
import com.soldaren.common.ui.view.FixViewPager;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.ListUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.view.indicator.NavigatorTabAdapter;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

public class UserSysMessageTabFragment extends BaseFragment {
    private MagicIndicator magicIndicator;
    private FixViewPager viewPager;

    /**
     * Ordered tab entries, index 0 official and index 1 interaction; emptied and nulled in
     * onDestroyView so that the next onCreateView builds new page fragments.
     */
    private List<TabFragmentData> tabDataList;

    private void initNavigator() {
        CommonNavigator navigator = new CommonNavigator(mActivity);
        // 5 dp converted to pixels and truncated to an int, then used as both the left and the
        // right padding.
        int tabPadding = (int) DensityUtils.dp2px(5);
        navigator.setLeftPadding(tabPadding);
        navigator.setRightPadding(tabPadding);
        navigator.setAdapter(new NavigatorTabAdapter(viewPager, tabDataList));
        magicIndicator.setNavigator(navigator);
        // Runs after initView has set the pager adapter and the tab list, both of which the
        // navigator adapter uses.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    private void initView(@NonNull View view) {
        magicIndicator = view.findViewById(R.id.tab_view);
        viewPager = view.findViewById(R.id.pager_vp);

        if (ListUtils.isEmpty(tabDataList)) {
            tabDataList = new ArrayList<>();
            tabDataList.add(new TabFragmentData(0, "官方通知", UserSysMessageFragment.newInstance(false)));
            tabDataList.add(new TabFragmentData(1, "互动通知", UserSysMessageFragment.newInstance(true)));
        }
        // The child fragment manager ties the page fragments to this fragment's lifecycle.
        TabAdapter adapter = new TabAdapter(getChildFragmentManager(), tabDataList);
        viewPager.setAdapter(adapter);

        initNavigator();
    }

    public static UserSysMessageTabFragment newInstance() {
        return new UserSysMessageTabFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wallpaperdd_fragment_user_system_message_tab, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Released so the destroyed views are not held after the view hierarchy goes away.
        magicIndicator = null;
        viewPager = null;
        if (tabDataList != null) {
            tabDataList.clear();
            tabDataList = null;
        }
    }
}
