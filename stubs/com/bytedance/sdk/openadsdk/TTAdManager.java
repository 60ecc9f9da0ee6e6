// Stand-in for the Pangle (bytedance) ad SDK (not served here): hands out ad loaders (TTAdNative) whose requests never fill.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }
}
