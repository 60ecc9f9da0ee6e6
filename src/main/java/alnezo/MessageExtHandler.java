package alnezo;

import java.util.HashMap;

/**
 * Adds the message-level extensions to the result's rule extensions, without replacing the
 * info-level ones of the same key.
 */
class MessageExtHandler implements ExtHandler {
    final SemanticCheckResult result;

    MessageExtHandler(SemanticCheckResult result) {
        this.result = result;
    }

    @Override
    public void handle(String key, String value) {
        if (result.ruleExts == null) {
            result.ruleExts = new HashMap<>();
        }
        if (!result.ruleExts.containsKey(key)) {
            result.ruleExts.put(key, value);
        }
    }
}
