/*
 * Returns the response body as text with SUCCESS, with no JSON parsing and no err check; only a
 * null body yields GET_DATA_FAILED.
 */
package com.soldaren.wallpaper.data.api.service.converter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.soldaren.common.net.ApiCode;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.Request;
import com.soldaren.common.net.converter.Converter;
import com.soldaren.common.utils.IOUtils;

import java.io.ByteArrayInputStream;

public enum StringConverter implements Converter<String> {

    Ins;

    @NonNull
    @Override
    public ApiResponse<String> convert(@Nullable byte[] body, Request request, String url) {
        if (body == null) {
            return new ApiResponse<>(ApiCode.GET_DATA_FAILED, "获取数据失败", null);
        }

        String jsonString = IOUtils.convertStreamToString(new ByteArrayInputStream(body));
        // Any non-null body succeeds here, even one whose JSON reports a server error, so any err
        // field is left for the caller to inspect.
        return new ApiResponse<>(ApiCode.SUCCESS, "请求成功", jsonString);
    }
}
