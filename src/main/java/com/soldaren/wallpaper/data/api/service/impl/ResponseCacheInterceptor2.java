/*
 * Stateless interceptor that passes each response to ApiServiceImpl.access$8100 and returns the
 * same instance to the chain.
 */
package com.soldaren.wallpaper.data.api.service.impl;

import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.interceptor.ResultInterceptor;

public final class ResponseCacheInterceptor2 implements ResultInterceptor {
    /**
     * The constructor is private, so this shared object is the only instance.
     */
    public static final ResponseCacheInterceptor2 INSTANCE = new ResponseCacheInterceptor2();

    private ResponseCacheInterceptor2() {
    }

    @Override
    public final ApiResponse intercept(ApiResponse response) {
        ApiServiceImpl.access$8100(response);
        return response;
    }
}
