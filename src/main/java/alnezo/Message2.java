package alnezo;

import org.json.JSONObject;

/**
 * A titled text of a cloud request (e.g. a number: title the number, message its hash).
 */
class Message2 {
    final int level;
    final String title;
    final String message;

    Message2(MessageBuilder2 builder) {
        this.level = builder.level;
        this.title = builder.title;
        this.message = builder.message;
    }

    static Message2Builder newBuilder() {
        return new Message2Builder();
    }

    JSONObject toJson() throws Exception {
        JSONObject o = new JSONObject();
        o.put("level", level);
        o.putOpt("title", title);
        o.putOpt("message", message);
        return o;
    }
}
