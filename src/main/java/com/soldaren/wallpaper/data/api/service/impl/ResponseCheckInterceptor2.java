/*
 * Stateless interceptor that hands each response to ApiServiceImpl.access$8900 and returns the
 * same response object.
 */
package com.soldaren.wallpaper.data.api.service.impl;

import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.interceptor.ResultInterceptor;

public final class ResponseCheckInterceptor2 implements ResultInterceptor {
    /**
     * The constructor is private, so callers use this single shared instance.
     */
    public static final ResponseCheckInterceptor2 INSTANCE = new ResponseCheckInterceptor2();

    private ResponseCheckInterceptor2() {
    }

    @Override
    public final ApiResponse intercept(ApiResponse response) {
        ApiServiceImpl.access$8900(response);
        return response;
    }
}
