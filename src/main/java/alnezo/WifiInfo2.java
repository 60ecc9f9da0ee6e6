package alnezo;

import org.json.JSONObject;

/**
 * A Wi-Fi access point near the device, sent with a query.
 */
class WifiInfo2 {
    final String bssid;
    final String ssid;
    final String deviceId;

    WifiInfo2(WifiInfoBuilder builder) {
        this.bssid = builder.bssid;
        this.ssid = builder.ssid;
        this.deviceId = builder.deviceId;
    }

    static WifiInfoBuilder newBuilder() {
        return new WifiInfoBuilder();
    }

    JSONObject toJson() throws Exception {
        JSONObject o = new JSONObject();
        o.putOpt("bssid", bssid);
        o.putOpt("ssid", ssid);
        o.putOpt("device_id", deviceId);
        return o;
    }
}
