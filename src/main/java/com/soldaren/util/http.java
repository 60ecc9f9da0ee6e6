package com.soldaren.util;

import com.soldaren.common.log.DDLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

/**
 * Plain HTTP calls of the ringtone module (HttpURLConnection). Each returns null on any failure.
 *
 * The ringtone servers are named by placeholder hosts (*.example). The setting
 * "ringtone.server.host" (a system property, "host:port") sends every request for such a host to
 * that server instead, e.g. the local stand-in on 127.0.0.1.
 */
public final class http {
    private static final String TAG = "http";
    /** Setting: host[:port] that serves the ringtone servers' requests. */
    public static final String HOST_PROPERTY = "ringtone.server.host";
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 20000;

    private http() {
    }

    /**
     * The URL to request for url: a placeholder server host is replaced by the configured one.
     */
    public static String resolve(String url) {
        if (url == null) {
            return null;
        }
        String host = System.getProperty(HOST_PROPERTY);
        if (host == null || host.length() == 0) {
            return url;
        }
        int schemeEnd = url.indexOf("://");
        if (schemeEnd < 0) {
            return url;
        }
        int hostStart = schemeEnd + 3;
        int hostEnd = hostStart;
        while (hostEnd < url.length() && "/?#".indexOf(url.charAt(hostEnd)) < 0) {
            hostEnd++;
        }
        String urlHost = url.substring(hostStart, hostEnd);
        int colon = urlHost.indexOf(':');
        String name = colon >= 0 ? urlHost.substring(0, colon) : urlHost;
        if (!name.endsWith(".example")) {
            return url;
        }
        return "http://" + host + url.substring(hostEnd);
    }

    public static byte[] httpGet(String url) {
        return request(url, false, null, null);
    }

    /**
     * GET that accepts a gzip reply and unpacks it.
     */
    public static byte[] httpGetGZIP(String url) {
        return request(url, true, null, null);
    }

    /**
     * POSTs the text as the body; true on HTTP 200.
     */
    public static boolean httpPost(String url, String data) {
        return request(url, false, data == null ? "" : data, "text/plain; charset=UTF-8") != null;
    }

    /**
     * POSTs the body with the given content type; the reply, or null on failure.
     */
    public static byte[] httpPost(String url, String data, String contentType) {
        return request(url, false, data == null ? "" : data, contentType);
    }

    private static byte[] request(String url, boolean gzip, String postData, String contentType) {
        if (url == null) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(resolve(url)).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            if (gzip) {
                conn.setRequestProperty("Accept-Encoding", "gzip");
            }
            if (postData != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                byte[] body = postData.getBytes(StandardCharsets.UTF_8);
                conn.setRequestProperty("Content-Type", contentType);
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream os = conn.getOutputStream();
                os.write(body);
                os.close();
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                DDLog.w(TAG, "http " + code + ": " + url);
                return null;
            }
            InputStream in = conn.getInputStream();
            if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
                in = new GZIPInputStream(in);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (IOException | RuntimeException e) {
            DDLog.w(TAG, "request failed: " + url + " " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
