/*
 * Gives every grid item a 5 dp margin on all four sides, so neighbouring items end up 10 dp apart
 * and 5 dp from the grid edges.
 */
package com.soldaren.wallpaper.ui.upload;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.wallpaper.utils.CommonUtils;

public class UploadGridItemDecoration  extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int offset = CommonUtils.dip2px(5);
        outRect.set(offset, offset, offset, offset);
    }
}
