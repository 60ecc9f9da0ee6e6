/*
 * Sends signed requests to a ringtone service and returns the response body as text. The GET and
 * POST tools build a query of cmd, mode and a URL-encoded param string from the name/value list.
 * They attach headers from addAuthHeaders, run the request on a new Apache client that is shut
 * down afterwards, and return the UTF-8 body only on status 200, otherwise null. The upload method
 * instead posts a multipart file with OkHttp, using a signature fetched from a remote genSignature
 * endpoint.
 */
package com.soldaren.util.ctcc;

import androidx.annotation.NonNull;

import com.soldaren.common.log.DDLog;
import com.soldaren.util.FormatUtils;
import com.soldaren.util.StringUtil;
import com.soldaren.util.http;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.AbstractHttpMessage;

/**
 * http操作
 */
public class HttpUtils {
	private static final String TAG = "HttpUtils";

	/**
	 * auth认证
	 */
	private static void addAuthHeaders(AbstractHttpMessage method,
			List<NameValuePair> list, Configuration data) {
		// The auth-signature value is deviceId, channelId, the timestamp and every list value
		// (names left out) joined by '&', then passed to FormatUtils.urlEncode. For example, D, C,
		// T and values 1 and 2 give D&C&T&1&2 before encoding. The timestamp is formatted once, so
		// the header and the signature use the same string.
		method.addHeader("auth-deviceid", data.deviceId);
		method.addHeader("auth-channelid", data.channelId);
		// 格式yyyyMMddHHmmss
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String timeStamp = sdf.format(new Date());
		// 添加时间戳
		method.addHeader("auth-timestamp", timeStamp);
		// 签名方法“HmacSHA1”
		method.addHeader("auth-signature-method", "HmacSHA1");
		// The buffer always ends in '&' because the timestamp is followed by one, so the substring
		// below removes exactly that trailing separator.
		StringBuffer buffer = new StringBuffer();
		buffer.append(data.deviceId);
		buffer.append("&");
		buffer.append(data.channelId);
		buffer.append("&");
		buffer.append(timeStamp);
		buffer.append("&");
		// A null or empty list adds nothing, so only the three fixed fields are signed.
		if (null != list && list.size() > 0) {
			for (NameValuePair nameValuePair : list) {
				buffer.append(nameValuePair.getValue());
				buffer.append("&");
			}
		}
		String auth_signature = FormatUtils.urlEncode(buffer.substring(0,
				buffer.length() - 1));
		DDLog.d(TAG, "auth_signature:" + auth_signature);
		method.addHeader("auth-signature", auth_signature);
	}

	/**
	 * HttpGet的使用
	 */
	public static String httpGetTool(List<NameValuePair> list,
			String methodName, String governUrlPostfix, @NonNull Configuration data) {
			// A null list is allowed here: the logging, the param building and the signing all
			// check for it first.
			DDLog.i(TAG, "httpGetTool:methodName:" + methodName);

		if (list != null) {
			for (NameValuePair pair : list) {
				DDLog.d(TAG, "name:" + pair.getName() + " , value:" + pair.getValue());
			}
		}

		HttpClient client = new DefaultHttpClient();
        String str = "";
		// The URL starts with data.baseUrl only when StringUtil.isUmengParaNullOrEmpty("") returns
		// true; otherwise the URL begins directly with "cmd=".
		boolean userUmeng = StringUtil.isUmengParaNullOrEmpty("");
        if (!userUmeng) {
            str = "";
        } else {
            str = data.baseUrl;
        }
        // The method name and postfix are joined before encoding, so both form a single cmd value.
        str += "cmd=" +
                StringUtil.urlEncode((methodName + governUrlPostfix)) + "&mode=get";
        // Each value is first encoded with URLEncoder here, and the whole name=value string is
        // passed again through StringUtil.urlEncode when appended as param.
        StringBuilder param_tone = new StringBuilder();
        if (null != list && list.size() > 0) {
            final int size = list.size();
            for (int i = 0; i < size; i++) {
                // list中的值编码
                try {
					param_tone.append(list.get(i).getName())
                            .append("=")
							.append(
									URLEncoder.encode(list.get(i).getValue(),
                                            "utf-8")).append("&");
                } catch (UnsupportedEncodingException e) {

                }
            }
            // Only the last separator is removed, e.g. "a=1&b=2&" becomes "a=1&b=2".
            if (param_tone.toString().endsWith("&")) {
                int index = param_tone.lastIndexOf("&");
                param_tone.deleteCharAt(index);
            }
        }
		str += "&param="
                + StringUtil.urlEncode(param_tone.toString());

		final HttpGet get = new HttpGet(str);
		DDLog.d(TAG, "url=" + str);
		// The signature is built from the raw list values, not from the encoded ones placed in the
		// URL.
		addAuthHeaders(get, list, data);
		try {
			HttpResponse r = client.execute(get);
			DDLog.d(TAG, "status code:"
					+ r.getStatusLine().getStatusCode());
			// A string is returned only for status 200 with a non-null entity and content stream;
			// every other status falls through to null.
			if (r.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = r.getEntity();
				if (entity != null) {
					final InputStream in = entity.getContent();
					if (in != null) {
                        byte[] buf = new byte[2048];
                        BufferedInputStream bis = new BufferedInputStream(
                                in);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();

                        try {
                            int bytes;
                            // Copies the body in chunks of up to 2048 bytes until read reports end
                            // of stream.
                            while ((bytes = bis.read(buf)) > 0) {
                                baos.write(buf, 0, bytes);
                            }
                        } finally {
                            bis.close();
                            in.close();
                        }
						DDLog.d(TAG, "httpGet: content = " + baos.toString());
                        if (baos.toByteArray() != null) {
							return baos.toString("utf-8");
                        } else {
							return "OK";
                        }
                    }
                }

            }

        } catch (ClientProtocolException e) {
            e.printStackTrace();
			DDLog.e("http", "httpGet: ClientProtocolException catched!");
        } catch (IOException e) {
            e.printStackTrace();
			DDLog.e("http", "httpGet: IOException catched!");
        } finally {
            // Each call owns its own DefaultHttpClient, so it is shut down on every path,
            // including the successful return.
            client.getConnectionManager().shutdown();
        }
		// Null means a non-200 status, no entity or content, or a caught protocol or I/O error.
		return null;
    }

	/**
	 * Builds the same query as the GET tool with mode=post, and also sends the list as a UTF-8
	 * form body. The list must not be null, because it is iterated just below before any check.
	 */
	public static String httpPostTool(List<NameValuePair> list,
			String methodName, String governUrlPostfix, @NonNull Configuration data) {
		DDLog.i(TAG, "httpPostTool:" + methodName);
        for (NameValuePair pair : list) {
			DDLog.d(TAG, "name:" + pair.getName() + " , value:" + pair.getValue());
        }
		HttpClient client = new DefaultHttpClient();
        String str = "";
		boolean userUmeng = StringUtil.isUmengParaNullOrEmpty("");
        if (!userUmeng) {
            str = "";
        } else {

            str = data.baseUrl;
        }

        StringBuilder param_tone = new StringBuilder();

		// If several entries are named packageId, this keeps the last one.
		NameValuePair packageParam = null;
        if (null != list && list.size() > 0) {
            final int size = list.size();
            for (int i = 0; i < size; i++) {
                // list中的值编码
                try {
                    NameValuePair namevaluePair = list.get(i);
                    String paramName = namevaluePair.getName();
                    if ("packageId".equals(paramName)) {
                        packageParam = namevaluePair;
                    }

					param_tone.append(paramName)
                            .append("=")
							.append(URLEncoder.encode(namevaluePair.getValue(),
                                            "utf-8")).append("&");
                } catch (UnsupportedEncodingException e) {

                }
            }
            if (param_tone.toString().endsWith("&")) {
                int index = param_tone.lastIndexOf("&");
                param_tone.deleteCharAt(index);
            }
        }
		str +=  "cmd="
				+
                StringUtil.urlEncode((methodName + governUrlPostfix))
                + "&mode=post" + "&param="
                + StringUtil.urlEncode(param_tone.toString());
        HttpPost post = new HttpPost(str);
        DDLog.d(TAG, "url=" + str);
        final UrlEncodedFormEntity entity;
        try {
            // The form body is built from the full list before any removal, so packageId is still
            // sent in the body.
            entity = new UrlEncodedFormEntity(list, "UTF-8");
            post.setEntity(entity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

		// the packageId value is left out of the signature for the DIY apply request
		if ("/openapi/services/v3/diyvrbtservice/diy/applydiy".equals(methodName) && packageParam != null) {
            // Removing from the list changes the caller's list too: after this call it no longer
            // holds the packageId entry.
            list.remove(packageParam);
        }
		// Signing after the removal is what keeps packageId out of the signature for that method
		// name.
		addAuthHeaders(post, list, data);
        try {
            HttpResponse r = client.execute(post);
			DDLog.d(TAG, "status code:"
					+ r.getStatusLine().getStatusCode());
			// The same status and entity rules as the GET tool decide between the body text and
			// null.
			if (r.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity reEntity = r.getEntity();
				if (reEntity != null) {
					final InputStream in = reEntity.getContent();
					if (in != null) {
                        byte[] buf = new byte[2048];
                        BufferedInputStream bis = new BufferedInputStream(
                                in);
						ByteArrayOutputStream baos = new ByteArrayOutputStream();

                        int bytes;
                        while ((bytes = bis.read(buf)) > 0) {
                            baos.write(buf, 0, bytes);
                        }
                        bis.close();
                        in.close();
						DDLog.d(TAG, "httpPost: content = " + baos.toString());
                        if (baos.toByteArray() != null) {
							return baos.toString("utf-8");
                        } else {
							return "OK";
                        }
                    }
                }

			}

        } catch (ClientProtocolException e) {
            e.printStackTrace();
			DDLog.e("http", "httpPost: ClientProtocolException catched!");
        } catch (IOException e) {
            e.printStackTrace();
			DDLog.e("http", "httpPost: IOException catched!");
		} finally {
			// Shuts down this call's client on every path.
			client.getConnectionManager().shutdown();
		}
		return null;
	}

	/**
	 * 彩铃文件上传
	 *
	 * @param musicFile
	 *            要上传的音频文件
	 */
	public static String httpUploadFile(File musicFile, @NonNull Configuration data) {
		// Both connect and read timeouts are 60 seconds.
		OkHttpClient client = new OkHttpClient().newBuilder().connectTimeout(60 * 1000, TimeUnit.MILLISECONDS)
				.readTimeout(60 * 1000, TimeUnit.MILLISECONDS).build();
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
		RequestBody fileR = RequestBody.create(MediaType.parse("video/*"), musicFile);
		String path = musicFile.getName();

		builder.addFormDataPart("file", musicFile.getName(), fileR);
        // This one timestamp feeds both the signature input and the auth-timestamp header, so the
        // two always match.
        String auth_timestamp_string = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());

		String beforeSign = FormatUtils.urlEncode(data.deviceId + "&" + data.channelId + "&" + auth_timestamp_string);
		DDLog.d(TAG, "httpUploadFile: before sign = " + beforeSign);
		String url = "https://mm.ringtone-service.example/ct/ct_v1.php?&cmd=genSignature&data=" + beforeSign;
        // The signature comes from a remote genSignature request over the URL-encoded
        // deviceId&channelId&timestamp string. A null result becomes an empty header value, and
        // the upload is still sent.
        byte[] signResult = http.httpGet(url);
        String auth_signature_string = signResult == null ? "" : new String(signResult);
        Request request = new Request.Builder().post(builder.build())
				.url("https://mm.ringtone-service.example/openapi/services/v3/diyvrbtservice/upload/uploadvrbtfiles.json")
				.addHeader("auth-deviceid", data.deviceId).addHeader("auth-channelid", data.channelId)
                .addHeader("auth-timestamp", auth_timestamp_string).addHeader("auth-signature-method", "HmacSHA1")
                .addHeader("auth-signature", auth_signature_string).build();
        Response response;
        try {
            // Unlike the Apache helpers, the body is returned for any status code. Null comes only
            // from an IOException or a missing body.
            response = client.newCall(request).execute();
            if (response != null) {
                if (response.body() != null) {
                    return response.body().string();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
