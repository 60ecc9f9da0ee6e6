/*
 * Two converters that return bytes. Raw_Ins passes the body through unchanged. List_Ins expects a
 * JSON envelope with err, prompt and ret, and returns what Util.getExactXml extracts from ret for
 * the "list" tag. Each failure stage maps to its own ApiCode, so callers can tell a missing body,
 * bad JSON, a server error and a missing list apart.
 */
package com.soldaren.wallpaper.data.api.service.converter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.soldaren.common.net.ApiCode;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.Request;
import com.soldaren.common.net.Util;
import com.soldaren.common.net.converter.Converter;
import com.soldaren.common.utils.IOUtils;
import com.soldaren.common.utils.JsonUtils;

import java.io.ByteArrayInputStream;

import org.json.JSONObject;

public enum  ByteConverter implements Converter<byte[]> {
    /**
     * Any non-null body counts as success, including an empty array; nothing is parsed or checked.
     */
    Raw_Ins {
        @NonNull
        @Override
        public ApiResponse<byte[]> convert(@Nullable byte[] bytes, Request request, String cacheKey) {
            if (bytes == null) {
                return new ApiResponse<>(ApiCode.GET_DATA_FAILED, "获取数据失败", null);
            }
            return new ApiResponse<>(ApiCode.SUCCESS, "请求成功", bytes);
        }
    },

    List_Ins {
        @NonNull
        @Override
        public ApiResponse<byte[]> convert(@Nullable byte[] bytes, Request request, String cacheKey) {
            if (bytes == null) {
                return new ApiResponse<>(ApiCode.GET_DATA_FAILED, "获取数据失败", null);
            }
            String st = IOUtils.convertStreamToString(new ByteArrayInputStream(bytes));
            int err = -1;
            String prompt = "";
            String ret = "";
            try {
                JSONObject jsonObject = new JSONObject(st);
                err = JsonUtils.getInt(jsonObject, "err", -1);
                prompt = JsonUtils.getString(jsonObject, "prompt");
                ret = JsonUtils.getString(jsonObject, "ret");
            } catch (Exception e) {
                return new ApiResponse<>(ApiCode.PARSE_FAILED, "获取数据失败", null);
            }

            // Unlike CommonConverter, the server's err value is replaced by SERVER_ERROR here, and
            // only its prompt is kept.
            if (err != 0) {
                return new ApiResponse<>(ApiCode.SERVER_ERROR, prompt, null);
            }

            if (ret == null) {
                return new ApiResponse<>(ApiCode.NO_DATA, "获取数据失败", null);
            }

            // ret is turned back into bytes with the platform default charset before the "list"
            // element is extracted.
            byte[] listBytes = Util.getExactXml(ret.getBytes(), "list");
            if (listBytes == null) {
                return new ApiResponse<>(ApiCode.NO_DATA, "获取数据失败", null);
            }
            return new ApiResponse<>(ApiCode.SUCCESS, "请求成功", listBytes);
        }
    };

}
