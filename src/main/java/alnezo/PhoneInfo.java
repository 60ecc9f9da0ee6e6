package alnezo;

import org.json.JSONObject;

/**
 * Phone facts of a number ("phone" part).
 */
class PhoneInfo {
    final long phoneCount;

    PhoneInfo(JSONObject o) {
        phoneCount = o.optLong("count");
    }
}
