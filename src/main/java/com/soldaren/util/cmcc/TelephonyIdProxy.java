/*
 * Gates device ID and IMSI reads behind privacy consent and a shared cache, returning a cached
 * value before reading from TelephonyManager again.
 */
package com.soldaren.util.cmcc;

import android.telephony.TelephonyManager;

import com.soldaren.wallpaper.aop.PrivacyCache;

import me.ele.lancet.base.Scope;
import me.ele.lancet.base.annotations.Proxy;
import me.ele.lancet.base.annotations.TargetClass;

class TelephonyIdProxy {

    private TelephonyIdProxy() {
    }

    @Proxy("getDeviceId")
    @TargetClass(scope = Scope.SELF, value = "android.telephony.TelephonyManager")
    static String getDeviceIdProxy(TelephonyManager telephonyManager) {
        String deviceId = PrivacyCache.getCache("getDeviceId");

        // A non-null cached value wins even before the consent check.
        if (deviceId != null) {
            return deviceId;
        }

        // Without consent the empty string is returned but not cached, so a call made after
        // consent still reads the real value.
        if (PrivacyCache.isNotAgreePrivacy("getDeviceId")) {
            return "";
        }

        // With consent the real value is read once, stored through PrivacyCache.putCache, and what
        // putCache returns is handed back.
        return PrivacyCache.putCache("getDeviceId", telephonyManager.getDeviceId());
    }


    @Proxy("getSubscriberId")
    @TargetClass(scope = Scope.SELF, value = "android.telephony.TelephonyManager")
    static String getSubscriberIdProxy(TelephonyManager telephonyManager) {
        String subscriberId = PrivacyCache.getCache("getSubscriberId");

        if (subscriberId != null) {
            return subscriberId;
        }

        // Same rule as the device ID: without consent return an empty string and cache nothing;
        // otherwise read once and cache it.
        if (PrivacyCache.isNotAgreePrivacy("getSubscriberId")) {
            return "";
        }

        return PrivacyCache.putCache("getSubscriberId", telephonyManager.getSubscriberId());
    }
}
