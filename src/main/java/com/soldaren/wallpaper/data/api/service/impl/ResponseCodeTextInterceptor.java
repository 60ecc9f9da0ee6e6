/*
 * A result interceptor that sends its fixed code and text, along with each response, to
 * ApiServiceImpl.access$8700 and then returns the same response.
 */
package com.soldaren.wallpaper.data.api.service.impl;

import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.interceptor.ResultInterceptor;

public final class ResponseCodeTextInterceptor implements ResultInterceptor {

    /**
     * Both fields are fixed at construction, so one instance applies the same pair to every
     * response.
     */
    public final int code;
    public final String text;

    public ResponseCodeTextInterceptor(int code, String text) {
        this.code = code;
        this.text = text;
    }

    @Override
    public final ApiResponse intercept(ApiResponse response) {
        ApiServiceImpl.access$8700(code, text, response);
        return response;
    }
}
