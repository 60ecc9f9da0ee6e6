/*
 * Routes lifecycle events to a WpDetailPagerAdapter, mapping ON_RESUME to resume(), ON_PAUSE to
 * pause() and ON_DESTROY to destroy(). ON_CREATE, ON_START and ON_STOP are not forwarded.
 */
package com.soldaren.wallpaper.ui.detail;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class WpDetailPagerAdapter_LifecycleAdapter implements GeneratedAdapter {

    final WpDetailPagerAdapter pagerAdapter;

    WpDetailPagerAdapter_LifecycleAdapter(WpDetailPagerAdapter pagerAdapter) {
        this.pagerAdapter = pagerAdapter;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // The onAny pass has nothing to call here and returns early.
        if (onAny) {
            return;
        }

        if (event == Lifecycle.Event.ON_RESUME) {
            // The approved name is the adapter's own method name, not the event name.
            if (!hasLogger || logger.approveCall("resume", 1)) {
                pagerAdapter.resume();
            }
            return;
        }

        if (event == Lifecycle.Event.ON_PAUSE) {
            if (!hasLogger || logger.approveCall("pause", 1)) {
                pagerAdapter.pause();
            }
            return;
        }

        if (event == Lifecycle.Event.ON_DESTROY) {
            if (!hasLogger || logger.approveCall("destroy", 1)) {
                pagerAdapter.destroy();
            }
            return;
        }
    }
}
