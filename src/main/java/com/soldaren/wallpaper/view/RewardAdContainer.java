package com.soldaren.wallpaper.view;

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
 * 盖在激励视频广告页面上的点击层：只有落在 dispatcher view 上的触摸会穿过它到达下面的广告，
 * 其它触摸都被拦下。
 */
public class RewardAdContainer extends FrameLayout {

    private final List<View> dispatcherViews = new ArrayList<>();
    private boolean passGesture = false;

    public RewardAdContainer(@NonNull Context context) {
        super(context);
    }

    public RewardAdContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RewardAdContainer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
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
            passGesture = NativeAdContainer.isTouchInViews(dispatcherViews, ev);
        }
        // 不消费，事件交给下面的广告页面
        return !passGesture;
    }
}
