/*
 * Decodes a resource-detail response into a MediaData. The ret field is first decoded into
 * ResDetailMediaData_Temp, and its convertToMediaData builds the returned object. prompt and ret
 * are read with an explicit empty-string fallback. A missing body, bad JSON, a non-zero err and an
 * undecodable payload each map to a distinct ApiCode.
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
import com.soldaren.wallpaper.model.MediaData;
import com.soldaren.wallpaper.model.ResDetailMediaData_Temp;

import java.io.ByteArrayInputStream;

import org.json.JSONObject;

public enum MediaDataConverter implements Converter<MediaData> {
    Ins;

    @NonNull
    @Override
    public ApiResponse<MediaData> convert(@Nullable byte[] bytes, Request request, String cacheKey) {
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
            prompt = JsonUtils.getString(jsonObject, "prompt", "");
            respData = JsonUtils.getString(jsonObject, "ret", "");
        } catch (Exception e) {
            return new ApiResponse<>(ApiCode.PARSE_FAILED, "获取数据失败", null);
        }

        // The server's err value is replaced by SERVER_ERROR, and only its prompt is kept.
        if (err != 0) {
            return new ApiResponse<>(ApiCode.SERVER_ERROR, prompt, null);
        }

        // The payload is decoded into the intermediate type first; the MediaData returned below is
        // whatever convertToMediaData builds from it.
        ResDetailMediaData_Temp resDetailMediaData = GsonUtils.jsonToBean(respData, ResDetailMediaData_Temp.class);
        // A payload that decodes to null gives NO_DATA, so SUCCESS always carries the converted
        // object.
        if (resDetailMediaData == null) {
            return new ApiResponse<>(ApiCode.NO_DATA, "获取数据失败", null);
        }

        // The success message is fixed, and any prompt from the server is dropped.
        return new ApiResponse<>(ApiCode.SUCCESS, "请求成功", resDetailMediaData.convertToMediaData());
    }
}
