/*
 * Passes each response, together with the UserData given at construction, to
 * ApiServiceImpl.access$7700 and returns the same response instance.
 */
package com.soldaren.wallpaper.data.api.service.impl;

import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.interceptor.ResultInterceptor;
import com.soldaren.wallpaper.model.UserData;

public final class UserDataResultInterceptor implements ResultInterceptor {
    /**
     * Held for the interceptor's lifetime; the same object goes to every intercept call.
     */
    public final UserData userData;

    public UserDataResultInterceptor(UserData userData) {
        this.userData = userData;
    }

    @Override
    public final ApiResponse intercept(ApiResponse response) {
        ApiServiceImpl.access$7700(this.userData, response);
        return response;
    }
}
