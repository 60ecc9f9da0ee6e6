/*
 * Runs one Request either synchronously through execute or on the networkIO executor through
 * enqueue, and each HttpCall can be used once because both entry points set the executed flag and
 * throw IllegalStateException on a second use. The request interceptor runs first and may supply a
 * response that skips the rest. Otherwise the reply comes from HttpCache or from the network
 * through the IHttpUtil, is converted by the request's converter and is written back to the cache
 * on diskIO. The result interceptor runs last. With enqueue, outcomes reach HttpCallback.onSuccess
 * or onFail on the main-thread executor; execute returns the ApiResponse instead.
 */
package com.soldaren.common.net;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.soldaren.common.AppExecutors;
import com.soldaren.common.net.cache.HttpCache;
import com.soldaren.common.net.httputils.HttpResponse;
import com.soldaren.common.net.httputils.IHttpUtil;
import com.soldaren.common.net.httputils.OkHttpUtil;
import com.soldaren.common.net.interceptor.RequestInterceptor;
import com.soldaren.common.net.interceptor.ResultInterceptor;
import com.soldaren.common.utils.IOUtils;
import com.soldaren.common.utils.StringUtils;

import java.io.ByteArrayInputStream;

/**
 * Request转Call，发起请求
 */
public class HttpCall<T> implements Call<T> {
    private static final String TAG = "HttpCall";
    /**
     * Set by the first enqueue or execute; any later call to either throws, and cancel only acts
     * once this is true.
     */
    private boolean executed;   // 是否执行过
    /**
     * Only set by cancel and only read by isCanceled; neither execute nor runAsync checks it
     * before delivering a result.
     */
    private boolean canceled;   // 是否取消
    private IHttpUtil httpUtil;
    private Request request;

    private HttpCall(@NonNull Request request, IHttpUtil httpUtil) {
        this.request = request;
        // A null IHttpUtil falls back to a new OkHttpUtil, so the one-argument create always uses
        // OkHttpUtil.
        if (httpUtil == null) {
            this.httpUtil = new OkHttpUtil();
        } else {
            this.httpUtil = httpUtil;
        }
    }

    public static <T> HttpCall<T> create(@NonNull Request request) {
        return create(request, null);
    }

    public static <T> HttpCall<T> create(@NonNull Request request, IHttpUtil httpUtil) {
        return new HttpCall<T>(request, httpUtil);
    }

    /**
     * Every status, including the two listed cases, maps to the same ApiResponse with err -100 and
     * no data; the status code itself is not passed on.
     */
    private ApiResponse<T> buildFailure(HttpResponse httpResponse) {
        int status = httpResponse.code;
        switch (status) {
            case 2000001:
            case 3000000:
            default:
                // 失败
                return new ApiResponse<>(-100, "请求失败", null);
        }
    }

    @NonNull
    private HttpResponse sendRequest() {
        // Only POST goes to doPost; GET and any other method are sent with doGet.
        switch (request.method) {
            case GET:
                return httpUtil.doGet(request);
            case POST:
                return httpUtil.doPost(request);
            default:
                return httpUtil.doGet(request);
        }
    }

    @Override
    public void enqueue(@Nullable HttpCallback<T> callback) {
        if (executed) {
            throw new IllegalStateException("Already executed.");
        } else { executed = true; }

        // The whole pipeline, including the blocking network call, runs on the networkIO executor;
        // only the callback invocations are posted to the main thread.
        AppExecutors.getInstance().networkIO().execute(() -> runAsync(callback));
    }

    private void runAsync(@Nullable HttpCallback callback) {
        // 请求拦截器
        ApiResponse apiResponse = applyRequestInterceptor();
        // A non-null result from the request interceptor skips the cache lookup, the network and
        // the cache write and goes straight to the result interceptor.
        if (apiResponse == null) {
            // 获取缓存
            String cache = HttpCache.getCache(request);
            HttpResponse httpResponse;
            if (!StringUtils.isEmpty(cache)) {
                // A cached string is wrapped with the status 2000000 that the network branch
                // accepts, so cached and fresh replies share the same conversion path.
                httpResponse = new HttpResponse(2000000, cache.getBytes());
            } else {
                // 发起请求
                httpResponse = sendRequest();
                // This check only runs after a network request. A call with neither callback nor
                // result interceptor still sends the request but skips conversion and caching,
                // while a cache hit is still converted and re-cached.
                if (callback == null && request.resultInterceptor == null) {
                    // 没有callback并且没有结果拦截器，直接返回
                    return;
                }
                if (httpResponse.code != 2000000) {
                    // 错误提示
                    ApiResponse finalApiResponse4 = buildFailure(httpResponse);
                    if (callback != null) {
                        AppExecutors.getInstance().mainThread().execute(() ->
                                callback.onFail(finalApiResponse4.getPrompt(), finalApiResponse4.getErr()));
                    }
                    return;
                }
            }

            // 解析结果信息
            try {
                // A converter failure arrives as IllegalArgumentException and is turned into the
                // buildFailure response, so the callback sees err -100 rather than the converter's
                // message.
                apiResponse = convertResponse(httpResponse.bytes);
            } catch (IllegalArgumentException e) {
                ApiResponse finalApiResponse5 = buildFailure(httpResponse);
                if (callback != null) {
                    AppExecutors.getInstance().mainThread().execute(() ->
                            callback.onFail(finalApiResponse5.getPrompt(), finalApiResponse5.getErr()));
                }
                return;
            }

            // 缓存结果
            HttpResponse finalHttpResponse = httpResponse;
            // Queued only after conversion succeeded, so only bytes the converter accepted are
            // stored; a cache hit is written back unchanged.
            AppExecutors.getInstance().diskIO().execute(new Runnable() {
                @Override
                public void run() {
                    if (finalHttpResponse != null && finalHttpResponse.bytes != null) {
                        HttpCache.setCache(request
                                , IOUtils.convertStreamToString(new ByteArrayInputStream(finalHttpResponse.bytes)));
                    }
                }
            });
        }

        // 结果拦截器
        if (callback == null && request.resultInterceptor == null) {
            // 没有callback并且没有结果拦截器，直接返回
            return;
        }

        // Reached both after conversion and after a request-interceptor response. When there is no
        // callback but a result interceptor exists, the interceptor still runs and its result is
        // discarded; otherwise a non-zero err goes to onFail and zero to onSuccess.
        ApiResponse finalApiResponse = applyResultInterceptor(apiResponse);
        if (finalApiResponse.getErr() != 0) {
            if (callback != null) {
                AppExecutors.getInstance().mainThread().execute(() ->
                        callback.onFail(finalApiResponse.getPrompt(), finalApiResponse.getErr()));
            }
            return;
        }
        if (callback != null) {
            AppExecutors.getInstance().mainThread().execute(() -> callback.onSuccess(finalApiResponse));
        }
    }

    /**
     * Any converter exception becomes IllegalArgumentException("converter unmatched"). runAsync
     * reports it through onFail; execute lets it escape.
     */
    private ApiResponse<T> convertResponse(byte[] bytes) {
        try {
            String apiUrl = "";
            if (request != null) {
                apiUrl = Util.convertFullUrl(request.url, request.params);
            }
            return (ApiResponse<T>) request.converter.convert(bytes, request, apiUrl);
        } catch (Exception e) {
            throw new IllegalArgumentException("converter unmatched");
        }
    }

    /**
     * Any exception from the request interceptor is printed and swallowed, returning null so the
     * call goes on to the cache and network as if no interceptor were set.
     */
    private ApiResponse<T> applyRequestInterceptor() {
        if (request.requestInterceptor != null) {
            try {
                return ((RequestInterceptor<T>) request.requestInterceptor).intercept(request);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Without a result interceptor the response is returned unchanged; an interceptor exception is
     * replaced by IllegalArgumentException, which execute passes to its caller.
     */
    private ApiResponse<T> applyResultInterceptor(ApiResponse<T> apiResponse) {
        if (request.resultInterceptor != null) {
            try {
                apiResponse = ((ResultInterceptor<T>) request.resultInterceptor).intercept(apiResponse);
            } catch (Exception e) {
                throw new IllegalArgumentException("result interceptor unmatched");
            }
        }
        return apiResponse;
    }

    @Override
    public void cancel() {
        // Before the first enqueue or execute this does nothing, so a later enqueue still runs
        // normally; afterwards it delegates to the IHttpUtil and records the flag.
        if (executed) {
            httpUtil.cancel();
            canceled = true;
        }
    }

    @Override
    public ApiResponse<T> execute() {
        if (executed) {
            throw new IllegalStateException("Already executed.");
        } else { executed = true; }

        // 请求拦截器
        ApiResponse apiResponse = applyRequestInterceptor();

        // 有拦截器返回直接拦截
        if (apiResponse == null) {
            // 请求
            // 尝试从网络缓存获取
            String cache = HttpCache.getCache(request);

            HttpResponse httpResponse;
            if (!StringUtils.isEmpty(cache)) {
                httpResponse = new HttpResponse(2000000, cache.getBytes());
            } else {
                httpResponse = sendRequest();
                // Unlike runAsync, a failing status is returned directly as the buildFailure
                // response, and the result interceptor is not applied to it.
                if (httpResponse.code != 2000000) {
                    // 错误提示
                    return buildFailure(httpResponse);
                }
            }

            // 数据转化
            apiResponse = convertResponse(httpResponse.bytes);

            // 缓存结果
            HttpResponse finalHttpResponse = httpResponse;
            // The returned value does not wait for this write; the cache receives the raw reply
            // bytes, not what the result interceptor later produces.
            AppExecutors.getInstance().diskIO().execute(new Runnable() {
                @Override
                public void run() {
                    if (finalHttpResponse != null && finalHttpResponse.bytes != null) {
                        HttpCache.setCache(request
                                , IOUtils.convertStreamToString(new ByteArrayInputStream(finalHttpResponse.bytes)));
                    }
                }
            });
        }

        // 结果拦截器
        return applyResultInterceptor(apiResponse);
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }
}
