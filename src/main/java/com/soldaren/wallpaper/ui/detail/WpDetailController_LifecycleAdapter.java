/*
 * Routes lifecycle events to a WpDetailController. ON_CREATE, ON_RESUME, ON_PAUSE and ON_DESTROY
 * each call the matching method, and other events such as ON_START and ON_STOP do nothing.
 */
package com.soldaren.wallpaper.ui.detail;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class WpDetailController_LifecycleAdapter implements GeneratedAdapter {

    final WpDetailController controller;

    WpDetailController_LifecycleAdapter(WpDetailController controller) {
        this.controller = controller;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // The controller has no ON_ANY handler here, so the onAny pass returns without calling
        // anything.
        if (onAny) {
            return;
        }

        if (event == Lifecycle.Event.ON_CREATE) {
            // A non-null logger must approve the call first, while a null logger lets every
            // matching call through.
            if (!hasLogger || logger.approveCall("onCreate", 1)) {
                controller.onCreate();
            }
            // Each branch returns, so at most one controller method runs per event.
            return;
        }

        if (event == Lifecycle.Event.ON_RESUME) {
            if (!hasLogger || logger.approveCall("onResume", 1)) {
                controller.onResume();
            }
            return;
        }

        if (event == Lifecycle.Event.ON_PAUSE) {
            if (!hasLogger || logger.approveCall("onPause", 1)) {
                controller.onPause();
            }
            return;
        }

        if (event == Lifecycle.Event.ON_DESTROY) {
            if (!hasLogger || logger.approveCall("onDestroy", 1)) {
                controller.onDestroy();
            }
            return;
        }
    }
}
