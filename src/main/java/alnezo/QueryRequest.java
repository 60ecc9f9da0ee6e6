package alnezo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * A harassing-call request: who asks (device, product, tokens), and the records of the numbers
 * to look up or the marks to report. Sent as JSON.
 */
class QueryRequest {
    private final QueryRequestBuilder b;

    QueryRequest(QueryRequestBuilder builder) {
        this.b = builder;
    }

    static QueryRequestBuilder newBuilder() {
        return new QueryRequestBuilder();
    }

    static JSONObject toJson(QueryRequest request) throws Exception {
        QueryRequestBuilder b = request.b;
        JSONObject o = new JSONObject();
        o.put("sequence", b.sequence);
        o.putOpt("user_token", b.userToken);
        o.putOpt("call_token", b.callToken);
        o.putOpt("uniqid", b.uniqId);
        o.put("call_type", b.callType);
        o.putOpt("product", b.product);
        o.putOpt("business", b.business);
        o.putOpt("app_type", b.appType);
        o.putOpt("source", b.source);
        o.putOpt("version", b.version);
        o.put("protocol_version", b.protocolVersion);
        o.put("request_type", b.requestType);
        o.put("net_type", b.networkType);
        o.put("debug", b.debug);
        o.put("compressed", b.compressed);
        o.put("extras", pairs(b.extras));
        o.put("params", pairs(b.params));
        o.putOpt("device_id", b.deviceId);
        if (b.callInfo != null) {
            o.put("call_info", b.callInfo.toJson());
        }
        if (b.wifiList != null) {
            o.put("wifi", b.wifiList.toJson());
        }
        o.putOpt("ip", b.ip);
        if (b.records != null) {
            o.put("records", b.records.toJson());
            o.put("cached", b.records.cached);
        }
        return o;
    }

    /** KeyValue entries as [{"key":..,"value":..}]; other entries are skipped. */
    static JSONArray pairs(List list) {
        JSONArray array = new JSONArray();
        if (list != null) {
            for (Object item : list) {
                if (item instanceof KeyValue) {
                    array.put(((KeyValue) item).toJson());
                }
            }
        }
        return array;
    }
}
