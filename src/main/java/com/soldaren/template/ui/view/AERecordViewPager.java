/*
 * A ViewPager whose touch-driven paging can be switched off. While canScroll is false both touch
 * hooks return false, so the pager neither steals gestures from its children nor handles its own
 * swipes.
 */
package com.soldaren.template.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

/**
 * 可设置是否可以滚动的ViewPager
 */
public class AERecordViewPager extends ViewPager {
    @SuppressWarnings("unused")
    private static final String TAG = AERecordViewPager.class.getSimpleName();
    /**
     * True by default; changing it only affects touch handling, not page changes made from code.
     */
    private boolean canScroll = true;

    public AERecordViewPager(@NonNull Context context) {
        this(context, null);
    }

    public AERecordViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (canScroll) {
            return super.onInterceptTouchEvent(ev);
        } else {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (canScroll) {
            return super.onTouchEvent(event);
        } else {
            return false;
        }
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }
}
