package alnezo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * A number's record in a cloud request: a number to look up, or a user's mark to report.
 */
class QueryItem {
    private final QueryItemBuilder b;

    QueryItem(QueryItemBuilder builder) {
        this.b = builder;
    }

    static RecordBuilder newBuilder() {
        return new RecordBuilder();
    }

    JSONObject toJson() throws Exception {
        JSONObject o = new JSONObject();
        o.put("index", b.index);
        o.putOpt("number", b.number);
        if (b.numberMessage != null) {
            o.putOpt("number_hash", b.numberMessage.message);
        }
        o.putOpt("name", b.name);
        o.put("timestamp", b.timestamp);
        o.put("category", b.category);
        if (b.message != null) {
            o.put("message", b.message.toJson());
        }
        o.put("success", b.success);
        o.put("duration", b.duration);
        o.put("values", QueryRequest.pairs(b.values));
        o.put("extra_values", QueryRequest.pairs(b.extraValues));
        if (b.firstQuery != null) {
            o.put("first_query", b.firstQuery.booleanValue());
        }
        o.put("enabled", b.enabled);
        o.put("cloud_timestamp", b.cloudTimestamp);
        o.put("cloud_revision", b.cloudRevision);
        o.put("local_state", b.localState);
        if (b.timestamps != null) {
            JSONArray ts = new JSONArray();
            for (Object t : b.timestamps) {
                if (t instanceof CountEntryFactory) {
                    ts.put(((CountEntryFactory) t).toJson());
                }
            }
            o.put("timestamps", ts);
        }
        o.put("headers", QueryRequest.pairs(b.headers));
        o.put("params", QueryRequest.pairs(b.params));
        o.put("extras", QueryRequest.pairs(b.extras));
        return o;
    }
}
