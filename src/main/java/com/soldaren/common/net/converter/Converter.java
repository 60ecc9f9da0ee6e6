/*
 * Turns a raw response body or JSON text for a Request into a non-null ApiResponse.
 */
package com.soldaren.common.net.converter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.Request;

public interface Converter<T> {
    @NonNull
    ApiResponse<T> convert(@Nullable byte[] bytes, Request param, String json);
}
