/*
 * A result interceptor that passes every response to ApiServiceImpl.access$8000 and returns that
 * same response object to the chain.
 */
package com.soldaren.wallpaper.data.api.service.impl;

import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.interceptor.ResultInterceptor;

public final class ResponseValidateInterceptor implements ResultInterceptor {

    /**
     * Shared singleton; the private constructor keeps INSTANCE the only object of this type.
     */
    public static final ResponseValidateInterceptor INSTANCE = new ResponseValidateInterceptor();

    private ResponseValidateInterceptor() {
        // private constructor
    }
    @Override
    public final ApiResponse intercept(ApiResponse response) {
        ApiServiceImpl.access$8000(response);
        return response;
    }
}
