/*
 * Makes a vertical or horizontal LinearLayoutManager move one page at a time by attaching a
 * PagerSnapHelper when it is attached to a RecyclerView, and reports page events to an
 * OnViewPagerListener. The scroll overrides record the sign of the last scroll delta in
 * scrollDistance, and the child-detach callback reads it to say whether the released page was left
 * going forward. The scroll-state callback uses the snap helper to find the settled page and fires
 * onPageSelected only when that position differs from currentPosition. onInitComplete sets
 * currentPosition, so the first idle on the same page stays silent.
 */
package com.soldaren.common.ui.view.recycler;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

/**
 * 描    述：分页滑动的LayoutManager
 */
public class SnapLayoutManager extends LinearLayoutManager {
    private static final String TAG = "SnapLayoutManager";
    /**
     * 分页滑动的回调
     */
    private OnViewPagerListener viewPagerListener;
    /**
     * 辅助滑动的对齐效果
     */
    private PagerSnapHelper snapHelper;
    /**
     * 绑定的RecyclerView
     */
    private RecyclerView recyclerView;
    /**
     * 当前的位置
     */
    private int currentPosition = -1;
    /**
     * 是否可以滑动
     */
    private boolean canScroll = true;
    /**
     * 是否处于滚动中
     */
    private boolean scrolling = false;
    /**
     * 滚动的距离
     */
    private int scrollDistance;

    /**
     * Delegates with the third argument false, so items are laid out in normal order.
     */
    public SnapLayoutManager(Context context, int orientation) {
        this(context, orientation, false);
    }

    @Override
    public boolean canScrollHorizontally() {
        // With setCanScroll(false) both axis checks return false, so RecyclerView moves nothing in
        // either direction until it is set back to true.
        return canScroll && super.canScrollHorizontally();
    }

    @Override
    public boolean canScrollVertically() {
        return canScroll && super.canScrollVertically();
    }

    /**
     * True from the moment a drag or settle starts until the scroll state returns to idle.
     */
    public boolean isScrolling() {
        return scrolling;
    }

    /**
     * 当控件添加到窗口中的时候回调
     */
    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        this.recyclerView = view;
        if (snapHelper == null) {
            initSnapHelper();
        }
        // PagerSnapHelper.attachToRecyclerView throws IllegalStateException if the RecyclerView
        // already has a fling listener. The null check skips attaching in that case, and the catch
        // only logs the exception if it still happens.
        try {
            if (recyclerView.getOnFlingListener() == null) {
                snapHelper.attachToRecyclerView(recyclerView);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        // Added on every attach and removed in onDetachedFromWindow, so a view that is detached
        // and attached again keeps a single registration instead of reporting each event twice.
        recyclerView.addOnChildAttachStateChangeListener(childAttachStateListener);
    }

    /**
     * 当控件从窗口消失的时候回调
     */
    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        if (recyclerView != null) {
            recyclerView.removeOnChildAttachStateChangeListener(childAttachStateListener);
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Exceptions from the base layout pass are caught and dropped here, so they never reach
        // RecyclerView.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (Exception e) {
        }
    }

    /**
     * 当状态改变的时候回调
     */
    @Override
    public void onScrollStateChanged(int state) {
        switch (state) {
            // When no snap view is found, finalPositon stays 0. Example with 10 items: settling on
            // position 9 calls onPageSelected(9, true), because 9 equals getItemCount() - 1.
            case RecyclerView.SCROLL_STATE_IDLE:
                scrolling = false;
                View view = snapHelper.findSnapView(this);
                int finalPositon = 0;
                if (view != null) {
                    finalPositon = getPosition(view);
                }
                // The callback fires only while exactly one child is attached, so no page is
                // reported while a neighbouring page is still attached. It also needs a changed
                // position, so resting again on the same page reports nothing.
                if (viewPagerListener != null && getChildCount() == 1) {
                    if (currentPosition != finalPositon) {
                        currentPosition = finalPositon;
                        viewPagerListener.onPageSelected(finalPositon, finalPositon == getItemCount() - 1);
                    }
                }
                break;
            // Dragging and settling only mark the manager as scrolling. The snap-view lookup in
            // these branches does not change any state.
            case RecyclerView.SCROLL_STATE_DRAGGING:
                scrolling = true;
                View dragView = snapHelper.findSnapView(this);
                if (dragView == null) {
                    return;
                }
                getPosition(dragView);
                break;
            case RecyclerView.SCROLL_STATE_SETTLING:
                scrolling = true;
                View settleView = snapHelper.findSnapView(this);
                if (settleView == null) {
                    return;
                }
                getPosition(settleView);
                break;
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // No children or a zero delta returns 0 consumed without calling the base class and
        // without changing scrollDistance. An exception from the base scroll is logged and also
        // reported as 0 consumed.
        if (getChildCount() == 0 || dx == 0) {
            return 0;
        }
        // Keeps the sign of this delta for onChildViewDetachedFromWindow, which runs after the
        // scroll has pushed a page out.
        scrollDistance = dx;
        try {
            return super.scrollHorizontallyBy(dx, recycler, state);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0 || dy == 0) {
            return 0;
        }
        scrollDistance = dy;
        try {
            return super.scrollVerticallyBy(dy, recycler, state);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 当有子控件被添加到RecyclerView中的时候回调，以及初始化回调
     */
    private final RecyclerView.OnChildAttachStateChangeListener childAttachStateListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(@NonNull View view) {
            // Fires whenever a child attaches while it is the only attached child, as after the
            // first layout. Setting currentPosition here stops the next idle callback from
            // reporting the same page a second time.
            if (viewPagerListener != null && getChildCount() == 1) {
                int position = getPosition(view);
                currentPosition = position;
                viewPagerListener.onInitComplete(currentPosition);
            }
        }

        /**
         * 当View被拖拽或者滚动看不见的时候回调
         * @param view 从RecyclerView中剥离
         */
        @Override
        public void onChildViewDetachedFromWindow(@NonNull View view) {
            // A delta of zero counts as forward. Example: a scroll with dy = 30 detaches the page
            // above, which is reported with isNext true. A later dy = -30 reports the detached
            // page with isNext false.
            if (scrollDistance >= 0) {//向上滑动
                if (viewPagerListener != null) {
                    int position = getPosition(view);
                    viewPagerListener.onPageRelease(position, true);
                }
            } else {//向下滑动
                if (viewPagerListener != null) {
                    int position = getPosition(view);
                    viewPagerListener.onPageRelease(position, false);
                }
            }
        }
    };

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    public void setOnViewPagerListener(OnViewPagerListener headerListener) {
        this.viewPagerListener = headerListener;
    }

    /**
     * The boolean reaches LinearLayoutManager as its reverseLayout flag. The snap helper is built
     * here, so onScrollStateChanged can use it even before the manager is attached.
     */
    public SnapLayoutManager(Context context, int orientation, boolean isOrientation) {
        super(context, orientation, isOrientation);
        initSnapHelper();
    }

    /**
     * 初始化普通辅助滑动
     */
    private void initSnapHelper() {
        snapHelper = new PagerSnapHelper();
    }

    public interface OnViewPagerListener {
        /**
         * 初始化之后的回调
         * @param position
         */
        void onInitComplete(int position);

        /**
         * 完全滑动完成之后的回调
         * @param position
         * @param isButtom
         */
        void onPageSelected(int position, boolean isButtom);

        /**
         * View被拖拽或者滚动看不见的时候回调
         * @param position
         * @param isNext 如果为true则表示下一页
         */
        void onPageRelease(int position, boolean isNext);
    }
}
