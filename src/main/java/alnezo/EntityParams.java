package alnezo;

import org.json.JSONObject;

/**
 * The answer to a mark report: result code 0 when the cloud took it.
 */
class EntityParams {
    final int resultCode;

    EntityParams(MessageBuilder builder) {
        this.resultCode = builder.status;
    }

    static EntityParams parse(byte[] reply) throws Exception {
        JSONObject json = new JSONObject(new String(reply));
        MessageBuilder builder = new MessageBuilder();
        builder.setStatus(json.optInt("error_code", -1));
        return builder.build();
    }
}
