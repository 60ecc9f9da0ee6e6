/*
 * Stateless interceptor that passes each response to ApiServiceImpl.access$7800 and returns the
 * same response instance to its caller.
 */
package com.soldaren.wallpaper.data.api.service.impl;

import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.interceptor.ResultInterceptor;

public final class ResponseValidateInterceptor2 implements ResultInterceptor {
    /**
     * The constructor is private, so all callers share this single instance.
     */
    public static final ResponseValidateInterceptor2 INSTANCE = new ResponseValidateInterceptor2();

    private ResponseValidateInterceptor2() {
    }

    @Override
    public final ApiResponse intercept(ApiResponse response) {
        ApiServiceImpl.access$7800(response);
        return response;
    }
}
