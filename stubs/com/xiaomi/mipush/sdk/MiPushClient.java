// Stand-in for the Xiaomi push SDK (not served here): no push service here, so registering never yields a reg id (no register result is delivered).
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    public static void registerPush(Context context, String appId, String appKey) {
    }

    public static void setUserAccount(Context context, String userAccount, String category) {
    }
}
