/*
 * Ends the ringing call and reports whether it ended. API 28 and later call
 * TelecomManager.endCall. Older levels look up the telephony binder through ServiceManager by
 * reflection, cache it as ITelephony and invoke endCall on it. The exception is the brand matched
 * by PhoneUtil.isVivo with CALL_PHONE granted, where TelecomManager's endCall is invoked
 * reflectively instead.
 */
package com.soldaren.callshow.interact;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.IBinder;
import android.telecom.TelecomManager;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;

class TelephonyCallRejector implements ICallRejector {
    private final String rejectorName = "CommonCallRejector";

    /**
     * Cached after the first lookup and reused by later reject calls on the same instance,
     * although PhoneUtil creates a new instance for every call.
     */
    private ITelephony telephony;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private boolean endCallViaTelecom(Context context) {
        boolean result = false;
        try {
            TelecomManager tm = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            // getDeclaredMethod finds only methods declared on TelecomManager's runtime class
            // itself, and any failure yields false.
            Method endMethod = tm.getClass().getDeclaredMethod("endCall");
            result = (Boolean) endMethod.invoke(tm);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @SuppressLint("MissingPermission")
    @RequiresApi(api = Build.VERSION_CODES.P)
    private boolean endCallApi28(Context context) {
        boolean result = false;
        try {
            TelecomManager tm = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            // Returns the platform's result directly; an exception, such as one from a missing
            // permission, gives false.
            return tm.endCall();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean reject(@NonNull Context context) {
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return endCallApi28(context);
        }

        try {
            if (telephony == null) {
                Class<?> aClass = Class.forName("android.os.ServiceManager");
                Method getService = aClass.getMethod("getService", new Class[]{String.class});
                Object ibinder = getService.invoke(null, new Object[]{Context.TELEPHONY_SERVICE});
                telephony = ITelephony.Stub.asInterface((IBinder) ibinder);
            }
            if (PhoneUtil.isVivo()
                    && PhoneUtil.isVivoPermissionGranted(context, Manifest.permission.CALL_PHONE)) {
                // On that brand below API 21, nothing is invoked and false is returned.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    return endCallViaTelecom(context);
                }
            } else {
                result = (Boolean) telephony.getClass().getMethod("endCall").invoke(telephony);
            }
        } catch (Exception e) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return endCallViaTelecom(context);
            }
        }
        return result;
    }
}
