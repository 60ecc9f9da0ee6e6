package alnezo;

import org.json.JSONObject;

/**
 * A key-value pair of a cloud message, e.g. a company tag ("website" → url).
 */
class KeyValue {
    String key;
    String value;
    boolean enabled = true;
    boolean visible = true;

    KeyValue(KeyValueBuilder builder) {
        this.key = builder.key;
        this.value = builder.value;
    }

    static KeyValueBuilder newBuilder() {
        return new KeyValueBuilder();
    }

    static KeyValue fromJson(JSONObject o) {
        KeyValue kv = newBuilder().setKey(o.optString("key")).setValue(o.optString("value", null)).build();
        kv.enabled = o.optBoolean("enabled", true);
        kv.visible = o.optBoolean("visible", true);
        return kv;
    }

    JSONObject toJson() {
        JSONObject o = new JSONObject();
        try {
            o.put("key", key);
            o.put("value", value);
        } catch (Exception e) {
        }
        return o;
    }
}
