package alnezo;

import java.util.Vector;

/**
 * Builder of a WifiListFactory.
 */
class WifiListBuilder {
    Vector wifiInfos = new Vector();

    WifiListBuilder setWifiInfos(Vector wifiInfos) {
        this.wifiInfos = wifiInfos;
        return this;
    }

    WifiListBuilder setWifiList(Vector wifiInfos) {
        return setWifiInfos(wifiInfos);
    }

    WifiListFactory build() {
        return new WifiListFactory(this);
    }
}
