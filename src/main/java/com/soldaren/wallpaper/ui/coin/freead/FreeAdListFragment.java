/*
 * Lists ad-free goods for one section and category in a two-column grid, with refresh and
 * load-more enabled. newInstance stores section and category in the arguments, and getList reads
 * them back to build the GoodsList that feeds FreeAdListAdapter. Layout, pagination and list
 * loading come from BaseListFragment.
 */
package com.soldaren.wallpaper.ui.coin.freead;

import android.os.Bundle;

import com.soldaren.common.ui.adapter.IAdapterNativeAd;
import com.soldaren.common.ui.base.BaseListFragment;
import com.soldaren.common.ui.view.recycler.CommonAdapterGridItemDecoration;
import com.soldaren.common.ui.view.recycler.FixGridLayoutManager;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.list.GoodsList;

/**
 * 免广告商品列表fragment
 */
public class FreeAdListFragment extends BaseListFragment<GoodsList, FreeAdListAdapter> {
    private static final String ARGUMENT_KEY_SECTION = "argument_key_section";
    private static final String ARGUMENT_KEY_CATEGORY = "argument_key_category";

    private int section;
    private int category;

    @Override
    protected boolean isCanLoadMore() {
        return true;
    }

    @Override
    protected boolean isCanRefresh() {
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
        // Missing arguments or keys leave section and category at 0, so a list is always built.
        Bundle arguments = getArguments();
        if (arguments != null) {
            section = arguments.getInt(ARGUMENT_KEY_SECTION, 0);
            category = arguments.getInt(ARGUMENT_KEY_CATEGORY, 0);
        }
        return new GoodsList(section, category);
    }

    @Override
    protected IAdapterNativeAd getAdapterNativeAd() {
        // No native-ad adapter is supplied, so none is mixed into this list.
        return null;
    }

    @Override
    protected void initViews() {
        super.initViews();

        // Adds 12dp horizontal padding to the list, sets two grid columns, and spaces items with a
        // 16dp decoration.
        int paddingH = (int) DensityUtils.dp2px(12.0F);
        mListRv.setPadding(paddingH, 0, paddingH, 0);
        setLayoutManager(new FixGridLayoutManager(mActivity, 2));
        addItemDecoration(new CommonAdapterGridItemDecoration(DensityUtils.dp2px(16.0F), 0.0F));
    }

    /**
     * Passing values through arguments keeps them across re-creation of the fragment, unlike
     * constructor parameters.
     */
    public static FreeAdListFragment newInstance(int section, int category) {
        Bundle arguments = new Bundle();
        arguments.putInt(ARGUMENT_KEY_SECTION, section);
        arguments.putInt(ARGUMENT_KEY_CATEGORY, category);

        FreeAdListFragment fragment = new FreeAdListFragment();
        fragment.setArguments(arguments);

        return fragment;
    }
}
