/*
 * Converts a response body into an ApiResponse of UserAttentionData. The JSON envelope's err,
 * prompt and data fields are read first. An err of -4 is passed on as its own code, other nonzero
 * values become SERVER_ERROR, and a zero err leads to Gson decoding of data.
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
import com.soldaren.wallpaper.model.UserAttentionData;

import java.io.ByteArrayInputStream;

import org.json.JSONObject;

public enum UserAttentionConverter implements Converter<UserAttentionData> {

    Ins;

    @NonNull
    @Override
    public ApiResponse<UserAttentionData> convert(@Nullable byte[] body, Request request, String url) {
        if (body == null) {
            return new ApiResponse<>(ApiCode.GET_DATA_FAILED, "获取数据失败", null);
        }

        String jsonString = IOUtils.convertStreamToString(new ByteArrayInputStream(body));
        int err;
        String prompt;
        String jsonString_data;
        // Any exception from parsing the text or reading the fields, such as malformed JSON, ends
        // in PARSE_FAILED.
        try {
            JSONObject jsonObject = new JSONObject(jsonString);

            err = JsonUtils.getInt(jsonObject, "err", -1);
            prompt = JsonUtils.getString(jsonObject, "prompt");
            jsonString_data = JsonUtils.getString(jsonObject, "data");

        } catch (Exception e) {
            return new ApiResponse<>(ApiCode.PARSE_FAILED, "获取数据失败", null);
        }

        // This must come before the general nonzero check below, or -4 would be folded into
        // SERVER_ERROR. For example, err -4 gives code -4 with the prompt, while err 5 gives
        // SERVER_ERROR.
        if (err == -4) {
            return new ApiResponse<>(-4, prompt, null);
        }

        if (err != 0) {
            return new ApiResponse<>(ApiCode.SERVER_ERROR, prompt, null);
        }


        UserAttentionData returnData = GsonUtils.jsonToBean(jsonString_data, UserAttentionData.class);

        if (returnData == null) {
            return new ApiResponse<>(ApiCode.NO_DATA, "获取数据失败", null);
        } else {
            return new ApiResponse<>(ApiCode.SUCCESS, "请求成功", returnData);
        }
    }
}
