package alnezo;

import org.json.JSONObject;

/**
 * Call statistics of a number ("stat" part).
 */
class StatInfo {
    final long statTotal;

    StatInfo(JSONObject o) {
        statTotal = o.optLong("total");
    }
}
