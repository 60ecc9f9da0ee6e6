package alnezo;

import org.json.JSONObject;

import java.util.Vector;

/**
 * A person's own card for a number ("cloud" part): name, slogan and avatars of several widths.
 */
class CloudInfo {
    final long cloudScore;
    final boolean disabled;
    final boolean flagged;
    /** The avatar is shown only to contacts. */
    final boolean tag;
    /** The avatars, one item per width (type), also as items for the level checks. */
    final Vector<MediaItem> mediaItems;
    final Vector<MediaItem> items;
    private final String name;
    private final String slogan;
    private final long timestamp;
    private final long revision;

    CloudInfo(JSONObject o) {
        cloudScore = o.optLong("score");
        disabled = o.optBoolean("disabled");
        flagged = o.optBoolean("flagged");
        tag = o.optBoolean("tag");
        name = o.optString("name", null);
        slogan = o.optString("slogan", null);
        timestamp = o.optLong("timestamp");
        revision = o.optLong("revision");
        mediaItems = MediaItem.parseList(o.optJSONArray("media"));
        items = mediaItems;
    }

    String getName() {
        return name;
    }

    String getSlogan() {
        return slogan;
    }

    long getTimestamp() {
        return timestamp;
    }

    long getRevision() {
        return revision;
    }
}
