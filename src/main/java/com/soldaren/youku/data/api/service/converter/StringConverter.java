/*
 * Decodes the whole response body into one String with IOUtil and returns it with code 0; unlike
 * ByteConverter.List_Ins it checks no JSON envelope, so any non-null body counts as success, while
 * a null body gives -606.
 */
package com.soldaren.youku.data.api.service.converter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.converter.Converter;
import com.soldaren.common.utils.IOUtil;

import java.io.ByteArrayInputStream;
import com.soldaren.common.net.Request;

public enum StringConverter implements Converter<String> {
    Ins;

    @NonNull
    @Override
    public ApiResponse<String> convert(@Nullable byte[] rspData, Request request, String cacheKey) {
        if (rspData == null) {
            // get data failure
            return new ApiResponse<>(-606,
                    "获取数据失败", null);
        }
        String instr = IOUtil.convertStreamToString(new ByteArrayInputStream(rspData));
        return new ApiResponse<>(0, "请求成功", instr)
                ;
    }
}
