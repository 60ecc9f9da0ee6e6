package com.soldaren.wallpaper.ui.detail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 可接收 DispatchContainerLayout 转发事件的子布局
 */
public class DispatchChildLayout extends FrameLayout implements DispatchContainerLayout.IEventDispatcher {

    public DispatchChildLayout(@NonNull Context context) {
        super(context);
    }

    public DispatchChildLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DispatchChildLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onDispatch(MotionEvent event) {
        return dispatchTouchEvent(event);
    }
}
