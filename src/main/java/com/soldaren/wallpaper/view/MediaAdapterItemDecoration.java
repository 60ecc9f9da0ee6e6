/*
 * Adds grid spacing around items of a CommonAdapter shown by a GridLayoutManager. Other layouts
 * and adapters keep the zero offsets the superclass sets, and so do view types other than the two
 * tested below. A leading header gets no space.
 */
package com.soldaren.wallpaper.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.utils.DensityUtils;

public class MediaAdapterItemDecoration extends RecyclerView.ItemDecoration {
	private float topOffset = 0;
	private final int bottomGap = (int) DensityUtils.dp2px(6);
	private final int horizontalGap = (int) DensityUtils.dp2px(12);

	public MediaAdapterItemDecoration(float topOffset) {
		this.topOffset = topOffset;
	}

	@Override
	public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
			@NonNull RecyclerView.State state) {
		super.getItemOffsets(outRect, view, parent, state);
		if (!(parent.getLayoutManager() instanceof GridLayoutManager)) return;
		if (!(parent.getAdapter() instanceof CommonAdapter)) return;
		CommonAdapter adapter = (CommonAdapter) parent.getAdapter();
		int position = parent.getChildLayoutPosition(view);
		int spanSize = adapter.getSpanCount();
		int viewType = adapter.getItemViewType(position);
		if (adapter.getHeadersCount() > 0 && position == 0) {
			outRect.set(0, 0, 0, 0);
			return;
		}
		// The position is rebased past the headers (and, in full-line style, by frontAdNum), so
		// the column and first-row checks count only these items.
		if (viewType == 2147483646 || viewType == 2147483645) {
			position = position - adapter.getHeadersCount();
			if (adapter.isFullLineStyle()) {
				position = position - adapter.frontAdNum(position) ;
			}
			if (viewType == 2147483645) {
				outRect.set(horizontalGap, 0, horizontalGap, 0);
				return;
			}

			int topOffset = 0;
			// Only the first row gets the top offset, clamped so a negative value gives none.
			if (position < spanSize) {
				topOffset = (int) Math.max(this.topOffset, 0);
			}

			// With spanSize 3, column 0 gets 12dp on the left, column 2 gets 12dp on the right,
			// and column 1 gets 6dp on each side; every cell gets 6dp below. With spanSize 1, only
			// the first branch ever runs.
			int columnPos = position % spanSize;
			if (columnPos == 0) {
				outRect.set(horizontalGap, topOffset, 0, bottomGap);
			} else if (columnPos == spanSize - 1) {
				outRect.set(0, topOffset, horizontalGap, bottomGap);
			} else {
				outRect.set(bottomGap, topOffset, bottomGap, bottomGap);
			}
		}
	}
}
