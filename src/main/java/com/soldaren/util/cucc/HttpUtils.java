package com.soldaren.util.cucc;

import com.soldaren.common.log.DDLog;
import com.soldaren.util.http;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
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
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(20000);
			if (body != null) {
				byte[] data = body.getBytes(StandardCharsets.UTF_8);
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType);
				OutputStream os = conn.getOutputStream();
				os.write(data);
				os.close();
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				DDLog.w(TAG, "http " + conn.getResponseCode() + ": " + url);
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			DDLog.w(TAG, "request failed: " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
