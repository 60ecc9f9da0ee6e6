/*
 * Scrolls a RecyclerView that uses a LinearLayoutManager so that a chosen adapter position ends up
 * at the top of the list. moveToPosition picks one of three paths. A target at or above the first
 * visible item is handed straight to scrollToPosition or smoothScrollToPosition. A target already
 * on screen is aligned at once. A target below the visible range is first scrolled into view and
 * recorded in pendingScroll and pendingPosition. The inner listener then finishes the alignment
 * when the view attaches or the scroll settles. The constructor registers that listener, and
 * removeScrollListener takes it off again.
 */
package com.soldaren.common.utils;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class RVScrollHelper {
	/**
	 * Scrolls vertically by the target child's top so that child lands at the list's top edge. For
	 * example, with first visible 10, position 13 and a child top of 240 px, this is scrollBy(0,
	 * 240).
	 */
	private void alignToPosition(int position, boolean smooth) {
		if (recyclerView != null && layoutManager != null) {
			int offsetPosition = position - layoutManager.findFirstVisibleItemPosition();
			// offsetPosition is the target's index among attached children, so only items
			// currently laid out are aligned and anything else is a silent no-op.
			if (offsetPosition >= 0 && offsetPosition < recyclerView.getChildCount()) {
				// 防止获取的item为null
				View child = layoutManager.findViewByPosition(position);
				if (child != null) {
					if (smooth) {
						recyclerView.smoothScrollBy(0, child.getTop());
					} else {
						recyclerView.scrollBy(0, child.getTop());
					}
				}
			}
		}
	}

	public void moveToPosition(int position) {
		moveToPosition(position, false);
	}

	public void removeScrollListener() {
		if (recyclerView != null && scrollListener != null) {
			recyclerView.removeOnScrollListener(scrollListener);
		}
	}

	private class ScrollListener extends RecyclerView.OnScrollListener {
		@Override
		public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			// Covers a scroll that stops before onScrolled saw the target attached;
			// alignToPosition does nothing if the view is still absent.
			if (pendingScroll && newState == RecyclerView.SCROLL_STATE_IDLE) {
				pendingScroll = false;
				alignToPosition(pendingPosition, true);
			}
		}

		@Override
		public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			// The flag is cleared once the target is attached or the scroll settles, so alignment
			// is attempted once per request.
			if (pendingScroll && layoutManager != null
					&& layoutManager.findViewByPosition(pendingPosition) != null) {
				pendingScroll = false;
				alignToPosition(pendingPosition, true);
			}
		}
	}

	public RVScrollHelper(RecyclerView recyclerView, LinearLayoutManager layoutManager) {
		this.recyclerView = recyclerView;
		this.layoutManager = layoutManager;
		// Registered for the helper's lifetime; removeScrollListener is the only place it is
		// removed.
		scrollListener = new ScrollListener();
		if (this.recyclerView != null) {
			this.recyclerView.addOnScrollListener(scrollListener);
		}
	}

	public void moveToPosition(int position, boolean smooth) {
		if (recyclerView != null && layoutManager != null) {
			int first = layoutManager.findFirstVisibleItemPosition();
			int last = layoutManager.findLastVisibleItemPosition();
			// Items at or above the first visible one are scrolled without setting a pending
			// alignment.
			if (position <= first) {
				if (smooth) {
					recyclerView.smoothScrollToPosition(position);
				} else {
					recyclerView.scrollToPosition(position);
				}
			} else if (position <= last) {
				alignToPosition(position, smooth);
			} else {
				// Scrolling only brings a lower target into view, so the pending flag asks
				// ScrollListener to align it to the top afterwards.
				pendingScroll = true;
				pendingPosition = position;
				if (smooth) {
					recyclerView.smoothScrollToPosition(position);
				} else {
					recyclerView.scrollToPosition(position);
				}
			}
		}
	}

	private RecyclerView recyclerView = null;
	private LinearLayoutManager layoutManager = null;
	/**
	 * Set only by moveToPosition for targets below the visible range; read and cleared by
	 * ScrollListener.
	 */
	private boolean pendingScroll = false;
	private int pendingPosition = 0;
	private final ScrollListener scrollListener;
}
