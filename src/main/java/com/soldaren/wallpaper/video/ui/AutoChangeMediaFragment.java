/*
 * Fragment for one top-level tab of the auto-change screen, holding a nested pager with two inner
 * tabs. For videos these are hot videos and the user's video collection; for images they are hot
 * images and the user's image collection. The isVideoList argument set by newInstance picks which
 * pair is built. onCreateView creates the tab list, shares that same list instance with the
 * TabAdapter, and then fills it, so the setup methods change the list in place and notify the
 * adapter and strip.
 */
package com.soldaren.wallpaper.video.ui;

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
import com.soldaren.common.ui.view.PagerSlidingTabStrip;
import com.soldaren.common.utils.ListUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ui.WallpaperListFragment;
import com.soldaren.wallpaper.user.collect.UserCollectFragment;
import com.soldaren.wallpaper.video.LiveWallpaperModule;
import com.soldaren.wallpaper.video.LiveWallpaperUtils;

import java.util.ArrayList;
import java.util.List;

public class AutoChangeMediaFragment extends BaseFragment {

	private static final String KEY_IS_VIDEO_LIST = "key_is_video_list";

	/**
	 * The same two ids are used for both the video tabs and the image tabs.
	 */
	private static final int TAB_ID_HOT_IMAGE = 402;
	private static final int TAB_ID_MY_IMAGE = 403;

	private PagerSlidingTabStrip tabStrip;
	private FixViewPager viewPager;
	private TabAdapter adapter;
	private List<TabFragmentData> tabData;
	private boolean isVideoList;

	/**
	 * Read once in onCreateView; together with currentMediaType it decides whether the collection
	 * tab is preselected.
	 */
	private boolean isWallpaperRunning;
	private int currentMediaType;

	private void setupVideoTabs() {
		// tabData only exists after onCreateView, so an earlier call does nothing.
		if (tabData == null) {
			return;
		}

		// 当前正在使用视频壁纸时默认选中最后一个页签
		boolean selectLast = isWallpaperRunning && currentMediaType == LiveWallpaperModule.MEDIA_TYPE_VIDEO;
		// The list is cleared and refilled in place, not replaced, because the adapter holds this
		// same instance.
		tabData.clear();
		tabData.add(new TabFragmentData(TAB_ID_HOT_IMAGE, "最热视频", () -> WallpaperListFragment.newInstance(true, 30000, "最热视频")));
		tabData.add(new TabFragmentData(TAB_ID_MY_IMAGE, "我的视频", () -> UserCollectFragment.newInstance(true, !selectLast)));
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		if (tabStrip != null) {
			tabStrip.notifyDataSetChanged();
		}

		if (selectLast && !ListUtils.isEmpty(tabData)) {
			viewPager.setCurrentItem(tabData.size() - 1);
		}
	}

	private void setupImageTabs() {
		if (tabData == null) {
			return;
		}

		// 当前正在使用图片壁纸时默认选中最后一个页签
		boolean selectLast = isWallpaperRunning && currentMediaType == LiveWallpaperModule.MEDIA_TYPE_IMAGE;
		tabData.clear();
		tabData.add(new TabFragmentData(TAB_ID_HOT_IMAGE, "最热图片", () -> WallpaperListFragment.newInstance(false, 20000, "最热", "桌面-最热")));
		tabData.add(new TabFragmentData(TAB_ID_MY_IMAGE, "我的图片", () -> UserCollectFragment.newInstance(false, !selectLast)));
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		if (tabStrip != null) {
			tabStrip.notifyDataSetChanged();
		}

		if (selectLast && !ListUtils.isEmpty(tabData)) {
			viewPager.setCurrentItem(tabData.size() - 1);
		}
	}

	public static AutoChangeMediaFragment newInstance(boolean isVideoList) {
		Bundle args = new Bundle();
		args.putBoolean(KEY_IS_VIDEO_LIST, isVideoList);
		AutoChangeMediaFragment fragment = new AutoChangeMediaFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.wallpaperdd_fragment_autochangelivewallpaper, container, false);
		tabStrip = root.findViewById(R.id.tab_view);
		viewPager = root.findViewById(R.id.pager_vp);

		Bundle arguments = getArguments();
		if (arguments != null) {
			isVideoList = arguments.getBoolean(KEY_IS_VIDEO_LIST, false);
		}

		// The list must be created before the adapter and before the setup methods, which return
		// early while it is null.
		tabData = new ArrayList<>();
		adapter = new TabAdapter(getChildFragmentManager(), tabData);
		viewPager.setAdapter(adapter);
		tabStrip.setShouldExpand(true);
		tabStrip.setIndicatorHeight(0);
		tabStrip.setViewPager(viewPager);

		isWallpaperRunning = LiveWallpaperUtils.isLiveWallpaperRunning(mActivity);
		currentMediaType = LiveWallpaperModule.getCurrentMediaType();

		if (isVideoList) {
			setupVideoTabs();
		} else {
			setupImageTabs();
		}
		return root;
	}
}
