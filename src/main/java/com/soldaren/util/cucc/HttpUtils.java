package com.soldaren.util.cucc;

import com.soldaren.common.log.DDLog;
import com.soldaren.util.http;

import org.apache.http.NameValuePair;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * HTTP calls to China Unicom's ring-back tone open platform, through the ringtone server's relay
 * (which adds the app's credentials). Each returns the reply text, or null on any failure.
 */
class HttpUtils {
	private static final String TAG = "cucc.HttpUtils";
	private static final String RELAY_URL = "http://mm.ringtone-service.example/cu";

	private HttpUtils() {
	}

	static String httpGetTool(List<NameValuePair> params, String method) {
		String query = encode(params);
		return request(url(method) + (query.length() > 0 ? "?" + query : ""), null, null);
	}

	/**
	 * The parameters go as a form body.
	 */
	static String httpPostTool(List<NameValuePair> params, String method) {
		return request(url(method), encode(params), "application/x-www-form-urlencoded; charset=UTF-8");
	}

	/**
	 * The parameters go in the query, body (JSON) as the request body.
	 */
	static String httpPostTool(List<NameValuePair> params, String body, String method) {
		String query = encode(params);
		return request(url(method) + (query.length() > 0 ? "?" + query : ""),
				body == null ? "" : body, "application/json; charset=UTF-8");
	}

	private static String url(String method) {
		return http.resolve(RELAY_URL + method);
	}

	private static String encode(List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (NameValuePair p : params) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				try {
					sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
							.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
				} catch (Exception ignored) {
				}
			}
		}
		return sb.toString();
	}

	private static String request(String url, String body, String contentType) {
		DDLog.d(TAG, "request: " + url);
		byte[] reply = body == null ? http.httpGet(url) : http.httpPost(url, body, contentType);
		return reply == null ? null : new String(reply, StandardCharsets.UTF_8);
	}
}
