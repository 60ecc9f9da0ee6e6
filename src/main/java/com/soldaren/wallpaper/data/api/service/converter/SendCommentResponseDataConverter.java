/*
 * Converts the reply to a send-comment request into an ApiResponse of
 * SendCommentResponseData_Temp. The JSON envelope yields err, prompt, data and do_task_result.
 * When err is 0, the task result is decoded to LogTaskData and handed to LogTaskConverter.Ins.
 * Only then is the data field decoded and judged by its id.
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
import com.soldaren.wallpaper.model.SendCommentResponseData_Temp;
import com.soldaren.wallpaper.model.level.LogTaskData;

import java.io.ByteArrayInputStream;

import org.json.JSONObject;

public enum SendCommentResponseDataConverter implements Converter<SendCommentResponseData_Temp> {

    Ins;

    /**
     * Request may be null; in that case the tag action passed on with the task result falls back
     * to 0.
     */
    @NonNull
    @Override
    public ApiResponse<SendCommentResponseData_Temp> convert(@Nullable byte[] body, Request request, String url) {
        if (body == null) {
            return new ApiResponse<>(ApiCode.GET_DATA_FAILED, "获取数据失败", null);
        }

        String jsonString = IOUtils.convertStreamToString(new ByteArrayInputStream(body));
        int err;
        String prompt;
        String stringData;
        String jsonStr_doTaskResult;
        try {
            JSONObject jsonData = new JSONObject(jsonString);

            err = JsonUtils.getInt(jsonData, "err", -1);
            prompt = JsonUtils.getString(jsonData, "prompt");
            stringData = JsonUtils.getString(jsonData, "data");
            jsonStr_doTaskResult = JsonUtils.getString(jsonData, "do_task_result");

        } catch (Exception e) {
            return new ApiResponse<>(ApiCode.PARSE_FAILED, "获取数据失败", null);
        }

        // A nonzero err returns here with the server prompt, so the task step below runs only when
        // err is 0.
        if (err != 0) {
            return new ApiResponse<>(ApiCode.SERVER_ERROR, prompt, null);
        }

        // 解析任务相关的数据
        LogTaskData doTaskResult = GsonUtils.jsonToBean(jsonStr_doTaskResult, LogTaskData.class);
        // This runs before the data check, so the task result is handled even when the comment
        // data is later rejected as NO_DATA.
        LogTaskConverter.Ins.handleTaskResult(doTaskResult, url,
                (request == null) ? 0 : request.getTagAction());

        // 最后，解析结果
        SendCommentResponseData_Temp returnData = GsonUtils.jsonToBean(stringData, SendCommentResponseData_Temp.class);
        // 返回的 id 大于 0 时才算成功
        if (returnData != null && returnData.getId() > 0) {
            return new ApiResponse<>(ApiCode.SUCCESS, "请求成功", returnData);
        } else {
            return new ApiResponse<>(ApiCode.NO_DATA, "获取数据失败", null);
        }

    }
}
