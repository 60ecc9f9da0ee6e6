/*
 * Turns a raw response body into an ApiResponse by parsing it as a JSON object with err, prompt
 * and data fields. The single enum constant Ins serves as the shared converter instance.
 */
package com.soldaren.wallpaper.data.api.service.converter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.soldaren.common.net.ApiCode;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.Request;
import com.soldaren.common.net.converter.Converter;
import com.soldaren.common.utils.IOUtils;
import com.soldaren.common.utils.JsonUtils;

import java.io.ByteArrayInputStream;

import org.json.JSONObject;

public enum CommonConverterV2 implements Converter<String> {
	Ins();

	@NonNull
	@Override
	public ApiResponse<String> convert(@Nullable byte[] data, Request request, String respClass) {
		if (data == null) {
			return new ApiResponse<>(ApiCode.GET_DATA_FAILED, "获取数据失败", null);
		}

		String jsonString = IOUtils.convertStreamToString(new ByteArrayInputStream(data));
		try {
			JSONObject jsonObj = new JSONObject(jsonString);
			int err = JsonUtils.getInt(jsonObj, "err", -1);
			String prompt = JsonUtils.getString(jsonObj, "prompt");
			String dataStr = JsonUtils.getString(jsonObj, "data");

			// Any err other than 0 becomes the response code with no data, including the -1 used
			// when the field is missing.
			if (err != 0) {
				return new ApiResponse<>(err, prompt, null); //返回错误
			} else {
				return new ApiResponse<>(ApiCode.SUCCESS, prompt, dataStr);
			}
		} catch (Exception e) {
		}

		// Reached when the body is not valid JSON or any step in the try throws.
		return new ApiResponse<>(ApiCode.PARSE_FAILED, "获取数据失败", null);
	}
}
