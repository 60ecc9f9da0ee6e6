package alnezo;

import java.util.List;

/**
 * What the message check sends to the cloud about one message.
 */
class SmsInfo {
    String number;
    String content;
    String cellInfo;
    int actionType;
    String rules;
    boolean allowUpload;
    boolean firstCheck;
    long sendTime;
    long receiveTime;
    List<String> urls;
    String simhash;
    String digitArray;
    String blackContent;
    int cardCount;
    ModelResult localResult;
}
