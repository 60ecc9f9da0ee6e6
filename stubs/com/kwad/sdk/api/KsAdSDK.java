// Stand-in for the Kuaishou ad SDK (not served here): init always succeeds; its load manager's requests never fill.
package com.kwad.sdk.api;

import android.content.Context;

public class KsAdSDK {
    private static KsLoadManager sLoadManager;

    public static boolean init(Context context, SdkConfig config) {
        sLoadManager = new KsLoadManager();
        return true;
    }

    /** Null before init, as with the real SDK. */
    public static KsLoadManager getLoadManager() {
        return sLoadManager;
    }
}
