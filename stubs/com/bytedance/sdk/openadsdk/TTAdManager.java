// Stand-in for the Pangle (bytedance) ad SDK (not served here): hands out ad loaders (TTAdNative) whose requests never fill.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    /** The version reported for this stand-in (there is no real SDK behind it). */
    private static final String SDK_VERSION = "stand-in";

    public String getSDKVersion() {
        return SDK_VERSION;
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }
}
