package alnezo;

import org.json.JSONArray;

import java.util.Vector;

/**
 * The records of a cloud request (built by ResponseBuilder).
 */
class RecordListFactory {
    final int code;
    final Vector records;
    final boolean cached;

    RecordListFactory(ResponseBuilder builder) {
        this.code = builder.code;
        this.records = builder.errors;
        this.cached = builder.cached;
    }

    static ResponseBuilder newBuilder() {
        return new ResponseBuilder();
    }

    JSONArray toJson() throws Exception {
        JSONArray array = new JSONArray();
        if (records != null) {
            for (Object record : records) {
                if (record instanceof QueryItem) {
                    array.put(((QueryItem) record).toJson());
                }
            }
        }
        return array;
    }
}
