package alnezo;

import org.json.JSONObject;

/**
 * One mark users gave a number, e.g. label "骚扰电话" by count users, from source.
 */
class MarkEntry {
    String label;
    int count;
    int type;
    String source;
    boolean valid = true;
    boolean visible = true;

    MarkEntry(ExtendedParamsBuilder builder) {
        this.label = builder.name;
        this.count = builder.limit;
        this.type = builder.offset;
        this.source = builder.tag;
    }

    static MarkEntry fromJson(JSONObject o) {
        ExtendedParamsBuilder builder = new ExtendedParamsBuilder();
        builder.setName(o.optString("label", null));
        builder.setLimit(o.optInt("count"));
        builder.setOffset(o.optInt("type"));
        builder.setTag(o.optString("source", null));
        MarkEntry entry = builder.build();
        entry.valid = o.optBoolean("valid", entry.label != null);
        entry.visible = o.optBoolean("visible", true);
        return entry;
    }
}
