package alnezo;

import org.json.JSONArray;

import java.util.Vector;

/**
 * The access points sent with a query.
 */
class WifiListFactory {
    final Vector wifiInfos;

    WifiListFactory(WifiListBuilder builder) {
        this.wifiInfos = builder.wifiInfos;
    }

    static WifiListBuilder newBuilder() {
        return new WifiListBuilder();
    }

    JSONArray toJson() throws Exception {
        JSONArray array = new JSONArray();
        if (wifiInfos != null) {
            for (Object info : wifiInfos) {
                if (info instanceof WifiInfo2) {
                    array.put(((WifiInfo2) info).toJson());
                }
            }
        }
        return array;
    }
}
