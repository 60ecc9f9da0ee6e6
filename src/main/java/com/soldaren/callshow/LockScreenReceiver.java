package com.soldaren.callshow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.soldaren.lockscreen.LockScreenHelper;

/**
 * Registered by the call-show service for screen on/off: when the screen goes off and a lock
 * screen is set, the lock screen is put up so it is what the user sees on wake.
 */
public class LockScreenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            return;
        }
        if (LockScreenHelper.isLockScreenEnabled()) {
            LockScreenHelper.startLockScreenActivity(context, false);
        }
    }
}
