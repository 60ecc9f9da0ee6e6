// Stand-in for the GDT (Tencent ads) SDK (not served here): init only records the app id and always succeeds.
package com.qq.e.comm.managers;

import android.content.Context;

public class GDTAdSdk {
    private static String sAppId;

    public static void init(Context context, String appId) {
        sAppId = appId;
    }
}
