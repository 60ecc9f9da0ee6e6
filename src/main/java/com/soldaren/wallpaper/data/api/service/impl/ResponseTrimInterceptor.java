/*
 * A result interceptor that gives each response to ApiServiceImpl.access$6900 and passes the same
 * object on to the next step.
 */
package com.soldaren.wallpaper.data.api.service.impl;

import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.interceptor.ResultInterceptor;

public final class ResponseTrimInterceptor implements ResultInterceptor {

    /**
     * Single shared instance, kept so by the private constructor.
     */
    public static final ResponseTrimInterceptor INSTANCE = new ResponseTrimInterceptor();

    private ResponseTrimInterceptor() {
        // private constructor
    }
    @Override
    public final ApiResponse intercept(ApiResponse response) {
        ApiServiceImpl.access$6900(response);
        return response;
    }
}
