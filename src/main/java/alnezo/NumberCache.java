package alnezo;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

class NumberCache {

    private NumberCache() {
    }

    /** Makes the number cache folder (the path set with QHSDKContext.setNumberInfoCachePath). */
    static void init(Context context) {
        String base = CacheFiles.getBasePath();
        if (!TextUtils.isEmpty(base)) {
            new File(base).mkdirs();
        }
        CachedNumberManager.getInstance().clearCache();
    }
}
