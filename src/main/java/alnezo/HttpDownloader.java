package alnezo;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Downloads number media (avatars, logos).
 */
class HttpDownloader {
    private static final int TIMEOUT_MILLIS = 15000;

    private HttpDownloader() {
    }

    /** mode 1 goes through the system proxy, anything else connects directly. */
    static HttpClient createClient(int mode) {
        RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT_MILLIS)
                .setSocketTimeout(TIMEOUT_MILLIS).build();
        HttpClientBuilder builder = HttpClientBuilder.create().setDefaultRequestConfig(config);
        if (mode == 1) {
            builder.useSystemProperties();
        }
        return builder.build();
    }

    /**
     * Fetches url from byte offset into out, at most maxBytes (0 for no limit). Returns the bytes
     * written, or -1 on failure.
     */
    static long download(HttpClient client, String url, OutputStream out, long offset, HttpListener listener,
                         long maxBytes, long expectedBytes) {
        InputStream in = null;
        try {
            HttpGet get = new HttpGet(url);
            if (offset > 0) {
                get.setHeader("Range", "bytes=" + offset + "-");
            }
            HttpResponse response = client.execute(get);
            if (listener != null) {
                listener.onResponse(response);
            }
            int status = response.getStatusLine().getStatusCode();
            HttpEntity entity = response.getEntity();
            if ((status != 200 && status != 206) || entity == null) {
                EntityUtils.consumeQuietly(entity);
                if (listener != null) {
                    listener.onError(status, response.getStatusLine().getReasonPhrase());
                }
                return -1;
            }
            long total = expectedBytes > 0 ? expectedBytes : entity.getContentLength();
            in = entity.getContent();
            // A 200 reply ignored the Range header and starts at byte 0, so the bytes already written
            // are skipped.
            long skip = status == 200 ? offset : 0;
            while (skip > 0) {
                long skipped = in.skip(skip);
                if (skipped <= 0) {
                    break;
                }
                skip -= skipped;
            }
            byte[] buf = new byte[8192];
            long written = 0;
            int n;
            while ((n = in.read(buf)) > 0) {
                if (maxBytes > 0 && written + n > maxBytes) {
                    if (listener != null) {
                        listener.onError(-2, "larger than " + maxBytes + " bytes");
                    }
                    return -1;
                }
                out.write(buf, 0, n);
                written += n;
                if (listener != null) {
                    listener.onProgress(written, total);
                }
            }
            return written;
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(-1, String.valueOf(e.getMessage()));
            }
            return -1;
        } finally {
            IoUtil.closeQuietly(in);
        }
    }
}
