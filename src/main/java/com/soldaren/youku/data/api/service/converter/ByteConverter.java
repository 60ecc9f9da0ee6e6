/*
 * Turns a raw HTTP body into an ApiResponse of bytes. Raw_Ins passes any non-null body through
 * unchanged; List_Ins expects a JSON envelope with error, msg and result, accepts it only when
 * error is 1, and returns the result value re-encoded as bytes. A null body gives -606 in both.
 */
package com.soldaren.youku.data.api.service.converter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.converter.Converter;
import com.soldaren.common.utils.IOUtil;

import java.io.ByteArrayInputStream;

import org.json.JSONObject;
import com.soldaren.common.net.Request;

public enum ByteConverter implements Converter<byte[]> {
    /**
     * Overrides the shared convert so no JSON parsing happens.
     */
    Raw_Ins {
        @Override
        @NonNull
        public ApiResponse<byte[]> convert(@Nullable byte[] rspData, Request request, String cacheKey) {
            if (rspData == null) {
                // get data failure
                return new ApiResponse<>(-606,
                        "获取数据失败", null);
            }
            return new ApiResponse<>(0, "请求成功", rspData)
                    ;
        }
    },

    List_Ins;

    @Override
    @NonNull
    public ApiResponse<byte[]> convert(@Nullable byte[] rspData, Request request, String cacheKey) {
        if (rspData == null) {
            // get data failure
            return new ApiResponse<>(-606,
                    "获取数据失败", null);
        }
        String instr = IOUtil.convertStreamToString(new ByteArrayInputStream(rspData));

        final JSONObject jobj;
        int err;
        String msg;
        try {
            jobj = new JSONObject(instr);
            // A missing key or a non-integer error such as "1" throws here and yields -607.
            err = (Integer) jobj.get("error");
            msg = (String) jobj.get("msg");
        } catch (Exception e) {
            // parse failure
            return new ApiResponse<>(-607, "获取数据失败", null)
                    ;
        }
        String json = null;
        try {
            json = jobj.get("result").toString();
        } catch (Exception ex) {
        }
        // result is read before this test, but any error other than 1 returns -700 with the
        // server's msg whether or not result exists; e.g. {"error":0,"msg":"busy"} gives -700
        // "busy".
        if (err != 1) {
            // error result
            return new ApiResponse<>(-700, msg, null)
                    ;
        }
        if (json == null) {
            return new ApiResponse<>(-602, "获取数据失败", null)
                    ;
        }
        byte[] body = json.getBytes();
        if (body == null) {
            return new ApiResponse<>(-602, "获取数据失败", null)
                    ;
        }
        return new ApiResponse<>(0, "请求成功", body)
                ;
    }
}
