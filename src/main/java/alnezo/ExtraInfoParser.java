package alnezo;

import org.json.JSONObject;

class ExtraInfoParser {

    private ExtraInfoParser() {
    }

    /**
     * Reads the number's config file. Query times missing from it fall back to the file time.
     */
    static ExtraInfo parse(JSONObject o, long fileTime) {
        if (o == null) {
            return null;
        }
        ExtraInfo info = new ExtraInfo();
        info.cloudQueryTime = o.optLong("cloud_query_time", fileTime);
        info.markQueryTime = o.optLong("mark_query_time", fileTime);
        info.basicQueryTime = o.optLong("basic_query_time", fileTime);
        info.cloudMediaTimestamp = o.optLong("cloud_media_ts");
        info.markMediaTimestamp = o.optLong("mark_media_ts");
        info.lastMarkTimestamp = o.optLong("last_mark_ts");
        info.cloudStale = o.optBoolean("cloud_stale");
        info.markStale = o.optBoolean("mark_stale");
        return info;
    }
}
