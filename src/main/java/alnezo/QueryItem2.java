package alnezo;

import java.util.HashMap;
import java.util.Map;

/**
 * A number's record in a harassing-call request, before it is built into a QueryItem.
 */
class QueryItem2 {
    String number;
    int version;
    int localState;
    long cloudTimestamp;
    long cloudRevision;
    boolean enabled;
    String token;
    int retryCount;
    HashMap<Integer, Long> timestamps;
    long expireTime;
    long createTime;
    int status;
    String label;
    Map<String, String> headers;
    Map<String, String> params;
    Map<String, String> extras;
}
