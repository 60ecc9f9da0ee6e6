/*
 * Mutable holder of request and cache metadata with public fields and no logic. version starts at
 * 0, and every other field keeps the Java default until it is assigned.
 */
package alnezo;

import java.util.HashMap;
import java.util.Map;

class CacheRequestData {
    public boolean enabled;
    public String label;
    public String token;
    public int priority;
    public HashMap<Integer, Long> timestamps;
    public long createTime;
    public int retryCount;
    public Map<String, String> headers;
    public int version = 0;
    public long expireTime;
    public Map<String, String> extras;
    public int status;
    public Map<String, String> params;

    CacheRequestData() {
    }
}
