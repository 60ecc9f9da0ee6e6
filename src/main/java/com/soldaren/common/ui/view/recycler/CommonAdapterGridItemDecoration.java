/*
 * Sets grid gaps for CommonAdapter items under a GridLayoutManager, taking the span count from the
 * adapter. Only two item view types are spaced. Their position is first shifted past header views
 * and, in full-line style, past the ads before them, so columns count from the first real item.
 * The first row gets the top spacing, every spaced item gets the bottom spacing, and the side
 * spacing is split by column.
 */
package com.soldaren.common.ui.view.recycler;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.common.ui.adapter.CommonAdapter;

/**
 * 在GridLayoutManager下,定义每个Item的偏移量
 */
public class CommonAdapterGridItemDecoration extends RecyclerView.ItemDecoration {

    private float topSpacing = 0f;
    private final float sideSpacing;
    private final float bottomSpacing;

    public CommonAdapterGridItemDecoration(float sideSpacing, float bottomSpacing) {
        this(0, sideSpacing, bottomSpacing);
    }

    public CommonAdapterGridItemDecoration(float topSpacing, float sideSpacing, float bottomSpacing) {
        this.topSpacing = topSpacing;                   //第一行上间隔，其他上间隔为0
        this.sideSpacing = sideSpacing;                 //左右两边间隔
        this.bottomSpacing = bottomSpacing;        //底部间隔
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        if (!(parent.getLayoutManager() instanceof GridLayoutManager)) {
            return;
        }

        if (!(parent.getAdapter() instanceof CommonAdapter)) {
            return;
        }
        CommonAdapter adapter = (CommonAdapter) (parent.getAdapter());

        int position = parent.getChildLayoutPosition(view);
        int spanSize = adapter.getSpanCount();
        int viewType = adapter.getItemViewType(position);
        // Other view types keep the zero offsets set by super.
        if (viewType == 2147483646 ||
                (viewType == 2147483645 && adapter.isPicBlockStyle())) {

            //去除头部视图的偏移
            position = position - adapter.getHeadersCount();

            if (adapter.isFullLineStyle()) {
                //去除广告主列表的广告个数
                position = position - adapter.frontAdNum(position);
            }

            // With 3 spans, shifted positions 0 to 2 form the first row; a negative topSpacing
            // counts as 0.
            int top = position < spanSize ? (int) Math.max(topSpacing, 0) : 0;
            int left;
            int right;
            float quarterSpacing;
            if (spanSize > 2) {
                quarterSpacing = sideSpacing * (spanSize - 1) / spanSize;
                left = (int) quarterSpacing;
                right = (int) (sideSpacing / 3);
            } else {
                quarterSpacing = sideSpacing / 2;
                left = (int) quarterSpacing;
                right = (int) (sideSpacing / 2);
            }

            int bottom = (int) bottomSpacing;

            // With 3 spans and side spacing 30, column 0 gets right 20, column 1 gets left 10 and
            // right 10, and column 2 gets left 20; with 2 spans and spacing 20, each item gets 10
            // on its inner side.
            int col = position % spanSize;
            if (col == 0) {
                outRect.set(0, top, left, bottom);
            } else {
                if (col == spanSize - 1) {
                    outRect.set(left, top, 0, bottom);
                } else {
                    outRect.set((int) (col * sideSpacing / spanSize), top,
                            (int) (sideSpacing - (col + 1) * sideSpacing / spanSize), bottom);
                }
            }
        }
    }
}
