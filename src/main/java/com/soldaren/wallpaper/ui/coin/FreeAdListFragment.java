/*
 * Shows a two-column grid of goods for one section and category, with pull-to-refresh and
 * load-more both enabled. newInstance puts section and category in the argument bundle, and
 * getList reads them back to build the GoodsList that drives the list. initViews adds horizontal
 * padding and grid spacing on top of the base setup, and no native ad adapter is supplied.
 */
package com.soldaren.wallpaper.ui.coin;

import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;

import com.soldaren.common.ui.adapter.IAdapterNativeAd;
import com.soldaren.common.ui.base.BaseListFragment;
import com.soldaren.common.ui.view.recycler.CommonAdapterGridItemDecoration;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.list.GoodsList;
import com.soldaren.wallpaper.ui.coin.adapter.FreeAdListAdapter;

public class FreeAdListFragment extends BaseListFragment<GoodsList, FreeAdListAdapter> {

	private static final String ARGUMENT_KEY_SECTION = "argument_key_section";
	private static final String ARGUMENT_KEY_CATEGORY = "argument_key_category";

	private int section;
	private int category;

	/**
	 * The values travel in the argument bundle rather than a constructor, because Android restores
	 * arguments when it recreates a fragment through its no-argument constructor.
	 */
	public static FreeAdListFragment newInstance(int section, int category) {

		Bundle args = new Bundle();
		args.putInt(ARGUMENT_KEY_SECTION, section);
		args.putInt(ARGUMENT_KEY_CATEGORY, category);
		FreeAdListFragment fragment = new FreeAdListFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected void initViews() {
		super.initViews();
		// Pads 12dp on the left and right only, so the grid keeps side margins while the list can
		// still scroll to the top and bottom edges.
		mListRv.setPadding(
				(int) DensityUtils.dp2px(12),
				0,
				(int) DensityUtils.dp2px(12),
				0);

		GridLayoutManager layoutManager = new GridLayoutManager(mActivity, 2);
		setLayoutManager(layoutManager);

		CommonAdapterGridItemDecoration decoration =
				new CommonAdapterGridItemDecoration(
						DensityUtils.dp2px(16),
						0);
		addItemDecoration(decoration);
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
	protected FreeAdListAdapter getAdapter() {
		return new FreeAdListAdapter(mActivity, mList);
	}

	@Override
	protected GoodsList getList() {
		// The fields are filled here, not in newInstance, so they hold 0 until this runs; a
		// missing bundle or key also leaves them at 0.
		Bundle bundle = getArguments();
		if (bundle != null) {
			section = bundle.getInt(ARGUMENT_KEY_SECTION, 0);
			category = bundle.getInt(ARGUMENT_KEY_CATEGORY, 0);
		}
		return new GoodsList(section, category);
	}

	@Override
	protected IAdapterNativeAd getAdapterNativeAd() {
		// Returns null, so no IAdapterNativeAd is supplied to the base list.
		return null;
	}
}
