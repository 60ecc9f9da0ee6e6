/*
 * A touch-draggable image view that stays inside the screen bounds. On touch-down it records the
 * raw touch point and tells the listener a drag has begun. Each move shifts the view by the change
 * since the last point, clamps it to the screen, re-lays it out and stores the new edges. On
 * release it turns those stored edges into RelativeLayout params, so the position lasts past the
 * next layout pass, and then tells the listener the drag has ended. The four edge fields are
 * written both by onLayout and by the touch handler.
 */
package com.soldaren.lockscreen;

import android.content.Context;
import androidx.appcompat.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.ScreenUtils;

public class DragButton extends AppCompatImageView {
    private static final String TAG = DragButton.class.getSimpleName();

    /**
     * lastTouchX/Y hold the raw screen coordinates of the last handled event; the edge fields hold
     * the current bounds, which are read on release.
     */
    private int lastTouchX, lastTouchY, top, left, right, bottom;

    public interface IDragListener {
        void onDragBegin(DragButton btn);
        void onDragEnd(DragButton btn);
    }
    private IDragListener listener = null;

    public DragButton(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Storing layout bounds here means a tap with no move still yields a valid size and
        // margins on release.
        this.top = top;
        this.left = left;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        DDLog.d(TAG, "onTouchEvent");
        switch(ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                DDLog.d(TAG, "action_down");
                // Raw coordinates are used because view-relative ones would change as the view
                // itself moves under the finger.
                lastTouchX = (int) ev.getRawX();
                lastTouchY = (int) ev.getRawY();
                if (listener != null) {
                    listener.onDragBegin(this);
                }
                // Returning true on down claims the gesture, so the move and up events are
                // delivered to this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                DDLog.d(TAG, "action_move");

                // Example: down at raw x 100, then a move to 130, gives dx 30, so the view shifts
                // right by 30 px.
                int dx = (int) ev.getRawX() - lastTouchX;
                int dy = (int) ev.getRawY() - lastTouchY;

                int left = getLeft() + dx;
                int top = getTop() + dy;
                int right = getRight() + dx;
                int bottom = getBottom() + dy;
                // Each clamp keeps the size by recomputing the opposite edge; e.g. width 80 with a
                // computed left of -10 gives left 0 and right 80. If the view is wider than the
                // screen, the right-edge check runs second and wins.
                if (left < 0) {
                    left = 0;
                    right = left + getWidth();
                }
                if (right > ScreenUtils.getScreenWidth()) {
                    right = ScreenUtils.getScreenWidth();
                    left = right - getWidth();
                }
                if (top < 0) {
                    top = 0;
                    bottom = top + getHeight();
                }
                if (bottom > ScreenUtils.getScreenHeight()) {
                    bottom = ScreenUtils.getScreenHeight();
                    top = bottom - getHeight();
                }
                // layout() moves the view at once, but the parent's next layout pass would put it
                // back, which is why release converts the position into layout params.
                layout(left, top, right, bottom);
                this.left = left;
                this.right = right;
                this.top = top;
                this.bottom = bottom;
                // Resetting the last point after every move keeps each delta incremental rather
                // than measured from the first touch.
                lastTouchX = (int) ev.getRawX();
                lastTouchY = (int) ev.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                DDLog.d(TAG, "action_up");
                // Size comes from the stored edges and position goes into margins, which assumes
                // the parent is a RelativeLayout.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(this.right - this.left, this.bottom - this.top);
                layoutParams.leftMargin = this.left;
                layoutParams.topMargin = this.top;
                setLayoutParams(layoutParams);
                if (listener != null) {
                    listener.onDragEnd(this);
                }
                break;
        }
        // This runs for every action, including ones with no case, such as cancel, and every event
        // is reported as handled.
        invalidate();
        return true;
    }

    public DragButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(IDragListener listener) {
        this.listener = listener;
    }
}
