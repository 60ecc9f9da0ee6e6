package com.soldaren.core.incallui;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.telecom.InCallService;

import com.soldaren.core.incallui.calls.Call;
import com.soldaren.core.incallui.calls.CallList;
import com.soldaren.core.incallui.calls.ExternalCallList;
import com.soldaren.core.incallui.contacts.ContactInfoCache;
import com.soldaren.core.incallui.notifier.ExternalCallNotifier;
import com.soldaren.core.incallui.notifier.StatusBarNotifier;

import java.util.ArrayList;
import java.util.List;

/**
 * The hub of the in-call UI while Telecom has this app bound as its in-call service: it follows
 * the call list, works out the overall state (no calls, incoming, outgoing, in call), tells the
 * listeners, and shows the in-call screen when a call needs it.
 */
public class InCallPresenter implements CallList.Listener {

    public enum InCallState {
        NO_CALLS, INCOMING, OUTGOING, INCALL;

        public boolean isConnectingOrConnected() {
            return this == INCOMING || this == OUTGOING || this == INCALL;
        }

        public boolean isIncoming() {
            return this == INCOMING;
        }
    }

    public interface InCallStateListener {
        void onStateChange(InCallState oldState, InCallState newState, CallList callList);
    }

    public interface IncomingCallListener {
        void onIncomingCall(InCallState oldState, InCallState newState, Call call);
    }

    public interface InCallDetailsListener {
        void onDetailsChanged(Call call, android.telecom.Call.Details details);
    }

    public interface CanAddCallListener {
        void onCanAddCallChanged(boolean canAddCall);
    }

    public interface InCallEventListener {
        void onFullscreenModeChanged(boolean isFullscreenMode);

        void onSecondaryCallerInfoVisibilityChanged(boolean isVisible, int height);
    }

    @SuppressLint("StaticFieldLeak")
    private static final InCallPresenter instance = new InCallPresenter();

    private final List<InCallStateListener> listeners = new ArrayList<>();
    private final List<IncomingCallListener> incomingCallListeners = new ArrayList<>();
    private final List<InCallDetailsListener> detailsListeners = new ArrayList<>();
    private final List<CanAddCallListener> canAddCallListeners = new ArrayList<>();
    private final List<InCallEventListener> inCallEventListeners = new ArrayList<>();

    private Context context;
    private CallList callList;
    private ExternalCallList externalCallList;
    private StatusBarNotifier statusBarNotifier;
    private ProximitySensor proximitySensor;
    private ContactInfoCache contactInfoCache;
    private InCallCameraManager inCallCameraManager;
    private InCallService service;
    private InCallActivity activity;
    private InCallState inCallState = InCallState.NO_CALLS;
    private boolean serviceBound;

    public static InCallPresenter getInstance() {
        return instance;
    }

    public void setUp(Context context, CallList callList, ExternalCallList externalCallList,
                      AudioModeProvider audioModeProvider, StatusBarNotifier statusBarNotifier,
                      ExternalCallNotifier externalCallNotifier, ContactInfoCache contactInfoCache,
                      ProximitySensor proximitySensor) {
        if (this.context != null) {
            tearDown();
        }
        this.context = context;
        this.callList = callList;
        this.externalCallList = externalCallList;
        this.statusBarNotifier = statusBarNotifier;
        this.contactInfoCache = contactInfoCache;
        this.proximitySensor = proximitySensor;
        externalCallList.addExternalCallListener(externalCallNotifier);
        addListener(statusBarNotifier);
        addListener(proximitySensor);
        callList.addListener(this);
    }

    public void tearDown() {
        if (callList != null) {
            callList.removeListener(this);
            callList.clearOnDisconnect();
        }
        if (externalCallList != null) {
            externalCallList.clear();
        }
        if (statusBarNotifier != null) {
            removeListener(statusBarNotifier);
        }
        if (proximitySensor != null) {
            removeListener(proximitySensor);
            proximitySensor.tearDown();
        }
        if (contactInfoCache != null) {
            contactInfoCache.clear();
        }
        inCallState = InCallState.NO_CALLS;
        context = null;
        callList = null;
        externalCallList = null;
        statusBarNotifier = null;
        proximitySensor = null;
        service = null;
    }

    public void onServiceBind() {
        serviceBound = true;
    }

    public void onServiceUnbind() {
        serviceBound = false;
    }

    public void setService(InCallService service) {
        this.service = service;
    }

    public Service getService() {
        return service;
    }

    /**
     * A bind that comes for an outgoing call opens the in-call screen at once.
     */
    public void maybeStartRevealAnimation(Intent intent) {
        if (callList != null && callList.getOutgoingCall() != null && activity == null) {
            showInCall(false, true);
        }
    }

    public void onBringToForeground(boolean showDialpad) {
        if (callList != null && callList.hasLiveCall()) {
            showInCall(showDialpad, false);
        }
    }

    public void onCallAdded(android.telecom.Call call) {
        if (call.getDetails() != null && call.getDetails().hasProperty(android.telecom.Call.Details.PROPERTY_IS_EXTERNAL_CALL)) {
            if (externalCallList != null) {
                externalCallList.onCallAdded(call);
            }
        } else if (callList != null) {
            callList.onCallAdded(call);
        }
    }

    public void onCallRemoved(android.telecom.Call call) {
        if (externalCallList != null) {
            externalCallList.onCallRemoved(call);
        }
        if (callList != null) {
            callList.onCallRemoved(call);
        }
    }

    public void onCanAddCallChanged(boolean canAddCall) {
        for (CanAddCallListener listener : new ArrayList<>(canAddCallListeners)) {
            listener.onCanAddCallChanged(canAddCall);
        }
    }

    @Override
    public void onCallListChange(CallList callList) {
        InCallState oldState = inCallState;
        InCallState newState = stateOf(callList);
        inCallState = newState;
        for (InCallStateListener listener : new ArrayList<>(listeners)) {
            listener.onStateChange(oldState, newState, callList);
        }
        if (newState == InCallState.INCOMING && oldState != InCallState.INCOMING) {
            Call incoming = callList.getIncomingCall();
            for (IncomingCallListener listener : new ArrayList<>(incomingCallListeners)) {
                listener.onIncomingCall(oldState, newState, incoming);
            }
        }
        Call primary = primaryCall(callList);
        if (primary != null) {
            for (InCallDetailsListener listener : new ArrayList<>(detailsListeners)) {
                listener.onDetailsChanged(primary, primary.getTelecomCall().getDetails());
            }
        }
        if (newState.isConnectingOrConnected() && !oldState.isConnectingOrConnected() && activity == null) {
            showInCall(false, newState == InCallState.OUTGOING);
        }
    }

    private static InCallState stateOf(CallList callList) {
        if (callList.getIncomingCall() != null) {
            return InCallState.INCOMING;
        } else if (callList.getOutgoingCall() != null) {
            return InCallState.OUTGOING;
        } else if (callList.getActiveOrBackgroundCall() != null) {
            return InCallState.INCALL;
        }
        return InCallState.NO_CALLS;
    }

    private static Call primaryCall(CallList callList) {
        Call call = callList.getIncomingCall();
        if (call == null) {
            call = callList.getOutgoingCall();
        }
        if (call == null) {
            call = callList.getActiveOrBackgroundCall();
        }
        return call;
    }

    /** The call the in-call screen is about. */
    Call getPrimaryCall() {
        return callList == null ? null : primaryCall(callList);
    }

    public InCallState getInCallState() {
        return inCallState;
    }

    public InCallCameraManager getInCallCameraManager() {
        if (inCallCameraManager == null && context != null) {
            inCallCameraManager = new InCallCameraManager(context);
        }
        return inCallCameraManager;
    }

    public InCallActivity getActivity() {
        return activity;
    }

    void setActivity(InCallActivity activity) {
        this.activity = activity;
    }

    public Intent getInCallIntent(boolean showDialpad, boolean newOutgoingCall) {
        Context ctx = context != null ? context : service;
        Intent intent = new Intent(ctx, InCallActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra(InCallActivity.EXTRA_SHOW_DIALPAD, showDialpad);
        intent.putExtra(InCallActivity.EXTRA_NEW_OUTGOING_CALL, newOutgoingCall);
        return intent;
    }

    private void showInCall(boolean showDialpad, boolean newOutgoingCall) {
        Context ctx = context != null ? context : service;
        if (ctx == null) {
            return;
        }
        try {
            ctx.startActivity(getInCallIntent(showDialpad, newOutgoingCall));
        } catch (Exception e) {
            Log.e(this, "Could not show the in-call screen.", e);
        }
    }

    public void addListener(InCallStateListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(InCallStateListener listener) {
        listeners.remove(listener);
    }

    public void addIncomingCallListener(IncomingCallListener listener) {
        if (listener != null && !incomingCallListeners.contains(listener)) {
            incomingCallListeners.add(listener);
        }
    }

    public void removeIncomingCallListener(IncomingCallListener listener) {
        incomingCallListeners.remove(listener);
    }

    public void addDetailsListener(InCallDetailsListener listener) {
        if (listener != null && !detailsListeners.contains(listener)) {
            detailsListeners.add(listener);
        }
    }

    public void removeDetailsListener(InCallDetailsListener listener) {
        detailsListeners.remove(listener);
    }

    public void addCanAddCallListener(CanAddCallListener listener) {
        if (listener != null && !canAddCallListeners.contains(listener)) {
            canAddCallListeners.add(listener);
        }
    }

    public void removeCanAddCallListener(CanAddCallListener listener) {
        canAddCallListeners.remove(listener);
    }

    public void addInCallEventListener(InCallEventListener listener) {
        if (listener != null && !inCallEventListeners.contains(listener)) {
            inCallEventListeners.add(listener);
        }
    }

    public void removeInCallEventListener(InCallEventListener listener) {
        inCallEventListeners.remove(listener);
    }
}
