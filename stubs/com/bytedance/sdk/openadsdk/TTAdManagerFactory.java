// Stand-in for the Pangle (bytedance) ad SDK (not served here): the older way to reach the ad manager; gives the same manager as TTAdSdk.getAdManager(), whose requests never fill.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManagerFactory {
    public static TTAdManager getInstance(Context context) {
        return TTAdSdk.getAdManager();
    }
}
