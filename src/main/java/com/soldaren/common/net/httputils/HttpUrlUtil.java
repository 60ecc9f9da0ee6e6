/*
 * Runs HTTP requests over HttpURLConnection through one lazily created shared instance. The first
 * getHttpUrlClient call also installs HttpsUtils' system-default TLS factory as the process-wide
 * default for HttpsURLConnection. doGet reads a 200 body fully into memory and returns code
 * 2000000; another status s gives s + 3000001, and any exception gives 3000000. cancel and doGet
 * coordinate only through the cancelCount counter.
 */
package com.soldaren.common.net.httputils;

import androidx.annotation.NonNull;

import com.soldaren.common.log.DDLog;
import com.soldaren.common.net.Request;
import com.soldaren.common.net.Util;
import com.soldaren.common.net.https.HttpsUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Process-wide singleton. cancel() fails only the doGet calls already running on this shared
 * instance; a doGet begun after it runs as usual.
 */
public class HttpUrlUtil implements IHttpUtil {
    private final static String TAG = "HttpUrlUtil";
    private static volatile HttpUrlUtil client = null;
    /**
     * Bumped by each cancel; doGet keeps a snapshot and treats any later difference as a cancel.
     */
    private volatile int cancelCount = 0;

    private void checkNotCancelled(int cancelCountAtStart) throws IllegalStateException {
        synchronized (this) {
            if (cancelCount != cancelCountAtStart) {
                throw new IllegalStateException("HttpUrlUtil The request has been cancelled");
            }
        }
    }

    public static HttpUrlUtil getHttpUrlClient() {
        if (client == null) {
            synchronized (HttpUrlUtil.class) {
                if (client == null) {
                    client = new HttpUrlUtil();
                    // setDefaultSSLSocketFactory affects every HttpsURLConnection opened
                    // afterwards in the process, not just this class's. A failure is only printed,
                    // and the singleton is still returned.
                    HttpsUtils.SSLParams sslParams = HttpsUtils.getSslSocketFactory();
                    try {
                        HttpsURLConnection.setDefaultSSLSocketFactory(sslParams.sSLSocketFactory);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return client;
    }

    /**
     * 停止执行HTTP请求。
     */
    @Override
    public void cancel() {
        // The identity hash only tags log lines.
        String tag = Integer.toHexString(hashCode()) + "_cancel";
        DDLog.d(TAG, tag + ": call cancel");
        synchronized (this) {
            cancelCount++;
        }
    }

    /**
     * 执行HTTP的GET请求
     */
    @Override
    @NonNull
    public HttpResponse doGet(@NonNull Request caller) {
        // Read before any other work, so a cancel that arrives after this snapshot but before the
        // check below still fails this call.
        final int cancelCountAtStart = cancelCount;
        HttpURLConnection httpUrlConnection = null;
        InputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        String tag = Integer.toHexString(hashCode()) + "_doGet";

        final String fullUrl = Util.convertFullUrl(caller.url(), caller.params());
        DDLog.d(TAG, tag + ": url = " + fullUrl);
        try {
            // Checked once, before connecting, so a cancel during the transfer does not stop it. The
            // exception is caught below and the caller gets the 3000000 failure.
            checkNotCancelled(cancelCountAtStart);
            httpUrlConnection = (HttpURLConnection) (new URL(fullUrl)).openConnection();
            httpUrlConnection.setReadTimeout(caller.readTimeout());
            httpUrlConnection.setConnectTimeout(caller.connectTimeout());
            httpUrlConnection.setRequestMethod("GET");
            httpUrlConnection.setRequestProperty("accept", "*/*");
            httpUrlConnection.setRequestProperty("connection", "Keep-Alive");
            // getResponseCode performs the connection and request if they have not happened yet.
            int code = httpUrlConnection.getResponseCode();
            // Only exactly 200 counts as success; a 204, for instance, goes to the failure branch
            // as 3000205.
            if (code == HttpURLConnection.HTTP_OK) {
                DDLog.d(TAG, tag + ": success");
                inputStream = httpUrlConnection.getInputStream();
                outputStream = new ByteArrayOutputStream();
                byte[] data = new byte[2048];
                int len;
                // Reads in 2048-byte chunks until read returns -1, so the whole body is held in
                // memory.
                while ((len = inputStream.read(data)) != -1) {
                    outputStream.write(data, 0, len);
                }
                outputStream.flush();
                return new HttpResponse(2000000, outputStream.toByteArray());
            } else {
                DDLog.e(TAG, tag + ": Fail http status = " + code);
                // 404 becomes 404 + 3000000 + 1 = 3000405, which keeps any HTTP status apart from
                // the bare 3000000 used for exceptions.
                return new HttpResponse(code + 3000000 + 1, null);
            }
        } catch (Exception e) {
            DDLog.e(TAG, "doGet: e1 = " + e.getMessage());
        } finally {
            // Each resource is closed in its own try so one failing close does not skip the rest;
            // this also runs on both return paths above.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
                DDLog.e(TAG, "doGet: e2 = " + e.getMessage());
            }
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception e) {
                DDLog.e(TAG, "doGet: e3 = " + e.getMessage());
            }
            try {
                if (httpUrlConnection != null) {
                    httpUrlConnection.disconnect();
                }
            } catch (Exception e) {
                DDLog.e(TAG, "doGet: e4 = " + e.getMessage());
            }
        }
        // Reached only when the try block threw, including a cancel detected before connecting.
        return new HttpResponse(3000000, null);
    }

    /**
     * 暂不支持POST请求，始终返回失败
     */
    @Override
    @NonNull
    public HttpResponse doPost(@NonNull Request caller) {
        // The request is never sent, and the result is the same 3000000 code doGet uses for
        // exceptions.
        return new HttpResponse(3000000, null);
    }
}
