/*
 * A result interceptor that passes each response to ApiServiceImpl.access$9700 and then returns
 * that same response object.
 */
package com.soldaren.wallpaper.data.api.service.impl;

import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.interceptor.ResultInterceptor;

public final class ResponseRetryInterceptor implements ResultInterceptor {

    /**
     * Shared singleton; because the constructor is private, INSTANCE is the only object.
     */
    public static final ResponseRetryInterceptor INSTANCE = new ResponseRetryInterceptor();

    private ResponseRetryInterceptor() {
        // private constructor
    }

    @Override
    public final ApiResponse intercept(ApiResponse response) {
        ApiServiceImpl.access$9700(response);
        return response;
    }
}
