package alnezo;

import java.util.List;
import java.util.Map;

/**
 * The cloud check of one message as NumberQueryService builds it: the SmsInfo fields plus where
 * the message came from and extra values.
 */
class QueryParams extends SmsInfo {
    final String source;
    final Map<String, String> extras;

    QueryParams(String number, String content, String cellInfo, int actionType, String rules, boolean allowUpload,
                String source, boolean firstCheck, long sendTime, long receiveTime, List<String> urls,
                Map<String, String> extras, String simhash, String digitArray, String blackContent, ModelResult localResult) {
        this.number = number;
        this.content = content;
        this.cellInfo = cellInfo;
        this.actionType = actionType;
        this.rules = rules;
        this.allowUpload = allowUpload;
        this.source = source;
        this.firstCheck = firstCheck;
        this.sendTime = sendTime;
        this.receiveTime = receiveTime;
        this.urls = urls;
        this.extras = extras;
        this.simhash = simhash;
        this.digitArray = digitArray;
        this.blackContent = blackContent;
        this.localResult = localResult;
        this.cardCount = ConfigManager2.getInstance().getCardCount();
    }
}
