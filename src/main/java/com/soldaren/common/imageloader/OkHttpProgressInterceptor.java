package com.soldaren.common.imageloader;

import androidx.annotation.NonNull;

import com.soldaren.common.okhttp.OkHttpProgressResponseBody;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Wraps each response body so its download progress goes to the listener registered for the
 * request URL (see OkhttpRequestManager).
 */
public class OkHttpProgressInterceptor implements Interceptor {

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        if (response.body() == null) {
            return response;
        }
        String key = request.url().toString();
        return response.newBuilder()
                .body(new OkHttpProgressResponseBody(key, response.body()))
                .build();
    }
}
