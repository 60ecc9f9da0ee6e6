/*
 * Converts a response body into an ApiResponse of UserData decoded from the envelope's ret field.
 * Parse failures give PARSE_FAILED and err 367 is kept as its own code. Any other nonzero err
 * gives SERVER_ERROR, and a null Gson result gives NO_DATA.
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
import com.soldaren.wallpaper.model.UserData;

import java.io.ByteArrayInputStream;

import org.json.JSONObject;

public enum UserDataConverter implements Converter<UserData> {

    Ins;

    @NonNull
    @Override
    public ApiResponse<UserData> convert(@Nullable byte[] body, Request request, String url) {
        if (body == null) {
            return new ApiResponse<>(ApiCode.GET_DATA_FAILED, "获取数据失败", null);
        }

        String jsonString = IOUtils.convertStreamToString(new ByteArrayInputStream(body));
        int err;
        String prompt;
        String jsonString_data;
        try {
            JSONObject jsonData = new JSONObject(jsonString);

            err = JsonUtils.getInt(jsonData, "err", -1);
            prompt = JsonUtils.getString(jsonData, "prompt");
            jsonString_data = JsonUtils.getString(jsonData, "ret");

        } catch (Exception e) {
            return new ApiResponse<>(ApiCode.PARSE_FAILED, "获取数据失败", null);
        }

        // Checked ahead of the general err test, so 367 reaches the caller unchanged with the
        // server prompt instead of becoming SERVER_ERROR. For example, err 367 gives code 367,
        // while err 1 gives SERVER_ERROR.
        if (err == 367) {
            return new ApiResponse<>(367, prompt, null);
        }

        if (err != 0) {
            return new ApiResponse<>(ApiCode.SERVER_ERROR, prompt, null);
        }

        // Reached only when err is 0; a null result here is reported as NO_DATA rather than as a
        // parse failure.
        UserData returnData = GsonUtils.jsonToBean(jsonString_data, UserData.class);

        if (returnData == null) {
            return new ApiResponse<>(ApiCode.NO_DATA, "获取数据失败", null);
        } else {
            return new ApiResponse<>(ApiCode.SUCCESS, "请求成功", returnData);
        }

    }
}
