package alnezo;

import java.util.HashMap;

/**
 * Adds the reply-level extensions (e.g. "level_desp") to the result's rule extensions; they win
 * over the message-level ones.
 */
class ResultExtHandler implements ExtHandler {
    final SemanticCheckResult result;

    ResultExtHandler(SemanticCheckResult result) {
        this.result = result;
    }

    @Override
    public void handle(String key, String value) {
        if (result.ruleExts == null) {
            result.ruleExts = new HashMap<>();
        }
        result.ruleExts.put(key, value);
    }
}
