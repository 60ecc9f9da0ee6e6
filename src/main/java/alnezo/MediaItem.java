package alnezo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Vector;

/**
 * One picture of a number (an avatar of a given width, or a logo): where to fetch it and when it
 * changed.
 */
class MediaItem {
    int type;
    String url;
    long timestamp;
    int level;

    MediaItem(MessageParamsBuilder builder) {
        this.type = builder.count;
        this.timestamp = builder.timestamp;
        this.url = builder.address;
        this.level = builder.count;
    }

    private MediaItem() {
    }

    static Vector<MediaItem> parseList(JSONArray array) {
        if (array == null) {
            return null;
        }
        Vector<MediaItem> items = new Vector<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o != null) {
                MediaItem item = new MediaItem();
                item.type = o.optInt("type");
                item.url = o.optString("url", null);
                item.timestamp = o.optLong("timestamp");
                item.level = o.optInt("level", item.type);
                items.add(item);
            }
        }
        return items;
    }
}
