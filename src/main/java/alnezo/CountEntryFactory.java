package alnezo;

import org.json.JSONObject;

/**
 * A cached part of a number's info (InfoType) and the timestamp the client has of it.
 */
class CountEntryFactory {
    final int flag;
    final long time;

    CountEntryFactory(CountEntryBuilder builder) {
        this.flag = builder.flag;
        this.time = builder.time;
    }

    static CountEntryBuilder newBuilder() {
        return new CountEntryBuilder();
    }

    JSONObject toJson() throws Exception {
        JSONObject o = new JSONObject();
        o.put("flag", flag);
        o.put("time", time);
        return o;
    }
}
