/*
 * Home screen fragment that builds two levels of tabs from the server config key "hp_new". Each
 * top-level JSON entry becomes a pager page, a LabelWallpaperListFragment that hosts sub-tabs, and
 * each sub-tab id maps to a fragment factory that is run lazily. onCreate parses the tabs, and
 * onCreateView either wires the ViewPager and tab strip or shows a failure view. While no tabs
 * exist, a retry tap re-requests the config and a config listener rebuilds the tabs once data
 * arrives. Show, hide and reselect events are forwarded to pages that implement
 * BottomFragmentSwitchInter. The sub-tab with id 113 is gated on login, and a successful login
 * returns to it.
 */
package com.soldaren.wallpaper.ui.home;

import android.app.Activity;
import androidx.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.componentbase.ringtone.RingtoneComponent;
import com.melnodex.componentbase.ringtone.config.DDListFragmentConfig;
import com.melnodex.componentbase.template.VideoTemplateComponent;
import com.soldaren.common.config.IServerConfig;
import com.soldaren.common.ui.base.BaseFragment;
import com.soldaren.common.ui.view.PagerSlidingTabStrip;
import com.soldaren.common.utils.SPUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.adapter.HomeTabAdapter;
import com.soldaren.wallpaper.controller.main.MainTitleViewController;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.gif.GifListFragment;
import com.soldaren.wallpaper.model.MainTabFragmentData;
import com.soldaren.wallpaper.model.SimpleMainTabFragmentData;
import com.soldaren.wallpaper.model.SimpleTabFragmentData;
import com.soldaren.wallpaper.model.TabFragmentData;
import com.soldaren.wallpaper.ui.UserLoginActivity;
import com.soldaren.wallpaper.ui.WallpaperListFragment;
import com.soldaren.wallpaper.ui.main.MainActivity;
import com.soldaren.wallpaper.ui.upload.PostListFragment;
import com.soldaren.wallpaper.ui.upload.UserContributionFragment;
import com.soldaren.wallpaper.user.UserAttentionPostListFragment;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtil;
import com.soldaren.common.ui.view.FixViewPager;
import com.soldaren.wallpaper.utils.JsonParserUtil;
import com.soldaren.wallpaper.kernel.ServerConfig;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.video.LabelWallpaperListFragment;
import com.soldaren.wallpaper.video.LiveWallpaperListFragment;

import java.util.ArrayList;
import java.util.List;

public class HomepageFragment extends BaseFragment implements MainActivity.BottomFragmentSwitchInter {

    private static final String TAG = "HomepageFragment";
    /**
     * Used both when starting the login screen from the sub-tab interceptor and when matching its
     * result in onActivityResult.
     */
    private static final int REQUEST_CODE_LOGIN = 50001;

    /**
     * Tab ids are the "id" values in the server JSON; buildTab switches on them, and selectTabById
     * searches for them.
     */
    public static final int TAB_ALL = 0;
    public static final int TAB_ID_1 = 1;
    public static final int TAB_ID_2 = 2;
    public static final int TAB_ID_3 = 3;
    public static final int TAB_ID_4 = 4;
    /**
     * 推送专辑
     */
    public static final int TAB_PUSH_ALBUM = 5;
    /**
     * 性感专辑
     */
    public static final int TAB_SEXY_ALBUMS = 6;
    /**
     * 铃声
     */
    public static final int TAB_RINGTONE = 999940000;

    /**
     * GIF
     */
    public static final int TAB_GIF = 999930000;
    /**
     * 帖子列表
     */
    public static final int TAB_POST_LIST = 107;

    public static final int TAB_SPECIAL_LIST = 106;
    public static final int TAB_FALLBACK_LIST = 116;
    /**
     * Despite its name, buildTab maps this id to a video template list, shown only when
     * showAETemp() is true.
     */
    public static final int TAB_LOGIN_REQUIRED = 111;
    public static final int TAB_ID_108 = 108;
    /**
     * 关注列表
     */
    public static final int TAB_ID_113 = 113;
    /**
     * 贡献
     */
    public static final int TAB_ID_114 = 114;
    /**
     * 动态视频
     **/
    public static final int TAB_LIVE_WALLPAPER = 115;

    /**
     * Holds currentItem, which survives the fragment's own recreation and restores the pager
     * position.
     */
    HomeViewModel viewModel;
    private View mView;
    private HomeTabAdapter mAdapter = null;
    private PagerSlidingTabStrip tabStrip;
    private FixViewPager viewPager;
    private List<MainTabFragmentData> tabs;
    private View loadFailedView;
    private MainTitleViewController titleViewController;
    /**
     * Non-null only while the fragment waits for config after an empty tab load; updateTabs
     * removes it once tabs exist.
     */
    private ConfigChangeListener configListener;

    /**
     * 没有标签时显示加载失败视图，否则初始化ViewPager和标签栏
     */
    private void updateTabs() {
        // Requires tabs to be non-null; loadTabData in onCreate always assigns it before the view
        // is created.
        if (tabs.size() == 0) {
            loadFailedView.setVisibility(View.VISIBLE);
        } else {
            loadFailedView.setVisibility(View.GONE);
            if (configListener != null) {
                ServerConfig.getInstance().removeConfigListener(configListener);
                configListener = null;
            }
            mAdapter = new HomeTabAdapter(mActivity, getChildFragmentManager(), tabs);
            viewPager.setAdapter(mAdapter);
            // Set after setAdapter so the saved index refers to pages that now exist.
            viewPager.setCurrentItem(viewModel.currentItem);
            viewPager.addOnPageChangeListener(new TabPageChangeListener(this));
            tabStrip.setShouldExpand(false);
            tabStrip.setIndicatorHeight(0);
            tabStrip.setViewPager(viewPager);
        }
    }

    /**
     * Always replaces tabs with a new list. Missing config becomes "[]", and loadDefaultTabs
     * returns null, so empty or unparsable config leaves tabs empty and the failure view shows.
     * Top-level entries with no buildable sub-tab are dropped.
     */
    private void loadTabData() {
        tabs = new ArrayList<>();
        String json = ServerConfig.getInstance().getConfig("hp_new");
        json = ConvertUtil.convertToString(json, "[]");
        List<SimpleMainTabFragmentData> list = JsonParserUtil.parseList(json, SimpleMainTabFragmentData.class);
        if (list == null || list.size() == 0) {
            list = loadDefaultTabs();
        }
        if (list == null) {
            return;
        }
        for (SimpleMainTabFragmentData simpleData : list) {
            MainTabFragmentData data = buildMainTab(this, simpleData);
            if (data != null) {
                tabs.add(data);
            }
        }
    }

    public static HomepageFragment newInstance() {
        Bundle args = new Bundle();
        HomepageFragment fragment = new HomepageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onTabReselected() {
        // Forwards only to the current page, after checking the pager index against the tab list
        // bounds.
        if (tabs == null || viewPager == null) {
            return;
        }
        if (viewPager.getCurrentItem() < 0 || viewPager.getCurrentItem() >= tabs.size()) {
            return;
        }
        MainTabFragmentData currentTab = tabs.get(viewPager.getCurrentItem());
        if (currentTab != null && currentTab.getInstance() instanceof MainActivity.BottomFragmentSwitchInter) {
            ((MainActivity.BottomFragmentSwitchInter) currentTab.getInstance()).onTabReselected();
        }
    }

    /**
     * Searches every page's sub-tabs in order, and the first matching id wins. It asks a
     * LabelWallpaperListFragment page to select sub-index j, then moves the pager to page i.
     * Returns null when no id matches or the view is gone.
     */
    public TabFragmentData selectTabById(int id) {
        if (viewPager == null || tabs == null) {
            return null;
        }
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i) == null || tabs.get(i).getList() == null) {
                continue;
            }
            for (int j = 0; j < tabs.get(i).getList().size(); j++) {
                TabFragmentData tabData = tabs.get(i).getList().get(j);
                if (tabData == null) {
                    continue;
                }
                if (id == tabData.getId()) {
                    Fragment fragment = tabs.get(i).getInstance();
                    if (fragment instanceof LabelWallpaperListFragment) {
                        ((LabelWallpaperListFragment) fragment).selectTab(j, tabData.getName());
                    }
                    viewPager.setCurrentItem(i);
                    return tabData;
                }
            }
        }
        return null;
    }

    @Override
    public void hide() {
        if (tabs == null) {
            return;
        }
        for (TabFragmentData tabData : tabs) {
            if (tabData.getInstance() instanceof MainActivity.BottomFragmentSwitchInter) {
                ((MainActivity.BottomFragmentSwitchInter) tabData.getInstance()).hide();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful login, jump to the login-gated attention sub-tab.
        if (requestCode == REQUEST_CODE_LOGIN && resultCode == Activity.RESULT_OK) {
            // 登录成功
            selectTabById(TAB_ID_113);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = ViewModelProviders.of(this).get(HomeViewModel.class);
        loadTabData();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.wallpaperdd_fragment_homepage, container, false);
        View titleView = mView.findViewById(R.id.title_view);
        loadFailedView = mView.findViewById(R.id.loading_failed_rl);
        tabStrip = (PagerSlidingTabStrip) mView.findViewById(R.id.tab_view);
        viewPager = (FixViewPager) mView.findViewById(R.id.pager_vp);
        // The controller is kept across view recreation but is initialised again for each new
        // title view.
        if (titleViewController == null) {
            titleViewController = new MainTitleViewController();
        }
        titleViewController.init(mActivity, titleView);
        updateTabs();
        // Retry handling is wired only when no tabs could be built; the config listener later
        // rebuilds them.
        if (tabs.size() == 0) {
            loadFailedView.setOnClickListener(new RetryClickListener());
            configListener = new ConfigChangeListener();
            ServerConfig.getInstance().addConfigListener(configListener);
        }
        return mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mAdapter != null) {
            mAdapter = null;
        }
        if (viewPager != null) {
            viewPager = null;
        }
        if (mView != null) {
            mView = null;
        }
        if (titleViewController != null) {
            titleViewController.destory();
            titleViewController = null;
        }
        ServerConfig.getInstance().removeConfigListener(configListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any ringtone preview when the home screen is paused.
        RingtoneComponent.Ins.service().stopPlay();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A non-zero stored push album id switches to the push album tab (id 5); the stored value
        // itself is not passed on here.
        int id = SPUtil.getInt(mActivity, "PUSH_ALBUM_ID", 0);
        if (id != 0) {
            selectTabById(HomepageFragment.TAB_PUSH_ALBUM);
        }
    }

    @Override
    public void show() {
        if (tabs == null) {
            return;
        }
        for (TabFragmentData tabData : tabs) {
            if (tabData.getInstance() instanceof MainActivity.BottomFragmentSwitchInter) {
                ((MainActivity.BottomFragmentSwitchInter) tabData.getInstance()).show();
            }
        }
    }


    /**
     * Returns null when the entry has no sub-tabs or none of them can be built. Example: sub-tabs
     * with ids 1 and 999 yield a page with one sub-tab, because 999 matches no case in buildTab.
     */
    private static MainTabFragmentData buildMainTab(Fragment topFragment, SimpleMainTabFragmentData simpleData) {
        if (simpleData == null || simpleData.getList() == null || simpleData.getList().size() == 0) {
            return null;
        }
        final String tag = simpleData.getName();
        ArrayList<TabFragmentData> list = new ArrayList<>();
        for (SimpleTabFragmentData simpleTabFragmentData : simpleData.getList()) {
            TabFragmentData data = buildTab(topFragment, simpleData.getName(), simpleTabFragmentData);
            if (data != null) {
                list.add(data);
            }
        }
        final int size = list.size();
        if (size == 0) {
            return null;
        }
        ArrayList<String> nameList = new ArrayList<>();
        for (TabFragmentData tabFragmentData : list) {
            nameList.add(tabFragmentData.getName());
        }
        final ArrayList<TabFragmentData> finalList = list;
        // The page fragment and its lambdas are created only when this factory is run, and they
        // capture the filtered list and its size.
        TabFragmentData.LazyInstantiate instantiate = () -> {
            // Resolves a sub-tab fragment by name, case-insensitively, with null treated as "". It
            // tries the given index first and falls back to the first entry with the same name.
            // Example: index 3 with size 2 skips straight to the scan.
            LabelWallpaperListFragment.FragmentFactory fragmentFactory = (tabIndex, name) -> {
                if (name == null) {
                    name = "";
                }
                if (tabIndex < size && finalList.get(tabIndex).getName().equalsIgnoreCase(name)) {
                    return finalList.get(tabIndex).getInstance();
                }
                for (TabFragmentData data : finalList) {
                    if (data.getName().equalsIgnoreCase(name)) {
                        return data.getInstance();
                    }
                }
                return null;
            };
            LabelWallpaperListFragment fragment = LabelWallpaperListFragment.newInstance(tag, nameList, fragmentFactory);
            // Returning false vetoes the selection. Selecting the attention sub-tab while logged
            // out opens login for a result on the home fragment instead, and onActivityResult then
            // reselects the sub-tab.
            fragment.setTabSelectInterceptor((index, name) -> {
                if (name == null) {
                    name = "";
                }
                TabFragmentData selectedTab = null;
                if (index < size && finalList.get(index).getName().equalsIgnoreCase(name)) {
                    selectedTab = finalList.get(index);
                }
                for (TabFragmentData data : finalList) {
                    if (selectedTab == null && data.getName().equalsIgnoreCase(name)) {
                        selectedTab = data;
                        break;
                    }
                }
                if (selectedTab != null && selectedTab.getId() == TAB_ID_113
                        && !WallpaperLoginUtils.getInstance().isLogin()) {
                    UserLoginActivity.startForResult(topFragment, REQUEST_CODE_LOGIN);
                    return false;
                }
                return true;
            });
            return fragment;
        };
        return new MainTabFragmentData(tag, list, instantiate);
    }

    /**
     * Maps a sub-tab id to a lazy fragment constructor and returns null for unknown ids or for
     * features turned off by config, so those tabs are omitted.
     */
    private static TabFragmentData buildTab(Fragment fragment, String tabName, SimpleTabFragmentData simpleTabFragmentData) {
        if (simpleTabFragmentData == null) {
            return null;
        }
        int id = simpleTabFragmentData.getId();
        final String name = simpleTabFragmentData.getName();
        TabFragmentData.LazyInstantiate instantiate = null;
        switch (id) {
            case TAB_ID_1:
            case TAB_ID_2:
            case TAB_ID_3:
            case TAB_ID_4:
            case TAB_ALL:
            case TAB_PUSH_ALBUM:
            case TAB_FALLBACK_LIST:
                // The third argument joins the top tab name and the sub-tab name with "-", for
                // example "Home-Hot".
                instantiate = () -> WallpaperListFragment.newInstance(id, name, tabName + "-" + name);
                break;
            case TAB_SEXY_ALBUMS:
                // Missing or unparsable "show_sexy_albums" defaults to true, so the tab shows.
                String f = ServerConfig.getInstance().getConfig("show_sexy_albums");
                if (ConvertUtil.convertToBoolean(f, true)) {
                    instantiate = () -> WallpaperListFragment.newInstance(id, name, tabName + "-" + name);
                }
                break;
            case TAB_RINGTONE:
                instantiate = () -> RingtoneComponent.Ins.service().createListFragment(AppDepend.Ins.provideContext(), new DDListFragmentConfig.Builder().setFrom("wallpaper").setListId("1").setListType("list").build());
                break;
            case TAB_POST_LIST:
            case TAB_ID_108:
                instantiate = () -> PostListFragment.newInstance(id, name);
                break;
            case TAB_GIF:
                instantiate = () -> GifListFragment.newInstance(name);
                break;
            case TAB_SPECIAL_LIST:
            case TAB_LIVE_WALLPAPER:
                String vwpSetting = ServerConfig.getInstance().getConfig("vwp_setting");
                // "vwp_setting" defaults to 3, and only 0 hides the live wallpaper tab.
                int setting = ConvertUtil.convertToInt(vwpSetting, 3);
                if (setting != 0) {
                    instantiate = () -> LiveWallpaperListFragment.newInstance(true, name, tabName + "-" + name);
                }
                break;
            case TAB_LOGIN_REQUIRED:
                // 是否显示AE模板
                boolean showAe = VideoTemplateComponent.Ins.service().showAETemp();
                if (showAe) {
                    instantiate = () -> VideoTemplateComponent.Ins.service().createTemplateListFragment(name);
                }
                break;
            case TAB_ID_113:
                instantiate = UserAttentionPostListFragment::newInstance;
                break;
            case TAB_ID_114:
                instantiate = () -> UserContributionFragment.newInstance(id, name);
                break;
            default:
                break;
        }
        if (instantiate == null) {
            return null;
        }
        return new TabFragmentData(id, name, instantiate);
    }

    private static List<SimpleMainTabFragmentData> loadDefaultTabs() {
        return null;
    }

    /**
     * May be called off the UI thread, so the view is checked again after posting, since it can be
     * destroyed in between; tabs are rebuilt only while they are still empty.
     */
    private class ConfigChangeListener implements IServerConfig.IConfigListener {

        @Override
        public void onConfigChanged() {
            if (mView == null) {
                return;
            }
            CommonUtils.runOnUiThread(() -> {
                if (mView != null && (tabs == null || tabs.size() == 0)) {
                    loadTabData();
                    updateTabs();
                }
            });
        }
    }

    private class RetryClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Taps that isFastClick flags for the 2000 ms interval are ignored, so repeated taps
            // do not flood config requests.
            if (CommonUtils.isFastClick(2000L)) {
                return;
            }
            // The response arrives through ConfigChangeListener, which rebuilds the tabs.
            ServerConfig.getInstance().requestConfig();
        }
    }
}
