/*
 * Looks up caller information for phone numbers and manages the on-disk number cache.
 * queryAndReport sends a batch to the harassment query service and reports the numbers through the
 * listener. It then picks response entries worth caching, asks the service to cache their media,
 * and reports those numbers in a second callback; queryList returns the service's NumberInfo list
 * directly. getNumberDetail builds a NumberInfo from a cached entry, while the attribution and
 * carrier lookups turn errors into empty results. queryAndReport and getNumberDetail first sweep
 * the cache directory when the lifetime has passed; lastClearTime is shared by the check and the
 * sweep and persisted in preferences.
 */
package alnezo;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class NumberInfoManager {
    private static final String TAG = "ao";
    /**
     * Zero means not loaded yet. isCacheExpired fills it lazily from preferences, and
     * clearExpiredCache updates both the field and the stored value.
     */
    private static long lastClearTime = 0;

    public static boolean queryAndReport(Context context, List<NumberInput> list, int batchType, int queryType, boolean force, CacheMode cacheMode, int level, QueryListener listener) {
        if (isCacheExpired()) {
            clearExpiredCache();
        }
        HarassCallQuery harassCallQuery = new HarassCallQuery();
        // With no network the response stays null and the failure path below runs without any
        // request.
        QueryResponse response = NetworkUtil.isNetworkAvailable(context) ? harassCallQuery.queryHarassment(context, list, queryType, force, Config.getCommonParams(context), Config.getVersion(), true) : null;
        ArrayList numbers = new ArrayList();
        HashMap statuses = new HashMap();
        // Null inputs are skipped. statuses is keyed by number, so a repeated number keeps only
        // the last item's status, while numbers lists every occurrence.
        for (NumberInput queryItem : list) {
            if (queryItem != null) {
                NumberStatus numberStatus = new NumberStatus();
                numberStatus.setNumber(queryItem.number);
                numberStatus.setRequestInfo(queryItem.extra);
                numberStatus.setType(queryType);
                statuses.put(queryItem.number, numberStatus);
                numbers.add(queryItem.number);
            }
        }
        // On failure the listener gets (-1, 0, all numbers). On success it gets (0, 0, numbers)
        // before any caching work, and later (0, 1, cachedNumbers) only if something was cached.
        if (response == null || !response.success) {
            listener.onResult(-1, 0, numbers);
            return false;
        }
        listener.onResult(0, 0, numbers);
        if (response != null) {
            List<NumberCacheEntry> toCache = new ArrayList<>();
            Vector<ResponseItem> results = response.results;
            if (results != null && results.size() > 0) {
                for (ResponseItem responseItem : response.results) {
                    if (responseItem == null) {
                        continue;
                    }
                    NumberCacheEntry entry = responseItem.entry;
                    if (entry == null) {
                        continue;
                    }
                    // Response entries for numbers that were not in the request are ignored.
                    NumberStatus numberStatus = (NumberStatus) statuses.get(entry.number);
                    if (numberStatus == null) {
                        continue;
                    }
                    numberStatus.setState(response.success ? 0 : 2);
                    numberStatus.setResponseInfo(responseItem.mark);
                    boolean isFlagged = entry.isFlagged();
                    numberStatus.setFlagged(isFlagged);
                    // forceCache always caches. A flagged entry is cached only when no avatar file
                    // exists for it yet. Any other entry needs cloud info whose highest media
                    // level passes the checks below.
                    if (cacheMode != CacheMode.DoNot) {
                        if (responseItem.forceCache) {
                            toCache.add(entry);
                        } else if (isFlagged) {
                            if (TextUtils.isEmpty(CacheFiles.getAvatarPathAny(entry.number))) {
                                toCache.add(entry);
                            }
                        } else {
                            int levelLimit = NumberHelper.getLevelLimit(context);
                            // The value from CacheFiles.getImageWidth serves as the level already
                            // cached for this number.
                            int cachedLevel = CacheFiles.getImageWidth(entry.number);
                            if (entry.getCloudInfo() != null) {
                                int maxLevel = findMaxLevel(entry.getCloudInfo().items);
                                // For example, cachedLevel 1, levelLimit 3, maxLevel 2 and level 2
                                // caches the entry; with level 1 it does not, because the caller's
                                // level must also exceed cachedLevel.
                                if (maxLevel > 0 && levelLimit > cachedLevel && maxLevel > cachedLevel && level > cachedLevel) {
                                    toCache.add(entry);
                                }
                            }
                        }
                    }
                }
            }
            // A second service call fetches media for the chosen entries, carrying the token from
            // the first response.
            if (cacheMode != CacheMode.DoNot && toCache.size() > 0) {
                BatchRequest batchRequest = new BatchRequest();
                batchRequest.entries = toCache;
                batchRequest.level = level;
                batchRequest.type = batchType;
                batchRequest.token = response.token;
                ArrayList cachedNumbers = new ArrayList();
                for (CacheResult cacheResult : harassCallQuery.cacheMedia(context, batchRequest, null)) {
                    if (cacheResult != null) {
                        // Every cached entry came from a number found in statuses, so this lookup
                        // is non-null.
                        cachedNumbers.add(((NumberStatus) statuses.get(cacheResult.entry.number)).getNumber());
                    }
                }
                listener.onResult(0, 1, cachedNumbers);
            }
        }
        // true means the query succeeded, even when nothing was chosen for caching.
        return true;
    }

    public static ContactInfo getNumberAttribution(Context context, String number) {
        // Returns an empty ContactInfo, never null, for an empty number, a missing record or any
        // exception.
        ContactInfo contactInfo = new ContactInfo();
        if (!TextUtils.isEmpty(number)) {
            try {
                AttributionRecord record = AttributionLookup.getInstance().query(context, number);
                if (record != null) {
                    contactInfo.province = record.province;
                    contactInfo.city = record.city;
                    contactInfo.carrier = record.carrier;
                    contactInfo.areaCode = record.areaCode;
                }
            } catch (Exception unused) {
            }
        }
        return contactInfo;
    }

    public static LocationData getNumberCarrier(Context context, String number) {
        LocationData locationData = new LocationData();
        if (!TextUtils.isEmpty(number)) {
            try {
                // The number is reformatted before the lookup; as in getNumberAttribution, a
                // failure leaves the fields of LocationData unset.
                CityRecord cityRecord = NumberLookup.lookupCity(context, NumberHelper.formatForLookup(context, number));
                if (cityRecord != null) {
                    locationData.province = cityRecord.province;
                    locationData.city = cityRecord.city;
                    locationData.carrier = cityRecord.carrier;
                    locationData.areaCode = cityRecord.areaCode;
                }
            } catch (Exception unused) {
            }
        }
        return locationData;
    }

    public static NumberInfo getNumberDetail(Context context, String number) {
        if (isCacheExpired()) {
            clearExpiredCache();
        }
        NumberInfo numberInfo = new NumberInfo();
        // oriNumber keeps the caller's raw input, while the lookups and cache file paths below use
        // the normalized form.
        numberInfo.oriNumber = number;
        if (!TextUtils.isEmpty(number)) {
            // Any exception stops the filling, but numberInfo is still returned with whatever was
            // set before it.
            try {
                String normalized = NumberUtil.normalizeNumber(number);
                NumberCacheEntry entry = HarassCallQuery.findNumber(normalized);
                if (entry != null) {
                    MarkInfo markInfo = entry.getMarkInfo();
                    if (markInfo != null) {
                        numberInfo.tradeInfo = new TradeData(markInfo.title, CacheFiles.getLogoPath(normalized), markInfo.getSummary(), markInfo.getDetail());
                    }
                    // isEnabled reports personalShowEnabled, so personal info depends on that
                    // switch.
                    if (Config.isEnabled()) {
                        CloudInfo cloudInfo = entry.getCloudInfo();
                        if (cloudInfo != null) {
                            numberInfo.personalInfo = new PersonalInfo(CacheFiles.getAvatarPath(normalized), cloudInfo.getName(), cloudInfo.tag);
                        }
                    }
                    if (entry.getBasicInfo() != null && entry.getBasicInfo().marks != null) {
                        Iterator it = entry.getBasicInfo().marks.iterator();
                        ArrayList<CloudMarkData> markInfos = new ArrayList<>();
                        while (it.hasNext()) {
                            MarkEntry mark = (MarkEntry) it.next();
                            // Only marks that are both valid and visible are kept. security and
                            // threshold are copied whenever basic info has a marks list, even if
                            // no mark passes.
                            if (mark != null && mark.valid && mark.visible) {
                                markInfos.add(new CloudMarkData(mark.label, mark.count, mark.type, mark.source));
                            }
                        }
                        numberInfo.security = entry.getBasicInfo().security;
                        numberInfo.threshold = entry.getBasicInfo().threshold;
                        numberInfo.markInfos = markInfos;
                    }
                }
            } catch (Exception unused) {
            }
        }
        return numberInfo;
    }

    private static void deleteRecursively(File file) {
        if (file == null) {
            return;
        }
        // Children are deleted before the directory itself, since File.delete fails on a non-empty
        // directory.
        if (file.isDirectory()) {
            for (File file2 : file.listFiles()) {
                deleteRecursively(file2);
            }
            file.delete();
        }
        if (file.isFile()) {
            file.delete();
        }
    }

    public static boolean isCacheExpired() {
        if (lastClearTime == 0) {
            lastClearTime = SharedPrefUtils.getLong2("last_clear_numberinfo_cache_time", 0L);
        }
        // For example, with the one-day lifetime of 86,400,000 ms, a sweep 90,000,000 ms ago
        // reports expired. A stored time of 0 counts as expired at once and is re-read from
        // preferences on each call.
        return System.currentTimeMillis() - lastClearTime > Config.getCacheLifetime();
    }

    private static int findMaxLevel(Vector<MediaItem> vector) {
        // Starting at -1 means a null, empty or all-null vector returns -1, which the caller
        // treats as nothing to cache because it needs maxLevel > 0.
        int max = -1;
        if (vector != null && vector.size() != 0) {
            for (int i = 0; i < vector.size(); i++) {
                MediaItem mediaItem = vector.get(i);
                if (mediaItem != null) {
                    int itemLevel = mediaItem.level;
                    if (itemLevel > max) {
                        max = itemLevel;
                    }
                }
            }
        }
        return max;
    }

    public static String getPhoneLocation(Context context, String number) {
        if (!TextUtils.isEmpty(number)) {
            try {
                // Returns null for an empty number or when the lookup throws.
                return NumberLookup.lookupPrivateSpam(context, number);
            } catch (Exception unused) {
                return null;
            }
        }
        return null;
    }

    public static ArrayList<NumberInfo> queryList(Context context, List<NumberInput> list, int queryType, boolean force) {
        HarassCallQuery harassCallQuery = new HarassCallQuery();
        QueryResponse response = NetworkUtil.isNetworkAvailable(context) ? harassCallQuery.queryHarassment(context, list, queryType, force, Config.getCommonParams(context), Config.getVersion(), false) : null;
        // null on no network or a failed response; otherwise the service's list is returned as it
        // is.
        if (response == null || !response.success) {
            return null;
        }
        return response.numberInfos;
    }

    // deletes cache entries older than the clear interval and records the time of the sweep
    public static void clearExpiredCache() {
        try {
            // If the cache path was never set, constructing the File throws and the catch below
            // leaves lastClearTime unchanged, so the next check tries the sweep again.
            File file = new File(Config.getNumberInfoCachePath());
            if (file.exists()) {
                File[] listFiles = file.listFiles();
                if (listFiles != null && listFiles.length > 0) {
                    for (File file2 : listFiles) {
                        // Only top-level items older than the clear interval are removed, each
                        // with everything under it. With the default week, a file modified eight
                        // days ago goes and one modified six days ago stays.
                        if (file2 != null && file2.exists() && System.currentTimeMillis() - file2.lastModified() > Config.getClearCacheInterval()) {
                            deleteRecursively(file2);
                        }
                    }
                }
            }
            // The sweep time is recorded even when nothing was deleted or the directory is
            // missing, so the next sweep waits a full lifetime.
            lastClearTime = System.currentTimeMillis();
            SharedPrefUtils.putLong2("last_clear_numberinfo_cache_time", lastClearTime);
        } catch (Throwable unused) {
        }
    }
}
