/*
 * Three constants share one convert, so List_Ins, Config_Ins and Root_Ins behave identically. Each
 * extracts the "list" element from the raw body with no JSON envelope, and returns empty messages
 * on both outcomes.
 */
package com.soldaren.wallpaper.data.api.service.converter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.soldaren.common.net.ApiCode;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.Request;
import com.soldaren.common.net.Util;
import com.soldaren.common.net.converter.Converter;

public enum ByteConverter_Temp implements Converter<byte[]> {
    List_Ins, Config_Ins, Root_Ins;

    @NonNull
    @Override
    public ApiResponse<byte[]> convert(@Nullable byte[] bytes, Request request, String cacheKey) {
        // The body goes to Util.getExactXml without a null check here; a null result is reported
        // as GET_DATA_FAILED.
        byte[] listBytes = Util.getExactXml(bytes, "list");
        if (listBytes == null) {
            return new ApiResponse<>(ApiCode.GET_DATA_FAILED, "", null);
        }
        return new ApiResponse<>(ApiCode.SUCCESS, "", listBytes);
    }
}
