/*
 * Forwards lifecycle events to a WpDetailAdLayout, calling its onDestroy() on ON_DESTROY and
 * ignoring every other event.
 */
package com.soldaren.wallpaper.ui.detail;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class WpDetailAdLayout_LifecycleAdapter implements GeneratedAdapter {

    final WpDetailAdLayout adLayout;

    WpDetailAdLayout_LifecycleAdapter(WpDetailAdLayout adLayout) {
        this.adLayout = adLayout;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }

        if (event == Lifecycle.Event.ON_DESTROY) {
            // With a logger, the call runs only if the logger approves the name, which keeps one
            // handler from firing twice.
            if (!hasLogger || logger.approveCall("onDestroy", 1)) {
                adLayout.onDestroy();
            }
            return;
        }
    }
}
