/*
 * Gives the items of a RecyclerView their left and right gaps: the first item gets only a leading
 * gap, each later item a smaller gap before it, and the last item also gets a trailing gap.
 */
package com.soldaren.wallpaper.ui.album;

import android.graphics.Rect;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.soldaren.wallpaper.utils.CommonUtils;

public class AlbumItemImageDecoration extends RecyclerView.ItemDecoration {
	/**
	 * These pixel values are computed once, when the class loads, by CommonUtils.dip2px from 8, 6
	 * and 8.
	 */
	public static final int SPACING_START = CommonUtils.dip2px(8f);
	public static final int SPACING_MIDDLE = CommonUtils.dip2px(6f);
	public static final int SPACING_END = CommonUtils.dip2px(8f);
	@Override
	public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
							   @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
		super.getItemOffsets(outRect, view, parent, state);
		int count = parent.getAdapter().getItemCount();
		int currenPos = parent.getChildLayoutPosition(view);
		// With a single item, position 0 takes this branch, so no trailing gap is added.
		if (currenPos == 0){
			outRect.set(SPACING_START,0,0,0);
		} else if(currenPos == count - 1){
			outRect.set(SPACING_MIDDLE,0,SPACING_END,0);
		} else {
			outRect.set(SPACING_MIDDLE,0,0,0);
		}
	}
}
