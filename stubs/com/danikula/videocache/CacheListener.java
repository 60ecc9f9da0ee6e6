// Stand-in for AndroidVideoCache (not served by any registry here): progress of caching one url.
package com.danikula.videocache;

import java.io.File;

public interface CacheListener {
    /** percentsAvailable reaches 100 when cacheFile is complete. */
    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
