/*
 * Turns incoming broadcasts into a service start. The custom wake action passes its bundle extra
 * straight through. Ringing phone-state broadcasts are packed into a new bundle with the caller
 * number and, for the per-subscription variant, the SIM slot. Any broadcast that yields no bundle
 * only calls CallShowHelper.wakeServiceIfStopped.
 */
package com.soldaren.callshow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

public class CallShowWakeReceiver extends BroadcastReceiver {
    private static final String TAG = "CallShowWakeReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive: ");
        Bundle bundle = null;

        String action = intent.getAction();
        // The custom action is matched case-insensitively, while the two phone-state actions use
        // exact equals.
        if ("com.soldaren.wallpaper.callshow.action.WAKE_PROCESS".equalsIgnoreCase(action)) {
            bundle = intent.getBundleExtra("cs_wake_process_extra");
        } else if ("android.intent.action.SUBSCRIPTION_PHONE_STATE".equals(action)) {
            int slotId = intent.getIntExtra("slot", -1);
            String phoneNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            String stateStr = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            // -1 is the default for a missing slot extra, so the event is dropped unless slot,
            // number and a RINGING state are all present.
            if (slotId != -1
                    && !TextUtils.isEmpty(phoneNumber)
                    && !TextUtils.isEmpty(stateStr)
                    && stateStr.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)) {
                bundle = new Bundle();
                bundle.putInt("slot", slotId);
                bundle.putString("cs_phone_number", phoneNumber);
            }
        } else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
            String phoneNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            String stateStr = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            if (!TextUtils.isEmpty(stateStr) &&
                    stateStr.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)) {
                if (!TextUtils.isEmpty(phoneNumber)) {
                    bundle = new Bundle();
                    bundle.putString("cs_phone_number", phoneNumber);
                }
            }
        }

        if (bundle == null) {
            // A null bundle covers unknown actions, non-ringing states, empty numbers and a wake
            // intent without its extra.
            CallShowHelper.wakeServiceIfStopped(context);
        } else {
            CallShowHelper.startService(context, bundle);
        }
    }
}
