package alnezo;

import android.text.TextUtils;

import org.json.JSONObject;

import java.util.Vector;

/**
 * The business a number belongs to ("mark" part), e.g. name "顺丰速运" with its logo.
 */
class MarkInfo {
    final String name;
    final String title;
    final long markCount;
    final int markNum;
    private final String summary;
    private final String detail;
    private final String extra;
    private final long timestamp;
    private final Vector<MediaItem> mediaItems;

    MarkInfo(JSONObject o) {
        name = o.optString("name", null);
        title = o.optString("title", name);
        markCount = o.optLong("count");
        markNum = o.optInt("num");
        summary = o.optString("summary", null);
        detail = o.optString("detail", null);
        extra = o.optString("extra", null);
        timestamp = o.optLong("timestamp");
        mediaItems = MediaItem.parseList(o.optJSONArray("media"));
    }

    boolean isEmpty() {
        return TextUtils.isEmpty(name) && TextUtils.isEmpty(title);
    }

    String getSummary() {
        return summary;
    }

    String getDetail() {
        return detail;
    }

    String getExtra() {
        return extra;
    }

    long getTimestamp() {
        return timestamp;
    }

    Vector<MediaItem> getMediaItems() {
        return mediaItems;
    }
}
