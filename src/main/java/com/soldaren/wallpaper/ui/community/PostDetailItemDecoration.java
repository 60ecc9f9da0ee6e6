/*
 * Spaces and draws separators in a post detail list whose position 0 comes first and whose next
 * getHotCommentSize() rows are hot comments. getItemOffsets reserves 6dp under position 0, 5dp
 * under each hot comment and 1dp under the rest, with nothing under the last item. onDraw paints a
 * rectangle of the same height into each gap, so the two methods must keep the same position
 * rules.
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
import com.soldaren.wallpaper.list.PostDetailCommentListWrapper;
import com.soldaren.wallpaper.utils.CommonUtils;

/**
 *
 * description: 帖子详情页面 item decoration
 */

public class PostDetailItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Queried on every layout and draw pass, so the gaps follow the wrapper's current hot comment
     * count.
     */
    private PostDetailCommentListWrapper commentListWrapper;

    public PostDetailItemDecoration(PostDetailCommentListWrapper commentListWrapper) {
        this.commentListWrapper = commentListWrapper;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int index = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (!(adapter instanceof CommonAdapter)) {
            return;
        }

        int itemCount = adapter.getItemCount();
        // 最后一个不加间距
        if (index == itemCount - 1){
            return;
        }

        if (index == 0){
            // 第一个使用的是大的间距
            outRect.bottom = CommonUtils.dip2px(6);
            return;
        }else{
            // Shifts the index so that adapter position 1 counts as hot comment 0. With 3 hot
            // comments, positions 1 to 3 get 5dp (index 0 to 2 is below 3), and position 4 gives
            // index 3, which falls through to 1dp.
            index--;
            // 前面几个 使用的是大的间距
            if (commentListWrapper != null && index < commentListWrapper.getHotCommentSize()){
                outRect.bottom = CommonUtils.dip2px(5);
                return;
            }
        }

        // Ordinary comments after the hot ones get a 1dp gap.
        outRect.bottom = CommonUtils.dip2px(1);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return;
        }
        Paint paint = new Paint();
        Rect rect = new Rect();

        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for(int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // Skips the last item, matching the missing offset in getItemOffsets.
            if (position == state.getItemCount() - 1) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int top = child.getBottom() + params.bottomMargin;
            int bottom;

            if (position == 0){
                // 第一个使用的是大的间距
                paint.setColor(Color.rgb(245, 245, 245));
                bottom = top + CommonUtils.dip2px(6);
                rect.set(left, top, right, bottom);
                c.drawRect(rect, paint);
                continue;
            }

            // 前面几个 使用的是大的间距
            if (commentListWrapper != null && (position - 1) < commentListWrapper.getHotCommentSize()){
                paint.setColor(Color.rgb(245, 245, 245));
                bottom = top + CommonUtils.dip2px(5);
                rect.set(left, top, right, bottom);
                c.drawRect(rect, paint);
                continue;
            }

            // Ordinary rows get a thin 1dp line in a slightly darker gray than the wide bands.
            paint.setColor(Color.rgb(242, 242, 242));
            bottom = top + CommonUtils.dip2px(1);
            rect.set(left, top, right, bottom);
            c.drawRect(rect, paint);
        }
    }
}
