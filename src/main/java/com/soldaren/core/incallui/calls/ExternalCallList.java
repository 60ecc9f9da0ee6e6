package com.soldaren.core.incallui.calls;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Calls going on on another device of the user's (Telecom's external calls), which can be pulled
 * to this one.
 */
public class ExternalCallList {
    public interface ExternalCallListener {
        void onExternalCallAdded(android.telecom.Call call);

        void onExternalCallRemoved(android.telecom.Call call);
    }

    private final Set<android.telecom.Call> calls = new LinkedHashSet<>();
    private final List<ExternalCallListener> listeners = new ArrayList<>();

    public void addExternalCallListener(ExternalCallListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void onCallAdded(android.telecom.Call call) {
        if (calls.add(call)) {
            for (ExternalCallListener listener : listeners) {
                listener.onExternalCallAdded(call);
            }
        }
    }

    public void onCallRemoved(android.telecom.Call call) {
        if (calls.remove(call)) {
            for (ExternalCallListener listener : listeners) {
                listener.onExternalCallRemoved(call);
            }
        }
    }

    public void clear() {
        for (android.telecom.Call call : new ArrayList<>(calls)) {
            onCallRemoved(call);
        }
    }
}
