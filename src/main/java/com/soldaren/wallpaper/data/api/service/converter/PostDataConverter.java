/*
 * Turns a raw response body into an ApiResponse carrying PostData. The bytes are read as text and
 * parsed as a JSON object, and its err, prompt and ret fields are read. A nonzero err returns a
 * server error with the prompt; otherwise ret is decoded with Gson. Each failing step returns its
 * own ApiCode with a null payload.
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
import com.soldaren.wallpaper.model.PostData;

import java.io.ByteArrayInputStream;

import org.json.JSONObject;

public enum PostDataConverter implements Converter<PostData> {

    /**
     * Sole enum constant, so Ins is the one shared converter instance.
     */
    Ins;

    /**
     * The checks run in order (null body, JSON parse, err, decoding), and the first one that fails
     * decides the returned code.
     */
    @NonNull
    @Override
    public ApiResponse<PostData> convert(@Nullable byte[] body, Request request, String url) {
        if (body == null) {
            return new ApiResponse<>(ApiCode.GET_DATA_FAILED, "获取数据失败", null);
        }

        String jsonString = IOUtils.convertStreamToString(new ByteArrayInputStream(body));
        int err;
        String prompt;
        String jsonStr_ret;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);

            err = JsonUtils.getInt(jsonObject, "err", -1);
            prompt = JsonUtils.getString(jsonObject, "prompt");
            jsonStr_ret = JsonUtils.getString(jsonObject, "ret");

        } catch (Exception e) {
            return new ApiResponse<>(ApiCode.PARSE_FAILED, "获取数据失败", null);
        }

        if (err != 0) {
            return new ApiResponse<>(ApiCode.SERVER_ERROR, prompt, null);
        }

        PostData returnData = GsonUtils.jsonToBean(jsonStr_ret, PostData.class);
        if (returnData == null) {
            return new ApiResponse<>(ApiCode.NO_DATA, "获取数据失败", null);
        } else {
            return new ApiResponse<>(ApiCode.SUCCESS, "请求成功", returnData);
        }

    }
}
