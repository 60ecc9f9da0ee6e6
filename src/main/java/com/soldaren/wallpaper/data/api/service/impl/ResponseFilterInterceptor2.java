/*
 * Stateless interceptor that passes every response to ApiServiceImpl.access$7500 and then returns
 * that same instance.
 */
package com.soldaren.wallpaper.data.api.service.impl;

import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.interceptor.ResultInterceptor;

public final class ResponseFilterInterceptor2 implements ResultInterceptor {
    /**
     * The constructor is private, so this is the one instance callers can use.
     */
    public static final ResponseFilterInterceptor2 INSTANCE = new ResponseFilterInterceptor2();

    private ResponseFilterInterceptor2() {
    }

    @Override
    public final ApiResponse intercept(ApiResponse response) {
        ApiServiceImpl.access$7500(response);
        return response;
    }
}
