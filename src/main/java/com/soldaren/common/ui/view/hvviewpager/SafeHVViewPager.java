/*
 * A HVViewPager that can have swiping turned off and that hides exceptions from touch handling.
 * Each touch override returns false when scrolling is off or when the parent call throws, so the
 * event is neither intercepted nor used.
 */
package com.soldaren.common.ui.view.hvviewpager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * @类描述: 捕获触摸事件中的异常，并可禁止滑动
 */

public class SafeHVViewPager extends HVViewPager {
	/**
	 * Checked on every touch event, so a change takes effect from the next event.
	 */
	private boolean canScroll = true;

	public SafeHVViewPager(@NonNull Context context) {
		super(context);
	}

	public SafeHVViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Any exception from the parent is swallowed and reported as not intercepted.
		try {
			if(this.canScroll) {
				return super.onInterceptTouchEvent(ev);
			}else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Failure and disabled scrolling both return false, letting the event pass to other views.
		try {
			if(this.canScroll) {
				return super.onTouchEvent(ev);
			}else {
				return false;
			}

		} catch (Exception e) {
			return false;
		}
	}

	public void setCanScroll(boolean canScroll) {
		this.canScroll = canScroll;
	}

}
