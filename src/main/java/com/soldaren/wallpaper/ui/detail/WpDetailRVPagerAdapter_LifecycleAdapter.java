/*
 * Routes lifecycle events to WpDetailRVPagerAdapter: ON_RESUME to resume, ON_PAUSE to pause and
 * ON_DESTROY to destroy, ignoring ON_ANY dispatches and all other events.
 */
package com.soldaren.wallpaper.ui.detail;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class WpDetailRVPagerAdapter_LifecycleAdapter implements GeneratedAdapter {

	final WpDetailRVPagerAdapter mReceiver;

	WpDetailRVPagerAdapter_LifecycleAdapter(WpDetailRVPagerAdapter receiver) {
		this.mReceiver = receiver;
	}

	@Override
	public void callMethods(LifecycleOwner owner, Lifecycle.Event event,
	                        boolean onAny, MethodCallsLogger logger) {
		// When a logger is given, each call needs its approval, which keeps a method from running
		// twice for one event.
		boolean hasLogger = logger != null;
		if (onAny) {
			return;
		}
		if (event == Lifecycle.Event.ON_RESUME) {
			if (!hasLogger || logger.approveCall("resume", 1)) {
				this.mReceiver.resume();
			}
			return;
		}
		if (event == Lifecycle.Event.ON_PAUSE) {
			if (!hasLogger || logger.approveCall("pause", 1)) {
				this.mReceiver.pause();
			}
			return;
		}
		if (event == Lifecycle.Event.ON_DESTROY) {
			if (!hasLogger || logger.approveCall("destroy", 1)) {
				this.mReceiver.destroy();
			}
			return;
		}
	}
}
