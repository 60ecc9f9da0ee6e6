/*
 * Renders the related-circles section of the combined search as one VLayout item that holds a
 * horizontal RecyclerView. Binding builds the inner list only if the RecyclerView does not already
 * have a CirclesListNewAdapter, so a rebind does not add a second item decoration. Item clicks are
 * debounced with isFastClick, looked up by position in searchData.getCircles(), logged and routed
 * to the circle group page.
 */
package com.soldaren.wallpaper.ui.search.adapter;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.LayoutHelper;
import com.soldaren.common.ui.adapter.AdapterListData;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.view.recycler.FixLinearLayoutManager;
import com.soldaren.common.ui.view.recycler.LinearItemDecoration;
import com.soldaren.common.ui.vlayout.VLayoutDelegateAdapter;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.manager.RouterManger;
import com.soldaren.wallpaper.model.CirclesData;
import com.soldaren.wallpaper.model.SearchComplexData;
import com.soldaren.wallpaper.ui.circles.adapter.CirclesListNewAdapter;
import com.soldaren.wallpaper.ui.search.fragment.SearchComplexFragment;
import com.soldaren.wallpaper.utils.CommonUtils;

/**
 * 综合搜索卡片样式布局，圈子内容
 */
public class SearchComplexCirclesAdapter extends VLayoutDelegateAdapter {
    /**
     * Holds the search result that both the binding and the click lookup read from.
     */
    private SearchComplexData searchData = null;

    public SearchComplexCirclesAdapter(Activity activity, LayoutHelper helper, int offsetTotal,
                                       SearchComplexData data) {
        // The item count is fixed at 1, because the whole circle list lives inside this single
        // item.
        super(activity, helper, R.layout.wallpaperdd_view_search_complex_type_circles,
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
        // This adapter check guards the setup: on later binds the existing inner adapter and
        // decoration are kept as they are.
        if (!(listRV.getAdapter() instanceof CirclesListNewAdapter)) {
            setupCirclesList(listRV);
        }
    }

    private void setupCirclesList(RecyclerView listRV) {
        listRV.setLayoutManager(new FixLinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
        int padding = SearchComplexFragment.LAYOUT_HELP_LEFT_RIGHT_PADDING;

        // 8dp is converted to pixels and cast to int, and the fragment's side padding is passed
        // twice, once for each end.
        listRV.addItemDecoration(new LinearItemDecoration(
                (int)DensityUtils.dp2px(8), padding, padding));

        CirclesListNewAdapter adapter = new CirclesListNewAdapter(mActivity,
                new AdapterListData<>(searchData.getCircles()));
        adapter.fixedWidth();

        listRV.setAdapter(adapter);

        adapter.setOnItemClickListener(new CommonAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                if (CommonUtils.isFastClick()) {
                    return;
                }

                // The click position is checked against the current list size before it is used
                // for lookup.
                if (searchData == null || searchData.getCircles() == null
                        || position >= searchData.getCircles().size()) {
                    return;
                }

                CirclesData circlesData = searchData.getCircles().get(position);
                if (null == circlesData) {
                    return;
                }

                // 统计一下
                UmengEvent.logSearchResultListClick("综合");
                RouterManger.circlesGroup(mActivity, circlesData);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Returns false for every long click.
                return false;
            }
        });
    }
}
