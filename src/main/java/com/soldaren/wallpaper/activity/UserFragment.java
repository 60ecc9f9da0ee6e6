/*
 * Hosts two tabs, saved pictures and saved picture sets, in a pager backed by the child fragment
 * manager, and forwards onActivityResult to the saved-pictures page. That page is recorded in
 * resultListener either when the adapter creates it or, after view recreation, when onCreateView
 * finds it among the existing child fragments. onDestroyView clears the listener, adapter, pager
 * and tab strip, then empties the view tree. Page start and end are reported to MobclickAgent on
 * resume and pause.
 */
package com.soldaren.wallpaper.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.soldaren.wallpaper.R;
import com.soldaren.common.ui.view.FixViewPager;
import com.soldaren.common.ui.view.PagerSlidingTabStrip;
import com.umeng.analytics.MobclickAgent;

import unnamed.AppLog;

public class UserFragment extends Fragment implements ViewPager.OnPageChangeListener {
	private static final String TAG = UserFragment.class.getSimpleName();
	private UserPagerAdapter pagerAdapter = null;
	private PagerSlidingTabStrip tabStrip = null;
	private FixViewPager viewPager = null;
	private View rootView = null;

	class UserPagerAdapter extends FragmentPagerAdapter {
		private String[] titles = { "收藏图片", "收藏套图" };
		/**
		 * Positions map to pages through pageTypes: 0 builds the picture list, 1 the album list,
		 * in the same order as titles.
		 */
		private int[] pageTypes = { 0, 1 };

		public UserPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment f = null;
			if (position == pageTypes[0]) {
				f = Fragment.instantiate(UserFragment.this.getActivity(),
						UserWallpaperListFragment.class.getName(), null);
				if (f instanceof UserWallpaperListFragment) {
					// getItem runs only when the pager has no fragment for this position yet;
					// onCreateView reassigns resultListener when an existing page is reused.
					UserFragment.this.resultListener = (UserWallpaperListFragment) f;
				}
			} else if (position == pageTypes[1]) {
				f = Fragment.instantiate(UserFragment.this.getActivity(),
						UserAlbumFragment.class.getName(), null);
			}
			return f;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public int getCount() {
			return titles.length;
		}
	}

	/**
	 * Implemented by the page that wants results from activities started under this fragment; only
	 * one listener is held at a time.
	 */
	public static interface ActivityResultListener {
		public void handleResult(int requestCode, int resultCode, Intent data);
	}

	private ActivityResultListener resultListener = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		AppLog.log(TAG, "onCreateView");
		// The child manager keeps page fragments across view recreation, so an existing list page
		// must be looked up here rather than waiting for getItem.
		androidx.fragment.app.FragmentManager fm = this
				.getChildFragmentManager();
		pagerAdapter = new UserPagerAdapter(fm);
		// Runs before the pager is attached, so a restored list page is found even though getItem
		// will not be called for it.
		for (Fragment child : fm.getFragments()) {
			if (child instanceof UserWallpaperListFragment) {
				resultListener = (UserWallpaperListFragment) child;
			}
		}
		rootView = inflater.inflate(R.layout.wallpaperdd_user_list_layout,
				container, false);
		tabStrip = (PagerSlidingTabStrip) rootView
				.findViewById(R.id.user_list_tab);
		tabStrip.setShouldExpand(true); // 标签栏位置 自适应
		tabStrip.setCenterHorizontal(); // 标签栏居中
		tabStrip.setDrawDivider(true);
		tabStrip.setDividerPaddingDp(12);
		tabStrip.setTabPaddingLeftRightDp(20);
		// Page changes reach this fragment through the tab strip; the callbacks below have empty
		// bodies.
		tabStrip.setOnPageChangeListener(this);

		viewPager = (FixViewPager) rootView.findViewById(R.id.user_list_viewpager);
		viewPager.setAdapter(this.pagerAdapter);
		tabStrip.setViewPager(viewPager);
		viewPager.setCurrentItem(0);

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		AppLog.log(TAG, "onResume");
		MobclickAgent.onPageStart("UserFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		AppLog.log(TAG, "onPause");
		MobclickAgent.onPageEnd("UserFragment");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cleared with the view; until onCreateView reassigns it, results go only to the superclass.
		resultListener = null;
		if (pagerAdapter != null) {
			pagerAdapter = null;
		}

		if (viewPager != null) {
			viewPager = null;
		}

		if (tabStrip != null) {
			tabStrip.setOnPageChangeListener(null);
			tabStrip = null;
		}

		if (rootView != null) {
			clearViewTree(rootView);
			rootView = null;
		}
		System.gc();
	}

	private void clearViewTree(View root) {
		if (null != root.getBackground()) {
			root.getBackground().setCallback(null);
		}
		if (root instanceof ViewGroup && !(root instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				clearViewTree(((ViewGroup) root).getChildAt(i));
			}
			((ViewGroup) root).removeAllViews();
		}
	}


	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
	}

	/**
	 * The list page handles the result first, then the superclass receives it as well.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (null != resultListener) {
			resultListener.handleResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
