package com.soldaren.core.accessibility;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

import androidx.annotation.NonNull;

/**
 * Presenter-side hooks mirroring the service lifecycle; at most one is registered at a time.
 */
interface AccessibilityServiceCallback {
	void onServiceConnected();
	void onServiceInterrupt();
	void onAccessibilityEvent(@NonNull AccessibilityService service, @NonNull AccessibilityEvent event);
	void onServiceUnbind();
}
