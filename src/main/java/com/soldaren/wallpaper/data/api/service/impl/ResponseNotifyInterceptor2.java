/*
 * Stateless interceptor that forwards each response to ApiServiceImpl.access$9400 and returns the
 * same response instance.
 */
package com.soldaren.wallpaper.data.api.service.impl;

import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.interceptor.ResultInterceptor;

public final class ResponseNotifyInterceptor2 implements ResultInterceptor {
    /**
     * The constructor is private, so this shared object is the only instance.
     */
    public static final ResponseNotifyInterceptor2 INSTANCE = new ResponseNotifyInterceptor2();

    private ResponseNotifyInterceptor2() {
    }

    @Override
    public final ApiResponse intercept(ApiResponse response) {
        ApiServiceImpl.access$9400(response);
        return response;
    }
}
