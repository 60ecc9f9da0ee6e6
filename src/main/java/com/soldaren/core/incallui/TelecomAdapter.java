package com.soldaren.core.incallui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.telecom.InCallService;
import android.telecom.VideoProfile;

import com.soldaren.core.incallui.calls.Call;
import com.soldaren.core.incallui.calls.CallList;

/**
 * Carries the in-call UI's commands to Telecom, through the bound in-call service and the
 * Telecom calls.
 */
public class TelecomAdapter implements InCallServiceListener {
    private static final TelecomAdapter instance = new TelecomAdapter();
    private InCallService inCallService;

    public static TelecomAdapter getInstance() {
        return instance;
    }

    @Override
    public void setInCallService(InCallService inCallService) {
        this.inCallService = inCallService;
    }

    @Override
    public void clearInCallService() {
        inCallService = null;
    }

    private android.telecom.Call telecomCall(String callId) {
        Call call = CallList.getInstance().getCallById(callId);
        return call == null ? null : call.getTelecomCall();
    }

    public void answerCall(String callId) {
        android.telecom.Call call = telecomCall(callId);
        if (call != null) {
            call.answer(VideoProfile.STATE_AUDIO_ONLY);
        }
    }

    public void rejectCall(String callId) {
        android.telecom.Call call = telecomCall(callId);
        if (call != null) {
            call.reject(false, null);
        }
    }

    public void disconnectCall(String callId) {
        android.telecom.Call call = telecomCall(callId);
        if (call != null) {
            call.disconnect();
        }
    }

    public void holdCall(String callId) {
        android.telecom.Call call = telecomCall(callId);
        if (call != null) {
            call.hold();
        }
    }

    public void unholdCall(String callId) {
        android.telecom.Call call = telecomCall(callId);
        if (call != null) {
            call.unhold();
        }
    }

    public void merge(String callId) {
        android.telecom.Call call = telecomCall(callId);
        if (call != null) {
            if (!call.getConferenceableCalls().isEmpty()) {
                call.conference(call.getConferenceableCalls().get(0));
            } else if (call.getDetails().can(android.telecom.Call.Details.CAPABILITY_MERGE_CONFERENCE)) {
                call.mergeConference();
            }
        }
    }

    public void swap(String callId) {
        android.telecom.Call call = telecomCall(callId);
        if (call != null && call.getDetails().can(android.telecom.Call.Details.CAPABILITY_SWAP_CONFERENCE)) {
            call.swapConference();
        }
    }

    public void mute(boolean shouldMute) {
        if (inCallService != null) {
            inCallService.setMuted(shouldMute);
        }
    }

    public void setAudioRoute(int route) {
        if (inCallService != null) {
            inCallService.setAudioRoute(route);
        }
    }

    public boolean canAddCall() {
        return inCallService != null && inCallService.canAddCall();
    }

    /** Opens the dialer for a second call. */
    public void addCall() {
        if (inCallService != null) {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("add_call_mode", true);
            try {
                inCallService.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e(this, "Activity for adding calls isn't found.", e);
            }
        }
    }
}
