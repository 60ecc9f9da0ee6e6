package com.soldaren.lockscreen;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.soldaren.common.utils.SPUtils;

/**
 * Keeps the lock screen turned on in DDLockSettingsActivity: while it runs, each screen-off
 * puts DDLockScreenActivity up. It stops itself when the lock screen is off.
 */
public class DDLockScreenService extends Service {

    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()) && isEnabled(context)) {
                Intent lock = new Intent(context, DDLockScreenActivity.class);
                lock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(lock);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    static boolean isEnabled(Context context) {
        return SPUtils.loadPrefInt(context, DDLockSettingsActivity.PREF_ENABLE_DDLOCKSCREEN, 0) == 1;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        registerReceiver(screenOffReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!isEnabled(this)) {
            stopSelf();
            return START_NOT_STICKY;
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenOffReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
