/*
 * Shows wallpaper search results for a keyword in a three-column grid and lets a host pick items
 * through an ICategorySearchSelectListener. newInstance stores the keyword, the operate value and
 * the video flag as arguments. The base list hooks getList and getAdapter then build a
 * SearchWallpaperListV2 and a CategorySearchListAdapter over it. Selection state is not kept here:
 * the adapter asks callBack, which forwards isAdded, isSelected and check clicks to the listener.
 * Each list update reports every loaded item through onChecked before the adapter redraws its
 * selection marks, and taps open WpDetailActivity at the tapped position of the same list.
 */
package com.soldaren.wallpaper.ui.category;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.IAdapterNativeAd;
import com.soldaren.common.ui.base.BaseListFragment;
import com.soldaren.common.ui.view.recycler.CommonAdapterGridItemDecoration;
import com.soldaren.common.ui.view.recycler.FixGridLayoutManager;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.ListUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.list.SearchWallpaperListV2;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.ui.category.adapter.CategorySearchListAdapter;
import com.soldaren.wallpaper.ui.category.listener.ICategorySearchSelectListener;
import com.soldaren.wallpaper.ui.detail.WpDetailActivity;
import com.soldaren.wallpaper.utils.CommonUtils;

/**
 * 搜索壁纸列表
 */

public class CategorySearchListFragment extends BaseListFragment<SearchWallpaperListV2, CommonAdapter> {
	private static final String TAG = CategorySearchListFragment.class.getSimpleName();

	/**
	 * Argument keys shared by newInstance and getList; both must use the same strings, or getList
	 * reads null values.
	 */
	private static final String KEY_KEYWORD = "key_keyword";
	private static final String KEY_OPERATE = "key_operate";
	private static final String KEY_IS_VIDEO = "key_isvideo";

	/**
	 * Kept as a field so item clicks can hand the whole result list to WpDetailActivity; it is
	 * assigned only in getList.
	 */
	private SearchWallpaperListV2 searchList;
	private String keyword;
	private String operate;
	private boolean isVideo;
	/**
	 * Set from outside through setSearchSelectListener and cleared in onDestroy, so every use
	 * checks it for null first.
	 */
	private ICategorySearchSelectListener searchSelectListener;
	/**
	 * Assigned in getAdapter. The list update listener and check clicks call notifySelectStatus on
	 * it, so they depend on getAdapter having run first.
	 */
	private CategorySearchListAdapter adapter;

	/**
	 * Arguments go in a Bundle rather than in fields so Android can restore them when it recreates
	 * the fragment; getList reads them back.
	 */
	public static CategorySearchListFragment newInstance(String keyword, String operator, boolean isVideo) {
		Bundle args = new Bundle();
		args.putString(KEY_KEYWORD, keyword);
		args.putString(KEY_OPERATE, operator);
		args.putBoolean(KEY_IS_VIDEO, isVideo);

		CategorySearchListFragment fragment = new CategorySearchListFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected CommonAdapter getAdapter() {
		adapter = new CategorySearchListAdapter(mActivity, (MelnodexList) mList);
		adapter.setCallBack(callBack);
		return adapter;
	}

	@Override
	protected boolean isCanRefresh() {
		return true;
	}

	@Override
	protected boolean isCanLoadMore() {
		return true;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.wallpaperdd_wallpaper_list_view;
	}

	@Override
	protected void initViews() {
		super.initViews();

		int padding = (int) DensityUtils.dp2px(12f);
		mListRv.setPadding(padding, 0, padding, 0);

		setLayoutManager(new FixGridLayoutManager(mActivity, 3));

		addItemDecoration(new CommonAdapterGridItemDecoration(CommonUtils.dip2px(6), CommonUtils.dip2px(6)));
		setEmptyView(View.inflate(mActivity, R.layout.wallpaperdd_search_empty_page, null));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Dropping the host listener makes callBack and the list update listener stop forwarding
		// after destruction.
		searchSelectListener = null;
	}

	@Override
	protected void onItemClick(View v, RecyclerView.ViewHolder holder, int position) {
		super.onItemClick(v, holder, position);
		if (mActivity != null) {
			// Opens the detail screen only when position lies inside the loaded list; for example,
			// a tap at position 5 with 5 loaded items is ignored.
			if (searchList != null && searchList.getListSize() > position) {
				WpDetailActivity.start(mActivity, searchList, position);
			}
		}
	}

	@Override
	protected String getFailedText() {
		return getString(R.string.wallpaperdd_search_error_text);
	}

	@Override
	protected IAdapterNativeAd getAdapterNativeAd() {
		return null;
	}

	public void setSearchSelectListener(ICategorySearchSelectListener searchSelectListener) {
		this.searchSelectListener = searchSelectListener;
	}

	@Override
	protected SearchWallpaperListV2 getList() {
		// Without arguments no list is built, and null is returned to the base class.
		if(getArguments() == null) {
			return null;
		}

		keyword = getArguments().getString(KEY_KEYWORD);
		operate = getArguments().getString(KEY_OPERATE);
		isVideo = getArguments().getBoolean(KEY_IS_VIDEO);

		// The type string is "video" when isVideo is true and "pic" otherwise; isVideo is also
		// passed on its own.
		searchList =  new SearchWallpaperListV2(keyword, isVideo?"video":"pic", operate, isVideo);
		searchList.setOnListUpdateListener(new SearchWallpaperListV2.OnListUpdateListener() {
			@Override
			public void onListUpdate(MyArrayList<BaseData> dataList) {
				// Reports each newly delivered item to the host through onChecked, then refreshes
				// the selection marks once for the whole batch. An empty or null batch does
				// neither.
				if (!ListUtils.isEmpty(dataList)) {
					for (BaseData data : dataList) {
						if (searchSelectListener != null) {
							searchSelectListener.onChecked(data);
						}
					}

					adapter.notifySelectStatus();
				}
			}
		});
		return searchList;
	}

	/**
	 * Bridges adapter queries to the host listener. With no listener, isAdded and isSelected
	 * answer false and check clicks are ignored.
	 */
	private CategorySearchListAdapter.CallBack callBack = new CategorySearchListAdapter.CallBack() {

		@Override
		public boolean isAdded(int position) {
			return searchSelectListener != null && searchSelectListener.isAdded(position);
		}

		@Override
		public boolean isSelected(int position) {

			return searchSelectListener != null && searchSelectListener.isSelected(position);
		}

		@Override
		public void onCheckClick(BaseData data, int position) {
			if (searchSelectListener != null) {
				searchSelectListener.onCheckClick(data);
				adapter.notifySelectStatus();
			}
		}

		@Override
		public void onClick(BaseData data, int position) {
			WpDetailActivity.start(mActivity, searchList, position);
		}
	};
}
