/*
 * Returns an original-resource URL string and applies the side effects carried in the same
 * response. Besides ret, it reads an embedded task result and hands it to
 * LogTaskConverter.Ins.handleTaskResult, so exp and coin toasts or a level-up fire as for a
 * task-log call. It also reads a remaining free-ad count and stores it under the same key that
 * BuyGoodsConverter uses.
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
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.ad.AdFree;
import com.soldaren.wallpaper.model.level.LogTaskData;

import java.io.ByteArrayInputStream;

import org.json.JSONObject;

public enum OriginUrlConverter implements Converter<String> {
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
        String taskResultData = "";
        // -1 marks the count as not sent; only values of zero or more are written below, so a
        // server value of 0 does update the stored count.
        int originalFreeAdTimes = -1;
        try {
            JSONObject jsonObject = new JSONObject(st);
            err = JsonUtils.getInt(jsonObject, "err", -1);
            prompt = JsonUtils.getString(jsonObject, "prompt");
            respData = JsonUtils.getString(jsonObject, "ret");
            taskResultData = JsonUtils.getString(jsonObject, "do_task_result");
            originalFreeAdTimes = JsonUtils.getInt(jsonObject, "original_free_ad_times", -1);
        } catch (Exception e) {
            return new ApiResponse<>(ApiCode.PARSE_FAILED, "获取数据失败", null);
        }

        // On a server error none of the side effects below run.
        if (err != 0) {
            return new ApiResponse<>(ApiCode.SERVER_ERROR, prompt, null);
        }

        // This runs before ret is checked, so task rewards and the free-ad count are applied even
        // when the URL is missing and NO_DATA is returned.
        LogTaskData logTaskData = GsonUtils.jsonToBean(taskResultData, LogTaskData.class);
        LogTaskConverter.Ins.handleTaskResult(logTaskData, cacheKey, request != null ? request.getTagAction() : 0);

        if (originalFreeAdTimes >= 0) {
            AdFree.updateFreeRemain("origin_free_ad", originalFreeAdTimes);
        }

        // The literal text "null" counts as no URL, the same as an empty string.
        if (StringUtils.isEmpty(respData) || respData.equals("null")) {
            return new ApiResponse<>(ApiCode.NO_DATA, "获取数据失败", null);
        }

        return new ApiResponse<>(ApiCode.SUCCESS, "请求成功", respData);
    }
}
