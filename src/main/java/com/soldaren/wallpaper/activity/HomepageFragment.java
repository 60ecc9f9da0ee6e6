package com.soldaren.wallpaper.activity;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldaren.player.PlayerService;
import com.soldaren.ui.utils.DDListFragment;
import com.soldaren.util.PlayerManager;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.adapter.HomeTabAdapter;
import com.soldaren.wallpaper.model.SimpleTabFragmentData;
import com.soldaren.wallpaper.model.TabFragmentData;
import com.soldaren.wallpaper.gif.GifListFragment;
import com.soldaren.wallpaper.upload.UploadListFragment;
import com.soldaren.wallpaper.utils.AppSettings;
import com.soldaren.wallpaper.utils.ConfigUtils;
import com.soldaren.common.ui.view.FixViewPager;
import com.soldaren.common.utils.JsonUtils;
import com.soldaren.common.ui.view.PagerSlidingTabStrip;
import com.soldaren.wallpaper.utils.PrefUtils;
import com.soldaren.wallpaper.video.VideoListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 类的用途：首页主题tab页面
 */
public class HomepageFragment extends WallpaperBaseFragment implements MainActivity.TabVisibilityListener {

    /**
     * These ids are matched against entries saved in the "homepage" setting. Changing a value
     * leaves old saved entries unmatched, and they are dropped below.
     */
    public static final int TAB_HOT = 0;
    public static final int TAB_LIST_ONE = 1;
    public static final int TAB_SHARE_RANK = 2;
    public static final int TAB_HD = 3;
    public static final int TAB_HOT_SEARCH = 4;
    public static final int TAB_SET = 5;
    public static final int TAB_SEXY = 6;
    public static final int TAB_VIDEO = 106;
    public static final int TAB_COMMUNITY = 107;
    public static final int TAB_NEW_POST = 108;
    public static final int TAB_FUNNY = 999930000;
    public static final int TAB_HOT_RING = 999940000;

    private View rootView;

    private PagerSlidingTabStrip tabStrip;
    private FixViewPager viewPager;
    private List<TabFragmentData> tabs;
    private HomeTabAdapter adapter = null;

    public static HomepageFragment newInstance() {
        Bundle bundle = new Bundle();
        HomepageFragment fragment = new HomepageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tabs = new ArrayList<>();

        // This is the default order. It is used as-is when the saved list parses to null.
        List<SimpleTabFragmentData> defaultTabs = new ArrayList<>();

        defaultTabs.add(new SimpleTabFragmentData(TAB_VIDEO, "视频桌面"));
        defaultTabs.add(new SimpleTabFragmentData(TAB_HOT, "最热"));
        defaultTabs.add(new SimpleTabFragmentData(TAB_COMMUNITY, "社区"));
        defaultTabs.add(new SimpleTabFragmentData(TAB_NEW_POST, "新帖"));
        defaultTabs.add(new SimpleTabFragmentData(TAB_SET, "套图"));
        defaultTabs.add(new SimpleTabFragmentData(TAB_HOT_RING, "热铃"));
        defaultTabs.add(new SimpleTabFragmentData(TAB_FUNNY, "搞笑"));
        defaultTabs.add(new SimpleTabFragmentData(TAB_HD, "高清"));
        defaultTabs.add(new SimpleTabFragmentData(TAB_HOT_SEARCH, "热搜"));
        defaultTabs.add(new SimpleTabFragmentData(TAB_SEXY, "性感"));
        defaultTabs.add(new SimpleTabFragmentData(TAB_SHARE_RANK, "分享榜"));

        // When the setting is absent, "[]" yields an empty list. The merge below then appends
        // every default in default order.
        List<SimpleTabFragmentData> savedTabs = JsonUtils.parseList(
                ConfigUtils.asString(AppSettings.getInstance().getValue("homepage"), "[]"),
                SimpleTabFragmentData.class);

        if (savedTabs == null) {
            savedTabs = defaultTabs;
        } else {
            // The count is taken before appending, so only the originally saved entries are
            // searched. Missing defaults go at the end in default order. For example, saved
            // [TAB_HOT, TAB_VIDEO] becomes TAB_HOT, TAB_VIDEO, TAB_COMMUNITY, TAB_NEW_POST,
            // TAB_SET and so on.
            int savedTabCount = savedTabs.size();
            // 已保存的tab为老版本，没有包含新的tab
            for (int i = 0; i < defaultTabs.size(); ++i) {
                boolean find = false;
                SimpleTabFragmentData defaultTab = defaultTabs.get(i);
                for (int j = 0; j < savedTabCount; ++j) {
                    if (defaultTab.getId() == savedTabs.get(j).getId()) {
                        find = true;
                        break;
                    }
                }

                if (!find) {
                    savedTabs.add(defaultTab);
                }
            }
        }

        // Ids with no case, and tabs switched off by settings, leave fragment null and are
        // skipped. Pager positions can therefore differ from positions in savedTabs.
        for (int i = 0; i < savedTabs.size(); ++i) {
            SimpleTabFragmentData tab = savedTabs.get(i);
            Fragment fragment = null;
            Bundle bundle = null;

            switch (tab.getId()) {
                case TAB_HOT_RING:
                    bundle = new Bundle();
                    bundle.putString("ringdd_from", "wallpaper");
                    bundle.putString("ringdd_key", "1");
                    bundle.putString("ringdd_listtype", "list");
                    // This is a ringtone list. The bundle becomes the fragment's arguments through
                    // Fragment.instantiate.
                    fragment = Fragment.instantiate(context, DDListFragment.class.getName(), bundle);
                    break;
                case TAB_VIDEO:
                    // vwp_setting defaults to 0x03; any non-zero value shows the video tab.
                    if (ConfigUtils.asInt(AppSettings.getInstance().getValue("vwp_setting"), 0x03) != 0) {
                        fragment = VideoListFragment.newInstance();
                    }
                    break;
                case TAB_HOT:
                    // For tabs 0 through 6, the list index passed equals the tab constant.
                    fragment = WallpaperListFragment.newInstance(0);
                    break;
                case TAB_LIST_ONE:
                    fragment = WallpaperListFragment.newInstance(1);
                    break;
                case TAB_SHARE_RANK:
                    // Share rank and sexy are exclusive on show_sexy_albums. With the default
                    // true, sexy is shown and share rank is hidden.
                    if (!ConfigUtils.asBoolean(AppSettings.getInstance().getValue("show_sexy_albums"), true)) {
                        fragment = WallpaperListFragment.newInstance(2);
                    }
                    break;
                case TAB_HD:
                    fragment = WallpaperListFragment.newInstance(3);
                    break;
                case TAB_HOT_SEARCH:
                    fragment = WallpaperListFragment.newInstance(4);
                    break;
                case TAB_SET:
                    fragment = WallpaperListFragment.newInstance(5);
                    break;
                case TAB_SEXY:
                    if (ConfigUtils.asBoolean(AppSettings.getInstance().getValue("show_sexy_albums"), true)) {
                        fragment = WallpaperListFragment.newInstance(6);
                    }
                    break;
                case TAB_FUNNY:
                    fragment = GifListFragment.newInstance();
                    break;
                case TAB_NEW_POST:
                    fragment = UploadListFragment.newInstance(TAB_NEW_POST);
                    break;
                case TAB_COMMUNITY:
                    fragment = UploadListFragment.newInstance(TAB_COMMUNITY);
                    break;
            }

            if (fragment != null) {
                tabs.add(new TabFragmentData(tab.getId(), tab.getName(), fragment));
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.wallpaperdd_fragment_homepage, container, false);
        tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.tab_view);
        viewPager = (FixViewPager) rootView.findViewById(R.id.pager_vp);

        adapter = new HomeTabAdapter(context, getChildFragmentManager(), tabs);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        tabStrip.setShouldExpand(false);
        tabStrip.setIndicatorHeight(0);
        tabStrip.setViewPager(viewPager);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // tabs is kept, so a recreated view builds its adapter from the same fragment instances
        // made in onCreate.
        super.onDestroyView();
        if (adapter != null) {
            adapter = null;
        }

        if (viewPager != null) {
            viewPager = null;
        }

        if (rootView != null) {
            releaseView(rootView);
            rootView = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A non-zero PUSH_ALBUM_ID switches to the set tab on every resume, because it is not
        // cleared here.
        int albumId = PrefUtils.getInt(context, "PUSH_ALBUM_ID", 0);
        if (albumId != 0) {
            selectTab(TAB_SET);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The shared player is paused whenever this page leaves the foreground, for example while
        // a hot ring is playing.
        PlayerService service = PlayerManager.getInstance().getService();
        if (service != null) {
            service.pause();
        }
    }

    /**
     * This returns the matching tab after switching to it. It returns null before the view exists,
     * after onDestroyView, or when the id was filtered out.
     */
    public TabFragmentData selectTab(int id) {
        if (viewPager == null || tabs == null) {
            return null;
        }

        for (int i = 0; i < tabs.size(); ++i) {
            if (id == tabs.get(i).getId()) {
                viewPager.setCurrentItem(i);
                return tabs.get(i);
            }
        }

        return null;
    }

    @Override
    public void onShow() {
        if (tabs == null) {
            return;
        }
        // Only child fragments implementing TabVisibilityListener hear about visibility; all
        // others are ignored.
        for (TabFragmentData tab : tabs) {
            Object fragment = tab.getInstance();
            if (fragment instanceof MainActivity.TabVisibilityListener) {
                ((MainActivity.TabVisibilityListener) fragment).onShow();
            }
        }
    }

    @Override
    public void onHide() {
        if (tabs == null) {
            return;
        }
        for (TabFragmentData tab : tabs) {
            Object fragment = tab.getInstance();
            if (fragment instanceof MainActivity.TabVisibilityListener) {
                ((MainActivity.TabVisibilityListener) fragment).onHide();
            }
        }
    }

    @Override
    public void onReselect() {
        if (tabs == null || viewPager == null) {
            return;
        }
        // The pager position indexes tabs directly because the adapter was built from this same
        // list.
        TabFragmentData tab = tabs.get(viewPager.getCurrentItem());
        Object fragment = tab.getInstance();
        if (fragment instanceof MainActivity.TabVisibilityListener) {
            ((MainActivity.TabVisibilityListener) fragment).onReselect();
        }
    }
}
