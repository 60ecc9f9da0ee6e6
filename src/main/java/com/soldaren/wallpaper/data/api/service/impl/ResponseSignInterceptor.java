/*
 * A result interceptor that hands each response to ApiServiceImpl.access$8600 and passes the same
 * object down the chain.
 */
package com.soldaren.wallpaper.data.api.service.impl;

import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.interceptor.ResultInterceptor;

public final class ResponseSignInterceptor implements ResultInterceptor {

    /**
     * The only instance, kept so by the private constructor.
     */
    public static final ResponseSignInterceptor INSTANCE = new ResponseSignInterceptor();

    private ResponseSignInterceptor() {
        // private constructor
    }
    @Override
    public final ApiResponse intercept(ApiResponse response) {
        ApiServiceImpl.access$8600(response);
        return response;
    }
}
