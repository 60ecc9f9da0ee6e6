/*
 * Singleton that turns call-state changes and wake intents into show or dismiss requests on
 * UiManager. The service registers itself with attachService and leaves with release. It is held
 * only weakly, so getContext returns null and isServiceAlive returns false once the service is
 * released or collected. dispatchCallState closes the UI on idle or off-hook and shows it for a
 * ringing number; handleWakeIntent shows it from an intent bundle that names a slot. The
 * foreground flag is only stored here, and the service reads it when it is created.
 */
package com.soldaren.callshow.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.soldaren.callshow.ui.UiManager;
import com.soldaren.common.BaseApplication;
import com.soldaren.common.statistics.StatisticsHelper;

import java.lang.ref.WeakReference;

public class CallShowPresenter {

    private static final String TAG = "CallShowPresenter";

    /**
     * Held weakly so the singleton does not keep a destroyed service reachable; while it is null
     * or cleared, showUi silently does nothing.
     */
    private WeakReference<Service> serviceRef;
    /**
     * Last non-null number passed to dispatchCallState; a null argument leaves it unchanged.
     */
    private String phoneNumber;
    private boolean foregroundService;

    private CallShowPresenter() {

    }

    /**
     * Holder idiom: the instance is built the first time getInstance touches this class, and class
     * initialisation runs only once.
     */
    private static class InstanceHolder {
        private static CallShowPresenter instance = new CallShowPresenter();
    }

    public static CallShowPresenter getInstance() {
        return InstanceHolder.instance;
    }

    private void dismissUi() {
        UiManager.getInstance().callDismiss();
    }

    /**
     * Ringing calls always use slot 2, which is also the value handleWakeIntent falls back to and
     * then skips.
     */
    private void showDefaultSlotUi(String phoneNumber) {
        showUi(phoneNumber, 2);
    }

    private void clearServiceRef() {
        if (serviceRef != null) {
            serviceRef.clear();
            serviceRef = null;
        }
    }

    /**
     * Writes the persisted slot_distinguish_enable flag only when it is still false, so repeat
     * calls write nothing; a null context skips the whole step.
     */
    private void enableSlotDistinguish(Context context) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences("module_call_show", Context.MODE_PRIVATE);
            boolean enable = sp.getBoolean("slot_distinguish_enable", false);
            if (!enable) {
                sp.edit().putBoolean("slot_distinguish_enable", true).apply();
            }
        }
    }

    /**
     * 来电状态分发
     *
     * @param state       来电状态 {@link android.telephony.TelephonyManager#CALL_STATE_IDLE} 等
     * @param phoneNumber 电话号码
     */
    void dispatchCallState(int state, String phoneNumber) {
        // A null number keeps the previous one, but the ringing branch below still passes the
        // argument itself, which may be null.
        if (phoneNumber != null && !phoneNumber.equals(this.phoneNumber)) {
            this.phoneNumber = phoneNumber;
        }

        // Idle and off-hook both close the UI; ringing logs a statistics event and then shows it.
        // Any other state does nothing.
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                dismissUi();
                return;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                dismissUi();
                return;
            case TelephonyManager.CALL_STATE_RINGING:
                Context context = BaseApplication.getContext();
                if (context != null) {
                    StatisticsHelper.onEvent(context, "EVENT_CALL_SHOW_UI_SHOW");
                }
                showDefaultSlotUi(phoneNumber);
        }
    }

    /**
     * Clears any earlier reference first, so at most one service is held.
     */
    void attachService(@NonNull Service service) {
        clearServiceRef();
        serviceRef = new WeakReference<>(service);
    }

    void release() {
        clearServiceRef();
        UiManager.getInstance().releaseUi();
    }

    /**
     * Uses the attached service as the context and drops the request when no service is alive.
     * UiManager receives the application context, not the service.
     */
    private void showUi(String phoneNumber, int slot) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        UiManager.getInstance().show(context.getApplicationContext(), phoneNumber, slot);
    }

    /**
     * stateCode and startId are not used. The UI is shown only when the bundle has a number and a
     * slot other than 2. For example, slot 1 with a number first turns on slot distinction and
     * then shows slot 1. A missing slot reads as 2 and shows nothing.
     */
    void handleWakeIntent(Intent intent, int stateCode, int startId) {
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra("cs_wake_process_extra");
            if (bundle == null) {
                return;
            }

            final String phoneNumber = bundle.getString("cs_phone_number");
            final int slot = bundle.getInt("slot", 2);
            if (slot != 2 && phoneNumber != null) {
                if (slot == 1) {
                    enableSlotDistinguish(getContext());
                }

                showUi(phoneNumber, slot);
            }
        }
    }

    @Nullable
    public Context getContext() {
        return serviceRef == null ? null : serviceRef.get();
    }

    public boolean isForegroundService() {
        return foregroundService;
    }

    public void setStartForeground(boolean foregroundService) {
        this.foregroundService = foregroundService;
    }

    /**
     * True only while a service is attached and has not been collected.
     */
    public boolean isServiceAlive() {
        return getContext() != null;
    }
}
