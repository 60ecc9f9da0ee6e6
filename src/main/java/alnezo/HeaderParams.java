package alnezo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Vector;

/**
 * The head of a harassing-call reply: the caller's own city, as the cloud sees it, and the
 * per-number items.
 */
class HeaderParams {
    String city;
    Vector<CallTypeItem> items;

    HeaderParams(OptionParamsBuilder builder) {
        this.city = builder.name;
        this.items = builder.options;
    }

    static HeaderParams parse(JSONObject json) {
        Vector<CallTypeItem> items = new Vector<>();
        JSONArray array = json.optJSONArray("items");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    items.add(new CallTypeItem(item.optInt("index", -1), CacheData.fromJson(item.optJSONObject("data"))));
                }
            }
        }
        OptionParamsBuilder builder = new OptionParamsBuilder();
        builder.setName(json.isNull("city") ? null : json.optString("city", null));
        builder.setOptions(items);
        return builder.build();
    }
}
