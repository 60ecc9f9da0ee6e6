/*
 * Intercepts, through Lancet @Proxy rewriting, app calls to Android and Java APIs that return
 * device identifiers, network details, location, sensors and installed-app lists. Most proxies
 * check PrivacyCache first. While privacy consent is missing they then refuse with an empty
 * string, empty list, empty array or null. Otherwise they call the original API via Origin.call
 * and store the result. Installed-app queries and location-update registration never reach the
 * original API. Real values therefore depend on PrivacyCache.setAgreePrivacy(true) having run, and
 * the WiFi connection proxy also shares a timestamp field kept in PrivacyCache.
 */
package com.soldaren.wallpaper.aop;

import android.content.ContentResolver;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.location.Location;
import android.location.LocationListener;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.telephony.CellInfo;

import androidx.annotation.NonNull;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;

import me.ele.lancet.base.Origin;
import me.ele.lancet.base.Scope;
import me.ele.lancet.base.This;
import me.ele.lancet.base.annotations.Proxy;
import me.ele.lancet.base.annotations.TargetClass;

/**
 * 隐私权限 Hook 类
 */
public class PrivacyAop {
    /**
     * Replaces Settings.System.getString calls; only the android_id name is cached, under
     * ANDROID_ID, while every other setting passes straight to the original.
     */
    @TargetClass(value = "android.provider.Settings$System", scope = Scope.SELF)
    @Proxy("getString")
    public static String getString(ContentResolver resolver, String name) {
        // equalsIgnoreCase also matches the name written in any mix of upper and lower case.
        if ("android_id".equalsIgnoreCase(name)) {
            String cache = PrivacyCache.getCache("ANDROID_ID");
            if (cache != null) {
                return cache;
            }
            // Consent is checked after the cache, so a value fetched earlier is still served even
            // if consent is later withdrawn; without consent nothing is stored and the caller gets
            // an empty string.
            if (PrivacyCache.isNotAgreePrivacy("ANDROID_ID")) {
                return "";
            }
            // If the system returns null, putCache stores null, which getCache treats as a miss,
            // so the next call asks the system again.
            return PrivacyCache.putCache("ANDROID_ID", (String) Origin.call());
        }

        return (String) Origin.call();
    }

    /**
     * Same pattern for Settings.Secure, kept under its own key ANDROID_ID2 so the two settings
     * tables never share a cached value.
     */
    @TargetClass(value = "android.provider.Settings$Secure", scope = Scope.SELF)
    @Proxy("getString")
    public static String getString2(ContentResolver resolver, String name) {
        if ("android_id".equalsIgnoreCase(name)) {
            String cache = PrivacyCache.getCache("ANDROID_ID2");
            if (cache != null) {
                return cache;
            }
            if (PrivacyCache.isNotAgreePrivacy("ANDROID_ID2")) {
                return "";
            }
            return PrivacyCache.putCache("ANDROID_ID2", (String) Origin.call());
        }
        return (String) Origin.call();
    }

    /**
     * Returns the stored cell list object itself, so every caller after the first receives the
     * same list instance.
     */
    @SuppressWarnings("unchecked")
    @TargetClass(value = "android.telephony.TelephonyManager", scope = Scope.SELF)
    @Proxy("getAllCellInfo")
    public List<CellInfo> getAllCellInfo() {
        List<CellInfo> cellInfoList = PrivacyCache.getListCache("getAllCellInfo");
        if (cellInfoList != null) {
            return cellInfoList;
        }
        if (PrivacyCache.isNotAgreePrivacy("getAllCellInfo")) {
            // Collections.emptyList is immutable, so callers that try to add to the result would
            // fail before consent.
            return Collections.emptyList();
        }
        return PrivacyCache.putCache("getAllCellInfo", (List<CellInfo>) Origin.call());
    }

    /**
     * The key carries nothing from the receiver, so the first BSSID read is returned for every
     * WifiInfo object afterwards.
     */
    @TargetClass(value = "android.net.wifi.WifiInfo", scope = Scope.SELF)
    @Proxy("getBSSID")
    public String getBSSID() {
        String name = PrivacyCache.getCache("getBSSID");
        if (name != null) {
            return name;
        }
        if (PrivacyCache.isNotAgreePrivacy("getBSSID")) {
            return "";
        }
        return PrivacyCache.putCache("getBSSID", (String) Origin.call());
    }

    /**
     * The list is read through getCache, which returns the same stored object that getListCache
     * would.
     */
    @SuppressWarnings("unchecked")
    @TargetClass(value = "android.net.wifi.WifiManager", scope = Scope.SELF)
    @Proxy("getConfiguredNetworks")
    public List<WifiConfiguration> getConfiguredNetworks() {
        List<WifiConfiguration> name = PrivacyCache.getCache("getConfiguredNetworks");
        if (name != null) {
            return name;
        }
        if (PrivacyCache.isNotAgreePrivacy("getConfiguredNetworks")) {
            return Collections.emptyList();
        }
        return PrivacyCache.putCache("getConfiguredNetworks", (List<WifiConfiguration>) Origin.call());
    }

    /**
     * Unlike the other proxies, this cache expires: a stored WifiInfo is reused only while less
     * than GET_DURATION (80,000 ms) has passed since the last real call, e.g. stored at t=0 it is
     * served until t=79,999 and refetched at t=80,000.
     */
    @TargetClass(value = "android.net.wifi.WifiManager", scope = Scope.SELF)
    @Proxy("getConnectionInfo")
    public WifiInfo getConnectionInfo() {
        WifiInfo wifiInfo = PrivacyCache.getCache("getConnectionInfo");
        if (wifiInfo != null && System.currentTimeMillis() - PrivacyCache.sGetConnectionInfoTime < PrivacyCache.GET_DURATION) {
            return wifiInfo;
        }
        if (PrivacyCache.isNotAgreePrivacy("getConnectionInfo")) {
            // Without consent the caller receives null, not a WifiInfo, so callers must
            // null-check.
            return null;
        }
        // The timestamp is set before the original call, so the window starts even if the system
        // returns null, though a null result is still a miss next time.
        PrivacyCache.sGetConnectionInfoTime = System.currentTimeMillis();
        return PrivacyCache.putCache("getConnectionInfo", (WifiInfo) Origin.call());
    }

    @TargetClass(value = "android.telephony.TelephonyManager", scope = Scope.SELF)
    @Proxy("getDeviceId")
    public String getDeviceId() {
        String getDeviceId = PrivacyCache.getCache("getDeviceId");
        if (getDeviceId != null) {
            return getDeviceId;
        }
        if (PrivacyCache.isNotAgreePrivacy("getDeviceId")) {
            return "";
        }
        return PrivacyCache.putCache("getDeviceId", (String) Origin.call());
    }

    /**
     * The slot-index overload caches per slot, e.g. slot 1 is stored under getDeviceId21, while
     * the consent log tag omits the slot.
     */
    @TargetClass(value = "android.telephony.TelephonyManager", scope = Scope.SELF)
    @Proxy("getDeviceId")
    public String getDeviceId2(int slotIndex) {
        String getDeviceId2 = PrivacyCache.getCache("getDeviceId2" + slotIndex);
        if (getDeviceId2 != null) {
            return getDeviceId2;
        }
        if (PrivacyCache.isNotAgreePrivacy("getDeviceId2")) {
            return "";
        }
        return PrivacyCache.putCache("getDeviceId2" + slotIndex, (String) Origin.call());
    }

    @TargetClass(value = "android.net.wifi.WifiManager", scope = Scope.SELF)
    @Proxy("getDhcpInfo")
    public DhcpInfo getDhcpInfo() {
        DhcpInfo dhcpInfo = PrivacyCache.getCache("getDhcpInfo");
        if (dhcpInfo != null) {
            return dhcpInfo;
        }
        if (PrivacyCache.isNotAgreePrivacy("getDhcpInfo")) {
            return null;
        }
        return PrivacyCache.putCache("getDhcpInfo", (DhcpInfo) Origin.call());
    }

    @TargetClass(value = "java.net.NetworkInterface", scope = Scope.SELF)
    @Proxy("getHardwareAddress")
    public byte[] getHardwareAddress() throws SocketException {
        // This.get yields the NetworkInterface the call was made on, and its name is appended, so
        // wlan0 gives the key getHardwareAddresswlan0 and each interface keeps its own entry.
        String key = "getHardwareAddress" + ((NetworkInterface) This.get()).getName();
        byte[] address = PrivacyCache.getCache(key);
        if (address != null) {
            return address;
        }
        if (PrivacyCache.isNotAgreePrivacy("getHardwareAddress")) {
            // Denial returns a zero-length array rather than null.
            return new byte[0];
        }
        // The cached array is the same instance on each hit, so a caller that modifies it changes
        // what later callers receive.
        return PrivacyCache.putCache(key, (byte[]) Origin.call());
    }

    @TargetClass(value = "android.telephony.TelephonyManager", scope = Scope.SELF)
    @Proxy("getImei")
    public String getImei() {
        String getImei = PrivacyCache.getCache("getImei");
        if (getImei != null) {
            return getImei;
        }
        if (PrivacyCache.isNotAgreePrivacy("getImei")) {
            return "";
        }
        return PrivacyCache.putCache("getImei", (String) Origin.call());
    }

    /**
     * Per-slot caching works as in getDeviceId2, e.g. slot 0 is stored under getImei20.
     */
    @TargetClass(value = "android.telephony.TelephonyManager", scope = Scope.SELF)
    @Proxy("getImei")
    public String getImei2(int slotIndex) {
        String getImei2 = PrivacyCache.getCache("getImei2" + slotIndex);
        if (getImei2 != null) {
            return getImei2;
        }
        if (PrivacyCache.isNotAgreePrivacy("getImei2")) {
            return "";
        }
        return PrivacyCache.putCache("getImei2" + slotIndex, (String) Origin.call());
    }

    /**
     * Never calls the original: the result is always an empty list regardless of consent or flags,
     * and only a log line records the attempt.
     */
    @TargetClass(value = "android.content.pm.PackageManager", scope = Scope.SELF)
    @Proxy("getInstalledApplications")
    public List<ApplicationInfo> getInstalledApplications(int flags) {
        PrivacyCache.log("getInstalledApplications");
        return Collections.emptyList();
    }

    /**
     * The per-user variants behave the same way and ignore both flags and userId.
     */
    @TargetClass(value = "android.content.pm.PackageManager", scope = Scope.SELF)
    @Proxy("getInstalledApplicationsAsUser")
    public List<ApplicationInfo> getInstalledApplicationsAsUser(int flags, int userId) {
        PrivacyCache.log("getInstalledApplicationsAsUser");
        return Collections.emptyList();
    }

    @TargetClass(value = "android.content.pm.PackageManager", scope = Scope.SELF)
    @Proxy("getInstalledPackages")
    public List<PackageInfo> getInstalledPackages(int flags) {
        PrivacyCache.log("getInstalledPackages");
        return Collections.emptyList();
    }

    @TargetClass(value = "android.content.pm.PackageManager", scope = Scope.SELF)
    @Proxy("getInstalledPackagesAsUser")
    public List<PackageInfo> getInstalledPackagesAsUser(int flags, int userId) {
        PrivacyCache.log("getInstalledPackagesAsUser");
        return Collections.emptyList();
    }

    /**
     * One cache entry serves every provider, so the first location read is returned whatever
     * provider is asked for later.
     */
    @TargetClass(value = "android.location.LocationManager", scope = Scope.SELF)
    @Proxy("getLastKnownLocation")
    public Location getLastKnownLocation(String provider) {
        Location getLastKnownLocation = PrivacyCache.getCache("getLastKnownLocation");
        if (getLastKnownLocation != null) {
            return getLastKnownLocation;
        }
        if (PrivacyCache.isNotAgreePrivacy("getLastKnownLocation")) {
            return null;
        }
        return PrivacyCache.putCache("getLastKnownLocation", (Location) Origin.call());
    }

    /**
     * MAC address and SSID use fixed keys like getBSSID, so one cached value covers all WifiInfo
     * instances.
     */
    @TargetClass(value = "android.net.wifi.WifiInfo", scope = Scope.SELF)
    @Proxy("getMacAddress")
    public String getMacAddress() {
        String getMacAddress = PrivacyCache.getCache("getMacAddress");
        if (getMacAddress != null) {
            return getMacAddress;
        }
        if (PrivacyCache.isNotAgreePrivacy("getMacAddress")) {
            return "";
        }
        return PrivacyCache.putCache("getMacAddress", (String) Origin.call());
    }

    @TargetClass(value = "android.net.wifi.WifiInfo", scope = Scope.SELF)
    @Proxy("getSSID")
    public String getSSID() {
        String getSSID = PrivacyCache.getCache("getSSID");
        if (getSSID != null) {
            return getSSID;
        }
        if (PrivacyCache.isNotAgreePrivacy("getSSID")) {
            return "";
        }
        return PrivacyCache.putCache("getSSID", (String) Origin.call());
    }

    /**
     * Scan results are cached with no expiry, unlike the connection info.
     */
    @SuppressWarnings("unchecked")
    @TargetClass(value = "android.net.wifi.WifiManager", scope = Scope.SELF)
    @Proxy("getScanResults")
    public List<ScanResult> getScanResults() {
        List<ScanResult> scanResults = PrivacyCache.getListCache("getScanResults");
        if (scanResults != null) {
            return scanResults;
        }
        if (PrivacyCache.isNotAgreePrivacy("getScanResults")) {
            return Collections.emptyList();
        }
        return PrivacyCache.putCache("getScanResults", (List<ScanResult>) Origin.call());
    }

    /**
     * Keyed per sensor type, e.g. type 1 is stored as getSensorList1, while the consent tag is the
     * bare method name.
     */
    @SuppressWarnings("unchecked")
    @TargetClass(value = "android.hardware.SensorManager", scope = Scope.SELF)
    @Proxy("getSensorList")
    public List<Sensor> getSensorList(int type) {
        List<Sensor> getSensorList = PrivacyCache.getListCache("getSensorList" + type);
        if (getSensorList != null) {
            return getSensorList;
        }
        if (PrivacyCache.isNotAgreePrivacy("getSensorList")) {
            return Collections.emptyList();
        }
        return PrivacyCache.putCache("getSensorList" + type, (List<Sensor>) Origin.call());
    }

    @TargetClass(value = "android.telephony.TelephonyManager", scope = Scope.SELF)
    @Proxy("getSimSerialNumber")
    public String getSimSerialNumber() {
        String getSimSerialNumber = PrivacyCache.getCache("getSimSerialNumber");
        if (getSimSerialNumber != null) {
            return getSimSerialNumber;
        }
        if (PrivacyCache.isNotAgreePrivacy("getSimSerialNumber")) {
            return "";
        }
        return PrivacyCache.putCache("getSimSerialNumber", (String) Origin.call());
    }

    @TargetClass(value = "android.telephony.TelephonyManager", scope = Scope.SELF)
    @Proxy("getSubscriberId")
    public String getSubscriberId() {
        String getSubscriberId = PrivacyCache.getCache("getSubscriberId");
        if (getSubscriberId != null) {
            return getSubscriberId;
        }
        if (PrivacyCache.isNotAgreePrivacy("getSubscriberId")) {
            return "";
        }
        return PrivacyCache.putCache("getSubscriberId", (String) Origin.call());
    }

    /**
     * This per-slot variant follows the key scheme of getImei2, e.g. getSubscriberId21 for slot 1.
     */
    @TargetClass(value = "android.telephony.TelephonyManager", scope = Scope.SELF)
    @Proxy("getSubscriberId")
    public String getSubscriberId2(int slotIndex) {
        String getSubscriberId2 = PrivacyCache.getCache("getSubscriberId2" + slotIndex);
        if (getSubscriberId2 != null) {
            return getSubscriberId2;
        }
        if (PrivacyCache.isNotAgreePrivacy("getSubscriberId2")) {
            return "";
        }
        return PrivacyCache.putCache("getSubscriberId2" + slotIndex, (String) Origin.call());
    }

    /**
     * Registration is dropped whatever consent says: the original is never called, so the listener
     * receives no updates.
     */
    @TargetClass(value = "android.location.LocationManager", scope = Scope.SELF)
    @Proxy("requestLocationUpdates")
    public void requestLocationUpdates(@NonNull String provider, long minTime, float minDistance, @NonNull LocationListener listener) {
        PrivacyCache.log("requestLocationUpdates");
    }

}
