/*
 * Routes calls to several platform identifier and device-information APIs through Lancet proxies
 * that consult PrivacyCache before touching the platform. The string hooks share one order: a
 * non-null cached value wins; otherwise an empty string is returned while
 * PrivacyCache.isNotAgreePrivacy reports true; otherwise the real call is made and its result is
 * stored through putCache and returned. The Wi-Fi connection hook adds an age limit kept in
 * PrivacyCache.sGetConnectionInfoTime. The installed-packages hook never queries the platform.
 */
package com.soldaren.wallpaper.utils;

import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.soldaren.wallpaper.aop.PrivacyCache;

import java.util.Collections;
import java.util.List;

import me.ele.lancet.base.Scope;
import me.ele.lancet.base.annotations.Proxy;
import me.ele.lancet.base.annotations.TargetClass;

class PrivacyIdentifierHooks {

    private PrivacyIdentifierHooks() {}

    @Proxy("getConnectionInfo")
    @TargetClass(value = "android.net.wifi.WifiManager", scope = Scope.SELF)
    static WifiInfo getWifiConnectionInfo(WifiManager cm) {
        WifiInfo res = PrivacyCache.getCache("getConnectionInfo");
        // The cached WifiInfo is reused for under 80000 ms. For example, after a fetch at t=0, a
        // call at t=79999 returns the cache and a call at t=80000 fetches again, as does any call
        // while nothing is cached.
        if (res == null || System.currentTimeMillis() - PrivacyCache.sGetConnectionInfoTime >= 80000) {
            // The gate is checked only on the refresh path, so a stale entry is not returned while
            // the gate reports true; the caller gets null instead.
            if (PrivacyCache.isNotAgreePrivacy("getConnectionInfo")) {
                return null;
            }
            // The timestamp is set before the platform call, so the 80000 ms window starts at the
            // fetch attempt.
            PrivacyCache.sGetConnectionInfoTime = System.currentTimeMillis();
            res = PrivacyCache.putCache("getConnectionInfo", cm.getConnectionInfo());
        }
        return res;
    }

    @Proxy("getDeviceId")
    @TargetClass(value = "android.telephony.TelephonyManager", scope = Scope.SELF)
    static String getDeviceId(TelephonyManager tm) {
        String res = PrivacyCache.getCache("getDeviceId");
        if (res != null) {
            return res;
        } else if (PrivacyCache.isNotAgreePrivacy("getDeviceId")) {
            return "";
        } else {
            return PrivacyCache.putCache("getDeviceId", tm.getDeviceId());
        }
    }

    @Proxy("getInstalledPackages")
    @TargetClass(value = "android.content.pm.PackageManager", scope = Scope.SELF)
    static List getInstalledPackages(PackageManager pm, int flags) {
        // Every call is logged and answered with the shared immutable empty list; the flags
        // argument is ignored.
        PrivacyCache.log("getInstalledPackages");
        return Collections.EMPTY_LIST;
    }

    @Proxy("getMacAddress")
    @TargetClass(value = "android.net.wifi.WifiInfo", scope = Scope.SELF)
    static String getMacAddress(WifiInfo winfo) {
        String res = PrivacyCache.getCache("getMacAddress");
        if (res != null) {
            return res;
        } else if (PrivacyCache.isNotAgreePrivacy("getMacAddress")) {
            return "";
        } else {
            return PrivacyCache.putCache("getMacAddress", winfo.getMacAddress());
        }
    }

    @Proxy("getString")
    @TargetClass(value = "android.provider.Settings$Secure", scope = Scope.SELF)
    static String getSettingsString(ContentResolver resolver, String name) {
        // Only android_id, matched case-insensitively, is cached under "ANDROID_ID"; other names
        // pass straight through, uncached and ungated.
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

    @Proxy("getSubscriberId")
    @TargetClass(value = "android.telephony.TelephonyManager", scope = Scope.SELF)
    static String getSubscriberId(TelephonyManager tm) {
        String res = PrivacyCache.getCache("getSubscriberId");
        if (res != null) {
            return res;
        } else if (PrivacyCache.isNotAgreePrivacy("getSubscriberId")) {
            return "";
        } else {
            return PrivacyCache.putCache("getSubscriberId", tm.getSubscriberId());
        }
    }
}
