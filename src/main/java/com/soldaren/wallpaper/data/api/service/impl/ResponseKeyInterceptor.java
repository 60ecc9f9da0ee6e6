/*
 * A result interceptor that forwards its stored key and each response to
 * ApiServiceImpl.access$8400, then returns that response.
 */
package com.soldaren.wallpaper.data.api.service.impl;

import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.interceptor.ResultInterceptor;

public final class ResponseKeyInterceptor implements ResultInterceptor {

    /**
     * Assigned once in the constructor and reused for all responses.
     */
    public final String key;

    public ResponseKeyInterceptor(String key) {
        this.key = key;
    }

    @Override
    public final ApiResponse intercept(ApiResponse response) {
        ApiServiceImpl.access$8400(key, response);
        return response;
    }
}
