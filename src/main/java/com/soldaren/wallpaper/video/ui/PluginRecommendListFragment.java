/*
 * Shows a three-column grid of the plugin recommendation list held by the shared
 * WallpaperListManager, with no refresh, paging or native ads. A position passed to newInstance is
 * read once in getList(). Once data is ready, the item at that position is opened in the wallpaper
 * detail screen and the grid scrolls to it. The stored argument is then cleared to -1, so the item
 * is not reopened automatically later.
 */
package com.soldaren.wallpaper.video.ui;

import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.soldaren.common.ui.adapter.IAdapterNativeAd;
import com.soldaren.common.ui.base.BaseListFragment;
import com.soldaren.common.ui.view.recycler.CommonAdapterGridItemDecoration;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.adapter.WallpaperListAdapter;
import com.soldaren.wallpaper.list.PluginRecommendList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.ui.detail.old.WallpaperActivity_V2;
import com.soldaren.wallpaper.utils.CommonUtils;

public class PluginRecommendListFragment extends BaseListFragment<PluginRecommendList, WallpaperListAdapter> {

	private static final String KEY_POSITION = "key_position";
	private int position;

	public static PluginRecommendListFragment newInstance(int position) {
		Bundle args = new Bundle();
		args.putInt(KEY_POSITION, position);
		PluginRecommendListFragment fragment = new PluginRecommendListFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override protected void initViews() {
		super.initViews();
		mListRv.setPadding((int) DensityUtils.dp2px(12), 0, (int) DensityUtils.dp2px(12), 0);
		setLayoutManager(new GridLayoutManager(mActivity, 3));
		addItemDecoration(new CommonAdapterGridItemDecoration(
				CommonUtils.dip2px(6), CommonUtils.dip2px(6)));
	}

	/**
	 * Marks the adapter as having no more pages before redrawing, which matches isCanLoadMore()
	 * returning false.
	 */
	@Override protected void onActivityCreatedRetrieveData() {
		mAdapter.setHasMoreData(false);
		mAdapter.notifyDataSetChanged();
		// A position outside 0 to list size − 1, including the -1 sentinel, skips the auto-open.
		if (position >= 0 && position < mList.getListSize()) {
			// Null view and holder are fine here, because onItemClick uses only the position.
			onItemClick(null, null, position);
			mListRv.smoothScrollToPosition(position);
			// Reset so that a later call opens nothing.
			position = -1;
		}
	}

	@Override
	protected void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
		if (mList == null) {
			return;
		}

		if (mList.getListData(position) == null) {
			return;
		}

		// Stores this list in the manager before the detail screen is started with the list's ID
		// and the tapped position.
		WallpaperListManager.getInstance().setPluginRecommendList(mList);
		WallpaperActivity_V2.start(mActivity, 0, mList.getListID(), position,
				null, null, null, null, null, false);
	}


	@Override protected WallpaperListAdapter getAdapter() {
		return new WallpaperListAdapter(mActivity, mList);
	}

	@Override protected PluginRecommendList getList() {
		// Writing -1 back into the arguments means a later read of the same Bundle yields no
		// position to open.
		position = getArguments().getInt(KEY_POSITION);
		getArguments().putInt(KEY_POSITION, -1);
		return WallpaperListManager.getInstance().getPluginRecommendList();
	}

	@Override protected IAdapterNativeAd getAdapterNativeAd() {
		return null;
	}

	@Override protected int getLayoutId() {
		return R.layout.common_base_list;
	}

	@Override protected boolean isCanLoadMore() {
		return false;
	}

	@Override protected boolean isCanRefresh() {
		return false;
	}
}
