package com.soldaren.slidevideo.slide;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.common.utils.DensityUtils;

public class SlidePreviewPicItemDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        RecyclerView.Adapter adapter = parent.getAdapter();
        int position = parent.getChildAdapterPosition(view);

        // 6 dp of outer spacing before the first item and after the last. A single item gets both
        // the left and the right spacing.
        if (position == 0) {
            outRect.left = (int) DensityUtils.dp2px(6f);
        }
        if (position == adapter.getItemCount() - 1) {
            outRect.right = (int) DensityUtils.dp2px(6f);
        }
    }

}
