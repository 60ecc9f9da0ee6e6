/*
 * A RecyclerView that keeps its parent from intercepting touches until the direction of the
 * gesture is known. Each intercept call first asks the parent not to intercept. Once a move passes
 * the touch slop, the gesture goes back to the parent if the move is mostly vertical or
 * enableEndPointParentIntercept is set, and horizontalScroll is set if the move is mostly
 * horizontal. Up, cancel and any other action release the parent and clear the flag.
 */
package com.soldaren.wallpaper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.common.log.DDLog;

public class HorizontalRecyclerView extends RecyclerView {

    private static final String TAG = HorizontalRecyclerView.class.getSimpleName();
    /**
     * When true, the parent is released as soon as any move passes the slop, whatever its
     * direction.
     */
    private boolean enableEndPointParentIntercept = false;//是否启用父容器拦截事件

    private float downX;
    private float downY;
    /**
     * Density-scaled distance below which a move is not treated as a scroll.
     */
    private int touchSlop;
    public HorizontalRecyclerView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public HorizontalRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public HorizontalRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public boolean isEnableEndPointParentIntercept() {
        return enableEndPointParentIntercept;
    }

    public void setEnableEndPointParentIntercept(boolean enableEndPointParentIntercept) {
        this.enableEndPointParentIntercept = enableEndPointParentIntercept;
    }


    /**
     * True from the first move past the slop with |dx| >= |dy| until the next down or the end of
     * the gesture, so callers can tell that a horizontal swipe is in progress.
     */
    private boolean horizontalScroll = false;
    public boolean isHorizontalScroll() {
        return horizontalScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        DDLog.d(TAG, "enableEndPointParentIntercept = " + enableEndPointParentIntercept);
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        float dx;
        float dy;
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = e.getX();
                downY = e.getY();
                horizontalScroll = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                dx = e.getX() - downX;
                dy = e.getY() - downY;

                // Below the slop on both axes the parent stays blocked. Example with slop 16: dx
                // 30, dy 5 counts as horizontal and keeps the parent blocked, while dx 5, dy 30
                // releases it.
                if (Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
                    break;
                }
                DDLog.d(TAG, "dx = " + dx + ",dy = " + dy);

                //检测到用户开始滑动，释放ParentEvent
                if (enableEndPointParentIntercept || Math.abs(dx) < Math.abs(dy)) {
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                //水平方向滑动
                if (Math.abs(dx) >= Math.abs(dy)) {
                    horizontalScroll = true;
                }
                break;
            }
            default: {
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                horizontalScroll = false;
                break;
            }
        }
        return super.onInterceptTouchEvent(e);
    }
}
