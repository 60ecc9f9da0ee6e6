/*
 * A RelativeLayout that takes every touch gesture for itself. onInterceptTouchEvent returns true
 * for every event, so touches are never passed on to its children. Apart from that it only logs
 * raw coordinates. Layout and drawing are left to RelativeLayout, with one log line added after
 * each layout pass.
 */
package com.soldaren.lockscreen;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.soldaren.common.log.DDLog;

public class CustomViewGroup extends RelativeLayout {
    private static final String TAG = CustomViewGroup.class.getSimpleName();

    public CustomViewGroup(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        DDLog.d(TAG, "customeViewGroup, intercept touch event!!!!!!!!!!!!");
        int x, y;

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates are relative to the screen, not to this view.
                x = (int) ev.getRawX();
                y = (int) ev.getRawY();
                DDLog.d(TAG, "customViewGroup, ACTION_DOWN, x = " + x + ", y = " + y);
                break;

            // A move logs its raw y and then, by falling through, the ACTION_UP line as well.
            case MotionEvent.ACTION_MOVE:
                y = (int) ev.getRawY();
                DDLog.d(TAG, "customViewGroup, ACTION_MOVE, y = " + y);
                // falls through

            case MotionEvent.ACTION_UP:
                DDLog.d(TAG, "customViewGroup, ACTION_UP!");
                break;
        }
        // Returning true already on ACTION_DOWN takes the whole gesture, so children receive no
        // part of it.
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        DDLog.d(TAG, "customViewGroup onlayout.");
    }

    public CustomViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
