package com.soldaren.util;

import android.annotation.SuppressLint;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * Device identifiers. Each returns null when the system refuses it (no permission, no SIM,
 * restricted on this Android version).
 */
public final class DeviceInfoHelper {
    private DeviceInfoHelper() {
    }

    public static WifiInfo getConnectionInfo(WifiManager wifiManager) {
        try {
            return wifiManager == null ? null : wifiManager.getConnectionInfo();
        } catch (Throwable e) {
            return null;
        }
    }

    public static String getMacAddress(WifiInfo info) {
        try {
            return info == null ? null : info.getMacAddress();
        } catch (Throwable e) {
            return null;
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceId(TelephonyManager tm) {
        try {
            return tm == null ? null : tm.getDeviceId();
        } catch (Throwable e) {
            return null;
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getSubscriberId(TelephonyManager tm) {
        try {
            return tm == null ? null : tm.getSubscriberId();
        } catch (Throwable e) {
            return null;
        }
    }
}
