package com.soldaren.util;

import org.json.JSONObject;

/**
 * The splash (开屏) ad of the ringtone app, from its online setting, a JSON object:
 * {"enable":1, "pic":..., "url":..., "apk":..., "package":..., "name":..., "duration":seconds}.
 * A missing or unreadable setting means no ad.
 */
public class StartAdConfig {
    private boolean enable;
    private String adPic = "";
    private String adUrl = "";
    private String downApkUrl = "";
    private String apkPackagename = "";
    private String appName = "";
    private int adDuration = 3;

    public StartAdConfig(String config) {
        if (StringUtil.isNullOrEmpty(config)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(config);
            enable = json.optInt("enable", 0) == 1;
            adPic = json.optString("pic", "");
            adUrl = json.optString("url", "");
            downApkUrl = json.optString("apk", "");
            apkPackagename = json.optString("package", "");
            appName = json.optString("name", "");
            adDuration = Math.max(1, json.optInt("duration", 3));
        } catch (Exception e) {
            enable = false;
        }
    }

    /** There is an ad, with a picture to show. */
    public boolean canShowStartAd() {
        return enable && !StringUtil.isNullOrEmpty(adPic);
    }

    public String getAdPic() {
        return adPic;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public String getDownApkUrl() {
        return downApkUrl;
    }

    public String getApkPackagename() {
        return apkPackagename;
    }

    public String getAppName() {
        return appName;
    }

    /** Seconds the ad stays. */
    public int getAdDuration() {
        return adDuration;
    }
}
