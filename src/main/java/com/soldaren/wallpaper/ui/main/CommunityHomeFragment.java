package com.soldaren.wallpaper.ui.main;

import com.soldaren.wallpaper.model.TabFragmentData;
import com.soldaren.wallpaper.model.main.MainTabDataList;

import java.util.List;

/**
 * 底部第四个tab: 社区. 顶部的tab由服务器配置 tab_community 给出, 没有配置时用默认的 最热/最新.
 */
public class CommunityHomeFragment extends BaseHomeFragment {

    public CommunityHomeFragment() {

    }

    public static CommunityHomeFragment newInstance() {
        return new CommunityHomeFragment();
    }

    @Override
    protected int getHomeTab() {
        return HomeTabManage.HOME_COMMUNITY;
    }

    @Override
    protected List<TabFragmentData> createDefaultFragmentDataList() {
        List<MainTabDataList> mainTabList = HomeTabManage.getInstance().createCommunityDefaultTabDataList();
        return HomeTabManage.getInstance().getTabDataList(mainTabList, HomeTabManage.getTabName(getHomeTab()));
    }

    @Override
    protected List<TabFragmentData> getServiceConfigFragmentDataList() {
        return HomeTabManage.getInstance().getServiceConfigTabDataList(getHomeTab());
    }
}
