/*
 * A RelativeLayout that the user can drag around inside its parent and that pins itself to the
 * parent's right edge when released, while its children still receive taps. onInterceptTouchEvent
 * records the parent's size and the down point, then takes over the gesture when a move arrives
 * more than 200 ms after the down. onTouchEvent moves the view by calling layout() with bounds
 * clamped to the parent. On release it turns the final bounds into a right margin plus a bottom or
 * top margin. onLayout and each move step refresh the shared bounds fields, and the release step
 * reads them.
 */
package com.soldaren.wallpaper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.ScreenUtils;

/**
 * 可以拖动的悬浮按钮, 松手后靠右对齐
 */
public class FloatingButton extends RelativeLayout {

    /**
     * Chooses which vertical edge the released button is measured from: ALIGN_BOTTOM keeps its
     * distance to the parent's bottom, and ALIGN_TOP keeps its distance to the top.
     */
    public enum ALIGN_DIRECTION {
        ALIGN_TOP, ALIGN_BOTTOM
    }

    private static final String TAG = "FloatingButton";
    private ALIGN_DIRECTION alignDirection = ALIGN_DIRECTION.ALIGN_BOTTOM;
    /**
     * Raw screen coordinates of the reference point. They are set on down and reset after every
     * applied move, so each move delta is measured from the previous move, not from the first
     * touch.
     */
    private int downRawX;// 手指按下时的 x

    private int downRawY;

    /**
     * Last known bounds in the parent's coordinates, set by onLayout or by the latest drag step;
     * the release step turns right and bottom or top into margins.
     */
    private int left;// 四个方向坐标

    private int top;

    private int right;

    private int bottom;

    private boolean moved;// 判断手指是否移动

    /**
     * Refreshed on every intercepted ACTION_DOWN from the parent's size, or from the screen size
     * when the parent is not a ViewGroup. It is the clamp limit during a drag and the base for the
     * margin arithmetic on release.
     */
    private int screenWidth;// 父容器或屏幕的宽度

    private int screenHeight;

    private long downTime = 0;

    private long moveTime = 0;

    /**
     * Set once a gesture lasts past the 200 ms threshold; while it is true, every later event of
     * the gesture is intercepted.
     */
    private boolean dragging = false;

    public FloatingButton(Context context) {
        super(context);
    }

    public FloatingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingButton(Context context, AttributeSet attrs,
                          int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Clearing the disallow flag first lets this layout's own onInterceptTouchEvent see the
        // event even if a child asked otherwise. Setting it again afterwards asks the ancestors
        // not to intercept the following events, so the parent cannot take the drag away.
        requestDisallowInterceptTouchEvent(false);// 拦截
        boolean ret = super.dispatchTouchEvent(ev);
        requestDisallowInterceptTouchEvent(true);
        return ret;
    }

    /**
     * 我们需要在ACTION_MOVE中判断用户是想响应子view的点击事件还是拖动，如果是拖动的话，
     * 则将事件传递给自己的onTouchEvent，否则不拦截，交由子View处理。
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        DDLog.d(TAG, "onInterceptTouchEvent");
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                ViewParent parent = getParent();
                if (parent instanceof ViewGroup) {
                    ViewGroup group = (ViewGroup) parent;
                    screenWidth = group.getWidth();
                    screenHeight = group.getHeight();
                } else {
                    screenHeight = ScreenUtils.getScreenHeight();
                    screenWidth = ScreenUtils.getScreenWidth();
                }

                // These down coordinates are what onTouchEvent's first move is measured from when
                // the gesture is taken over from a child, because onTouchEvent never receives that
                // ACTION_DOWN.
                downRawX = (int) ev.getRawX();
                downRawY = (int) ev.getRawY();

                downTime = System.currentTimeMillis();
                dragging = false;
                break;

            case MotionEvent.ACTION_MOVE:

                moveTime = System.currentTimeMillis();
                // Drag is decided by time, not distance. A move 150 ms after the down stays with
                // the child, so a quick tap still clicks it. A move at 250 ms returns true, the
                // child gets a cancel, and the rest of the gesture goes to onTouchEvent.
                if (moveTime - downTime > 200) {
                    dragging = true;
                    return true;
                }
                break;

            default:
                break;
        }

        if (dragging) {
            return true;
        }

        // 如果我们在onInterceptTouchEvent中返回false, 则会走到这一步。
        boolean superConsumer = super.onInterceptTouchEvent(ev);
        if (superConsumer) {
            return true;
        }

        return false;
    }

    @Override
    protected void onLayout(boolean changed, int aleft, int atop, int aright,
                            int abottom) {
        super.onLayout(changed, aleft, atop, aright, abottom);
        // Keeps the bounds current, so a release without any move still produces margins that
        // match the present position.
        top = atop;
        left = aleft;
        right = aright;
        bottom = abottom;
    }

    /**
     * 滑动时，判断用户触摸的位置，然后移动该viwe
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        DDLog.d(TAG, "onTouchEvent");
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                DDLog.d(TAG, "action_down");
                downRawX = (int) event.getRawX();
                downRawY = (int) event.getRawY();
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                DDLog.d(TAG, "action_move");
                int dx = (int) event.getRawX() - downRawX;
                int dy = (int) event.getRawY() - downRawY;

                // A 10 px slop on either axis starts the drag; once moved is set, every further
                // move is applied, however small.
                if (moved || Math.abs(dx) >= 10 || Math.abs(dy) >= 10) {
                    moved = true;
                    // 和layout一个道理，就是用left，right，top，bottom四个方向的坐标
                    int aleft = getLeft() + dx;
                    int atop = getTop() + dy;
                    int aright = getRight() + dx;
                    int abottom = getBottom() + dy;
                    // 对上下左右进行边界处理
                    if (aleft < 0) {
                        aleft = 0;
                        aright = aleft + getWidth();
                    }
                    if (aright > screenWidth) {
                        aright = screenWidth;
                        aleft = aright - getWidth();
                    }
                    if (atop < 0) {
                        atop = 0;
                        abottom = atop + getHeight();
                    }
                    if (abottom > screenHeight) {
                        abottom = screenHeight;
                        atop = abottom - getHeight();
                    }

                    // 重新layout
                    layout(aleft, atop, aright, abottom);

                    left = aleft;
                    top = atop;
                    right = aright;
                    bottom = abottom;

                    // Resetting the reference point makes the next delta incremental.
                    downRawX = (int) event.getRawX();
                    downRawY = (int) event.getRawY();
                }

                break;
            case MotionEvent.ACTION_UP:
                DDLog.d(TAG, "action_up");
                // Replaces the params with right-aligned ones; the rules take effect only when the
                // parent is a RelativeLayout. Example: in a parent 1080 wide, a right edge at 880
                // gives rightMargin 200. With ALIGN_BOTTOM in a parent 1920 high, a bottom at 1700
                // gives bottomMargin 220.
                LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                if (alignDirection == ALIGN_DIRECTION.ALIGN_BOTTOM) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                } else {
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                }
                params.rightMargin = screenWidth - right;
                if (alignDirection == ALIGN_DIRECTION.ALIGN_BOTTOM) {
                    params.bottomMargin = screenHeight - bottom;
                } else {
                    params.topMargin = top;
                }

                setLayoutParams(params);
                break;
            default:
                break;
        }

        invalidate();
        // A drag consumes the event; otherwise RelativeLayout's own handling runs, so a click on
        // this layout still fires.
        if (moved) {
            return true;
        }
        // 如果节点没有移动，则走super.onTouchEvent，该悬浮按钮的点击事件就会生效
        if (super.onTouchEvent(event)) {
            return true;
        }
        return false;
    }

    /**
     * Read at the next release, so changing it during a drag affects that drag's margins.
     */
    public void setAlignDirection(ALIGN_DIRECTION alignDirection) {
        this.alignDirection = alignDirection;
    }
}
