/*
 * Process-wide static settings for the scan client, each stored by a setter and read by a getter:
 * server hosts, product and message type labels, library names, ids, cache timing and feature
 * switches. Several getters return a built-in default when the stored field is null or empty.
 * getBaseParams builds the map of locale, build, ROM, id and app-package details sent with
 * requests, and getCommonParams adds brand, model and uniqid on top of it. The plain fields are
 * neither synchronized nor volatile; only the separated list is guarded by a lock.
 */
package alnezo;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Config {
    private static final String TAG = "al";
    private static String version = "0.0.0";
    private static String scanHost = "scan.call.vendor.example";
    private static String scanHostBackup = "scan.call.vendor.example";
    private static String numberInfoCachePath = null;
    private static String innerUniqId = null;
    private static String uniqId = null;
    /**
     * One week in milliseconds: 7 * 24 * 3600 * 1000 = 604,800,000. This still fits in an int
     * before it is widened to long.
     */
    private static long clearCacheInterval = 7 * 24 * 3600 * 1000;
    /**
     * One day in milliseconds (86,400,000). NumberInfoManager compares the time since its last
     * cache sweep against this value.
     */
    private static long cacheLifetime = 24 * 3600 * 1000;
    private static String product = "mobilesafe";
    private static String messageType = "message:2";
    private static String callAppType = "callapp:1";
    private static String qcsLibName = "";
    private static String channel = "0";
    private static String abiMode = null;
    /**
     * Guarded by synchronizing on the list itself in addSeparatedItems; the capacity of 1 only
     * sizes the first backing array.
     */
    private static final List<String> separatedList = new ArrayList(1);
    private static String tsfLibName = "";
    private static boolean personalShowEnabled = true;
    private static boolean localCacheEnabled = true;
    private static String rootDir = "vendor" + File.separator + "MobileSafe" + File.separator;

    public static void setVersion(String str) {
        version = str;
    }

    public static boolean isEnabled() {
        return personalShowEnabled;
    }

    /**
     * The setting "callshow.server.host" (host:port), when set, names the host of both.
     * An empty or null host falls back to the built-in default. The getters below follow the same
     * rule.
     */
    public static String getScanHost() {
        return System.getProperty("callshow.server.host", TextUtils.isEmpty(scanHost) ? "scan.call.vendor.example" : scanHost);
    }

    public static String getScanHostBackup() {
        return System.getProperty("callshow.server.host", TextUtils.isEmpty(scanHostBackup) ? "scan.call.vendor.example" : scanHostBackup);
    }

    public static String getProduct() {
        return TextUtils.isEmpty(product) ? "mobilesafe" : product;
    }

    public static String getMessageType() {
        return TextUtils.isEmpty(messageType) ? "message:2" : messageType;
    }

    public static String getCallAppType() {
        return TextUtils.isEmpty(callAppType) ? "callapp:1" : callAppType;
    }

    public static void setNumberInfoCachePath(String str) {
        numberInfoCachePath = str;
    }

    public static void setAbiMode(String str) {
        abiMode = str;
    }

    // splits a '#'-separated list and appends the non-empty items
    public static void addSeparatedItems(String str) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        synchronized (separatedList) {
            // For example, "a##b#" adds "a" and "b": split drops the trailing empty string, and
            // the empty middle item is skipped below.
            for (String str2 : str.split("#")) {
                if (!TextUtils.isEmpty(str2)) {
                    separatedList.add(str2);
                }
            }
        }
    }

    public static void setTsfLibName(String str) {
        tsfLibName = str;
    }

    public static void setQcsLibName(String str) {
        qcsLibName = str;
    }

    public static void setInnerUniqId(String str) {
        innerUniqId = str;
    }

    public static void setUniqId(String str) {
        uniqId = str;
    }

    public static String getVersion() {
        return version;
    }

    public static void setScanHost(String str) {
        scanHost = str;
    }

    public static void setScanHostBackup(String str) {
        scanHostBackup = str;
    }

    public static void setProduct(String str) {
        product = str;
    }

    public static void setMessageType(String str) {
        messageType = str;
    }

    public static void setCallAppType(String str) {
        callAppType = str;
    }

    public static void setChannelValue(String str) {
        channel = str;
    }

    public static String getNumberInfoCachePath() {
        return numberInfoCachePath;
    }

    public static String getQcsLibName() {
        return qcsLibName;
    }

    public static String getRawUniqId() {
        return uniqId;
    }

    public static String getUniqId() {
        // Falls back to innerUniqId, which may be null, when ConfigManager2 has no value.
        String uniq = ConfigManager2.getInstance().getUniqId();
        return TextUtils.isEmpty(uniq) ? innerUniqId : uniq;
    }

    public static long getClearCacheInterval() {
        return clearCacheInterval;
    }

    public static long getCacheLifetime() {
        return cacheLifetime;
    }

    public static void setEnabled(boolean z) {
        personalShowEnabled = z;
    }

    public static void setLocalCacheEnabled(boolean z) {
        localCacheEnabled = z;
    }

    public static Map<String, String> getCommonParams(Context context) {
        Map<String, String> baseParams = getBaseParams(context);
        if (baseParams != null) {
            // toLowerCase() here uses the default locale.
            baseParams.put("brand", Build.BRAND.toLowerCase());
            baseParams.put("model", Build.MODEL.toLowerCase());
            if (!TextUtils.isEmpty(getRawUniqId())) {
                baseParams.put("uniqid", getRawUniqId());
            }
        }
        return baseParams;
    }

    public static Map<String, String> getBaseParams(Context context) {
        String locale;
        HashMap hashMap = new HashMap();
        // The product id always gets the fixed suffix "_v-1".
        hashMap.put("pi", SdkInfo.productId + "_v-1");
        String packageName = null;
        try {
            // Language and country are joined by "&", e.g. en&US. If reading the locale throws,
            // the lc key is left out.
            locale = Locale.getDefault().getLanguage() + "&" + Locale.getDefault().getCountry();
        } catch (Exception unused) {
            locale = null;
        }
        if (!TextUtils.isEmpty(locale)) {
            hashMap.put("lc", locale);
        }
        // Build.DISPLAY and the release string are lower-cased like brand and model.
        hashMap.put("display", Build.DISPLAY.toLowerCase());
        hashMap.put("version_release", Build.VERSION.RELEASE.toLowerCase());
        String rom = ConfigManager2.getInstance().getRomName();
        if (!TextUtils.isEmpty(rom)) {
            hashMap.put("rom", rom);
        }
        if (!TextUtils.isEmpty(getRawUniqId())) {
            hashMap.put("uniqid", getRawUniqId());
        }
        // Each later step has its own try block, so a failure such as a missing package drops only
        // that key and the other keys are still added.
        Context applicationContext = context.getApplicationContext();
        PackageManager packageManager = applicationContext.getPackageManager();
        try {
            // If this throws, packageName stays null, and every later package-based step skips its
            // key.
            packageName = applicationContext.getPackageName();
            if (!TextUtils.isEmpty(packageName)) {
                hashMap.put("pkgnm", packageName);
            }
        } catch (Exception unused3) {
        }
        try {
            if (!TextUtils.isEmpty(packageName)) {
                hashMap.put("pkgver", "" + packageManager.getPackageInfo(packageName, 0).versionCode);
            }
        } catch (Exception unused4) {
        }
        try {
            if (!TextUtils.isEmpty(packageName)) {
                // apkmd5 is computed by Md5Util.fileMd5 from the installed APK path in sourceDir.
                hashMap.put("apkmd5", Md5Util.fileMd5(packageManager.getApplicationInfo(packageName, 0).sourceDir));
            }
        } catch (Exception unused5) {
        }
        try {
            // Wall-clock time minus time since boot gives the boot moment. For example, now =
            // 1,000,000 ms and 300,000 ms since boot gives 700,000.
            hashMap.put("boottimems", "" + (System.currentTimeMillis() - SystemClock.elapsedRealtime()));
        } catch (Exception unused6) {
        }
        try {
            if (!TextUtils.isEmpty(packageName)) {
                // Both values are epoch milliseconds from PackageInfo. If the second lookup
                // throws, firstInstallTime is kept and lastUpdateTime is missing.
                hashMap.put("firstInstallTime", "" + packageManager.getPackageInfo(packageName, 0).firstInstallTime);
                hashMap.put("lastUpdateTime", "" + packageManager.getPackageInfo(packageName, 0).lastUpdateTime);
            }
        } catch (Exception unused7) {
        }
        return hashMap;
    }

    public static String getTsfLibName() {
        return tsfLibName;
    }
}
