/*
 * Lancet proxies replace calls to WifiManager.getConnectionInfo,
 * NetworkInterface.getHardwareAddress, WifiInfo.getMacAddress and Settings.Secure.getString. Each
 * guarded call first looks in PrivacyCache. If PrivacyCache says privacy is not yet agreed, it
 * returns null or an empty value without touching the real API and caches nothing. Otherwise it
 * calls through and stores the result. Only the Wi-Fi connection info expires, timed by a shared
 * timestamp kept in PrivacyCache.
 */
package com.soldaren.common.utils;

import android.content.ContentResolver;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.soldaren.wallpaper.aop.PrivacyCache;

import java.net.NetworkInterface;
import java.net.SocketException;

import me.ele.lancet.base.Scope;
import me.ele.lancet.base.annotations.Proxy;
import me.ele.lancet.base.annotations.TargetClass;

class PrivacyProxies {

    private PrivacyProxies() {
    }

    @Proxy("getConnectionInfo")
    @TargetClass(scope = Scope.SELF, value = "android.net.wifi.WifiManager")
    static WifiInfo getConnectionInfo(WifiManager manager) {
        WifiInfo result = PrivacyCache.getCache("getConnectionInfo");
        // A cached WifiInfo is reused only while younger than 80 * 1000 ms; for example, one
        // stored 50 s ago is returned, and one stored 90 s ago is fetched again.
        if (null != result && System.currentTimeMillis() - PrivacyCache.sGetConnectionInfoTime < 80 * 1000) {
            return result;
        }
        // Returning here leaves both the timestamp and the cache untouched, so the first call
        // after agreement reaches the system.
        if (PrivacyCache.isNotAgreePrivacy("getConnectionInfo")) {
            return null;
        }
        PrivacyCache.sGetConnectionInfoTime = System.currentTimeMillis();
        return PrivacyCache.putCache("getConnectionInfo", manager.getConnectionInfo());
    }

    /**
     * 获取手机的MAC卡的地址
     */
    @Proxy("getHardwareAddress")
    @TargetClass(scope = Scope.SELF, value = "java.net.NetworkInterface")
    static byte[] getHardwareAddress(NetworkInterface obj) throws SocketException {
        // Keyed by interface name, so each interface keeps its own address.
        String key = "getHardwareAddress" + obj.getName();
        byte[] result = (byte[]) PrivacyCache.getCache(key);
        if (null != result) {
            return result;
        }

        if (PrivacyCache.isNotAgreePrivacy("getHardwareAddress")) {
            result = new byte[0];
        } else {
            // If the real call throws SocketException, it reaches the caller and nothing is
            // cached.
            result = PrivacyCache.putCache(key, obj.getHardwareAddress());
        }

        return result;
    }

    /**
     * 获取手机的MAC卡的地址
     */
    @Proxy("getMacAddress")
    @TargetClass(scope = Scope.SELF, value = "android.net.wifi.WifiInfo")
    static String getMacAddress(WifiInfo info) {
        String result = PrivacyCache.getCache("getMacAddress");
        if (result != null) {
            return result;
        }
        if (PrivacyCache.isNotAgreePrivacy("getMacAddress")) {
            result = "";
        } else {
            result = PrivacyCache.putCache("getMacAddress", info.getMacAddress());
        }

        return result;
    }

    @Proxy("getString")
    @TargetClass(scope = Scope.SELF, value = "android.provider.Settings$Secure")
    static String getSecureString(ContentResolver contentResolver, String name) {
        // Only ANDROID_ID, matched case-insensitively, is cached and checked for agreement; any
        // other name goes straight to DeviceUtils.getAndroidId.
        if (Settings.Secure.ANDROID_ID.equalsIgnoreCase(name)) {

            String result = PrivacyCache.getCache("ANDROID_ID2");
            if (result != null) {
                return result;
            }

            if (PrivacyCache.isNotAgreePrivacy("ANDROID_ID2")) {
                result = "";
            } else {
                result = PrivacyCache.putCache("ANDROID_ID2", DeviceUtils.getAndroidId(contentResolver, name));
            }

            return result;
        } else {
            return DeviceUtils.getAndroidId(contentResolver, name);
        }
    }
}
