package com.soldaren.core.incallui.calls;

import android.net.Uri;
import android.telecom.InCallService;

/**
 * One call as the in-call UI sees it, wrapping Telecom's call: a stable id, the UI state, and
 * the video session state.
 */
public class Call {
    /** UI call states. */
    public static class State {
        public static final int INVALID = 0;
        public static final int NEW = 1;
        public static final int IDLE = 2;
        public static final int ACTIVE = 3;
        public static final int INCOMING = 4;
        public static final int CALL_WAITING = 5;
        public static final int DIALING = 6;
        public static final int REDIALING = 7;
        public static final int ONHOLD = 8;
        public static final int DISCONNECTING = 9;
        public static final int DISCONNECTED = 10;
        public static final int SELECT_PHONE_ACCOUNT = 12;
        public static final int CONNECTING = 13;
    }

    /** Which camera a video call uses: 0 front, 1 back. */
    public static class VideoSettings {
        private int cameraDir = 0;

        public void setCameraDir(int cameraDir) {
            this.cameraDir = cameraDir;
        }
    }

    private static int idCounter;

    /** Set while a ringing call looks up other calls on this thread. */
    private static final ThreadLocal<Boolean> resolvingRinging = new ThreadLocal<>();

    private final android.telecom.Call telecomCall;
    private final String id;
    private final VideoSettings videoSettings = new VideoSettings();
    private int sessionModificationState;
    private final android.telecom.Call.Callback callback = new android.telecom.Call.Callback() {
        @Override
        public void onStateChanged(android.telecom.Call call, int state) {
            CallList.getInstance().onCallChanged(Call.this);
        }

        @Override
        public void onDetailsChanged(android.telecom.Call call, android.telecom.Call.Details details) {
            CallList.getInstance().onCallChanged(Call.this);
        }
    };

    Call(android.telecom.Call telecomCall) {
        this.telecomCall = telecomCall;
        synchronized (Call.class) {
            this.id = "Call_" + idCounter++;
        }
        telecomCall.registerCallback(callback);
    }

    void release() {
        telecomCall.unregisterCallback(callback);
    }

    public String getId() {
        return id;
    }

    public android.telecom.Call getTelecomCall() {
        return telecomCall;
    }

    public int getState() {
        switch (telecomCall.getState()) {
            case android.telecom.Call.STATE_NEW:
                return State.NEW;
            case android.telecom.Call.STATE_RINGING:
                if (Boolean.TRUE.equals(resolvingRinging.get())) {
                    return State.INCOMING;
                }
                resolvingRinging.set(Boolean.TRUE);
                try {
                    return CallList.getInstance().getActiveOrBackgroundCall() != null ? State.CALL_WAITING : State.INCOMING;
                } finally {
                    resolvingRinging.remove();
                }
            case android.telecom.Call.STATE_DIALING:
            case android.telecom.Call.STATE_PULLING_CALL:
                return State.DIALING;
            case android.telecom.Call.STATE_CONNECTING:
                return State.CONNECTING;
            case android.telecom.Call.STATE_SELECT_PHONE_ACCOUNT:
                return State.SELECT_PHONE_ACCOUNT;
            case android.telecom.Call.STATE_ACTIVE:
                return State.ACTIVE;
            case android.telecom.Call.STATE_HOLDING:
                return State.ONHOLD;
            case android.telecom.Call.STATE_DISCONNECTING:
                return State.DISCONNECTING;
            case android.telecom.Call.STATE_DISCONNECTED:
                return State.DISCONNECTED;
            default:
                return State.INVALID;
        }
    }

    /** Whether the call has a Call.Details capability (e.g. CAPABILITY_HOLD). */
    public boolean can(int capability) {
        android.telecom.Call.Details details = telecomCall.getDetails();
        return details != null && details.can(capability);
    }

    public String getNumber() {
        android.telecom.Call.Details details = telecomCall.getDetails();
        Uri handle = details == null ? null : details.getHandle();
        return handle == null ? null : handle.getSchemeSpecificPart();
    }

    public InCallService.VideoCall getVideoCall() {
        return telecomCall.getVideoCall();
    }

    public int getVideoState() {
        android.telecom.Call.Details details = telecomCall.getDetails();
        return details == null ? 0 : details.getVideoState();
    }

    public VideoSettings getVideoSettings() {
        return videoSettings;
    }

    /** 0 none, 1 request sent, 3 request received. */
    public int getSessionModificationState() {
        return sessionModificationState;
    }

    public void setSessionModificationState(int state) {
        if (sessionModificationState != state) {
            sessionModificationState = state;
            CallList.getInstance().onCallChanged(this);
        }
    }

    @Override
    public String toString() {
        return "Call{id=" + id + ", state=" + getState() + "}";
    }
}
