// Stand-in for the Meizu push SDK (not served here): no push service here, so registering never yields a push id.
package com.meizu.cloud.pushsdk;

import android.content.Context;

public class PushManager {
    public static void register(Context context, String appId, String appKey) {
    }
}
