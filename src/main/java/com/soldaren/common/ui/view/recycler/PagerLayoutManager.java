/*
 * Pages through a linear list one item at a time with a PagerSnapHelper and reports page events to
 * an OnViewPagerListener. On attach it hooks up the snap helper and a child attach listener. A
 * child that attaches while it is the only child triggers onInitComplete, and every child that
 * detaches triggers onPageRelease. A scroll that settles on a new snapped item triggers
 * onPageSelected. The scroll overrides store the last non-zero delta so a release can report its
 * direction, and currentPosition carries the selected index between these callbacks.
 */
package com.soldaren.common.ui.view.recycler;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.common.log.DDLog;

public class PagerLayoutManager extends LinearLayoutManager {
	private static final String logTag = PagerLayoutManager.class.getSimpleName();
	
	private RecyclerView recyclerView;
	/**
	 * Starts at -1 so the first settle on any real position, including 0, counts as a change.
	 */
	private int currentPosition = -1;  // 记录上一个选中的索引
	private boolean canScroll = true;
	private boolean scrolling = false;
	/**
	 * Sign of the last non-zero scroll step; it is 0 before any scroll, which reads as forward.
	 */
	private int lastScrollDelta;

	private PagerSnapHelper snapHelper;
	private OnViewPagerListener pageListener;

	/**
	 * 设置监听
	 */
	public void setOnViewPagerListener(OnViewPagerListener listener) {
		this.pageListener = listener;
	}

	public PagerLayoutManager(Context context, int orientation) {
		this(context,orientation,false);
	}

	public PagerLayoutManager(Context context, int orientation, boolean reverseLayout) {
		super(context, orientation, reverseLayout);
		initSnapHelper();
	}

	private void initSnapHelper() {
		snapHelper = new PagerSnapHelper();
	}

	/**
	 * View 对象 创建回调 监听
	 */
	private final RecyclerView.OnChildAttachStateChangeListener childAttachListener = new RecyclerView.OnChildAttachStateChangeListener() {
		@Override
		public void onChildViewAttachedToWindow(@NonNull View view) {
			DDLog.d(logTag, "onChildViewAttachedToWindow");
			// Fires only while exactly one child is attached, as on the first layout of a single
			// full-size page.
			if (pageListener != null && getChildCount() == 1) {
				currentPosition = getPosition(view);
				pageListener.onInitComplete(view, currentPosition);
			}
		}

		@Override
		public void onChildViewDetachedFromWindow(@NonNull View view) {
			DDLog.d(logTag, "onChildViewDetachedFromWindow");
			if (pageListener != null) {
				// isNext is true when the last delta was zero or positive, e.g. dy = 35 after a
				// swipe toward later items gives true.
				pageListener.onPageRelease(view, getPosition(view), lastScrollDelta >= 0);
			}
		}
	};

	@Override
	public boolean canScrollHorizontally() {
		// With canScroll false, both axes report unscrollable, so the RecyclerView will not scroll
		// through this manager.
		return canScroll && super.canScrollHorizontally();
	}

	@Override
	public boolean canScrollVertically() {
		return canScroll && super.canScrollVertically();
	}

	public boolean isScrolling() {
		return scrolling;
	}

	public void setCanScroll(boolean canScroll) {
		this.canScroll = canScroll;
	}

	@Override
	public void onAttachedToWindow(RecyclerView view) {
		super.onAttachedToWindow(view);
		DDLog.d(logTag, "onAttachedToWindow");
		this.recyclerView = view;
		if (snapHelper == null) {
			initSnapHelper();
		}
		try {
			// SnapHelper throws IllegalStateException if a different fling listener is already
			// set, so an existing one is left in place and no snapping is added.
			if (recyclerView.getOnFlingListener() == null) {
				snapHelper.attachToRecyclerView(recyclerView);
			}
		} catch (java.lang.IllegalStateException e) {
			e.printStackTrace();
		}
		// The listener is removed again in onDetachedFromWindow, so each attach holds a single
		// registration.
		recyclerView.addOnChildAttachStateChangeListener(childAttachListener);
	}

	@Override
	public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
		super.onDetachedFromWindow(view, recycler);
		DDLog.d(logTag, "onDetachedFromWindow");
		if (recyclerView != null) {
			recyclerView.removeOnChildAttachStateChangeListener(childAttachListener);
		}
	}

	@Override
	public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
		try {
			super.onLayoutChildren(recycler, state);
		} catch (Exception e){
		}
	}

	@Override
	public void onScrollStateChanged(int state) {
		DDLog.d(logTag, "onScrollStateChanged state: " + state);
		switch (state) {
			case RecyclerView.SCROLL_STATE_IDLE:
				scrolling = false;
				int position = 0;
				// If no snap view is found, the position falls back to 0.
				View snapView = snapHelper.findSnapView(this);
				if (snapView != null) {
					position = getPosition(snapView);
				}
				// Needs a single attached child, meaning the scroll has settled on one page, and a
				// position different from the last one, so settling back onto the same page
				// reports nothing.
				if (pageListener != null && getChildCount() == 1 && currentPosition != position) {
					currentPosition = position;
					// isBottom marks the last item, e.g. position 9 of 10 items gives true.
					pageListener.onPageSelected(snapView, position, position == getItemCount() - 1);
				}
				break;
			case RecyclerView.SCROLL_STATE_DRAGGING:
			case RecyclerView.SCROLL_STATE_SETTLING:
				scrolling = true;
				View v  = snapHelper.findSnapView(this);
				if (v != null) {
					getPosition(v);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
		// Returning early leaves lastScrollDelta holding the previous direction.
		if (getChildCount() == 0 || dx == 0) {
			return 0;
		}
		lastScrollDelta = dx;
		return super.scrollHorizontallyBy(dx, recycler, state);
	}

	@Override
	public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
		if (getChildCount() == 0 || dy == 0) {
			return 0;
		}
		lastScrollDelta = dy;
		return super.scrollVerticallyBy(dy, recycler, state);
	}

	public interface OnViewPagerListener {
		/**
		 * 初始化完成
		 *
		 * @param itemView view
		 * @param position position
		 */
		void onInitComplete(View itemView, int position);
		/**
		 * 释放监听
		 *
		 * @param itemView view
		 * @param position position
		 * @param isNext   下一个
		 */
		void onPageRelease(View itemView, int position, boolean isNext);
		/**
		 * 选中监听
		 *
		 * @param itemView view
		 * @param position position
		 * @param isBottom 是否滑动到底部
		 */
		void onPageSelected(View itemView, int position, boolean isBottom);
	}
}
