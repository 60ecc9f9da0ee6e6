/*
 * Hands each response passing through, with the stored mode, to ApiServiceImpl.access$7300, then
 * returns that same response instance.
 */
package com.soldaren.wallpaper.data.api.service.impl;

import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.interceptor.ResultInterceptor;

public final class IdBasedResultInterceptor implements ResultInterceptor {
    /**
     * Set once in the constructor and passed unchanged to every intercept call.
     */
    public final int mode;

    public IdBasedResultInterceptor(int i) {
        this.mode = i;
    }

    @Override
    public final ApiResponse intercept(ApiResponse response) {
        ApiServiceImpl.access$7300(this.mode, response);
        return response;
    }
}
