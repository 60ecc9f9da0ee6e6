package alnezo;

import org.apache.http.HttpResponse;

/**
 * Events of an HttpDownloader download.
 */
interface HttpListener {
    void onProgress(long current, long total) throws InterruptedException;

    void onResponse(HttpResponse response);

    void onError(int errorCode, String errorInfo);
}
