/*
 * A result interceptor that passes its stored name and each response to
 * ApiServiceImpl.access$7900, then returns that response.
 */
package com.soldaren.wallpaper.data.api.service.impl;

import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.interceptor.ResultInterceptor;

public final class ResponseNameInterceptor implements ResultInterceptor {

    /**
     * Fixed at construction and reused for each call.
     */
    public final String name;

    public ResponseNameInterceptor(String name) {
        this.name = name;
    }

    @Override
    public final ApiResponse intercept(ApiResponse response) {
        ApiServiceImpl.access$7900(name, response);
        return response;
    }
}
