/*
 * Picks a ROM id for the running device by testing it against the rule catalog that RomInfoParser
 * loads. featureRomId walks the catalog's items in order and returns the id of the first item
 * whose feature rules all match, falling back to DEFAULT_ROM_ID when none match or anything
 * throws. matchesFeatureItem routes each rule by key: "ro." keys read system properties, SDK_INT
 * compares the API level, app_version compares the app's version code, and other keys are looked
 * up among Build fields cached in romProperties. The single instance from getInstance keeps the
 * first Context it receives and remembers the last result, so featureRomId(boolean) can skip a
 * rescan.
 */
package com.soldaren.core.permissioncompat.rom;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.soldaren.core.permissioncompat.utils.SystemPropertiesUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RomInfoManager {
    public static final int DEFAULT_ROM_ID = 902;
    private static final String KEY_APP_VERSION = "app_version";
    private static final String KEY_BRAND = "BRAND";
    private static final String KEY_DEVICE = "DEVICE";
    private static final String KEY_DISPLAY = "DISPLAY";
    private static final String KEY_ID = "ID";
    private static final String KEY_MANUFACTURER = "MANUFACTURER";
    private static final String KEY_PRODUCT = "PRODUCT";
    private static final String KEY_RELEASE = "RELEASE";
    private static final String KEY_SDK_INT = "SDK_INT";
    private static final String RO_PREFIX = "ro.";
    private static final String TAG = "RomInfoManager";
    private int cachedRomId = -1;
    /**
     * Last id computed by featureRomId; starting at the default makes the first
     * featureRomId(boolean) call run a scan.
     */
    private int currentRomId = DEFAULT_ROM_ID;
    private Context mContext;
    private RomInfoParser mParser;
    /**
     * Catalog version from the last scan, narrowed to a byte; zero means no version has been
     * recorded, so featureRomId(boolean) scans again.
     */
    private byte romVersion = 0;
    /**
     * Build fields by key, filled on the first getProperty call and not refreshed afterwards.
     */
    private Map<String, String> romProperties = new HashMap<>();

    /**
     * Condition names used in feature rules: matchesValue handles contain, equal, lfm, ne and rfm,
     * while the numeric checks handle equal, ge, le, greater, less and, for SDK only, ne.
     */
    private static final String CONDITION_EQUAL = "equal";
    private static final String CONDITION_GE = "ge";
    private static final String CONDITION_LE = "le";
    private static final String CONDITION_GREATER = "greater";
    private static final String CONDITION_NE = "ne";
    private static final String CONDITION_LESS = "less";
    private static final String CONDITION_CONTAIN = "contain";
    private static final String CONDITION_LFM = "lfm";
    private static final String CONDITION_RFM = "rfm";
    /**
     * Set through double-checked locking in getInstance; volatile so other threads see the fully
     * built instance.
     */
    private static volatile RomInfoManager sInstance;

    /**
     * Compares the app's version code (curVersion) with the rule's number (parVersion) using the
     * rule's condition. A missing item, an empty condition or any condition other than greater,
     * equal, less, le and ge gives false. For example, parVersion 100, curVersion 120 and "ge"
     * give true.
     */
    private boolean matchesVersionCondition(int parVersion, int curVersion, FeatureInfoList.FeatureItem featureItem){
        if(featureItem == null){
            return false;
        }
        String condition = featureItem.getCondition();
        if(TextUtils.isEmpty(condition)){
            return false;
        }
        boolean result = false;
        if (condition.equals(CONDITION_GREATER)) {
            result = curVersion > parVersion;
        } else if (condition.equals(CONDITION_EQUAL)) {
            result = curVersion == parVersion;
        } else if (condition.equals(CONDITION_LESS)) {
            result = curVersion < parVersion;
        } else if (condition.equals(CONDITION_LE)) {
            result = curVersion <= parVersion;
        } else if (condition.equals(CONDITION_GE)) {
            result = curVersion >= parVersion;
        }
        return result;
    }

    /**
     * Reads a cached Build field, loading the cache on first use; an unknown key returns the empty
     * string, which matchesValue then treats as no match.
     */
    private String getProperty(String key) {
        if (romProperties.isEmpty()) {
            loadBuildProperties();
        }
        String property = romProperties.get(key);
        return property == null ? "" : property;
    }

    /**
     * Tests one rule against the device by routing on its key; parse failures in the numeric
     * branches return false instead of throwing. A null key throws here, outside any catch, and
     * featureRomId's catch then returns the default id.
     */
    private boolean matchesFeatureItem(FeatureInfoList.FeatureItem featureItem) {
        if (featureItem == null) {
            return false;
        }
        String key = featureItem.getKey();
        // Keys starting with "ro." are read as system properties rather than from the Build cache.
        if (key.startsWith(RO_PREFIX)) {
            return matchesValue(featureItem.getValue(), getRoValue(key), featureItem.getCondition());
        } else if (key.equals(KEY_SDK_INT)) {
            try {
                return matchesSdkCondition(Integer.parseInt(featureItem.getValue()),
                        featureItem.getCondition());
            } catch (Exception e) {
                return false;
            }
        } else if (TextUtils.equals(KEY_APP_VERSION, featureItem.getKey())){
            int currentVersion = SystemPropertiesUtil.getVersionCode(mContext);
            try {
                int remoteVersion = Integer.parseInt(featureItem.getValue());
                Log.d(TAG, "featureItem: " + "curVersion -- " + currentVersion + " parVersion -- " + remoteVersion + " remoteVersion -- " + featureItem.getValue());
                return matchesVersionCondition(remoteVersion, currentVersion, featureItem);
            } catch (Exception e) {
                return false;
            }
        }
        // Any other key, such as BRAND or DISPLAY, is matched as text against the Build cache.
        try {
            return matchesValue(featureItem.getValue(), getProperty(featureItem.getKey()), featureItem.getCondition());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Compares the device API level with the rule's number; for example, target 28 with "ge" on a
     * level-30 device gives 30 >= 28, true. An empty or unrecognised condition gives false.
     */
    private boolean matchesSdkCondition(int targetSdk, String condition) {
        if (TextUtils.isEmpty(condition)) {
            return false;
        }
        int sdkInt = Build.VERSION.SDK_INT;
        boolean result = false;
        if (condition.equals(CONDITION_NE)) {
            result = targetSdk != sdkInt;
        } else if (condition.equals(CONDITION_EQUAL)) {
            result = targetSdk == sdkInt;
        } else if (condition.equals(CONDITION_GE)) {
            result = sdkInt >= targetSdk;
        } else if (condition.equals(CONDITION_GREATER)) {
            result = sdkInt > targetSdk;
        } else if (condition.equals(CONDITION_LE)) {
            result = sdkInt <= targetSdk;
        } else if (condition.equals(CONDITION_LESS)) {
            result = sdkInt < targetSdk;
        }
        return result;
    }

    /**
     * Case-insensitive text test of actual against expected; an empty expected, actual or
     * condition gives false. With expected "Abc" and actual "xABCz", contain gives true, equal
     * gives false and ne gives false, since ne here is true only when actual does not contain
     * expected.
     */
    private boolean matchesValue(String expected, String actual, String condition) {
        if (TextUtils.isEmpty(expected) || TextUtils.isEmpty(actual)) {
            return false;
        }
        if (TextUtils.isEmpty(condition)) {
            return false;
        }
        expected = expected.toLowerCase();
        String actualLower = actual.toLowerCase();
        boolean result = false;
        if (condition.equalsIgnoreCase(CONDITION_CONTAIN)) {
            result = actualLower.contains(expected);
        } else if (condition.equalsIgnoreCase(CONDITION_EQUAL)) {
            result = actualLower.equals(expected);
        } else if (condition.equalsIgnoreCase(CONDITION_LFM)) {
            result = actualLower.contains(expected);
        } else if (condition.equalsIgnoreCase(CONDITION_NE)) {
            result = !actualLower.contains(expected);
        } else if (condition.equalsIgnoreCase(CONDITION_RFM)) {
            result = actualLower.lastIndexOf(expected) >= 0 ? true : result;
        }
        return result;
    }

    /**
     * SDK_INT is stored as its decimal string so it goes through the same text matching as the
     * other Build fields.
     */
    private void loadBuildProperties() {
        String value = "";
        try {
            value = String.valueOf(Build.VERSION.SDK_INT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        romProperties.put(KEY_SDK_INT, value);
        romProperties.put(KEY_BRAND, Build.BRAND);
        romProperties.put(KEY_DEVICE, Build.DEVICE);
        romProperties.put(KEY_DISPLAY, Build.DISPLAY);
        romProperties.put(KEY_ID, Build.ID);
        romProperties.put(KEY_MANUFACTURER, Build.MANUFACTURER);
        romProperties.put(KEY_RELEASE, Build.VERSION.RELEASE);
        romProperties.put(KEY_PRODUCT, Build.PRODUCT);
    }

    /**
     * Creates the shared instance on first call; the Context passed then is kept, and later
     * callers' contexts are ignored.
     */
    public static RomInfoManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (RomInfoManager.class) {
                if (sInstance == null) {
                    sInstance = new RomInfoManager(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * A null key or one without the "ro." prefix returns the empty string without reading any
     * property.
     */
    public static String getRoValue(String key) {
        if (key == null || !key.startsWith(RO_PREFIX)) {
            return "";
        }
        return SystemPropertiesUtil.get(key, "");
    }

    /**
     * Scans the catalog afresh on each call, getting it from the parser, which parses on demand; a
     * null catalog returns the default id.
     */
    public int featureRomId() {
        try {
            RomCatalog featureInfo = mParser.getFeatureInfo();
            if (featureInfo == null) {
                return DEFAULT_ROM_ID;
            }
            // Recorded before scanning so featureRomId(boolean) can tell that a catalog was seen;
            // a version of 256 narrows to 0 and keeps forcing rescans.
            romVersion = (byte) featureInfo.getVersion();
            Collection<RomItem> values = featureInfo.getRomItems().values();
            Iterator<RomItem> romIterator = values.iterator();
            // Items come in the parser's insertion order, so when several items match, the
            // earliest one in the file wins.
            while (romIterator.hasNext()) {
                RomItem romItem = romIterator.next();
                if (romItem != null) {
                    FeatureInfoList featureList = romItem.getFeatureList();
                    Log.d(TAG, "featureRomId: " + "rom id - " + romItem.getId() + " featureList - " + featureList);
                    // Items with no feature list, or with a null rule list, are passed over rather
                    // than matched.
                    if (featureList != null) {
                        List<FeatureInfoList.FeatureItem> featureItemList = featureList.getFeatureItemList();
                        if (featureItemList != null) {
                            Iterator<FeatureInfoList.FeatureItem> featureIterator = featureItemList.iterator();
                            // Stays 1 only if every rule matches, so an item with an empty rule
                            // list matches at once.
                            int i = 1;
                            if (romItem.getId() == 937) {
                                Log.d(TAG, "featureRomId: ");
                            }
                            while (featureIterator.hasNext()) {
                                if (!matchesFeatureItem(featureIterator.next())) {
                                    i = 0;
                                    break;
                                }
                            }
                            if (i != 0) {
                                return romItem.getId();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception during the scan, including one from a catalog without rom_items, ends
            // it with the default id.
            Log.d(TAG, "featureRomId: " + e.getMessage());
            e.printStackTrace();
        }
        return DEFAULT_ROM_ID;
    }

    /**
     * Returns the remembered id unless it is still the default or no catalog version was recorded,
     * in which case it rescans. For example, a first scan that yields 5 with a non-zero catalog
     * version makes later calls return 5 without scanning.
     */
    public int featureRomId(boolean flag) {
        if (cachedRomId != -1) {
            currentRomId = cachedRomId;
            return cachedRomId;
        }
        if (currentRomId == DEFAULT_ROM_ID || romVersion == (byte) 0) {
            currentRomId = featureRomId();
        }
        return currentRomId;
    }

    /**
     * Private so instances come only from getInstance; the parser is fetched with the same
     * context.
     */
    private RomInfoManager(Context context) {
        this.mContext = context;
        this.mParser = RomInfoParser.getInstance(context);
    }
}
