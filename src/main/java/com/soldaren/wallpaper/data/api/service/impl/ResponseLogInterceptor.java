/*
 * A result interceptor that hands every response to ApiServiceImpl.access$10000 and returns that
 * same response object.
 */
package com.soldaren.wallpaper.data.api.service.impl;

import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.interceptor.ResultInterceptor;

public final class ResponseLogInterceptor implements ResultInterceptor {

    /**
     * Shared singleton; the private constructor keeps this the only instance.
     */
    public static final ResponseLogInterceptor INSTANCE = new ResponseLogInterceptor();

    private ResponseLogInterceptor() {
        // private constructor
    }
    @Override
    public final ApiResponse intercept(ApiResponse response) {
        ApiServiceImpl.access$10000(response);
        return response;
    }
}
