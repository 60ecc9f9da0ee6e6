/*
 * Lets a caller inspect or replace an ApiResponse after loading ends, always returning non-null.
 */
package com.soldaren.common.net.interceptor;

import androidx.annotation.NonNull;

import com.soldaren.common.net.ApiResponse;

/**
 * 在网络加载结束时，针对该结果的拦截类。
 */
public interface ResultInterceptor<T> {
    @NonNull
    ApiResponse<T> intercept(@NonNull ApiResponse<T> response);
}
