package alnezo;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * What the cloud knows about one number, as the JSON parts it sent ("basic", "stat", "cloud",
 * "mark", "phone", "company") plus the reply time. Stored as is in the number's cache file.
 */
class CacheData {
    static final String[] PART_NAMES = {null, "basic", "stat", "cloud", "mark", "phone", "company"};

    /** The parts by InfoType. */
    final Map<Integer, JSONObject> parts = new TreeMap<>();
    long timestamp;

    JSONObject part(int type) {
        return parts.get(type);
    }

    static CacheData fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        CacheData data = new CacheData();
        data.timestamp = json.optLong("timestamp");
        for (int type = 1; type < PART_NAMES.length; type++) {
            JSONObject part = json.optJSONObject(PART_NAMES[type]);
            if (part != null) {
                data.parts.put(type, part);
            }
        }
        return data;
    }

    static JSONObject toJson(CacheData data) throws Exception {
        JSONObject json = new JSONObject();
        json.put("timestamp", data.timestamp);
        Iterator<Map.Entry<Integer, JSONObject>> it = data.parts.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, JSONObject> entry = it.next();
            json.put(PART_NAMES[entry.getKey()], entry.getValue());
        }
        return json;
    }
}
