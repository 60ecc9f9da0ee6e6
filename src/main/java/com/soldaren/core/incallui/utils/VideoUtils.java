package com.soldaren.core.incallui.utils;

import android.telecom.VideoProfile;

import com.soldaren.core.incallui.calls.Call;

public class VideoUtils {

    private VideoUtils() {
    }

    public static boolean isVideoCall(Call call) {
        return call != null && VideoProfile.isVideo(call.getVideoState());
    }

    /** The own camera picture is being sent. */
    public static boolean isTransmissionEnabled(Call call) {
        return call != null && VideoProfile.isTransmissionEnabled(call.getVideoState());
    }

    public static int getUnPausedVideoState(int videoState) {
        return videoState & ~VideoProfile.STATE_PAUSED;
    }
}
