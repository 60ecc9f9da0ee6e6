/*
 * Keeps touches on this text field from being taken over by a scrolling parent.
 */
package com.soldaren.wallpaper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * ScrollView里面嵌套EditText时，触摸EditText时禁止父控件拦截触摸事件，
 * 让EditText可以自己响应滚动
 */
public class ScrollViewEditText extends AppCompatEditText{
	public ScrollViewEditText(Context context)
	{
		super(context);
	}

	public ScrollViewEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	public ScrollViewEditText(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean ret = super.onTouchEvent(event);
 		// Set on every event, because a parent clears the flag when a new gesture begins; the
 		// request is also passed up to every ancestor.
 		getParent().requestDisallowInterceptTouchEvent(true);
		return ret;
	}
}
