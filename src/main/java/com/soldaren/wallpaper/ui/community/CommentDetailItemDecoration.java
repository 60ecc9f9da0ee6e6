/*
 * Separates the rows of a RecyclerView with 1dp light gray lines. getItemOffsets reserves a 1dp
 * gap under every item except the last, and onDraw paints a rectangle into that gap for each
 * visible child.
 */
package com.soldaren.wallpaper.ui.community;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.wallpaper.utils.CommonUtils;

/**
 *
 * description: 评论详情页面 item decoration
 */

public class CommentDetailItemDecoration extends RecyclerView.ItemDecoration {

    public CommentDetailItemDecoration() {
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int index = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        // Adapters other than CommonAdapter get no gap at all.
        if (!(adapter instanceof CommonAdapter)) {
            return;
        }

        int itemCount = adapter.getItemCount();
        // 最后一个不加间距
        if (index == itemCount - 1){
            return;
        }
        outRect.bottom = CommonUtils.dip2px(1);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // Draws only for a LinearLayoutManager; with any other manager the gaps are still reserved
        // but stay blank.
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return;
        }
        Paint paint = new Paint();
        Rect rect = new Rect();

        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        // Skips the last adapter item, so no line is drawn under it. Each line fills the 1dp gap
        // reserved in getItemOffsets.
        for(int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) == state.getItemCount() - 1) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Starts the line below the child's bottom margin and makes it 1dp tall, so it fills
            // the same space that getItemOffsets reserved.
            int top = child.getBottom() + params.bottomMargin;

            paint.setColor(Color.rgb(240, 240, 240));
            int bottom = top + CommonUtils.dip2px(1);
            rect.set(left, top, right, bottom);
            c.drawRect(rect, paint);
        }
    }
}
