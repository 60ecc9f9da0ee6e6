/*
 * Single-instance converter that ignores its bytes, request and JSON and always returns
 * ApiResponse(0, "", null).
 */
package com.soldaren.common.net.converter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.Request;

public enum VoidConverter implements Converter<Void> {
    Ins;

    @NonNull
    @Override
    public ApiResponse<Void> convert(@Nullable byte[] bytes, Request param, String json) {
        return new ApiResponse<>(0, "", null);
    }
}
