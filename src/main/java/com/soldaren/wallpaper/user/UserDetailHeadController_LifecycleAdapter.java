/*
 * Forwards lifecycle events from an owner to the wrapped controller, calling its onDestroy when
 * ON_DESTROY arrives and ignoring every other event.
 */
package com.soldaren.wallpaper.user;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class UserDetailHeadController_LifecycleAdapter implements GeneratedAdapter {
    final UserDetailHeadController controller;

    UserDetailHeadController_LifecycleAdapter(UserDetailHeadController controller) {
        this.controller = controller;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // Calls made for the any-event pass are skipped, so onDestroy runs only on the specific
        // ON_DESTROY dispatch.
        if (onAny) {
            return;
        }

        if (event == Lifecycle.Event.ON_DESTROY) {
            // With a logger, onDestroy runs only if the logger approves this name and call type,
            // which keeps one dispatch from invoking it twice.
            if (!hasLogger || logger.approveCall("onDestroy", 1)) {
                controller.onDestroy();
            }
        }
    }
}
