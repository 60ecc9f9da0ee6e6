package com.soldaren.core.incallui.contacts;

import android.content.Context;
import android.os.Build;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

import com.soldaren.core.incallui.calls.Call;

public class CallerInfoUtils {

    private CallerInfoUtils() {
    }

    /** Whether the call's number is the voicemail number of its SIM account. */
    public static boolean isVoiceMailNumber(Context context, Call call) {
        if (call == null || call.getNumber() == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        try {
            TelecomManager tm = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            PhoneAccountHandle account = call.getTelecomCall().getDetails().getAccountHandle();
            return tm != null && tm.isVoiceMailNumber(account, call.getNumber());
        } catch (SecurityException e) {
            return false;
        }
    }
}
