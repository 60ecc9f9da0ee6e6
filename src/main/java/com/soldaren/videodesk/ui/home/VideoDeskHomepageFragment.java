/*
 * Shows a homepage with a tab strip and pager: the first page is a WallpaperListFragment, and a
 * second page from VideoTemplateComponent is added only when that service's showAETemp returns
 * true. Unlike the community screen, the tab list is rebuilt in every onCreate from the page name
 * stored by newInstance. The selected page index, by contrast, lives in HomeViewModel, so it
 * survives view recreation. Bottom-navigation show, hide and re-click events are forwarded to any
 * page that implements BottomFragmentSwitchInter.
 */
package com.soldaren.videodesk.ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.melnodex.componentbase.template.VideoTemplateComponent;
import com.soldaren.wallpaper.model.TabFragmentData;
import com.soldaren.common.ui.base.BaseFragment;
import com.soldaren.common.ui.listener.BottomFragmentSwitchInter;
import com.soldaren.common.ui.view.FixViewPager;
import com.soldaren.common.ui.view.PagerSlidingTabStrip;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.controller.main.MainTitleViewController;
import com.soldaren.wallpaper.ui.WallpaperListFragment;
import com.soldaren.wallpaper.ui.main.adapter.HomeTabAdapter;

import java.util.ArrayList;
import java.util.List;

public class VideoDeskHomepageFragment extends BaseFragment implements BottomFragmentSwitchInter {
    /**
     * Used as the tab id, and the wallpaper id is also passed into
     * WallpaperListFragment.newInstance.
     */
    public static final int PAGE_FRAGMENT_LIVEWALLPAPER = 30000;
    public static final int PAGE_FRAGMENT_AE_TEMP = 111;
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    public static final String KEY_HAS_AD = "key_has_ad";
    public static final String KEY_PAGE_NAME = "key_page_name";
    private FixViewPager viewPager;
    private HomeTabAdapter adapter;
    private HomeViewModel viewModel;
    private MainTitleViewController titleController;
    private PagerSlidingTabStrip tabStrip;

    /**
     * Rebuilt in each onCreate rather than kept in the ViewModel, so it holds one or two entries
     * depending on the service check at that time.
     */
    private List<TabFragmentData> tabs;

    /**
     * onCreate calls getArguments() without a null check, so the fragment needs to be created
     * through this method.
     */
    public static VideoDeskHomepageFragment newInstance(boolean hasAD, String pageName) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_HAS_AD, hasAD);
        bundle.putString(KEY_PAGE_NAME, pageName);
        VideoDeskHomepageFragment fragment = new VideoDeskHomepageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void hide() {
        if (tabs == null) {
            return;
        }

        for (TabFragmentData data : tabs) {
            if (data.getInstance() instanceof BottomFragmentSwitchInter) {
                ((BottomFragmentSwitchInter)data.getInstance()).hide();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = ViewModelProviders.of(this).get(HomeViewModel.class);

        boolean hasAD = getArguments().getBoolean(KEY_HAS_AD);
        // Captured by the wallpaper tab's factory lambda below.
        String pageName = getArguments().getString(KEY_PAGE_NAME);

        // 构造TAB列表
        tabs = new ArrayList<>();
        // The lambda passes true, the wallpaper id and the captured page name to the list
        // fragment.
        tabs.add(new TabFragmentData(PAGE_FRAGMENT_LIVEWALLPAPER, "视频桌面",
                () -> {return WallpaperListFragment.newInstance(true, PAGE_FRAGMENT_LIVEWALLPAPER, pageName) ;}));
        // Checked once per onCreate; for example, if it returns false, tabs has size 1 and the
        // pager shows only the wallpaper page.
        if (VideoTemplateComponent.Ins.service().showAETemp()) {
            tabs.add(new TabFragmentData(PAGE_FRAGMENT_AE_TEMP, "DIY小视频",
                    () -> {return VideoTemplateComponent.Ins.service().newAETempFragment(null);}));
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The layout comes from the wallpaper R class, while the tab strip and pager ids come from
        // the componentbase R class.
        View rootView = inflater.inflate(R.layout.wallpaperdd_videodesk_fragment_homepage, container, false);

        View titleView = rootView.findViewById(R.id.title_view);
        tabStrip = rootView.findViewById(com.melnodex.componentbase.R.id.tab_view);
        viewPager = rootView.findViewById(com.melnodex.componentbase.R.id.pager_vp);
        if (titleController == null) {
            titleController = new MainTitleViewController();
        }
        titleController.initView(mActivity, titleView);

        adapter = new HomeTabAdapter(mActivity, getChildFragmentManager(), tabs);
        viewPager.setAdapter(adapter);
        // Restores the page last recorded in the ViewModel, so a recreated view reopens on the
        // same tab.
        viewPager.setCurrentItem(viewModel.currentPage);
        // Writes each newly selected position back to the ViewModel; this is what the
        // setCurrentItem above reads on the next view creation.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                viewModel.currentPage = position;
            }
        });
        tabStrip.setShouldExpand(false);
        tabStrip.setIndicatorHeight(0);
        tabStrip.setViewPager(viewPager);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Only the title controller is released here; the next onCreateView creates a new one
        // because the field is nulled.
        if (titleController != null) {
            titleController.destroy();
            titleController = null;
        }
    }

    @Override
    public void reClick() {
        // Accepts only indices 0 through tabs.size()-1; with just the wallpaper tab present, size
        // is 1, so only index 0 passes.
        if (tabs == null || viewPager == null ||
                viewPager.getCurrentItem() < 0 || viewPager.getCurrentItem() >= tabs.size()) {
            return;
        }

        TabFragmentData tab = tabs.get(viewPager.getCurrentItem());
        // Forwards the re-click only when the current page's instance implements
        // BottomFragmentSwitchInter.
        if (tab != null && tab.getInstance() instanceof BottomFragmentSwitchInter) {
            ((BottomFragmentSwitchInter) tab.getInstance()).reClick();
        }
    }

    @Override
    public void show() {
        // Mirrors hide, forwarding show to every page that accepts it.
        if (tabs == null) {
            return;
        }

        for (TabFragmentData data : tabs) {
            if (data.getInstance() instanceof BottomFragmentSwitchInter) {
                ((BottomFragmentSwitchInter)data.getInstance()).show();
            }
        }
    }
}
