/*
 * Decodes a comment response into CommentData. The JSON envelope's err and prompt decide success,
 * and the ret field holds the JSON that Gson turns into the bean. A missing body, JSON that won't
 * parse, a non-zero err and a payload that doesn't decode each map to a different ApiCode, so a
 * SUCCESS response always carries a non-null CommentData.
 */
package com.soldaren.wallpaper.data.api.service.converter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.soldaren.common.net.ApiCode;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.Request;
import com.soldaren.common.net.converter.Converter;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.IOUtils;
import com.soldaren.common.utils.JsonUtils;
import com.soldaren.wallpaper.model.CommentData;

import java.io.ByteArrayInputStream;

import org.json.JSONObject;

public enum  CommentDataConverter implements Converter<CommentData> {
    Ins;

    @NonNull
    @Override
    public ApiResponse<CommentData> convert(@Nullable byte[] bytes, Request request, String cacheKey) {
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
            respData = JsonUtils.getString(jsonObject, "ret");
        } catch (Exception e) {
            return new ApiResponse<>(ApiCode.PARSE_FAILED, "获取数据失败", null);
        }

        // The server's own err code is replaced by SERVER_ERROR; only its prompt reaches the
        // caller.
        if (err != 0) {
            return new ApiResponse<>(ApiCode.SERVER_ERROR, prompt, null);
        }

        // When decoding yields null, the caller gets NO_DATA rather than a success with null data.
        CommentData commentData = GsonUtils.jsonToBean(respData, CommentData.class);
        if (commentData == null) {
            return new ApiResponse<>(ApiCode.NO_DATA, "获取数据失败", null);
        }

        return new ApiResponse<>(ApiCode.SUCCESS, "请求成功", commentData);
    }
}
