package com.soldaren.common.net.interceptor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.Request;

/**
 * 在网络请求发出前的拦截类。
 */
public interface RequestInterceptor<T> {
    /**
     * Returns the result to use without sending the request, or null to let the request go on.
     */
    @Nullable
    ApiResponse<T> intercept(@NonNull Request request);
}
