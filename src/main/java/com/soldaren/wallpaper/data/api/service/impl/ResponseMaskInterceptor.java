/*
 * A result interceptor that gives each response to ApiServiceImpl.access$7600 and passes the same
 * object down the chain.
 */
package com.soldaren.wallpaper.data.api.service.impl;

import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.interceptor.ResultInterceptor;

public final class ResponseMaskInterceptor implements ResultInterceptor {

    /**
     * The sole instance, since the constructor below is private.
     */
    public static final ResponseMaskInterceptor INSTANCE = new ResponseMaskInterceptor();

    private ResponseMaskInterceptor() {
        // private constructor
    }
    @Override
    public final ApiResponse intercept(ApiResponse response) {
        ApiServiceImpl.access$7600(response);
        return response;
    }
}
