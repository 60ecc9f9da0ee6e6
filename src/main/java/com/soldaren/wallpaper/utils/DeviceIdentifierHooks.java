/*
 * Intercepts two platform identifier lookups through Lancet proxies, so a value already held in
 * PrivacyCache is reused instead of asking the platform again. While
 * PrivacyCache.isNotAgreePrivacy reports true, the value is withheld. Each hook checks the cache
 * first, then the privacy gate, and only then calls the real API. The result is stored with
 * putCache, whose return value goes back to the caller.
 */
package com.soldaren.wallpaper.utils;

import android.content.ContentResolver;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.soldaren.wallpaper.aop.PrivacyCache;

import me.ele.lancet.base.Scope;
import me.ele.lancet.base.annotations.Proxy;
import me.ele.lancet.base.annotations.TargetClass;

class DeviceIdentifierHooks {

    private DeviceIdentifierHooks() {}

    @Proxy("getDeviceId")
    @TargetClass(value = "android.telephony.TelephonyManager", scope = Scope.SELF)
    static String getDeviceId(TelephonyManager tm) {
        // A non-null cache hit is returned before the privacy check, so a value cached earlier
        // keeps being served even if the gate later reports true.
        String res = PrivacyCache.getCache("getDeviceId");
        if (res != null) {
            return res;
        } else if (PrivacyCache.isNotAgreePrivacy("getDeviceId")) {
            // Callers see an empty string, not null, while the gate is closed.
            return "";
        } else {
            return PrivacyCache.putCache("getDeviceId", tm.getDeviceId());
        }
    }

    @Proxy("getString")
    @TargetClass(value = "android.provider.Settings$Secure", scope = Scope.SELF)
    static String getSettingsString(ContentResolver resolver, String name) {
        // Only the android_id name, matched case-insensitively, is cached, under the key
        // "ANDROID_ID"; any other setting name goes straight to Settings.Secure.getString,
        // uncached and ungated.
        if ("android_id".equalsIgnoreCase(name)) {
            String res = PrivacyCache.getCache("ANDROID_ID");
            if (res != null) {
                return res;
            } else if (PrivacyCache.isNotAgreePrivacy("ANDROID_ID")) {
                return "";
            } else {
                return PrivacyCache.putCache("ANDROID_ID", Settings.Secure.getString(resolver, name));
            }
        } else {
            return Settings.Secure.getString(resolver, name);
        }
    }
}
