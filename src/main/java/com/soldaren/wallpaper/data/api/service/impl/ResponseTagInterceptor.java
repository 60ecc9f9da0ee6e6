/*
 * A result interceptor that passes its stored tag and each response to ApiServiceImpl.access$8800,
 * then returns that response.
 */
package com.soldaren.wallpaper.data.api.service.impl;

import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.interceptor.ResultInterceptor;

public final class ResponseTagInterceptor implements ResultInterceptor {

    /**
     * Fixed at construction and sent with every response.
     */
    public final String tag;

    public ResponseTagInterceptor(String tag) {
        this.tag = tag;
    }

    @Override
    public final ApiResponse intercept(ApiResponse response) {
        ApiServiceImpl.access$8800(tag, response);
        return response;
    }
}
