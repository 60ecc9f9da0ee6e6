package com.soldaren.wallpaper.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 原生广告的容器。添加了 dispatcher view（限制广告点击时）后，只有落在这些 view 上的触摸才会传给广告，
 * 其它区域的触摸被容器吃掉。
 */
public class NativeAdContainer extends com.qq.e.ads.nativ.widget.NativeAdContainer {

    private final List<View> dispatcherViews = new ArrayList<>();
    private boolean blockGesture = false;

    public NativeAdContainer(Context context) {
        super(context);
    }

    public NativeAdContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addDispatcherView(View view) {
        if (view != null && !dispatcherViews.contains(view)) {
            dispatcherViews.add(view);
        }
    }

    public void clearDispatcherView() {
        dispatcherViews.clear();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            blockGesture = !dispatcherViews.isEmpty() && !isTouchInViews(dispatcherViews, ev);
        }
        if (blockGesture) {
            // 整个手势都不传给广告
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 触摸点（屏幕坐标）是否落在某个可见的 view 上
     */
    static boolean isTouchInViews(List<View> views, MotionEvent ev) {
        int x = (int) ev.getRawX();
        int y = (int) ev.getRawY();
        Rect rect = new Rect();
        int[] location = new int[2];
        for (View view : views) {
            if (view == null || view.getVisibility() != VISIBLE) {
                continue;
            }
            view.getLocationOnScreen(location);
            rect.set(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
            if (rect.contains(x, y)) {
                return true;
            }
        }
        return false;
    }
}
