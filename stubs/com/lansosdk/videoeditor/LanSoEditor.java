// Stand-in for LanSoSDK (not served here): SDK init; there is no native library to load, so it always succeeds.
package com.lansosdk.videoeditor;

import android.content.Context;

public class LanSoEditor {
    private static boolean sInitialized;

    public static void initSDK(Context context, String keyAssetName) {
        sInitialized = true;
    }

    public static void initSDK(Context context, String keyAssetName, String packageName, String appName) {
        sInitialized = true;
    }
}
