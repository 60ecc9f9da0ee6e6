/*
 * A result interceptor that calls ApiServiceImpl.access$7000 with its fixed code and each
 * response, then returns that response.
 */
package com.soldaren.wallpaper.data.api.service.impl;

import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.interceptor.ResultInterceptor;

public final class ResponseLevelInterceptor implements ResultInterceptor {

    /**
     * Immutable after construction and passed with every response.
     */
    public final int code;

    public ResponseLevelInterceptor(int code) {
        this.code = code;
    }

    @Override
    public final ApiResponse intercept(ApiResponse response) {
        ApiServiceImpl.access$7000(code, response);
        return response;
    }
}
