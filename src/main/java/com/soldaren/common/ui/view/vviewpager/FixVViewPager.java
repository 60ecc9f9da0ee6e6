package com.soldaren.common.ui.view.vviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that pages vertically (pages are stacked top to bottom and swiped up and down).
 * Swiping can be switched off with setCanScroll(false), leaving only setCurrentItem; errors in the
 * pager's touch handling are swallowed.
 */
public class FixVViewPager extends ViewPager {
    private boolean canScroll = true;

    public FixVViewPager(@NonNull Context context) {
        this(context, null);
    }

    public FixVViewPager(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(true, new VerticalTransformer());
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /** Undoes the horizontal slide and slides the page vertically instead. */
    private static class VerticalTransformer implements PageTransformer {
        @Override
        public void transformPage(@NonNull View page, float position) {
            if (position < -1 || position > 1) {
                page.setAlpha(0f);
            } else {
                page.setAlpha(1f);
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(page.getHeight() * position);
            }
        }
    }

    /** Swaps x and y in the event's own coordinates, so the horizontal pager reads vertical drags. */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        if (width <= 0 || height <= 0) {
            return ev;
        }
        float newX = (ev.getY() / height) * width;
        float newY = (ev.getX() / width) * height;
        ev.setLocation(newX, newY);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canScroll) {
            return false;
        }
        try {
            boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
            swapXY(ev);
            return intercepted;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canScroll) {
            return false;
        }
        try {
            return super.onTouchEvent(swapXY(ev));
        } catch (Exception e) {
            return false;
        }
    }

    /** Takes effect from the next touch. */
    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }
}
