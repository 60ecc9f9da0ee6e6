// Stand-in for Umeng share (not served here): platform app keys; kept, no platform SDK is here to use them.
package com.umeng.socialize;

public class PlatformConfig {
    private static String sQQAppId;
    private static String sWeixinAppId;

    public static void setQQZone(String appId, String appKey) {
        sQQAppId = appId;
    }

    public static void setQQFileProvider(String authority) {
    }

    public static void setWeixin(String appId, String appKey) {
        sWeixinAppId = appId;
    }

    public static void setWXFileProvider(String authority) {
    }
}
