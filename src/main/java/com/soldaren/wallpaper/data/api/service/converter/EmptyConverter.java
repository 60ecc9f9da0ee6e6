/*
 * Used for calls whose reply only signals success or failure. Only err and prompt are read, any
 * payload is ignored, and the response data is always null.
 */
package com.soldaren.wallpaper.data.api.service.converter;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.soldaren.common.net.ApiCode;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.Request;
import com.soldaren.common.net.converter.Converter;
import com.soldaren.common.utils.IOUtils;
import com.soldaren.common.utils.JsonUtils;

import java.io.ByteArrayInputStream;

import org.json.JSONObject;

public enum  EmptyConverter implements Converter<Void> {
    Ins;

    @NonNull
    @Override
    public ApiResponse<Void> convert(@Nullable byte[] bytes, Request request, String cacheKey) {
        if (bytes == null) {
            return new ApiResponse<>(ApiCode.GET_DATA_FAILED, "获取数据失败", null);
        }

        String st = IOUtils.convertStreamToString(new ByteArrayInputStream(bytes));
        int err = -1;
        String prompt = "";
        try {
            JSONObject jsonObject = new JSONObject(st);
            err = JsonUtils.getInt(jsonObject, "err", -1);
            prompt = JsonUtils.getString(jsonObject, "prompt");
        } catch (Exception e) {
            return new ApiResponse<>(ApiCode.PARSE_FAILED, "获取数据失败", null);
        }

        // The server's err value is collapsed to SERVER_ERROR; the prompt is kept for display.
        if (err != 0) {
            return new ApiResponse<>(ApiCode.SERVER_ERROR, prompt, null);
        }

        // The server's prompt is preferred when non-empty, otherwise a fixed success message is
        // used.
        return new ApiResponse<>(ApiCode.SUCCESS, TextUtils.isEmpty(prompt) ? "请求成功" : prompt, null);
    }
}
