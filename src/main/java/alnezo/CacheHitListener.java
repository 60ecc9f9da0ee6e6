/*
 * Watches HTTP responses for a cache hit reported by the server. Each onResponse stamps the
 * current time and scans the X-Cache headers, setting cacheHit when any value contains HIT. The
 * flag is only ever set, never cleared, so one hit on any response seen by this listener keeps
 * isCacheHit true. Progress and error callbacks change nothing.
 */
package alnezo;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;

class CacheHitListener implements HttpListener {

    private boolean cacheHit;
    private long lastResponseTime;

    final HarassCallQuery owner;

    CacheHitListener(HarassCallQuery owner) {
        this.owner = owner;
        this.lastResponseTime = 0;
        this.cacheHit = false;
    }

    public long getLastResponseTime() {
        return lastResponseTime;
    }

    public boolean isCacheHit(){
        return cacheHit;
    }

    @Override
    public void onProgress(long current, long total) throws InterruptedException {
    }

    @Override
    public void onResponse(HttpResponse response) {

        // The time is stamped before the null check, so even a null response updates it.
        this.lastResponseTime = System.currentTimeMillis();

        if (response == null) return;

        StatusLine sl = response.getStatusLine();
        int code = sl == null ? -1 : sl.getStatusCode();

        Header[] headers = response.getHeaders("X-Cache");
        if (headers != null) {
            for (Header header : headers) {
                // This is a substring match, so any header value containing HIT counts; the scan
                // stops at the first match.
                if (header.getValue().contains("HIT")) {
                    this.cacheHit = true;
                    return;
                }
            }
        }
    }

    @Override
    public void onError(int errorCode, String errorInfo) {

    }
}
