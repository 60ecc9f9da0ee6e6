package com.soldaren.common.ui.adapter;

import com.soldaren.common.R;

/**
 * The default load-more row (layout common_load_more_view).
 */
public class SimpleLoadMoreView extends LoadMoreView {

    @Override
    public int getLayoutId() {
        return R.layout.common_load_more_view;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.common_load_more_loading_view;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.common_load_more_fail_view;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.common_load_more_end_view;
    }
}
