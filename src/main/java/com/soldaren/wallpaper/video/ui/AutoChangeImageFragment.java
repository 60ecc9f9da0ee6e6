/*
 * Shows a tab strip above a pager with three fixed pages: the hottest images, the user's collected
 * images and the item currently in use. onCreateView binds the strip, the pager and the adapter to
 * one list. loadData then fills that list and tells both the adapter and the strip to refresh.
 */
package com.soldaren.wallpaper.video.ui;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldaren.common.ui.base.BaseFragment;
import com.soldaren.common.ui.view.FixViewPager;
import com.soldaren.common.ui.view.PagerSlidingTabStrip;
import com.soldaren.wallpaper.R;
import com.soldaren.common.ui.adapter.TabAdapter;
import com.soldaren.wallpaper.model.TabFragmentData;
import com.soldaren.wallpaper.ui.WallpaperListFragment;
import com.soldaren.wallpaper.user.UserCurrentUseFragment;
import com.soldaren.wallpaper.user.UserImageFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动切换的图片管理界面
 */

public class AutoChangeImageFragment extends BaseFragment {
	/**
	 * Tab ids stored in each TabFragmentData. This screen has no recommend page, so its ids start
	 * at 402, the same values the video screen uses for the same three kinds of page.
	 */
	public static final int PAGE_FRAGMENT_HOT = 402;
	public static final int PAGE_FRAGMENT_COLLECT = 403;
	public static final int PAGE_FRAGMENT_CURRENT = 404;
	private PagerSlidingTabStrip tabStrip;
	private FixViewPager pager;
	private List<TabFragmentData> tabDataList;
	private TabAdapter tabAdapter;

	public AutoChangeImageFragment() {
		// Required empty public constructor
	}

	/**
	 * Rebuilds the tabs from scratch. It returns early if the list has not been created yet, and
	 * because it clears the list first, a second call does not add the three tabs again.
	 */
	private void loadData() {
		if (tabDataList == null) {
			return;
		}
		tabDataList.clear();

		tabDataList.add(new TabFragmentData(PAGE_FRAGMENT_HOT, "最热图片", WallpaperListFragment.newInstance(1000, 20000, "最热", "桌面-最热")));
		tabDataList.add(new TabFragmentData(PAGE_FRAGMENT_COLLECT, "收藏图片", new UserImageFragment()));
		tabDataList.add(new TabFragmentData(PAGE_FRAGMENT_CURRENT, "当前使用", UserCurrentUseFragment.newInstance(false)));

		if (tabAdapter != null) {
			tabAdapter.notifyDataSetChanged();
		}
		if (tabStrip != null) {
			tabStrip.notifyDataSetChanged();
		}
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
	                         @Nullable Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.wallpaperdd_fragment_autochangelivewallpaper, container, false);
		tabStrip = (PagerSlidingTabStrip) fragmentView.findViewById(R.id.tab_view);
		pager = (FixViewPager) fragmentView.findViewById(R.id.pager_vp);
		// The list is created and given to the adapter before loadData fills it. The adapter is
		// set on the pager before the strip is bound to the pager.
		tabDataList = new ArrayList<>();
		tabAdapter = new TabAdapter(getChildFragmentManager(), tabDataList);
		pager.setAdapter(tabAdapter);
		tabStrip.setShouldExpand(true);
		tabStrip.setIndicatorHeight(0);
		tabStrip.setViewPager(pager);
		loadData();
		return fragmentView;
	}
}
