/*
 * Uses the same tab layout as the image screen but for videos, with an optional recommend tab in
 * front. start launches AutoChangeMediaActivity and passes a recommended list and a start position
 * as intent extras. loadData reads the same extras from its host activity's intent, stores the
 * list in the shared WallpaperListManager, and adds the recommend tab only when a list was passed.
 * onDestroyView clears that shared list again, so it lasts only as long as this view.
 */
package com.soldaren.wallpaper.video.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.soldaren.wallpaper.list.PluginRecommendList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.model.TabFragmentData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.ui.VideoListFragment;
import com.soldaren.wallpaper.user.UserCurrentUseFragment;
import com.soldaren.wallpaper.user.UserVideoFragment;

import java.util.ArrayList;
import java.util.List;

public class AutoChangeVideoFragment extends BaseFragment
{
	public static final int PAGE_FRAGMENT_RECOMMEND = 401;
	public static final int PAGE_FRAGMENT_HOT = 402;
	public static final int PAGE_FRAGMENT_COLLECT = 403;
	public static final int PAGE_FRAGMENT_CURRENT = 404;
	/**
	 * Extra keys written by start and read by loadData, so both sides must use these same strings.
	 */
	private static final String RECOMMEND_LIST_KEY = "key_recommend_video_list";
	private static final String RECOMMEND_POSITION_KEY = "key_recommend_video_position";

	private PagerSlidingTabStrip tabStrip;
	private FixViewPager pager;
	private List<TabFragmentData> tabDataList;
	private TabAdapter tabAdapter;
	public AutoChangeVideoFragment()
	{
	}
	/**
	 * 使用该函数打开推荐的视频列表
	 * @param activity 当前的上下文
	 * @param dataList 推荐的视频列表
	 * @param startPos 推荐的视频列表的起始位置
	 */
	public static void start(Context activity, ArrayList<VideoData> dataList, int startPos){
		Intent it = new Intent(activity, AutoChangeMediaActivity.class);
		//非 ActivityContext
		if (!(activity instanceof Activity)) {
			// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context
			// that is not an Activity, such as an application or service context.
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		// A null list is stored as a null extra. loadData reads it back as null and so leaves out
		// the recommend tab.
		it.putParcelableArrayListExtra(RECOMMEND_LIST_KEY, dataList);
		it.putExtra(RECOMMEND_POSITION_KEY, startPos);
		activity.startActivity(it);
	}

	public static void start(Context activity){
		// Opens the screen without recommendations by passing a null list and position -1, so only
		// the hot, collected and current tabs appear.
		start(activity, null, -1);
	}

	private void loadData(){
		ArrayList<VideoData> videoDataList;

		if (tabDataList == null) {
			return;
		}
		tabDataList.clear();
		videoDataList = mActivity.getIntent().getParcelableArrayListExtra(RECOMMEND_LIST_KEY);
		// A missing position extra gives -1, the same value start(Context) passes. Example:
		// start(ctx, list, 2) gives four tabs, with the recommend tab first and built with
		// position 2.
		int startPos = mActivity.getIntent().getIntExtra(RECOMMEND_POSITION_KEY, -1);
		//如果传入了推荐列表，则加入第一个 tab
		if(videoDataList != null){
			//将列表保存到 PluginRecommendList 中
			WallpaperListManager.getInstance().setPluginRecommendList(new PluginRecommendList(videoDataList));
			// The recommend fragment gets only the start position. The list itself is kept only in
			// the manager set just above.
			tabDataList.add(new TabFragmentData(PAGE_FRAGMENT_RECOMMEND, "今日推荐", PluginRecommendListFragment.newInstance(startPos)));
		}

		tabDataList.add(new TabFragmentData(PAGE_FRAGMENT_HOT, "最热视频", VideoListFragment.newInstance(30000, false, "最热视频")));
		tabDataList.add(new TabFragmentData(PAGE_FRAGMENT_COLLECT, "收藏视频", UserVideoFragment.newInstance()));
		tabDataList.add(new TabFragmentData(PAGE_FRAGMENT_CURRENT, "当前使用", UserCurrentUseFragment.newInstance(true)));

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
	                         @Nullable Bundle savedInstanceState)
	{
		View fragmentView = inflater.inflate(R.layout.wallpaperdd_fragment_autochangelivewallpaper, container, false);

		tabStrip = (PagerSlidingTabStrip) fragmentView.findViewById(R.id.tab_view);
		pager = (FixViewPager) fragmentView.findViewById(R.id.pager_vp);
		tabDataList = new ArrayList<>();
		tabAdapter = new TabAdapter(getChildFragmentManager(), tabDataList);
		pager.setAdapter(tabAdapter);
		tabStrip.setShouldExpand(true);
		tabStrip.setIndicatorHeight(0);
		tabStrip.setViewPager(pager);

		loadData();
		return fragmentView;
	}
	@Override
	public void onDestroyView() {
		// Clears the shared recommend list set in loadData, so it does not outlive this view.
		WallpaperListManager.getInstance().clearPluginRecommendList();
		super.onDestroyView();
	}
}
