package alnezo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Vector;

/**
 * The tags of a company card ("company" part) and when they changed.
 */
class CompanyRawData {
    final Vector<KeyValue> tags;
    final long updateTime;

    CompanyRawData(TimedItemsBuilder builder) {
        this.tags = builder.items;
        this.updateTime = builder.timeMillis;
    }

    static CompanyRawData fromJson(JSONObject o) {
        Vector<KeyValue> tags = new Vector<>();
        JSONArray array = o.optJSONArray("tags");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject t = array.optJSONObject(i);
                if (t != null) {
                    tags.add(KeyValue.fromJson(t));
                }
            }
        }
        return new TimedItemsBuilder().setItems(tags).setTimeMillis(o.optLong("time")).build();
    }
}
