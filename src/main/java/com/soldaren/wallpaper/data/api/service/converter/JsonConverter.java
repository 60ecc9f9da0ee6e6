/*
 * Generic converter for the fixed err, prompt and data envelope. The target class is supplied at
 * construction, and the data field is decoded into that type with Gson. Unlike the enum
 * converters, a separate instance is needed for each target class. A non-zero err is passed
 * through as the response code.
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

import java.io.ByteArrayInputStream;

import org.json.JSONObject;

// 固定格式的json：err、prompt和data字段，data字段的类型由泛型参数指定

public class JsonConverter<T> implements Converter<T> {
    /**
     * Java erases T at runtime, so the concrete class is kept here for Gson to build the bean.
     */
    private Class<T> mBeanClass = null;

    public JsonConverter(Class<T> beanClass) {
        mBeanClass = beanClass;
    }

    @NonNull
    @Override
    public ApiResponse<T> convert(@Nullable byte[] bytes, Request request, String cacheKey) {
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
            respData = JsonUtils.getString(jsonObject, "data");
        } catch (Exception e) {
            return new ApiResponse<>(ApiCode.PARSE_FAILED, "获取数据失败", null);
        }

        // The server's err value is used as the response code, not mapped to SERVER_ERROR.
        if (err != 0) {
            return new ApiResponse<>(err, prompt, null);
        }

        // There is no null check, so a data field that doesn't decode still gives SUCCESS with
        // null data; callers must check the data.
        T mediaData = GsonUtils.jsonToBean(respData, mBeanClass);
        return new ApiResponse<T>(ApiCode.SUCCESS, prompt, mediaData);
    }
}
