/*
 * Spreads horizontal and vertical spacing over a GridLayoutManager grid, giving each item a share
 * of each gap by its place within its line and by its line number. Without an adapter or a grid
 * manager it logs an error and leaves the rect as given; otherwise it logs each computed rect.
 */
package com.soldaren.common.ui.view.recycler;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.common.log.DDLog;

/**
 * 使用GridItemDecoration可以对GridView 提供列向和行向两个方向上的item间隔。
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {
    private static final String TAG = "GridItemDecoration";

    private final float horizontalSpacing;    // item之间的横向间隔，单位：px
    private final float verticalSpacing;          // item之间的纵向间隔，单位：px


    public GridItemDecoration(float horizontalSpacing, float verticalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, RecyclerView parent, @NonNull RecyclerView.State state) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        if(adapter == null || !(parent.getLayoutManager() instanceof GridLayoutManager)) {
            DDLog.e(TAG, "getItemOffsets：not is GridLayoutManager");
            return;
        }
        GridLayoutManager manager = (GridLayoutManager) parent.getLayoutManager();
        int totalCount = adapter.getItemCount();
        int spanCount = manager.getSpanCount();
        int position = parent.getChildLayoutPosition(view);
        // The line count is rounded up, so 7 items in 3 spans give 3.
        int rowCount = (totalCount % spanCount == 0) ? (totalCount / spanCount) : (totalCount / spanCount) + 1;

        // row holds the index within a line, and column holds the line index.
        int row = position % spanCount;
        int column = position / spanCount;
        if (position > totalCount) {
            return;
        }

        // With horizontalSpacing 30 and 3 spans, index 0 gets left 0 and right 20, index 1 gets
        // left 10 and right 10, and index 2 gets left 20 and right 0; adding 0.5 rounds before
        // truncation.
        outRect.left = (int) (horizontalSpacing / spanCount * row + 0.5f);
        // Vertical spacing follows the same pattern, divided by the line count instead of the span
        // count.
        outRect.top = (int) (verticalSpacing / rowCount * column + 0.5f);
        outRect.right = (int) (horizontalSpacing - horizontalSpacing / spanCount - horizontalSpacing / spanCount * row + 0.5f);
        outRect.bottom = (int) (verticalSpacing - verticalSpacing / rowCount - verticalSpacing / rowCount * column + 0.5f);
        DDLog.d(TAG, "getItemOffsets: position = "
                + position + "(" + outRect.left + ","
                + outRect.right + "," + outRect.top + ","
                + outRect.bottom + ")");
    }
}
