/*
 * A RecyclerView item decoration whose offset hook leaves outRect as passed in, so items are laid
 * out with no added gaps.
 */
package com.soldaren.wallpaper.ui.search;

import android.graphics.Rect;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.soldaren.wallpaper.utils.CommonUtils;

public class SearchHotwordItemDecoration extends RecyclerView.ItemDecoration {
    private static final String TAG = "SearchHotwordItemDecoration";
    /**
     * The spacing values are converted from dp to pixels once, when each instance is created.
     */
    private float spaceLeft = CommonUtils.dip2px(15);//每一项的左边宽度
    private float spaceRight = CommonUtils.dip2px(15);//每一项的右边宽度
    private float spaceTop = CommonUtils.dip2px(20);//每一项的上边宽度

    public SearchHotwordItemDecoration() {
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // 不设置任何偏移
    }
}
