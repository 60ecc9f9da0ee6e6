package alnezo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Vector;

/**
 * The marks on a number and its security level ("basic" part).
 */
class BasicInfo {
    final Vector<MarkEntry> marks = new Vector<>();
    final int security;
    final int threshold;
    final long basicCount;

    BasicInfo(JSONObject o) {
        JSONArray array = o.optJSONArray("marks");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject m = array.optJSONObject(i);
                if (m != null) {
                    marks.add(MarkEntry.fromJson(m));
                }
            }
        }
        security = o.optInt("security");
        threshold = o.optInt("threshold");
        basicCount = o.optLong("count");
    }
}
