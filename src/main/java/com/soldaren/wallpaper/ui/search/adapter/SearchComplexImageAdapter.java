/*
 * Renders the wallpaper section of the combined search as one VLayout item that holds a horizontal
 * RecyclerView of thumbnails from searchData.getPics(). The first bind that finds no
 * SearchComplexMediaListAdapter attaches the layout manager, the spacing decoration and the
 * adapter, and later binds leave them alone. A tap is debounced, range-checked, logged, and handed
 * to CommonMediaClickListener with the full pic list.
 */
package com.soldaren.wallpaper.ui.search.adapter;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.LayoutHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.view.recycler.FixLinearLayoutManager;
import com.soldaren.common.ui.view.recycler.LinearItemDecoration;
import com.soldaren.common.ui.vlayout.VLayoutDelegateAdapter;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.listeners.CommonMediaClickListener;
import com.soldaren.wallpaper.model.MediaData;
import com.soldaren.wallpaper.model.SearchComplexData;
import com.soldaren.wallpaper.ui.search.fragment.SearchComplexFragment;
import com.soldaren.wallpaper.utils.CommonUtils;

public class SearchComplexImageAdapter extends VLayoutDelegateAdapter {
    private SearchComplexData searchData = null;

    public SearchComplexImageAdapter(Activity activity, LayoutHelper helper, int offsetTotal,
                                     SearchComplexData data) {
        // The count is fixed at 1, because all the pictures sit in the nested list.
        super(activity, helper, R.layout.wallpaperdd_view_search_complex_type_image,
                1, offsetTotal);
        searchData = data;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        if (searchData == null) {
            return;
        }

        RecyclerView listRV = (RecyclerView) holder.getView(R.id.list_rv);
        // This check keeps a rebind from adding a second LinearItemDecoration.
        if (!(listRV.getAdapter() instanceof SearchComplexMediaListAdapter)) {
            setupPicsList(listRV);
        }
    }

    private void setupPicsList(RecyclerView listRv) {
        SearchComplexMediaListAdapter adapter = new SearchComplexMediaListAdapter(mActivity,
                searchData.getPics());
        listRv.setLayoutManager(new FixLinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
        int padding = SearchComplexFragment.LAYOUT_HELP_LEFT_RIGHT_PADDING;
        // The 6dp gap matches the 3 * 6dp that SearchComplexMediaListAdapter subtracts when it
        // computes item width. If one is changed, the other should be changed with it, or the
        // visible fraction of items shifts.
        listRv.addItemDecoration(new LinearItemDecoration(
                (int)DensityUtils.dp2px(6), padding, padding));
        listRv.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (CommonUtils.isFastClick()) {
                    return;
                }

                // Guards against a position at or beyond the current pic list size.
                if (searchData == null || searchData.getPics() == null
                        || searchData.getPics().size() <= position) {
                    return;
                }

                MediaData picData = searchData.getPics().get(position);
                if (null == picData) {
                    return;
                }

                // 统计一下
                UmengEvent.logSearchResultListClick("综合");

                // Passes the whole list and the tapped position, not just the single item, to the
                // media click handler.
                new CommonMediaClickListener().onMediaClick(mActivity, position, searchData.getPics());
            }
        });
    }
}
