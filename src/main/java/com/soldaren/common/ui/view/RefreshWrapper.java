/*
 * Wraps a SwipeRefreshLayout so that pull-to-refresh gestures and direct calls both go through
 * startRefreshing, which allows at most one refresh every 5 seconds. The layout is held through a
 * weak reference, and each method checks it first, so calls do nothing after release or after the
 * layout is collected. When a refresh comes too soon, the spinner is still shown and then hidden
 * after one second, and the listener set with setOnRefreshListener is not called.
 */
package com.soldaren.common.ui.view;

import android.os.Handler;
import android.os.Looper;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.soldaren.common.log.DDLog;

import java.lang.ref.WeakReference;

/**
 * 封装刷新机制
 */

public class RefreshWrapper {

    private static final String TAG = "RefreshWrapper";

    private long lastRefreshTime = 0;

    private SwipeRefreshLayout.OnRefreshListener onRefreshListener;
    private WeakReference<SwipeRefreshLayout> layoutRef;

    public RefreshWrapper(SwipeRefreshLayout layout) {
        layoutRef = new WeakReference<>(layout);

        // This replaces any listener already on the layout, so every swipe passes through the
        // throttle instead of reaching a caller's listener directly.
        layoutRef.get().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                startRefreshing();
            }

        });

    }

    private void hideRefreshing() {

        setRefreshing(false);
    }

    public boolean isRefreshing() {

        if (layoutRef != null && layoutRef.get() != null) {

            return layoutRef.get().isRefreshing();
        }

        return false;
    }

    public void release() {

        //停止刷新
        stopRefreshing();

        //释放资源
        onRefreshListener = null;
        if (layoutRef != null) {
            if (layoutRef.get() != null) {
                layoutRef.clear();
            }
            layoutRef = null;
        }
    }

    public void setEnabled(boolean enabled) {

        if (layoutRef != null && layoutRef.get() != null) {

            layoutRef.get().setEnabled(enabled);
        }
    }

    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {

        onRefreshListener = listener;
    }

    public void setRefreshing(boolean refreshing) {

        if (layoutRef != null && layoutRef.get() != null) {

            layoutRef.get().setRefreshing(refreshing);
        }
    }

    public final void startRefreshing() {

        if (layoutRef == null || layoutRef.get() == null) return;

        //显示正在刷新
        if (!isRefreshing()) setRefreshing(true);

        long now = System.currentTimeMillis();
        long gap = now - lastRefreshTime;

        // On the first call lastRefreshTime is 0, so the gap is the whole epoch time and passes.
        // Example: an accepted refresh at 10000 ms and a swipe at 13000 give a gap of 3000, so
        // that swipe is suppressed; suppressed swipes leave lastRefreshTime unchanged, so a swipe
        // at 15000 is accepted.
        if (gap < 5000) {
            DDLog.d(TAG, "startRefreshing: Time less than 5s");
            //不执行刷新操作，延迟1s 隐藏刷新
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                hideRefreshing();
            }, 1000);
        } else {

            if (onRefreshListener != null) onRefreshListener.onRefresh();
            // The time is recorded even when no listener is set, so the 5 second window still
            // applies.
            lastRefreshTime = System.currentTimeMillis();
        }

    }

    public void stopRefreshing() {

        if (isRefreshing()) setRefreshing(false);
    }

}
