/*
 * Records the raw screen position of each touch-down this layout sees into the shared
 * TouchPointManager, so other code can read where the latest gesture started.
 */
package com.soldaren.core.incallui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class ActivityTouchLinearLayout extends LinearLayout {

    public ActivityTouchLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN){
            TouchPointManager.getInstance().setPoint((int) ev.getRawX(), (int) ev.getRawY());
        }
        // Always false, so child views still receive every event and this layout only observes.
        return false;
    }
}
