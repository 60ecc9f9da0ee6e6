/*
 * Shows a tab strip over a view pager whose two pages are post-list fragments, and passes
 * bottom-navigation show, hide and re-click events on to those pages. The tab list is kept in a
 * CommunityViewModel fetched in onCreate, so it is built once and reused whenever the view is
 * recreated. onCreateView depends on onCreate having run first, because it hands viewModel.tabs to
 * a HomeTabAdapter. The title bar is driven by a MainTitleViewController that is created lazily
 * and destroyed together with the view.
 */
package com.soldaren.videodesk.ui.community;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProviders;

import com.melnodex.componentbase.R;
import com.soldaren.wallpaper.model.TabFragmentData;
import com.soldaren.common.ui.base.BaseFragment;
import com.soldaren.common.ui.listener.BottomFragmentSwitchInter;
import com.soldaren.common.ui.view.FixViewPager;
import com.soldaren.common.ui.view.PagerSlidingTabStrip;
import com.soldaren.wallpaper.controller.main.MainTitleViewController;
import com.soldaren.wallpaper.ui.community.PostListFragment;
import com.soldaren.wallpaper.ui.main.adapter.HomeTabAdapter;

import java.util.ArrayList;

public class CommunityFragment extends BaseFragment implements BottomFragmentSwitchInter {
    private PagerSlidingTabStrip tabStrip;
    private FixViewPager viewPager;
    private View rootView;
    /**
     * Rebuilt on every onCreateView and dropped in onDestroyView.
     */
    private HomeTabAdapter adapter = null;
    private CommunityViewModel viewModel;
    private MainTitleViewController titleController = null;

    /**
     * Attaches an empty argument bundle; nothing in this fragment reads arguments.
     */
    public static CommunityFragment newInstance() {
        Bundle bundle = new Bundle();
        CommunityFragment fragment = new CommunityFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void initTabs(){
        // Only called from onCreate after viewModel is assigned, so this guard only matters if
        // that order changes.
        if (viewModel == null) {
            return;
        }

        // Building only while tabs is null means a fragment recreated against a surviving
        // ViewModel reuses the same list instead of adding the two tabs a second time.
        if (viewModel.tabs == null) {
            viewModel.tabs = new ArrayList<>();
            // Each entry holds an id, a tab title and a lambda that creates the page; the same id
            // is also handed to PostListFragment.newInstance.
            viewModel.tabs.add(new TabFragmentData(40000, "热帖",
                    () -> {return PostListFragment.newInstance(40000, "最热");}));
            viewModel.tabs.add(new TabFragmentData(40001, "新帖",
                    () -> {return PostListFragment.newInstance(40001, "最新");}));
        }
    }

    @Override
    public void hide() {
        // Before onCreate, or after the ViewModel's onCleared nulls tabs, there is nothing to
        // forward to.
        if (viewModel == null || viewModel.tabs == null) {
            return;
        }

        for (TabFragmentData data : viewModel.tabs) {
            // A page whose instance is null fails instanceof and is skipped, as is any page that
            // does not implement BottomFragmentSwitchInter.
            if (data.getInstance() instanceof BottomFragmentSwitchInter) {
                ((BottomFragmentSwitchInter)data.getInstance()).hide();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ViewModel is scoped to this fragment, which lets tabs outlive the fragment's view.
        viewModel = ViewModelProviders.of(this).get(CommunityViewModel.class);
        initTabs();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(com.soldaren.wallpaper.R.layout.wallpaperdd_fragment_community, container, false);
        tabStrip = rootView.findViewById(R.id.tab_view);
        viewPager = rootView.findViewById(R.id.pager_vp);
        View titleView = rootView.findViewById(com.soldaren.wallpaper.R.id.title_view);

        if (titleController == null) {
            titleController = new MainTitleViewController();
        }
        // initView runs on every view creation because each new layout brings a new title view.
        titleController.initView(mActivity, titleView);

        adapter = new HomeTabAdapter(mActivity, getChildFragmentManager(), viewModel.tabs);
        viewPager.setAdapter(adapter);
        // Always opens on the first tab; no selected page is remembered here.
        viewPager.setCurrentItem(0);
        tabStrip.setShouldExpand(true);
        tabStrip.setIndicatorHeight(0);
        // The strip is bound last, after the pager already has its adapter and current item.
        tabStrip.setViewPager(viewPager);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (adapter != null) {
            adapter = null;
        }
        // Once viewPager is null, reClick becomes a no-op until the next onCreateView.
        if(viewPager != null){
            viewPager = null;
        }
        if(rootView != null){
            rootView = null;
        }

        if (titleController != null) {
            // The field is nulled so the next onCreateView builds a fresh controller.
            titleController.destroy();
            titleController = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void reClick() {
        // viewPager is null between onDestroyView and the next onCreateView.
        if (viewModel == null || viewModel.tabs == null || viewPager == null) {
            return;
        }

        // The adapter was built from this same list, so the pager position indexes it directly.
        TabFragmentData tab = viewModel.tabs.get(viewPager.getCurrentItem());
        if (tab.getInstance() instanceof BottomFragmentSwitchInter) {
            ((BottomFragmentSwitchInter) tab.getInstance()).reClick();
        }
    }

    @Override
    public void show() {
        // Mirrors hide, forwarding show to every page that accepts it.
        if (viewModel == null || viewModel.tabs == null) {
            return;
        }

        for (TabFragmentData data : viewModel.tabs) {
            if (data.getInstance() instanceof BottomFragmentSwitchInter) {
                ((BottomFragmentSwitchInter)data.getInstance()).show();
            }
        }
    }
}
