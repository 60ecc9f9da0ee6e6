/*
 * Returns the payload as an undecoded string and leaves parsing to the caller. The payload is
 * taken from ret when that key exists and from data otherwise, so one converter covers both
 * envelope shapes. A non-zero err is passed back as the response code itself.
 */
package com.soldaren.wallpaper.data.api.service.converter;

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

public enum  CommonConverter implements Converter<String> {
    Ins;

    @NonNull
    @Override
    public ApiResponse<String> convert(@Nullable byte[] bytes, Request request, String cacheKey) {
        if (bytes == null) {
            return new ApiResponse<>(ApiCode.GET_DATA_FAILED, "获取数据失败", null);
        }

        String st = IOUtils.convertStreamToString(new ByteArrayInputStream(bytes));
        int err = -1;
        String prompt = "";
        String respData = "";
        try {
            JSONObject jsonObject = new JSONObject(st);
            err = JsonUtils.getInt(jsonObject, "err", -1);
            prompt = JsonUtils.getString(jsonObject, "prompt");
            // has() checks only that the key is present, so a ret key holding JSON null still wins
            // over data.
            if (jsonObject.has("ret")) {
                respData = JsonUtils.getString(jsonObject, "ret");
            } else {
                respData = JsonUtils.getString(jsonObject, "data");
            }
        } catch (Exception e) {
            return new ApiResponse<>(ApiCode.PARSE_FAILED, "获取数据失败", null);
        }

        // The server's err value becomes the response code unchanged, so callers can branch on
        // server-specific codes.
        if (err != 0) {
            return new ApiResponse<>(err, prompt, null);
        }

        // respData is returned as it is, possibly empty; SUCCESS does not guarantee content.
        return new ApiResponse<>(ApiCode.SUCCESS, prompt, respData);
    }
}
