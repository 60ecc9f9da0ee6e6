/*
 * Hands each response passing through, with the int given at construction, to
 * ApiServiceImpl.access$7400 and returns that same response instance.
 */
package com.soldaren.wallpaper.data.api.service.impl;

import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.interceptor.ResultInterceptor;

public final class CodeBasedResultInterceptor implements ResultInterceptor {
    /**
     * Set once in the constructor and passed unchanged on every intercept call.
     */
    public final int code;

    public CodeBasedResultInterceptor(int i) {
        this.code = i;
    }

    @Override
    public final ApiResponse intercept(ApiResponse response) {
        ApiServiceImpl.access$7400(this.code, response);
        return response;
    }
}
