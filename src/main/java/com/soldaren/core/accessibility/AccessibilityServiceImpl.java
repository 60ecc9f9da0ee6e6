package com.soldaren.core.accessibility;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

import androidx.annotation.RequiresApi;

/**
 * Forwards every service callback to the presenter singleton, which owns the state and the single
 * callback.
 */
@RequiresApi(value = android.os.Build.VERSION_CODES.JELLY_BEAN)
public class AccessibilityServiceImpl extends AccessibilityService {
    private static final String LOG_TAG = "AccessibilityServiceImp";


    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event != null) {
            Log.d(LOG_TAG, "onAccessibilityEvent: " + event.getEventType() + " , " + AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);

            // Null events are dropped before they reach the presenter.
            AccessibilityServicePresenter.getInstance().dispatchEvent(event);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(LOG_TAG, "onDestroy: ");
    }

    @Override
    public void onInterrupt() {
        Log.d(LOG_TAG, "onInterrupt: ");
        // Only relayed; the presenter keeps its service reference and callback after an interrupt.
        AccessibilityServicePresenter.getInstance().onServiceInterrupt();
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();

        Log.d(LOG_TAG, "onServiceConnected: " + Thread.currentThread().getName());
        // Hands over the live service so the presenter can pass it to callbacks and report it
        // through getAccessibilityService.
        AccessibilityServicePresenter.getInstance().onServiceConnected(AccessibilityServiceImpl.this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(LOG_TAG, "onUnbind: ");
        // Runs before super.onUnbind, so the presenter clears its state and callback while this
        // service still exists.
        AccessibilityServicePresenter.getInstance().onServiceUnbind();
        return super.onUnbind(intent);
    }
}
