/*
 * Passes lifecycle events from a LifecycleOwner to a SplashAd, forwarding only ON_DESTROY to its
 * onDestroy and ignoring every other event.
 */
package com.soldaren.wallpaper.ad.splashad;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

@SuppressWarnings("unchecked")
public class SplashAd_LifecycleAdapter implements GeneratedAdapter {
    final SplashAd mReceiver;

    SplashAd_LifecycleAdapter(SplashAd receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny,
            MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // Calls made for the any-event pass return at once, so only the call for the specific
        // event reaches onDestroy.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_DESTROY) {
            // With a logger present, onDestroy runs only if the logger approves the call, which
            // keeps it from running twice for the same event.
            if (!hasLogger || logger.approveCall("onDestroy", 1)) {
                this.mReceiver.onDestroy();
            }
            return;
        }
    }
}
