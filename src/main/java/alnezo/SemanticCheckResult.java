package alnezo;

import java.util.Map;

/**
 * The cloud's answer on one message. status: -1 no answer, 0 answered, 1 ask again with the full
 * text, 2 answered and the text should be uploaded.
 */
class SemanticCheckResult {
    int status = -1;
    int errorCode = -1;
    int securityLevel = -1;
    int securitySublevel = -1;
    Map<String, String> ruleExts;
}
