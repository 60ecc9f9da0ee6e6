/*
 * Base service that listens for call-state changes and screen on/off broadcasts for as long as it
 * lives. onCreate registers a TelephonyManager listener and a LockScreenReceiver, and onDestroy
 * undoes both. The listener holds the service weakly and forwards each change to
 * onCallStateUpdate, which subclasses implement.
 */
package com.soldaren.callshow.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.soldaren.callshow.LockScreenReceiver;

import java.lang.ref.WeakReference;

abstract class PhoneStateService extends Service {
    private static final String TAG = "PhoneStateService";
    private LockScreenReceiver lockScreenReceiver;
    private CallStateListener phoneStateListener;


    /**
     * Static, with a weak reference, so the telephony registration does not keep the service
     * reachable; after releaseService, further callbacks are dropped.
     */
    private static class CallStateListener extends PhoneStateListener {

        private final WeakReference<PhoneStateService> serviceRef;

        private CallStateListener(PhoneStateService service) {
            serviceRef = new WeakReference<>(service);
        }

        private void releaseService() {
            serviceRef.clear();
        }

        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            super.onCallStateChanged(state, phoneNumber);

            PhoneStateService service = serviceRef.get();
            if (service != null) {
                service.onCallStateUpdate(state, phoneNumber);
            }
        }
    }

    private void registerLockScreenReceiver() {
        IntentFilter filter = new IntentFilter();
        // Registered at system-high priority for screen-off and screen-on actions.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        // The receiver instance is reused; onDestroy sets it to null after unregistering.
        if (lockScreenReceiver == null) {
            lockScreenReceiver = new LockScreenReceiver();
        }
        registerReceiver(lockScreenReceiver, filter);
    }


    abstract void onCallStateUpdate(int state, String phoneNumber);

    private void listenPhoneState() {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // Created on the thread that runs onCreate, so callbacks arrive on that thread's
            // looper.
            phoneStateListener = new CallStateListener(this);
            if (telephonyManager != null) {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            } else {// 暂时无法获取到电话服务
                // With no telephony service, the service stops itself, and onDestroy still runs
                // its cleanup.
                stopSelf();
            }
        } catch (Exception e) {
            // Any failure is printed, and the service keeps running without call-state updates.
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        listenPhoneState();
        registerLockScreenReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (phoneStateListener != null) {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    // LISTEN_NONE unregisters the listener; the weak reference is then cleared so
                    // a late callback does nothing.
                    telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
                }

                phoneStateListener.releaseService();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (lockScreenReceiver != null) {
            // Guarded because unregistering a receiver that was never registered throws.
            unregisterReceiver(lockScreenReceiver);
            lockScreenReceiver = null;
        }
    }
}
