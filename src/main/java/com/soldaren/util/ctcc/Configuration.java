package com.soldaren.util.ctcc;

import com.soldaren.util.http;

/**
 * Access data of China Telecom's open platform for one product: the app's device and channel ids
 * and the address requests go to (the ringtone server's relay for the platform, which adds the
 * signature). The product decides which package the calls concern: the ringtone VIP package, the
 * DIY ringtone package or the video ring-back (视频彩铃) DIY package.
 */
public class Configuration {
    private static final String RELAY_URL = "http://mm.ringtone-service.example/ct/ct_v1.php?";

    public final String deviceId;
    public final String channelId;
    /** Request prefix; the method and its parameters are appended as "cmd=...&param=...". */
    public final String baseUrl;
    /** The product's package id (the package ordered or queried). */
    public final String d;

    public Configuration(String deviceId, String channelId, String baseUrl, String packageId) {
        this.deviceId = deviceId;
        this.channelId = channelId;
        this.baseUrl = baseUrl;
        this.d = packageId;
    }

    private static Configuration of(String deviceId, String channelId, String product, String packageId) {
        return new Configuration(deviceId, channelId, http.resolve(RELAY_URL + "product=" + product + "&"), packageId);
    }

    public static Configuration getRingtoneVipConfiguration() {
        return of("YOUR_CT_DEVICE_ID", "YOUR_CT_CHANNEL_ID", "ringvip", "YOUR_CT_VIP_PACKAGE_ID");
    }

    public static Configuration getRingtoneDiyConfiguration() {
        return of("YOUR_CT_DIY_DEVICE_ID", "YOUR_CT_DIY_CHANNEL_ID", "ringdiy", "YOUR_CT_DIY_PACKAGE_ID");
    }

    public static Configuration getVideoDiyConfiguration() {
        return of("YOUR_CT_VIDEO_DEVICE_ID", "YOUR_CT_VIDEO_CHANNEL_ID", "videodiy", "YOUR_CT_VIDEO_PACKAGE_ID");
    }
}
