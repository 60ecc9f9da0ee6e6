/*
 * Supplies a per-install identifier. The first call reads a UUID from SharedPreferences, generates
 * and stores a random one when none is saved, and keeps the result in a static field for later
 * calls. All three methods are synchronized on the class, so concurrent first calls get one id. If
 * anything throws, the fixed defaultUuid is cached instead and returned from then on.
 */
package alnezo;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceIdProvider {

    private static String prefsName;
    private static String uuidKey;
    private static String defaultUuid;

    private static String cachedId;
    
    static {
        prefsName = "";
        uuidKey = "uuid";
        defaultUuid = "default_app_uuid";
    }

    public synchronized static String getDeviceId(Context context) {
        
        String retVal = cachedId;

        if (retVal == null) {
            
            try {
                String id = loadUuid(context);
                // An empty value means nothing was saved. When preferences are unavailable,
                // loadUuid returns defaultUuid, which is not empty, so that fallback is cached
                // without a new UUID being made.
                if (TextUtils.isEmpty(id)) {
                    id = UUID.randomUUID().toString();
                    saveUuid(context, id);
                }
                cachedId = retVal = id;
            } catch (Throwable e) {
                cachedId = retVal = defaultUuid;
            }
        }
        
        return retVal;
    }

    private static synchronized boolean saveUuid(Context context, String uuid) {

        try {
            SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            if (sp != null) {
                // apply writes asynchronously and reports no failure, so true only means the write
                // was queued.
                sp.edit().putString(uuidKey, uuid).apply();
                return true;
            }
        } catch (Throwable e) {
            return false;
        }

        return false;
    }

    private static synchronized String loadUuid(Context context) {

        try {
            SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            if (sp != null) {
                return sp.getString(uuidKey, "");
            }
        } catch (Throwable e) {

        }
        return defaultUuid;
    }
}
