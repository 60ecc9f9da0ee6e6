package com.soldaren.wallpaper.ui.detail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * 详情页根布局。视频加载广告显示时，触摸事件依次分发给注册的子布局（广告、翻页），
 * 这样广告可点击的同时仍能滑动翻页。
 */
public class DispatchContainerLayout extends FrameLayout {

    public interface IEventDispatcher {
        boolean onDispatch(MotionEvent event);
    }

    private final List<IEventDispatcher> eventDispatchers = new ArrayList<>();
    private View loadingAdContainer;

    public DispatchContainerLayout(@NonNull Context context) {
        super(context);
    }

    public DispatchContainerLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DispatchContainerLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLoadingAdContainer(View loadingAdContainer) {
        this.loadingAdContainer = loadingAdContainer;
    }

    public void addEventDispatcher(IEventDispatcher dispatcher) {
        if (dispatcher != null && !eventDispatchers.contains(dispatcher)) {
            eventDispatchers.add(dispatcher);
        }
    }

    public void clearEventDispatcher() {
        eventDispatchers.clear();
    }

    private boolean isDispatchMode() {
        return loadingAdContainer != null && loadingAdContainer.getVisibility() == VISIBLE
                && !eventDispatchers.isEmpty();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!isDispatchMode()) {
            return super.dispatchTouchEvent(ev);
        }
        boolean handled = false;
        for (IEventDispatcher dispatcher : new ArrayList<>(eventDispatchers)) {
            // 每个子布局拿到一份自己坐标系下的事件
            MotionEvent event = MotionEvent.obtain(ev);
            if (dispatcher instanceof View) {
                View child = (View) dispatcher;
                int[] selfLoc = new int[2];
                int[] childLoc = new int[2];
                getLocationInWindow(selfLoc);
                child.getLocationInWindow(childLoc);
                event.offsetLocation(selfLoc[0] - childLoc[0], selfLoc[1] - childLoc[1]);
            }
            handled |= dispatcher.onDispatch(event);
            event.recycle();
        }
        return handled;
    }
}
