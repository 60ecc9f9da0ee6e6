/*
 * Restores the lock screen on boot completion, using the "PREF_ENABLE_DDLOCKSCREEN" flag that
 * LockScreenService writes. When the flag is 1 it opens the lock-screen activity and starts
 * DDLockScreenService; otherwise it stops that service. Every other broadcast action is ignored.
 */
package com.soldaren.lockscreen;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.SPUtils;

public class MelnodexReceiver extends BroadcastReceiver {
    private static final String TAG = MelnodexReceiver.class.getSimpleName();

    @SuppressLint("WrongConstant")
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            if (SPUtils.loadPrefInt(context, "PREF_ENABLE_DDLOCKSCREEN", 0) == 1) {
                Intent statrIntent = new Intent(context, DDLockScreenActivity.class);
                statrIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                statrIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Both starts share one try, so if the activity start throws, the service is not
                // started and the error is only logged.
                try {
                    context.startActivity(statrIntent);

                    statrIntent = new Intent(context, DDLockScreenService.class);
                    context.startService(statrIntent);
                } catch (Exception e){
                    DDLog.e(TAG, "onReceive: " + e.getMessage());
                }
            } else {
                Intent statrIntent = new Intent(context, DDLockScreenService.class);
                try {
                    context.stopService(statrIntent);
                } catch (Exception e){
                    DDLog.e(TAG, "onReceive: " + e.getMessage());
                }
            }
        }
    }
}
