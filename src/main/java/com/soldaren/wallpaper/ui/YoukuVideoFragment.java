/*
 * Wraps the video tab: it shows an optional search title bar and hosts a child video fragment
 * supplied by YoukuVideoComponent. newInstance puts the title flag in the arguments, and
 * parseBundleData reads it back. initView uses the flag to show or hide the title and attaches the
 * child fragment once. Tab re-clicks are passed on to the child when it supports them, and the
 * title controller is torn down with the view.
 */
package com.soldaren.wallpaper.ui;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.View;

import com.melnodex.componentbase.youkuvideo.YoukuVideoComponent;
import com.melnodex.componentbase.youkuvideo.config.IYoukuVideoTabClick;
import com.soldaren.common.ui.base.BaseLoadedFragment;
import com.soldaren.common.ui.listener.BottomFragmentSwitchInter;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.controller.main.MainTitleViewController;

public class YoukuVideoFragment extends BaseLoadedFragment implements BottomFragmentSwitchInter {

    /**
     * Argument key shared by newInstance and parseBundleData.
     */
    private static final String KEY_SHOW_SEARCH_TITLE = "key_show_search_title";

    private Fragment youkuFragment;
    private boolean showSearchTitle;
    private MainTitleViewController titleViewController;

    /**
     * The flag lives in the arguments, so it survives fragment re-creation.
     */
    public static YoukuVideoFragment newInstance(boolean showSearchTitle) {
        Bundle args = new Bundle();
        args.putBoolean(KEY_SHOW_SEARCH_TITLE, showSearchTitle);
        YoukuVideoFragment fragment = new YoukuVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // When the flag is false the title view is GONE, so it takes no layout space.
        View titleView = mRootView.findViewById(R.id.title_view);
        if (showSearchTitle) {
            titleView.setVisibility(View.VISIBLE);
            // The controller is reused if one exists; onDestroyView clears it, so each new view
            // gets a fresh one.
            if (titleViewController == null) {
                titleViewController = new MainTitleViewController();
            }
            titleViewController.initView(mActivity, titleView);
        } else {
            titleView.setVisibility(View.GONE);
        }
        // After re-creation the child manager may already hold the video fragment, so it is looked
        // up first to avoid adding a second copy.
        youkuFragment = getChildFragmentManager().findFragmentById(R.id.youku_container);
        if (youkuFragment == null) {
            youkuFragment = YoukuVideoComponent.Ins.service().newYoukuVideoFragment();
        }
        // Adds the child only if it is not attached yet; commitAllowingStateLoss lets the add go
        // through even after the state has been saved.
        if (youkuFragment != null && !youkuFragment.isAdded()) {
            getChildFragmentManager().beginTransaction().add(R.id.youku_container, youkuFragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void onDestroyView() {
        // Destroyed and nulled before the view goes away, so the next initView builds a new
        // controller.
        if (titleViewController != null) {
            titleViewController.destroy();
            titleViewController = null;
        }
        super.onDestroyView();
    }

    @Override
    protected void parseBundleData(Bundle bundle) {
        super.parseBundleData(bundle);
        // Defaults to false when the key is absent.
        showSearchTitle = bundle.getBoolean(KEY_SHOW_SEARCH_TITLE, false);
    }

    @Override
    public void reClick() {
        // A repeated tap on this bottom tab is passed on only if the child implements
        // IYoukuVideoTabClick.
        if (youkuFragment != null && youkuFragment instanceof IYoukuVideoTabClick) {
            ((IYoukuVideoTabClick) youkuFragment).reClick();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallpaperdd_youku_video_fragment_layout;
    }

    /**
     * Data is not loaded lazily; loadData is empty because the child fragment loads its own
     * content.
     */
    @Override
    protected boolean isLazyLoadData() {return false;}

    @Override
    protected void loadData() {}


    /**
     * show and hide do nothing; visibility changes need no extra work here.
     */
    @Override
    public void show() {

    }

    @Override
    public void hide() {

    }
}
