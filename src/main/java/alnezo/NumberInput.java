package alnezo;

import java.util.Map;

/**
 * One number to query in the cloud, with the call it came from and what to send for it.
 */
class NumberInput {
    String number;
    String name;
    String contactName;
    String contactNameMd5;
    int simId = -1;
    int type;
    int callType = -1;
    int callLogType = -1;
    long date = -1;
    long time;
    long duration = -1;
    boolean flagged;
    boolean marked;
    String tag;
    String location;
    String source;
    String extra;
    int retryCount;
    boolean enabled = true;
    String token;
    long expireTime;
    long createTime;
    int status;
    String label;
    Map<String, String> headers;
    Map<String, String> params;
    Map<String, String> extras;
}
