/*
 * Returns the service-policy, privacy-policy and rights page addresses, each with a _wp variant
 * when BaseApplication.isWallpaperApp() is true and a _vd variant otherwise.
 */
package com.soldaren.wallpaper.kernel;

import com.soldaren.common.BaseApplication;

/**
 * 隐私政策等协议地址工具类，用来区分动静版本
 */

public final class PolicyUrls {

    /**
     * The app type is checked again on each call and nothing is cached, so each getter always
     * follows the current isWallpaperApp() result.
     */
    public static String getServicePolicyUrl() {
        if (BaseApplication.isWallpaperApp()) {
            return "http://api.app-content.example/wallpaper/service_policy_wp.html";
        } else {
            return "http://api.app-content.example/wallpaper/service_policy_vd.html";
        }

    }

    public static String getPrivacyPolicyUrl() {
        if (BaseApplication.isWallpaperApp()) {
            return "http://api.app-content.example/wallpaper/private_policy_wp.html";
        } else {
            return "http://api.app-content.example/wallpaper/private_policy_vd.html";
        }

    }

    public static String getRightsUrl() {
        if (BaseApplication.isWallpaperApp()) {
            return "http://api.app-content.example/wallpaper/rights_wp.html";
        } else {
            return "http://api.app-content.example/wallpaper/rights_vd.html";
        }

    }
}
