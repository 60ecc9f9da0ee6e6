/*
 * Looks up and updates phone-number data through the native BlockMainJni library and keeps answers
 * in three static maps. Spam and city lookups decode the returned byte buffers with readString,
 * spam records followed by three ints; private lookups take a tab-separated string. A miss from
 * the native layer is cached as null, a parse failure is not cached, and every Throwable becomes
 * null or false. The update methods replace data files natively, and the clear methods empty the
 * caches.
 */
package alnezo;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.mobilesafe.jni.main.BlockMainJni;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;

public class NumberLookup {
    private static final String TAG = "go";
    /**
     * Keyed by the number exactly as passed to lookupSpam; getSpamInfo passes the normalised form.
     * A null value records a native miss.
     */
    private static HashMap<String, SpamRecord> spamCache = new HashMap<String, SpamRecord>();
    /**
     * Keyed by the raw phone number as passed in, with no normalisation.
     */
    private static HashMap<String, CityRecord> cityCache = new HashMap<String, CityRecord>();
    /**
     * Holds the second tab-separated field of a private lookup, or null for a miss.
     */
    private static HashMap<String, String> privateCache = new HashMap<String, String>();

    public static SpamRecord lookupSpam(String dataPath, String normalizedNumber) {
        byte[] data;
        // containsKey, not get, so a cached null returns null at once without calling the native
        // library again.
        if (spamCache.containsKey(normalizedNumber)) {
            return spamCache.get(normalizedNumber);
        }
        try {
            data = BlockMainJni.spamLookup(dataPath, normalizedNumber);
            if (data != null) {
                SpamRecord rec = new SpamRecord();
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                try {
                    // Spam record layout is two length-prefixed strings, mobile then mark,
                    // followed by three ints: spam, fail and total counts. A short or malformed
                    // buffer returns null and caches nothing.
                    rec.mobile = readString(in);
                    rec.mark = readString(in);
                    rec.spamCount = in.readInt();
                    rec.failCount = in.readInt();
                    rec.totalCount = in.readInt();
                    spamCache.put(normalizedNumber, rec);
                    return rec;
                } catch (Throwable th) {
                    return null;
                }
            }
            try {
                // A null buffer from the native lookup is cached as null, so later calls for the
                // number skip the native call.
                spamCache.put(normalizedNumber, null);
                return null;
            } catch (Throwable th) {
                return null;
            }
        } catch (Throwable th) {
            return null;
        }
    }

    /**
     * Reads a 4-byte big-endian length, then exactly that many bytes, decoded with the default
     * charset; for example length 3 followed by three bytes gives a 3-character string. A negative
     * length or too few bytes throws, and callers catch it.
     */
    private static final String readString(DataInputStream in) throws IOException {
        int len = in.readInt();
        byte[] blob = new byte[len];
        in.readFully(blob, 0, len);
        return new String(blob);
    }

    /**
     * Any Throwable from the native call, including a missing library, gives false. The spam
     * caches are not cleared here; clearSpamCaches does that.
     */
    public static boolean updateSpam(String dataPath, String src) {
        try {
            return BlockMainJni.spamUpdate(dataPath, src);
        } catch (Throwable th) {
            return false;
        }
    }

    /**
     * Returns mark, spam count, fail count and total count as strings. It returns null for an
     * empty number, no record, or a record whose mark is empty.
     */
    public static String[] getSpamInfo(Context ctx, String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return null;
        }
        String normalized = NumberNormalizer.normalize(phoneNumber);
        SpamRecord rec = lookupSpam(DataPaths.getSpamDataPath(ctx), normalized);
        if (rec == null || TextUtils.isEmpty(rec.mark)) {
            return null;
        }
        return new String[]{rec.mark, String.valueOf(rec.spamCount), String.valueOf(rec.failCount), String.valueOf(rec.totalCount)};
    }

    public static final boolean updateCity(String dataPath, String src) {
        try {
            return BlockMainJni.cityUpdate(dataPath, src);
        } catch (Throwable th) {
            return false;
        }
    }

    public static String lookupPrivateSpam(Context ctx, String phoneNumber) {
        if (privateCache.containsKey(phoneNumber)) {
            return privateCache.get(phoneNumber);
        }
        String result;
        String dataPath = DataPaths.getSpamDataPath(ctx);
        String key = null;
        try {
            key = NumberNormalizer.normalize(phoneNumber);
            // The native private lookup is queried with the normalised number plus a trailing "Y".
            result = BlockMainJni.spamLookupPrivate(dataPath, key + "Y");
            // The result must split on tabs into exactly two fields with a non-empty second one;
            // "a\tb" yields "b", while "a" or "a\t" (split drops the trailing empty field) is
            // cached as null.
            if (TextUtils.isEmpty(result) || result.split("\t").length != 2 || TextUtils.isEmpty(result.split("\t")[1])) {
                try {
                    privateCache.put(key, null);
                    return null;
                } catch (Throwable th) {
                    return null;
                }
            }
        } catch (Throwable th) {
            return null;
        }
        result = result.split("\t")[1];
        try {
            privateCache.put(key, result);
            return result;
        } catch (Throwable th) {
            return result;
        }
    }

    /**
     * The raw phoneNumber is used both as the cache key and as the native query; nothing here
     * normalises it.
     */
    public static final CityRecord lookupCity(Context ctx, String phoneNumber) {
        byte[] data;
        if (cityCache.containsKey(phoneNumber)) {
            return cityCache.get(phoneNumber);
        }
        String dataPath = DataPaths.getCityDataPath(ctx);
        try {
            data = BlockMainJni.cityLookup(dataPath, phoneNumber);
            if (data == null) {
                try {
                    cityCache.put(phoneNumber, null);
                    return null;
                } catch (Throwable th) {
                    return null;
                }
            } else {
                CityRecord rec = new CityRecord();
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                try {
                    // City record: four length-prefixed strings in the order city, area code, province,
                    // carrier. A short buffer returns null without caching.
                    rec.city = readString(in);
                    rec.areaCode = readString(in);
                    rec.province = readString(in);
                    rec.carrier = readString(in);
                    cityCache.put(phoneNumber, rec);
                    return rec;
                } catch (Throwable th) {
                    return null;
                }
            }
        } catch (Throwable th) {
            return null;
        }
    }

    /**
     * Clears the private cache along with the spam cache, since both come from the spam data file.
     */
    public static void clearSpamCaches() {
        spamCache.clear();
        privateCache.clear();
    }

    public static void clearCityCache() {
        cityCache.clear();
    }
}
