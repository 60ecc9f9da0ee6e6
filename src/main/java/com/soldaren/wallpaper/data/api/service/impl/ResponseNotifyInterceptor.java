/*
 * A result interceptor that hands each response to ApiServiceImpl.access$10100 and returns that
 * same object to the chain.
 */
package com.soldaren.wallpaper.data.api.service.impl;

import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.interceptor.ResultInterceptor;

public final class ResponseNotifyInterceptor implements ResultInterceptor {

    /**
     * Single shared instance; the private constructor prevents any other from being created.
     */
    public static final ResponseNotifyInterceptor INSTANCE = new ResponseNotifyInterceptor();

    private ResponseNotifyInterceptor() {
        // private constructor
    }
    @Override
    public final ApiResponse intercept(ApiResponse response) {
        ApiServiceImpl.access$10100(response);
        return response;
    }
}
