/*
 * Sends a harassing-call query for a batch of QueryItems and reports only whether the server
 * accepted it. queryHarassingCall takes a number from a class-wide sequence counter. It then has
 * buildRequest assemble a QueryRequest with the items, version, ids, key/value params, fixed
 * client fields and up to three scanned access points. The request is serialised to JSON bytes and
 * sent through ProtocolBridge.queryDelegate. EntityParams parses the reply, and only its result
 * code decides success. Any null or exception on the way yields a failed QueryResult.
 */
package alnezo;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.text.TextUtils;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class HarassingCallChecker {
    public static final String TAG = "fw";
    /**
     * Static, so every instance draws from one counter; it starts at 0 and only nextSequence
     * changes it.
     */
    private static int sequence;
    final String primaryHost;
    final String queryUrl;
    final String queryHost;
    private final Context appContext;

    public HarassingCallChecker(Context context) {
        primaryHost = "primary.example";
        queryUrl = "http://lookup.example/HarassingCallQueryJson";
        queryHost = "lookup.example";
        // Holding the application context instead of the caller's avoids keeping a shorter-lived
        // context, such as an Activity, reachable from this object.
        appContext = context.getApplicationContext();
    }

    /**
     * Any exception in the outer block makes this return null, which queryHarassingCall reports as
     * a failed result. A scan-result failure is caught separately and does not fail the request.
     */
    private QueryRequest buildRequest(Vector<QueryItem>
      queryItems, int sequenceNo, boolean cached, Map<String, String> params, Map<String, String> extraParams, String source)
    {
        try {
            QueryRequestBuilder requestBuilder = QueryRequest.newBuilder();

            // Build records response and set errors
            ResponseBuilder responseBuilder = RecordListFactory.newBuilder();
            responseBuilder.setErrors(queryItems);
            responseBuilder.setCached(cached);
            requestBuilder.setRecords(responseBuilder.build());

            // Set version info
            ConfigManager2 configManager = ConfigManager2.getInstance();
            String version = configManager.getVersion();
            // Version is sent only when non-empty; an empty or null version leaves the field
            // unset.
            if ((version != null) && (version.length() > 0)) {
                requestBuilder.setVersion(version);
            }

            // Set uniq id
            requestBuilder.setUniqId(Config.getUniqId());
            String deviceId = ConfigManager2.getInstance().getDeviceId(0);
            if (!TextUtils.isEmpty(deviceId)) {
                requestBuilder.setDeviceId(deviceId);
            }

            // Set extra params
            if (extraParams != null) {
                Set<Map.Entry<String, String>> entries = extraParams.entrySet();
                if ((entries != null)) {
                    Iterator it = entries.iterator();
                    if (it != null) {
                        while (it.hasNext()) {
                            Map.Entry<String, String> mapElem = (Map.Entry) it.next();
                            // Extra params with an empty key or value are skipped. They are added
                            // before the entries of params, so they come first in the request.
                            if ((!TextUtils.isEmpty(mapElem.getKey())) && (!TextUtils.isEmpty(mapElem.getValue()))) {
                                KeyValueBuilder keyValue = KeyValue.newBuilder();
                                keyValue.setKey(mapElem.getKey());
                                keyValue.setValue(mapElem.getValue());
                                requestBuilder.addParam(keyValue.build());
                            }
                        }
                    }
                }
            }

            // Set params
            if ((params != null) && (params.size() > 0)) {
                // Unlike extraParams, these entries are not filtered; a null key or value throws
                // here, and the outer catch turns the whole request into null.
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    KeyValueBuilder keyValueBuilder = KeyValue.newBuilder();
                    keyValueBuilder.setKey(new String(entry.getKey().getBytes()));
                    keyValueBuilder.setValue(new String(entry.getValue().getBytes("UTF-8")));
                    requestBuilder.addParam(keyValueBuilder.build());
                }
            }

            // Set sequence no and client info
            requestBuilder.setSequenceNo(sequenceNo);
            // Request type, compression flag and module name are constants for every query built
            // here.
            requestBuilder.setRequestType(1);
            requestBuilder.setCompressed(false);
            requestBuilder.setProduct(Config.getProduct());
            requestBuilder.setModule("callsafe");
            requestBuilder.setAppType(Config.getCallAppType());
            requestBuilder.setSource(source);
            requestBuilder.setNetworkType(NetworkUtil.getNetworkType(appContext));

            // Build access point list
            WifiListBuilder wifiListBuilder = WifiListFactory.newBuilder();
            String wifiDeviceId = ConfigManager2.getInstance().getWifiDeviceId();
            // A null wifi device id becomes "" so each WifiInfo2 gets a non-null device id.
            if (wifiDeviceId == null) {
                wifiDeviceId = "";
            }
            try {
                Vector wifiList = new Vector();
                List apList = ConfigManager2.getInstance().getScanResults();
                if ((apList != null) && (!apList.isEmpty())) {
                    // The list is sorted in place with ScanResultComparator, so which three access
                    // points are sent depends on that order.
                    Collections.sort(apList, new ScanResultComparator(this));
                    int index = 0;
                    for (Object o : apList) {
                        // Null and non-ScanResult elements are skipped and not counted; for
                        // example [null, A, B, C, D] sends A, B and C.
                        if ((o != null) && ((o instanceof ScanResult))) {
                            ScanResult scanResult = (ScanResult) o;
                            WifiInfoBuilder wifiBuilder = WifiInfo2.newBuilder();
                            wifiBuilder.setBssid(scanResult.BSSID);
                            wifiBuilder.setSsid(scanResult.SSID);
                            wifiBuilder.setDeviceId(wifiDeviceId);
                            wifiList.add(wifiBuilder.build());
                            index++;
                            // Stops after the third access point added.
                            if (index >= 3) {
                                break;
                            }
                        }
                    }
                }
                // With no usable scan results the list is left unset, but an empty WifiList is
                // still attached below.
                if (wifiList.size() > 0) {
                    wifiListBuilder.setWifiList(wifiList);
                }
            } catch (Exception ex) {
            }
            requestBuilder.setWifiList(wifiListBuilder.build());
            return requestBuilder.build();
        } catch (Exception e) {
            return null;
        }
    }

    private String buildQueryUrl(boolean useHttp) {
        return String.format("http://%s/HarassingCallQueryJson", Config.getScanHostBackup());
    }

    public QueryResult queryHarassingCall(Context context, Vector<QueryItem> queryItems, Map<String, String> params, Map<String, String> extraParams, String source) {
        byte[] requestData;
        // The sequence number is consumed even when building fails, so failed attempts leave gaps
        // in the numbering.
        QueryRequest request = buildRequest(queryItems, nextSequence(), true, params, extraParams, source);
        if (request == null) {
            return new QueryResult(false, 0, 0);
        }

        requestData = null;
        boolean requestSuccess = true;
        String url = buildQueryUrl(true);
        try {
            // A serialisation exception is swallowed and leaves requestData null, which the next
            // check reports as failure.
            requestData = QueryRequest.toJson(request).toString().getBytes();
        } catch (Exception e) {
        }

        if (requestData == null) {
            return new QueryResult(false, 0, 0);
        } else if (requestData.length == 0) {
            return new QueryResult(false, 0, 0);
        }

        // The request goes to the URL above, with the host argument always "lookup.example".
        byte[] responseData = ProtocolBridge.queryDelegate(requestData, false, url, getHost(true));
        if (responseData == null) {
            return new QueryResult(false, 0, 0);
        }

        try {
            EntityParams result = EntityParams.parse(responseData);
            // Success requires a parsed reply whose resultCode is 0; a null parse, a non-zero code
            // or a parse exception all give false. Both counts in QueryResult are always 0.
            if (result == null || result.resultCode != 0) {
                requestSuccess = false;
            }
        } catch (Exception e) {
            requestSuccess = false;
        }

        return new QueryResult(requestSuccess, 0, 0);
    }

    /**
     * The synchronized method and the inner block both lock HarassingCallChecker.class, so the
     * read and increment are atomic. It returns the value before incrementing: 0, then 1, and so
     * on.
     */
    private static synchronized int nextSequence() {
        int i;
        synchronized(HarassingCallChecker.class) {
            i = sequence;
            sequence = i + 1;
        }
        return i;
    }

    private String getHost(boolean ignored) {
        return "lookup.example";
    }
}
