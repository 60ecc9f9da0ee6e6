/*
 * Builder for WifiInfo2. Setters cover bssid, device id and ssid, each setting its has-flag and
 * returning this for chaining. rssi, host and path have fields and flags but no setter here.
 */
package alnezo;

public class WifiInfoBuilder {
    String bssid;
    String deviceId;
    String ssid;
    int rssi;
    String host;
    String path;
    boolean hasBssid = false;
    boolean hasDeviceId = false;
    boolean hasSsid = false;
    boolean hasRssi = false;
    boolean hasHost = false;
    boolean hasPath = false;

    public WifiInfoBuilder setBssid(String str) {
        bssid = str;
        hasBssid = true;
        return this;
    }

    WifiInfoBuilder() {
    }

    public WifiInfoBuilder setDeviceId(String str) {
        deviceId = str;
        hasDeviceId = true;
        return this;
    }

    public WifiInfoBuilder setSsid(String str) {
        ssid = str;
        hasSsid = true;
        return this;
    }

    public WifiInfo2 build() {
        return new WifiInfo2(this);
    }
}
