/*
 * Adds a 6dp left inset before the first item and a 6dp right inset after the last item of a
 * RecyclerView, leaving the gaps between items untouched.
 */
package com.soldaren.wallpaper.ui.community;

import android.graphics.Rect;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.soldaren.wallpaper.utils.CommonUtils;

/**
 * 发布评论时图片或资源的 ItemDecoration
 */
public class SendCommentMediaItemDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        RecyclerView.Adapter adapter = parent.getAdapter();
        int position = parent.getChildAdapterPosition(view);
        // With a single item, position 0 matches this branch first, so that item gets only the
        // left inset.
        if (position == 0) {
            outRect.left = CommonUtils.dip2px(6.0F);
        } else if (position == adapter.getItemCount() - 1) {
            outRect.right = CommonUtils.dip2px(6.0F);
        }
    }
}
