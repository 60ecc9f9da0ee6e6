/*
 * Spaces author items by giving each item except the one at layout position 0 a left offset of
 * SPACING, and no top, right or bottom offset.
 */
package com.soldaren.wallpaper.ui.original;

import android.graphics.Rect;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.soldaren.wallpaper.utils.CommonUtils;

/**
 * 作者列表分割样式
 */
public class OriginAuthorMediaDecoration extends RecyclerView.ItemDecoration {
	public static final int SPACING = CommonUtils.dip2px(6); // item左侧间距
	
	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		super.getItemOffsets(outRect, view, parent, state);
		int childLayoutPosition = parent.getChildLayoutPosition(view); // 当前View在RecyclerView中的位置
		// Position 0 starts flush with the edge. A view with no layout position
		// (RecyclerView.NO_POSITION, -1) falls to the SPACING branch.
		if(childLayoutPosition == 0) {
			outRect.set(0, 0, 0, 0);
		} else {
			outRect.set(SPACING, 0, 0, 0);
		}
	}
}
