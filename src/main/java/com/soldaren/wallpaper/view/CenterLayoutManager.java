/*
 * Linear layout manager whose smooth scroll brings the target item to the middle of the list
 * rather than just into view. Each smoothScrollToPosition call builds a new CenterSmoothScroller,
 * which lines up the centers and moves at a fixed, density-scaled speed.
 */
package com.soldaren.wallpaper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 用这个，可以将要移动的 item 放到中间。
 */
public class CenterLayoutManager extends LinearLayoutManager {
	public CenterLayoutManager(Context context) {
		super(context);
	}

	@Override
	public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
		final CenterSmoothScroller centerSmoothScroller = new CenterSmoothScroller(recyclerView.getContext());
		centerSmoothScroller.setTargetPosition(position);
		startSmoothScroll(centerSmoothScroller);
	}

	public CenterLayoutManager(Context context, int orientation, boolean reverseLayout) {
		super(context, orientation, reverseLayout);
	}

	public CenterLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	private static class CenterSmoothScroller extends LinearSmoothScroller {
		public CenterSmoothScroller(Context context) {
			super(context);
		}

		@Override
		public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
			// Returns box center minus view center. For example, a box of 0–1000 (center 500) and
			// a view of 800–1000 (center 900) give -400, which shifts the item 400 px back to the
			// middle; snapPreference is ignored.
			final int dtStart = boxStart + (boxEnd - boxStart) / 2;
			final int dtEnd = viewStart + (viewEnd - viewStart) / 2;
			return dtStart - dtEnd;
		}

		@Override
		protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
			// Milliseconds per pixel fall as density rises: at 400 dpi each pixel takes 0.25 ms.
			return 100f / displayMetrics.densityDpi;
		}
	}
}
