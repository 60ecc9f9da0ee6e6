package com.soldaren.core.accessibility;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

public class AccessibilityServicePresenter {

	/**
	 * Holder idiom: the instance is created on first getInstance call, and class initialization
	 * makes that thread-safe.
	 */
	private static class AccessibilityServicePresenterHolder {
		private static  AccessibilityServicePresenter instance = new AccessibilityServicePresenter();
	}

	public static AccessibilityServicePresenter getInstance() {
		return AccessibilityServicePresenterHolder.instance;
	}

	private volatile boolean connected = false;
	private volatile AccessibilityServiceCallback callback;
	/**
	 * Weak, so this singleton doesn't keep a destroyed service alive.
	 */
	private volatile WeakReference<AccessibilityService> serviceRef;


	void clearCallback() {
		this.callback = null;
	}

	void dispatchEvent(@NonNull AccessibilityEvent event) {
		final AccessibilityService service = getAccessibilityService();
		// Events are dropped while no callback is set or the service is gone.
		if (callback != null && service != null) {
			callback.onAccessibilityEvent(service, event);
		}
	}

	void onServiceConnected(@NonNull AccessibilityService service) {
		this.serviceRef = new WeakReference<>(service);
		this.connected = true;
		if (this.callback != null) {
			this.callback.onServiceConnected();
		}
	}

	void onServiceInterrupt() {
		if (this.callback != null) {
			this.callback.onServiceInterrupt();
		}
	}

	/**
	 * The callback is notified before state is cleared, then removed, so a new one must be set for
	 * the next connection.
	 */
	void onServiceUnbind() {
		if (this.callback != null) {
			this.callback.onServiceUnbind();
		}
		this.connected = false;
		if (serviceRef != null) {
			serviceRef.clear();
			serviceRef = null;
		}
		clearCallback();
	}

	void setCallback(AccessibilityServiceCallback callback) {
		this.callback = callback;
	}

	@Nullable
	public AccessibilityService getAccessibilityService() {
		if (serviceRef == null) return null;
		return serviceRef.get();
	}

	/**
	 * True only after a connect with no unbind since and while the service hasn't been collected.
	 */
	public boolean isServiceConnecting() {
		return this.connected && serviceRef != null && serviceRef.get() != null;
	}

	private AccessibilityServicePresenter() {
	}
}
