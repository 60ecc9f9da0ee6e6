package alnezo;

import org.json.JSONObject;

class ExtraInfoWriter {

    private ExtraInfoWriter() {
    }

    /** The bookkeeping as stored in the number's config file; null when it cannot be built. */
    static JSONObject write(ExtraInfo info) {
        try {
            JSONObject o = new JSONObject();
            o.put("cloud_query_time", info.cloudQueryTime);
            o.put("mark_query_time", info.markQueryTime);
            o.put("basic_query_time", info.basicQueryTime);
            o.put("cloud_media_ts", info.cloudMediaTimestamp);
            o.put("mark_media_ts", info.markMediaTimestamp);
            o.put("last_mark_ts", info.markMediaTimestamp != 0 ? info.markMediaTimestamp : info.lastMarkTimestamp);
            o.put("cloud_stale", info.cloudStale);
            o.put("mark_stale", info.markStale);
            return o;
        } catch (Exception e) {
            return null;
        }
    }
}
