package com.soldaren.core.incallui.calls;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The calls Telecom gave the in-call service, in the order they came; listeners hear about each
 * change on the main thread.
 */
public class CallList {
    public interface Listener {
        void onCallListChange(CallList callList);
    }

    private static final CallList instance = new CallList();

    private final Map<android.telecom.Call, Call> calls = new LinkedHashMap<>();
    private final List<Listener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static CallList getInstance() {
        return instance;
    }

    public void addListener(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void onCallAdded(android.telecom.Call telecomCall) {
        if (!calls.containsKey(telecomCall)) {
            calls.put(telecomCall, new Call(telecomCall));
        }
        notifyChanged();
    }

    public void onCallRemoved(android.telecom.Call telecomCall) {
        Call call = calls.remove(telecomCall);
        if (call != null) {
            call.release();
        }
        notifyChanged();
    }

    void onCallChanged(Call call) {
        notifyChanged();
    }

    /** Forgets every call (the service was unbound). */
    public void clearOnDisconnect() {
        for (Call call : calls.values()) {
            call.release();
        }
        calls.clear();
        notifyChanged();
    }

    private void notifyChanged() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dispatch();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dispatch();
                }
            });
        }
    }

    private void dispatch() {
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onCallListChange(this);
        }
    }

    private Call firstWithState(int... states) {
        for (Call call : calls.values()) {
            int state = call.getState();
            for (int s : states) {
                if (state == s) {
                    return call;
                }
            }
        }
        return null;
    }

    public Call getCallById(String id) {
        for (Call call : calls.values()) {
            if (call.getId().equals(id)) {
                return call;
            }
        }
        return null;
    }

    public Call getIncomingCall() {
        return firstWithState(Call.State.INCOMING, Call.State.CALL_WAITING);
    }

    public Call getOutgoingCall() {
        return firstWithState(Call.State.DIALING, Call.State.REDIALING, Call.State.CONNECTING, Call.State.SELECT_PHONE_ACCOUNT);
    }

    public Call getActiveCall() {
        return firstWithState(Call.State.ACTIVE);
    }

    public Call getBackgroundCall() {
        return firstWithState(Call.State.ONHOLD);
    }

    public Call getActiveOrBackgroundCall() {
        Call call = getActiveCall();
        return call != null ? call : getBackgroundCall();
    }

    /** A call whose other side asked to turn on video. */
    public Call getVideoUpgradeRequestCall() {
        for (Call call : calls.values()) {
            if (call.getSessionModificationState() == 3) {
                return call;
            }
        }
        return null;
    }

    public boolean hasLiveCall() {
        for (Call call : calls.values()) {
            int state = call.getState();
            if (state != Call.State.DISCONNECTED && state != Call.State.INVALID && state != Call.State.IDLE) {
                return true;
            }
        }
        return false;
    }
}
