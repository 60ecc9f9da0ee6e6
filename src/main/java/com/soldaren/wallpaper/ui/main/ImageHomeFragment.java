package com.soldaren.wallpaper.ui.main;

import com.soldaren.wallpaper.model.TabFragmentData;
import com.soldaren.wallpaper.model.main.MainTabDataList;

import java.util.List;

/**
 * 底部第二个tab: 壁纸. 顶部的分类tab由服务器配置 tab_wp 给出, 没有配置时用默认的 最热/最新/套图.
 */
public class ImageHomeFragment extends BaseHomeFragment {

    public ImageHomeFragment() {

    }

    public static ImageHomeFragment newInstance() {
        return new ImageHomeFragment();
    }

    @Override
    protected int getHomeTab() {
        return HomeTabManage.HOME_IMAGE;
    }

    @Override
    protected List<TabFragmentData> createDefaultFragmentDataList() {
        List<MainTabDataList> mainTabList = HomeTabManage.getInstance().createWallpaperDefaultTabDataList();
        return HomeTabManage.getInstance().getTabDataList(mainTabList, HomeTabManage.getTabName(getHomeTab()));
    }

    @Override
    protected List<TabFragmentData> getServiceConfigFragmentDataList() {
        return HomeTabManage.getInstance().getServiceConfigTabDataList(getHomeTab());
    }
}
