/*
 * Forwards androidx Lifecycle events to the IPresenter method of the same name, implementing the
 * lifecycle GeneratedAdapter contract. callMethods returns at once on the onAny pass. Otherwise it
 * matches the event against create, start, resume, pause, stop and destroy and calls the one
 * matching presenter method. When a MethodCallsLogger is supplied, the call runs only if
 * approveCall allows that method name. Any other event falls through without a call.
 */
package com.soldaren.common.ui.base.mvp;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class IPresenter_LifecycleAdapter implements GeneratedAdapter {
    final IPresenter presenter;

    IPresenter_LifecycleAdapter(IPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event,
                            boolean onAny, MethodCallsLogger logger) {
        // With no logger, every matching event calls the presenter directly.
        boolean hasLogger = logger != null;
        // There is no handler for the onAny pass, so it returns before the event is examined.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_CREATE) {
            if (!hasLogger || logger.approveCall("onCreate", 1)) {
                presenter.onCreate();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            if (!hasLogger || logger.approveCall("onStart", 1)) {
                presenter.onStart();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_RESUME) {
            if (!hasLogger || logger.approveCall("onResume", 1)) {
                presenter.onResume();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_PAUSE) {
            if (!hasLogger || logger.approveCall("onPause", 1)) {
                presenter.onPause();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_STOP) {
            if (!hasLogger || logger.approveCall("onStop", 1)) {
                presenter.onStop();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_DESTROY) {
            if (!hasLogger || logger.approveCall("onDestroy", 1)) {
                presenter.onDestroy();
            }
            return;
        }
    }
}
