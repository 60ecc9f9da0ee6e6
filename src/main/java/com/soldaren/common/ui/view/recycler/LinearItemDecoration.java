/*
 * Spaces items of a LinearLayoutManager list and paints the gaps of vertical lists. Horizontal
 * lists get half the spacing on each inner side, with headSpacing before the first item and
 * tailSpacing after the last. Vertical lists get the full spacing below each item, and below the
 * last one only when includeEdge is set. onDraw fills those bottom gaps with dividerPaint, which
 * is light grey unless setSpaceColor changes it.
 */
package com.soldaren.common.ui.view.recycler;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 使用LinearItemDecoration可以对linear 提供默认间隔。支持竖向和横向，
 */
public class LinearItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;    // item之间的间隔，单位：px
    private final int headSpacing;    //head之前的间隔，单位：px，默认0
    private final int tailSpacing;    //tail之后的间隔，单位：px，默认0
    /**
     * Whether the last item of a vertical list also gets, and shows, a bottom gap.
     */
    private boolean includeEdge = false;
    private Paint dividerPaint = null;

    public LinearItemDecoration(int spacing){
        this(spacing, 0, 0, false);
    }

    public LinearItemDecoration(int spacing, boolean includeEdge){
        this(spacing,0, 0, includeEdge);
    }

    public LinearItemDecoration(int spacing, int headSpacing, int tailSpacing){
        this(spacing, headSpacing, tailSpacing, false);
    }

    public LinearItemDecoration(int spacing, int headSpacing, int tailSpacing, boolean includeEdge) {
        this.spacing = spacing;
        this.headSpacing = headSpacing;
        this.tailSpacing = tailSpacing;
        this.includeEdge = includeEdge;
        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setColor(Color.rgb(244, 244, 244));// 浅灰色
        dividerPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // super zeroes the rect, so any side not set below stays 0.
        super.getItemOffsets(outRect, view, parent, state);
        RecyclerView.Adapter adapter = parent.getAdapter();
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if(adapter == null || !(manager instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) manager;
        int totalCount = adapter.getItemCount();
        int position = parent.getChildLayoutPosition(view);

        if (layoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL) {
            // With spacing 20, head 16, tail 16 and three items, item 0 gets left 16 and right 10,
            // item 1 gets left 10 and right 10, and item 2 gets left 10 and right 16, so
            // neighbours sit 20 apart; an odd spacing loses a pixel to integer division.
            if (position != 0) {
                outRect.left = spacing/2;
            } else {
                outRect.left = headSpacing;
            }

            if (position != totalCount - 1) {
                outRect.right = spacing/2;
            } else {
                outRect.right = tailSpacing;
            }
        } else {
            // Both branches give the same result: the last item, including a lone one, gets
            // spacing only with includeEdge.
            if (totalCount > 1) {
                if (position != totalCount - 1) {
                    outRect.bottom = spacing;
                } else {
                    if (includeEdge) {
                        outRect.bottom = spacing;
                    } else {
                        outRect.bottom = 0;
                    }
                }
            } else {
                if (includeEdge) {
                    outRect.bottom = spacing;
                } else {
                    outRect.bottom = 0;
                }
            }
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(c, parent, state);

        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if(manager instanceof LinearLayoutManager){
            LinearLayoutManager layoutManager = (LinearLayoutManager) manager;
            // Horizontal lists get offsets but no painted divider.
            if(layoutManager.getOrientation() == LinearLayoutManager.VERTICAL && dividerPaint != null){
                // Dividers span the width between the parent's paddings.
                int left = parent.getPaddingLeft();
                int right = parent.getMeasuredWidth() - parent.getPaddingRight();
                // Paints every attached child's bottom gap, skipping the last adapter item
                // unless includeEdge.
                int childCount = parent.getChildCount();
                for (int i = 0; i < childCount; i ++) {
                    View childView = parent.getChildAt(i);
                    // This uses the State item count, while getItemOffsets uses the adapter count.
                    if (!includeEdge && parent.getChildLayoutPosition(childView) == state.getItemCount() - 1) {
                        continue;
                    }
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)childView.getLayoutParams();
                    // Each divider starts below the child's bottom margin and is spacing tall,
                    // covering the offset added in getItemOffsets.
                    int top = childView.getBottom() + params.bottomMargin;
                    int bottom = top + spacing;
                    c.drawRect(left, top, right, bottom, dividerPaint);
                }
            }
        }
    }

    public void setSpaceColor(@ColorInt int color) {
        // Changes the paint that onDraw uses for every divider.
        if (dividerPaint != null) {
            dividerPaint.setColor(color);
        }
    }
}
