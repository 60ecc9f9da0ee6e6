/*
 * Runs blocking HTTP GET and POST calls over OkHttp and turns each outcome into an HttpResponse
 * holding a numeric result code and, on success, the body bytes. All instances share one lazily
 * built base client. Each call derives a client with the request's own timeouts, builds the OkHttp
 * request from the Request's URL, params, headers and body, executes it synchronously and maps the
 * status to a code. A per-instance cancel flag is checked before executing, after the response
 * arrives and before the body is read. Exceptions raised inside each request method's try block
 * are caught and returned as code 3000000, not thrown.
 */
package com.soldaren.common.net.httputils;

import androidx.annotation.NonNull;

import com.soldaren.common.log.DDLog;
import com.soldaren.common.net.HttpParameters;
import com.soldaren.common.net.Request;
import com.soldaren.common.net.Util;
import com.soldaren.common.utils.IOUtils;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.BufferedSink;

/**
 * http 工具类。封装 okhttp
 */

public class OkHttpUtil implements IHttpUtil {
    private static final String logTag = "OkHttpUtil";
    /**
     * Shared base client, created once by getOkHttpClient; volatile so the double-checked lock
     * publishes a fully built instance to other threads.
     */
    private static volatile OkHttpClient client;
    /**
     * Set by cancel and read by throwIfCancelled, both under this instance's lock; nothing in this
     * class clears it, so once cancelled every later request on the same instance fails at its
     * first check.
     */
    private boolean mCanceled;

    public OkHttpUtil() {
        mCanceled = false;
    }

    /**
     * Double-checked locking: the outer null test skips the lock once the client exists, and the
     * inner one stops two threads that both saw null from building two clients.
     */
    public static OkHttpClient getOkHttpClient() {
        if (client == null) {
            synchronized (OkHttpUtil.class) {
                if (client == null) {
                    OkHttpClient.Builder builder = getBuilder();
                    // When DDLog.DEBUG is true, a network interceptor logs the full headers and
                    // bodies of every request and response.
                    if (DDLog.DEBUG) {
                        HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor();
                        logInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
                        builder.addNetworkInterceptor(logInterceptor);
                    }

                    client = builder.build();
                }
            }
        }

        return client;
    }

    /**
     * Default timeouts of 30,000 ms each for connect, read and write; doGet and doPost replace
     * them per request on a derived client.
     */
    private static OkHttpClient.Builder getBuilder() {
        int connectionTimeout = 30 * 1000;
        int readTimeout = 30 * 1000;
        int writeTimeout = 30 * 1000;

        return new OkHttpClient.Builder().connectTimeout(connectionTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS);
    }

    @Override
    public void cancel() {

        // The hex hash code in the tag lets log lines from one instance be matched across its
        // cancel and request calls.
        String tag = "" + Integer.toHexString(hashCode()) + "_cancel";
        DDLog.d(logTag, tag + ": call cancel");

        // Only sets the flag; a call already inside execute() is not interrupted and is rejected
        // at its next throwIfCancelled check.
        synchronized (this) {
            mCanceled = true;
        }

    }

    @NonNull
    @Override
    public HttpResponse doGet(@NonNull Request request) {
        String tag = "" + Integer.toHexString(hashCode()) + "_doGet";

        // Params are merged into the URL by Util.convertFullUrl; this runs before the try, so it
        // is outside the catch below.
        String url = Util.convertFullUrl(request.url(), request.params());
        DDLog.d(logTag, tag + ": url = " + url);
        OkHttpClient httpClient;
        Response response = null;
        try {
            // 按请求设置超时
            OkHttpClient.Builder httpClientBuilder = this.getOkHttpClient().newBuilder();
            // newBuilder starts from the shared client's settings, so the debug interceptor
            // carries over while the timeouts come from the request, in milliseconds.
            httpClientBuilder.connectTimeout(request.connectTimeout(), TimeUnit.MILLISECONDS)
                    .readTimeout(request.readTimeout(), TimeUnit.MILLISECONDS)
                    .writeTimeout(request.readTimeout(), TimeUnit.MILLISECONDS);
            httpClient = httpClientBuilder.build();

            okhttp3.Request.Builder reqBuilder = new okhttp3.Request.Builder().url(url);

            // set http headers
            HttpParameters httpParams = request.headers();
            if (httpParams != null) {
                // Headers are added, not set, so duplicate names in the parameters become repeated
                // header lines.
                for (int i = 0; i < httpParams.size(); ++i) {
                    String key = httpParams.name(i);
                    String value = httpParams.value(i);
                    reqBuilder.addHeader(key, value);
                }

                DDLog.d(logTag, tag + ": headers = " + httpParams.toString());
            }

            // build the get request
            okhttp3.Request request1 = reqBuilder.build();
            // Checked before and after the blocking execute, so a cancel made during the call
            // still discards the response.
            throwIfCancelled();
            response = httpClient.newCall(request1).execute();
            throwIfCancelled();

            int code = response.code();
            // Any status other than 200, including other 2xx codes, is a failure coded as 3000000
            // + status + 1; for example 404 gives 3000405, kept apart from the bare 3000000 used
            // for exceptions.
            if (code != 200) {
                DDLog.e(logTag, tag + ": Fail http status = " + code);
                return new HttpResponse(3000000 + code + 1, null);
            }

            // parse response body
            ResponseBody respBody = response.body();
            // A missing body is reported as 2000001 with no bytes.
            if (respBody == null) {
                DDLog.e(logTag, tag + ": Fail empty body");
                return new HttpResponse(2000001, null);
            }

            throwIfCancelled();
            DDLog.d(logTag, tag + ": success");

            // 2000000 is success. A read error throws from readBodyBytes and ends as code 3000000.
            return new HttpResponse(2000000, readBodyBytes(respBody));
        } catch (Exception e) {
            DDLog.e(logTag, tag + ": " + e.getMessage());
            return new HttpResponse(3000000, null);
        } finally {
            // Closing here releases the connection on every return path, including failures after
            // the response arrived.
            if (response != null && response.body() != null) response.close();
        }
    }

    /**
     * Throws if reading fails. The stream is closed on every path.
     */
    private byte[] readBodyBytes(ResponseBody respBody) {
        // Reads the whole body into memory with IOUtils.toByteArray; a read failure is rethrown
        // wrapped in IllegalStateException, while a failure to close is only printed.
        byte[] body = null;
        InputStream inputStream = null;
        try {
            inputStream = respBody.byteStream();
            body = IOUtils.toByteArray(inputStream);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            try {
                if (inputStream != null) inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return body;
    }

    @NonNull
    @Override
    public HttpResponse doPost(@NonNull final Request request) {
        String tag = "" + Integer.toHexString(hashCode()) + "_doPost";

        String url = Util.convertFullUrl(request.url(), request.params());
        DDLog.d(logTag, tag + ": url = " + url);

        OkHttpClient httpClient;
        Response response = null;
        RequestBody requestBody = null;

        try {
            // 按请求设置超时
            OkHttpClient.Builder httpClientBuilder = this.getOkHttpClient().newBuilder();
            httpClientBuilder.connectTimeout(request.connectTimeout(), TimeUnit.MILLISECONDS)
                    .readTimeout(request.readTimeout(), TimeUnit.MILLISECONDS)
                    .writeTimeout(request.readTimeout(), TimeUnit.MILLISECONDS);
            httpClient = httpClientBuilder.build();
            FormBody.Builder formBodyBuilder = new FormBody.Builder();

            // set body
            final HttpParameters httpParams = request.body();
            if (httpParams != null) {
                // A complete body string takes priority over name/value pairs: it is written raw
                // as UTF-8 with the media type from the parameters; otherwise the pairs become a
                // form body.
                if (httpParams.getCompleteBody() != null) {
                    requestBody = new RequestBody() {
                        @Override
                        public MediaType contentType() {
                            // MediaType.get throws on a malformed type string; this runs during
                            // the call, so the exception is caught below and returned as 3000000.
                            return MediaType.get(httpParams.getMediaType());
                        }

                        @Override
                        public void writeTo(BufferedSink sink) {
                            // contentLength is not overridden, so OkHttp treats the length of this
                            // body as unknown.
                            sink.buffer().writeUtf8(httpParams.getCompleteBody());
                        }
                    };
                    DDLog.d(logTag, tag + ": body = " + httpParams.toBodyString());
                } else {
                    for (int i = 0; i < httpParams.size(); ++i) {
                        String key = httpParams.name(i);
                        String value = httpParams.value(i);
                        formBodyBuilder.add(key, value);
                    }
                    DDLog.d(logTag, tag + ": body = " + httpParams.toBodyString());
                    requestBody = formBodyBuilder.build();
                }
            }

            // set post body and headers
            okhttp3.Request.Builder reqBuilder = new okhttp3.Request.Builder();
            // If the body parameters are null, an empty form is posted, so the request stays a POST.
            if (requestBody != null) {
                reqBuilder.post(requestBody);
            } else {
                reqBuilder.post(formBodyBuilder.build());
            }

            reqBuilder.url(url);
            // Added with addHeader, so request headers with the same name are appended as extra
            // lines rather than replacing these.
            reqBuilder.addHeader("Content-Type", "application/x-www-form-urlencoded");
            reqBuilder.addHeader("charset", "utf-8");

            // set http headers
            if (request.headers() != null) {
                HttpParameters httpParams1 = request.headers();
                for (int i = 0; i < httpParams1.size(); ++i) {
                    String key = httpParams1.name(i);
                    String value = httpParams1.value(i);
                    reqBuilder.addHeader(key, value);
                }

                DDLog.d(logTag, tag + ": headers = " + httpParams1.toString());
            }

            // build the post request
            okhttp3.Request request1 = reqBuilder.build();
            // Same cancel checks as doGet, around the blocking execute.
            throwIfCancelled();
            response = httpClient.newCall(request1).execute();
            throwIfCancelled();
            int code = response.code();
            // Same status mapping as doGet: 3000000 + status + 1.
            if (code != 200) {
                DDLog.e(logTag, tag + ": Fail http status = " + code);
                return new HttpResponse(3000000 + code + 1, null);
            }

            // parse response body
            ResponseBody respBody = response.body();
            if (respBody == null) {
                DDLog.e(logTag, tag + ": Fail empty body");
                return new HttpResponse(2000001, null);
            }

            throwIfCancelled();
            DDLog.d(logTag, tag + ": success");

            return new HttpResponse(2000000, readBodyBytes(respBody));
        } catch (Exception e) {
            DDLog.e(logTag, tag + ": " + e.getMessage());
            return new HttpResponse(3000000, null);
        } finally {
            if (response != null && response.body() != null) response.close();
        }
    }

    /**
     * Throws instead of returning a flag, so a cancel jumps straight to the request method's catch
     * block.
     */
    private void throwIfCancelled() throws IllegalStateException {
        synchronized (this) {
            if (mCanceled) {
                throw new IllegalStateException("OkHttpUtil The request has been cancelled");
            }
        }
    }
}
