/*
 * A ViewPager whose page-scroll animation length can be scaled and whose swiping can be switched
 * off. At construction, reflection swaps ViewPager's private scroller for a ScrollerCustomDuration
 * that uses ViewPager's own interpolator and multiplies every scroll duration by a factor. The
 * canScroll flag gates both touch interception and touch handling.
 */
package com.soldaren.common.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * 支持调节viewpager scroller滚动动画速度的，支持调整是否可左右滑动的viewpager
 */
public class FixViewPager extends ViewPager {
    /**
     * While false, both touch methods return false without calling super, so drags neither start
     * nor move a page swipe.
     */
    private boolean canScroll = true;
    private ScrollerCustomDuration scroller = null;

    public FixViewPager(Context context) {
        super(context);
        initScroller();
    }

    public FixViewPager(Context context, AttributeSet attrs){
    	super(context, attrs);
        initScroller();
    }

    private void initScroller(){
		try {
			// If either field lookup fails, the exception is caught and the pager keeps its
			// default scroller.
			Field mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);

			Field sInterpolator = ViewPager.class.getDeclaredField("sInterpolator");
			sInterpolator.setAccessible(true);

			// sInterpolator is static, hence get(null).
			scroller = new ScrollerCustomDuration(getContext(),
					(Interpolator) sInterpolator.get(null));
			mScroller.set(this, scroller);

		} catch (Exception e) {
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			if (canScroll) {
				return super.onInterceptTouchEvent(ev);
			} else {
				return false;
			}
		} catch (Exception e) {
		}
		// Reached only when the super call throws; the event is then reported as not handled.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			if (canScroll) {
				return super.onTouchEvent(ev);
			} else {
				return false;
			}
		} catch (Exception e) {
		}
		return false;
	}

	public void setCanScroll(boolean can) {
		canScroll = can;
	}

	/**
	 * The factor is used from the next scroll the pager starts.
	 */
	public void setScrollDurationFactor(double scrollFactor){
        scroller.setScrollDurationFactor(scrollFactor);
    }


	public static class ScrollerCustomDuration extends Scroller {
	/**
	 * 1 keeps ViewPager's own durations unchanged.
	 */
	private double scrollDurationFactor = 1;

        public ScrollerCustomDuration(Context context) {
            super(context);
        }
		public ScrollerCustomDuration(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}
		public void setScrollDurationFactor(double scrollFactor) {
			scrollDurationFactor = scrollFactor;
		}
		@Override
		public void startScroll(int startX, int startY, int dx, int dy,
				int duration) {
			// Example: duration 250 with factor 2.0 gives 500 ms, with factor 0.5 gives 125; the
			// int cast truncates any fraction.
			super.startScroll(startX, startY, dx, dy, (int) (duration * scrollDurationFactor));
		}
	}
}
