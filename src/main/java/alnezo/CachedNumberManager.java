/*
 * Holds at most one number and its cache entry in memory, guarded by a lock. The key is mirrored
 * to a SharedPreferences value, and each put or hit reschedules message 0 on a main-looper handler
 * 30 seconds ahead. A lookup succeeds only when the requested key, the in-memory key and the
 * persisted key all match.
 */
package alnezo;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class CachedNumberManager {
    private static CachedNumberManager instance = null;
    private final Object lock = new Object();
    private NumberCacheEntry cachedEntry;
    private String cachedNumber;
    /**
     * CallbackHandler receives this manager and the main Looper. Message 0, which it handles, is
     * the only message this class sends or removes.
     */
    private final Handler expiryHandler = new CallbackHandler(this, Looper.getMainLooper());

    public static synchronized CachedNumberManager getInstance() {
        CachedNumberManager cachedNumberManager;
        synchronized (CachedNumberManager.class) {
            if (instance == null) {
                instance = new CachedNumberManager();
            }
            cachedNumberManager = instance;
        }
        return cachedNumberManager;
    }

    private void persistNumber(String str) {
        try {
            SharedPrefUtils.putStringTo("callinfo_cache_number", str, "file_sp_callinfo_cache");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String loadPersistedNumber() {
        try {
            return SharedPrefUtils.getString2("callinfo_cache_number", "file_sp_callinfo_cache");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Emptying the persisted value also makes getEntry miss for any holder whose in-memory key no
     * longer matches it.
     */
    public void clearCache() {
        synchronized (this.lock) {
            persistNumber("");
            this.cachedNumber = null;
            this.cachedEntry = null;
            this.expiryHandler.removeMessages(0);
        }
    }

    /**
     * Empty keys are ignored and leave the current entry in place. A new put replaces the previous
     * entry and restarts the 30-second timer.
     */
    public void putEntry(String str, NumberCacheEntry numberCacheEntry) {
        synchronized (this.lock) {
            if (TextUtils.isEmpty(str)) {
                return;
            }
            persistNumber(str);
            this.cachedNumber = str;
            this.cachedEntry = numberCacheEntry;
            this.expiryHandler.removeMessages(0);
            this.expiryHandler.sendEmptyMessageDelayed(0, 30000);
        }
    }

    /**
     * The in-memory key must equal both the requested key and the persisted value. For example, a
     * put of "123" followed by clearCache makes getEntry("123") return null. Each hit pushes the
     * timer 30 seconds further out, so an entry in frequent use stays scheduled.
     */
    public NumberCacheEntry getEntry(String str) {
        synchronized (this.lock) {
            if (!TextUtils.isEmpty(str) && !TextUtils.isEmpty(this.cachedNumber)) {
                if (!str.equals(this.cachedNumber)) {
                    return null;
                } else if (!this.cachedNumber.equals(loadPersistedNumber())) {
                    return null;
                } else {
                    this.expiryHandler.removeMessages(0);
                    this.expiryHandler.sendEmptyMessageDelayed(0, 30000);
                    return this.cachedEntry;
                }
            }
            return null;
        }
    }
}
