package com.soldaren.wallpaper.view;

import com.soldaren.common.ui.adapter.SimpleLoadMoreView;
import com.soldaren.wallpaper.R;

/**
 * 没有“没有更多”提示的加载更多 view，列表到底时不显示结尾
 */
public class NoEndLoadMoreView extends SimpleLoadMoreView {

    @Override
    public int getLayoutId() {
        return R.layout.common_no_end_load_more_view;
    }
}
