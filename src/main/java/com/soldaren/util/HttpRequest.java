/*
 * Builds and sends the app's requests to its ringtone server, and also holds helpers for network
 * type checks and file downloads. Most requests start from the fixed baseParam identity string,
 * add "&type=..." and call-specific pairs, pass the result through encodePara, and put it after
 * getServiceUrl(), or after the search URL for the "search" command. encodePara, getServiceUrl and
 * getSearchServiceUrl all branch on the same des.isLoadLibSuccess() flag, so encrypted parameters
 * go only to the encrypting endpoints and plain ones only to mWhiteUrl. Responses come back as
 * bytes from the http helper, and null is treated as failure; the log and delete calls run on
 * DDThreadPool and drop the response. All identity fields are read once, when the class is first
 * loaded, so CommonUtils must be able to answer by then.
 */
package com.soldaren.util;

import com.soldaren.common.utils.FileUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.cmsc.cmmusic.init.GetAppInfo;
import com.soldaren.App;
import com.soldaren.utils.NativeDES;
import com.soldaren.base.bean.MakeRingData;
import com.soldaren.base.bean.RingAntiStealData;
import com.soldaren.base.bean.RingData;
import com.soldaren.common.log.DDLog;
import com.soldaren.core.modulemgr.ModMgr;
import com.soldaren.core.observers.IDownSoftListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Locale;

public class HttpRequest {

	private static final String logTag = HttpRequest.class.getSimpleName();
	/**
	 * Ends in "?", so httpRandomCailingNow appends "imsi=..." straight after it without a
	 * separator.
	 */
	public static final String Random_Cailing_url = "http://mm.ringtone-hub.example/mm/mm_auto.php?";
	/**
	 * Query part of the feedback POST in httpSubmitAdvice; baseParam is appended straight after
	 * the "?".
	 */
	private static final String clientLogUrl = "http://www.ringtone-hub.example/vlogc.php?";//客户端log地址
	
	/**
	 * These constants start with "&type=", so they are meant to be appended as-is by httpGetByte
	 * or httpGetString. httpGet adds its own "&type=" and expects a bare command name.
	 */
	public final static String method_getcollects = "&type=getcollects";
	public final static String method_gettabs = "&type=gettabs";
	public final static String method_connect3rd = "&type=connect3rd";
	public final static String method_clear3rd = "&type=clear3rd";
	public final static String method_query3rd = "&type=query3rd";
	public final static String method_open_vip = "&type=openvip";
	
	public final static String method_getcollect_detail = "&type=getlist&iscol=1";
	public final static String method_getartist_ring = "&type=getlist";
	/**
	 * Unlike the constants around it, this one has no "&type=" prefix, so it suits httpGet, which
	 * adds that prefix itself.
	 */
	public final static String method_sendsms = "send";
	/**
	 * Ends in "q=", so the encoded parameter string from encodePara becomes the value of q.
	 */
	public final static String mServiceSuffix = "/ring_enc.php?q=";
	public final static String mRealLogSuffix = "/vlogr.php?";
	public final static String mClientLogSuffix = "/vlogc.php?";

	public static final String method_getartist = "&type=hotartist";
	/**
	 * Mobile subtype codes matching TelephonyManager's numbering. The switches in checkNetwork and
	 * checkNetworkString use the local HSPAP, EHRPD and EVDO_B values and take the other cases
	 * from TelephonyManager.
	 */
	private static final int NETWORK_TYPE_EVDO_B = 12;
	private static final int NETWORK_TYPE_LTE = 13;
	private static final int NETWORK_TYPE_EHRPD = 14;
	private static final int NETWORK_TYPE_HSPAP = 15;
	private static final int NETWORK_TYPE_HSPA = 10;
	private static final int NETWORK_TYPE_IDEN = 11;
	private static final int NETWORK_TYPE_HSDPA = 8;
	private static final int NETWORK_TYPE_HSUPA = 9;

	public static final String mBaseURL = "http://www.ringtone-hub.example";
	/**
	 * Encrypted endpoint: mBaseURL followed by "/ring_enc.php?q=". getServiceUrl returns it only
	 * while the native library is loaded.
	 */
	public static final String mServiceURL = mBaseURL + mServiceSuffix;
	public static final String mOnlineDnsKey = "melnodex_dns";
	/**
	 * Plain endpoint used when the native library failed to load. In that mode encodePara returns
	 * the parameters unchanged, so they are appended here as readable query pairs.
	 */
	public static final String mWhiteUrl = mBaseURL + "/ring.php?";

	/**
	 * Static initializers run in source order, so these fields must stay above baseParam, which
	 * reads them; moving them below it would make baseParam read nulls.
	 */
	private static final String userId = CommonUtils.getUserID();
	private static final String appVersion = CommonUtils.getVersion();
	private static final String installSrc = CommonUtils.getInstallSrc();
	private static final String englishName = CommonUtils.getEnglishName();
	/**
	 * Colons are stripped, so "aa:bb:cc" becomes "aabbcc". If the result is empty, baseParam sends
	 * "unknown_mac" instead.
	 */
	private static final String macAddress = CommonUtils.getMacAddr().replaceAll(":", "");
	/**
	 * The one-argument URLEncoder.encode uses the platform default charset. The encoded name is
	 * reused in baseParam and in logCmSdkInitErrorAsyc.
	 */
	private static final String encodedDeviceName = URLEncoder.encode(CommonUtils.getDeviceName());

	/**
	 * Starts with "user=" and has no leading "&", so it must be the first thing after "?" or "q=";
	 * every builder below appends "&key=value" pairs after it. vc, loc and sp are also read once
	 * at class load, so a later change of locale or service type does not show up in requests.
	 */
	private static final String baseParam = "user=" + userId + "&prod=" + appVersion
			+ "&isrc=" + installSrc
			+ "&mac=" + (TextUtils.isEmpty(macAddress) ? "unknown_mac" : macAddress)
			+ "&dev=" + encodedDeviceName
			+ "&vc="+ CommonUtils.getVersionCode()
			+ "&loc=" + Locale.getDefault().getCountry()
			+ "&sp=" + CommonUtils.getServiceType().toString()
			+ "&jarsrc=wallpaper"
			+ "&from=ring_ar_wallpaper";

	//用于加解密命令的对象
	public static final NativeDES des = new NativeDES();

	/**
	 * Opens a plain GET and returns its body stream, or null after printing the message of any
	 * exception. With bGzip the compressed encodings are requested, but the stream is not wrapped
	 * in a decompressor, so bytes arrive as the server encoded them.
	 */
	public static InputStream getInputStreamFromURL(String url, boolean bGzip){
	    try {
	        URL urlObj = new URL(url);
	        HttpURLConnection conn = (HttpURLConnection)urlObj.openConnection();
	        if(bGzip) {
	        	conn.setRequestProperty("Accept-Encoding","gzip,deflate,sdch");
	        }
	        return conn.getInputStream();
	    } catch (Exception e) {
	        System.out.println(e.getMessage());
	        return null;
	    }
	}

	/**
	 * Saves the whole body of url to filePath and returns true only if every step succeeded. If
	 * the stream is null, the first is.read throws NullPointerException, which the catch turns
	 * into false.
	 */
	public static boolean downloadFile(String url, String filePath, boolean bGzip){
		InputStream is = null;
		OutputStream os = null;
		try {
			is = getInputStreamFromURL(url, bGzip);

	        File file = new File(filePath);
	        // Deleting an existing file first means the new data never lands after old content.
	        // Parent folders are created only when the file is absent, because an existing file
	        // already has its parent.
	        if (file.exists()) {
	            file.delete();
	        } else {
	        	String parentPath = file.getParent();
	        	File parent = new File(parentPath);
	        	if (!parent.exists()) {
	        		parent.mkdirs();
	        	}
	        }
	        file.createNewFile();
			os = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
	        DDLog.d(logTag, "image write begin");
			int ch = 0;
			// read(byte[]) blocks until at least one byte or end of stream, so the loop ends only
			// at -1, the end of stream.
			while ((ch = is.read(buffer)) > 0) {
				DDLog.d(logTag, "image write size:" + ch);
				os.write(buffer, 0, ch);
			}
			// Flushed before returning true; both streams are closed in finally, each in its own
			// try so a failed close of os still lets is be closed.
			os.flush();//刷新缓冲流
			DDLog.d(logTag, "image write end");

			return true;
		} catch (Exception e) {
			return false;
		} finally {
			try {
				if (os != null) {
					os.close();
				}
			} catch (Exception e) {
			}
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns 0 when not connected, 1 for Wi-Fi, 2 for slow mobile or any other connection type,
	 * and 3 for the faster mobile subtypes. For example, LTE gives 3 and EDGE gives 2. The mapping
	 * must stay in step with checkNetworkString.
	 */
	public static int checkNetwork(){
		NetworkInfo mNetworkInfo = CommonUtils.getNetworkInfo();

		if (mNetworkInfo != null) {
			if (mNetworkInfo.isAvailable() && mNetworkInfo.isConnected()) {
				int type = mNetworkInfo.getType();
				if(type == ConnectivityManager.TYPE_WIFI){
					return 1;//wifi
				}
				else if(type == ConnectivityManager.TYPE_MOBILE){
					int netType = CommonUtils.getMobileNetworkType();

					// GPRS, EDGE, UNKNOWN, 1xRTT and IDEN map to 2, and the other listed subtypes
					// map to 3. Any code not listed, such as a newer subtype, falls to default and
					// also gives 2.
					switch(netType) {
						case TelephonyManager.NETWORK_TYPE_GPRS:
							DDLog.d(logTag, "mobile: GPRS");
							return 2;
						case TelephonyManager.NETWORK_TYPE_EDGE:
							DDLog.d(logTag, "mobile: EDGE");
							return 2;
						case TelephonyManager.NETWORK_TYPE_UMTS:
							DDLog.d(logTag, "mobile: UMTS");
							return 3;
						case TelephonyManager.NETWORK_TYPE_CDMA:
							DDLog.d(logTag, "mobile: CDMA");
							return 3;
						case TelephonyManager.NETWORK_TYPE_EVDO_0:
							DDLog.d(logTag, "mobile: EVDO_0");
							return 3;
						case TelephonyManager.NETWORK_TYPE_EVDO_A:
							DDLog.d(logTag, "mobile: EVDO_A");
							return 3;
						case TelephonyManager.NETWORK_TYPE_HSDPA:
							DDLog.d(logTag, "mobile: HSDPA");
							return 3;
						case TelephonyManager.NETWORK_TYPE_HSUPA:
							DDLog.d(logTag, "mobile: HSUPA");
							return 3;
						case TelephonyManager.NETWORK_TYPE_HSPA:
							DDLog.d(logTag, "mobile: HSPA");
							return 3;
						case TelephonyManager.NETWORK_TYPE_LTE:
							DDLog.d(logTag, "mobile: LTE");
							return 3;
						case TelephonyManager.NETWORK_TYPE_UNKNOWN:
							DDLog.d(logTag, "mobile: UNKNOWN");
							return 2;
						case TelephonyManager.NETWORK_TYPE_1xRTT:
							DDLog.d(logTag, "mobile: 1xRTT");
							return 2;
						case TelephonyManager.NETWORK_TYPE_IDEN:
							DDLog.d(logTag, "mobile: IDEN");
							return 2;
						case NETWORK_TYPE_HSPAP:
							DDLog.d(logTag, "mobile: HSPAP");
							return 3;
						case NETWORK_TYPE_EHRPD:
							DDLog.d(logTag, "mobile: EHRPD");
							return 3;
						case NETWORK_TYPE_EVDO_B:
							DDLog.d(logTag, "mobile: EVDO_B");
							return 3;
						default:
							return 2;
					}
				}
				else {
					// 其它网络都算2g
					return 2;
				}
			} else {
				return 0;
			}
		} else {
			return 0;
		}
	}

	/**
	 * Same classification as checkNetwork, but as a label ("wifi", "2g", "3g") followed by
	 * "|extra|typeName|subtypeName". Java string concatenation writes a null extra info as "null".
	 * It returns "unavailable" when there is no network or it is not connected.
	 */
	public static String checkNetworkString(){
		NetworkInfo mNetworkInfo = CommonUtils.getNetworkInfo();

		if (mNetworkInfo != null) {
			if (mNetworkInfo.isAvailable() && mNetworkInfo.isConnected()) {
				String others = "|" + mNetworkInfo.getExtraInfo() +
								"|" + mNetworkInfo.getTypeName() +
								"|" + mNetworkInfo.getSubtypeName();
				int type = mNetworkInfo.getType();
				if(type == ConnectivityManager.TYPE_WIFI){
					return "wifi" + others;
				}
				else if(type == ConnectivityManager.TYPE_MOBILE){
					int netType = CommonUtils.getMobileNetworkType();

					switch(netType) {
						case TelephonyManager.NETWORK_TYPE_GPRS:
							DDLog.d(logTag, "mobile: GPRS");
							return "2g"   + others;
						case TelephonyManager.NETWORK_TYPE_EDGE:
							DDLog.d(logTag, "mobile: EDGE");
							return "2g"   + others;
						case TelephonyManager.NETWORK_TYPE_UMTS:
							DDLog.d(logTag, "mobile: UMTS");
							return "3g"   + others;
						case TelephonyManager.NETWORK_TYPE_CDMA:
							DDLog.d(logTag, "mobile: CDMA");
							return "3g"   + others;
						case TelephonyManager.NETWORK_TYPE_EVDO_0:
							DDLog.d(logTag, "mobile: EVDO_0");
							return "3g"   + others;
						case TelephonyManager.NETWORK_TYPE_EVDO_A:
							DDLog.d(logTag, "mobile: EVDO_A");
							return "3g"   + others;
						case TelephonyManager.NETWORK_TYPE_HSDPA:
							DDLog.d(logTag, "mobile: HSDPA");
							return "3g"   + others;
						case TelephonyManager.NETWORK_TYPE_HSUPA:
							DDLog.d(logTag, "mobile: HSUPA");
							return "3g"   + others;
						case TelephonyManager.NETWORK_TYPE_HSPA:
							DDLog.d(logTag, "mobile: HSPA");
							return "3g"   + others;
						case TelephonyManager.NETWORK_TYPE_LTE:
							DDLog.d(logTag, "mobile: LTE");
							return "3g"   + others;
						case TelephonyManager.NETWORK_TYPE_UNKNOWN:
							DDLog.d(logTag, "mobile: UNKNOWN");
							return "2g"   + others;
						case TelephonyManager.NETWORK_TYPE_1xRTT:
							DDLog.d(logTag, "mobile: 1xRTT");
							return "2g"   + others;
						case TelephonyManager.NETWORK_TYPE_IDEN:
							DDLog.d(logTag, "mobile: IDEN");
							return "2g"   + others;
						case NETWORK_TYPE_HSPAP:
							DDLog.d(logTag, "mobile: HSPAP");
							return "3g"   + others;
						case NETWORK_TYPE_EHRPD:
							DDLog.d(logTag, "mobile: EHRPD");
							return "3g"   + others;
						case NETWORK_TYPE_EVDO_B:
							DDLog.d(logTag, "mobile: EVDO_B");
							return "3g"   + others;
						default:
							return "2g"   + others;
					}
				}
				else {
					// 其它网络都算2g
					return "2g"    + others;
				}
			} else {
				return "unavailable";
			}
		} else {
			return "unavailable";
		}
	}

	/**
	 * The parameter is the command name, and requestWithRetry passes "search". In encrypted mode
	 * the URL is a fixed search host's ring_enc.php with "cmd=search&q=", and the encrypted
	 * parameters follow the "q=". Without the library it falls back to mWhiteUrl, just as
	 * getServiceUrl does.
	 */
	public static String getSearchServiceUrl(String domain) {
		String urlSuffix;
		if (des.isLoadLibSuccess()) {
			urlSuffix = "http://search.tune-finder.example/ring_enc.php?cmd=" + domain + "&q=";
		} else {
			urlSuffix = mWhiteUrl;
		}
		return urlSuffix;
	}

	/**
	 * 下载最新的客户端，支持断点续传
	 * @param url 待下载的APK地址
	 * @param save_path 保存到本地文件的绝对路径
	 * @param start_pos 下载起始位置，0代表从头开始下载，>0 代表从断点位置开始下载
	 */
    public static boolean downloadSoftware(String url, String save_path, long start_pos, final IDownSoftListener listener){
    	// Listener callbacks come in order: onDownloadStart(size), then onDownloadProgress per
    	// chunk, then onDownloadFinish; onDownloadFailed(0) fires only on a bad length. The
    	// listener may be null. An IOException returns false with no listener callback.
    	DDLog.d(logTag, "download soft: url = " + url);
		DDLog.d(logTag, "download soft: path = " + save_path);
		DDLog.d(logTag, "start_pos = " + start_pos);
    	try {
    		URL downloadUrl = new URL(url);
    		URLConnection connection = downloadUrl.openConnection();
    		HttpURLConnection conn = (HttpURLConnection) connection;
    		DDLog.d(logTag, "download soft: conn = " + conn.toString());
			//设置起始位置，用于断点续传
    		conn.setRequestProperty("RANGE", "bytes=" + start_pos + "-");
    		// The range header set just above asks for bytes from start_pos to the end; a fresh
    		// download sends "bytes=0-".
    		conn.connect();
    		DDLog.d(logTag, "download soft: connect finished!");
    		// When resuming, any answer other than 206 Partial Content means the server is sending
    		// the whole file. The write offset is then reset to 0, so the full body does not land
    		// after the bytes already saved. For example, start_pos 5000 with a 200 reply writes
    		// from byte 0.
    		if (start_pos > 0 && conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
    			start_pos = 0;
    		}

    		//Get File Size
    		int fileSize = conn.getContentLength();
    		// getContentLength is the length of this response body, and -1 when the server gives
    		// none, which fails here. On a 206 it counts only the remaining bytes: with 40000
    		// saved out of 100000, onDownloadStart gets 60000 while progress counts up to 100000.
    		if (fileSize <= 0) {
    			DDLog.d(logTag, "download soft: filesize Error! filesize= " +fileSize);
				if (listener != null) {
					listener.onDownloadFailed(0);
				}
    			return false;
    		}
			if (listener != null) {
				listener.onDownloadStart(fileSize);
			}
    		DDLog.d(logTag, "download soft: filesize = " + fileSize);
    		
    		InputStream is = conn.getInputStream();
    		RandomAccessFile raf = null;
    		try {
    		// Mode "rw" creates the file if it is missing and keeps existing bytes, and seek puts
    		// the writes right after the part already saved.
    		raf = new RandomAccessFile(save_path, "rw");
    		raf.seek(start_pos);
    		
			byte[] buffer = new byte[10240];
			int ch = 0;
			long downLoadFileSize = 0;
			// Each chunk holds at most 10240 bytes. Progress is reported as an absolute offset in
			// the file (start_pos plus the bytes read so far), not as the bytes of this session
			// alone.
			while ((ch = is.read(buffer, 0, 10240)) > 0) {
				raf.write(buffer, 0, ch);
				downLoadFileSize += ch;
				if (listener != null) {
					listener.onDownloadProgress(start_pos + downLoadFileSize);
				}
    		}
    		} finally {
    			try {
    				if (raf != null) {
    					raf.close();
    				}
    			} finally {
    				try {
    					is.close();
    				} finally {
    					conn.disconnect();
    				}
    			}
    		}
			// Reached only after the whole body has been written and everything has closed without
			// error.
			if (listener != null) {
				listener.onDownloadFinish();
			}
    		
    		return true;
    	}
        catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        }
        catch (IOException e) {
            e.printStackTrace();
            return false;
        }
	}

	private static String getServiceUrlByHost(String host) {
		return "http://" + host + mServiceSuffix;
	}

	private static String getCmdServiceUrlByHost(String cmd, String host) {
		return "http://" + host + "/ring_enc.php?q=cmd=" + cmd + "&q=";
	}

	/**
	 * Must agree with encodePara: both test the same flag, so an encrypted q value is always sent
	 * to mServiceURL and plain pairs to mWhiteUrl.
	 */
	private static String getServiceUrl() {
		String urlSuffix;
		if (des.isLoadLibSuccess()) {

			urlSuffix = mServiceURL;
		} else {
			urlSuffix = mWhiteUrl;
		}
		return urlSuffix;
	}

	public static String getBaseParam() {
		return baseParam;
	}

	/**
	 * Returns null or empty input unchanged, and without the native library returns the plaintext
	 * as it is. Otherwise it encrypts with des.Encrypt and URL-encodes the result so it can stand
	 * as the value of q= in a URL.
	 */
	public static String encodePara(String src) {
		if (TextUtils.isEmpty(src)) {
			return src;
		} else {
			String result = src;
			if (des.isLoadLibSuccess()) {
				String encodePara = des.Encrypt(src);
				result = URLEncoder.encode(encodePara);
			}
			return result;
		}
	}

	/**
	 * method is a bare command name placed after "&type=". paraString is appended raw, so it must
	 * begin with "&". The uid comes from the user info manager, falling back to the "user_uid"
	 * preference; uid and unionid are always appended, even as empty "&uid=". The result is from
	 * requestWithRetry, so "" rather than null means no data.
	 */
	public static final String httpGet(String method, String paraString) {
		DDLog.i(logTag, "method: " + method);
		DDLog.d(logTag, "param: " + paraString);

		String uid = ModMgr.getUserInfoMgr().getUserInfo().getUid();

		if (TextUtils.isEmpty(uid)) {
			uid = SharedPref.loadPrefString(App.getContext(), "user_uid", "");
		}

		String unionid = SharedPref.loadPrefString(App.getContext(), "user_unionid", "");

		// 附加用户id
		StringBuilder builder = new StringBuilder();

        builder.append(baseParam);

        builder.append("&type=").append(method);

        builder.append("&uid=").append(uid);

		builder.append("&unionid=").append(unionid);

        if (!TextUtils.isEmpty(paraString)) {
            builder.append(paraString);
        }

        String param = builder.toString();

		DDLog.d(logTag, "request param:" + param);
		Log.d("zzz", "request param: " + param);

		return requestWithRetry(method, param);
	}

	// 注意： 如果调用此函数返回空，说明本次请求没有有效数据。可能的情况有：
	// 1. 网络连接失败
	// 2. 请求成功了，但服务器返回没有数据。例如：就是没有广告数据
	// 不能用返回空判断网络连接是否失败
	public static final byte[] httpGetByte(String method, String paraString) {
		// Here method is appended raw, so it must carry its own "&type=..." prefix, as the
		// method_* constants do. For example, method_gettabs gives baseParam + "&type=gettabs".
		// Unlike httpGet, this adds no uid, unionid or timestamp.
		DDLog.i(logTag, "method: " + method);
		DDLog.d(logTag, "param: " + paraString);

		StringBuilder builder = new StringBuilder();
		builder.append(baseParam);
		builder.append(method);
		if (!TextUtils.isEmpty(paraString)) {
			builder.append(paraString);
		}
		// 加密
		String paraEnCoded = encodePara(builder.toString());
		// The builder is cleared and reused to build the final URL: service URL first, then the
		// encoded parameters.
		builder.setLength(0);
		builder.append(getServiceUrl());
		builder.append(paraEnCoded);
		DDLog.d(logTag, "request url:" + builder.toString());

		byte [] response = http.httpGetGZIP(builder.toString());

		if(response == null) {
			response = getCachedBytes(paraEnCoded);
		}

		return response;
	}

	/**
	 * The same encode-and-fetch steps as requestBytes, written out in full for the hot keyword
	 * command.
	 */
	public static byte[] httpGetHotKeyword() {
		// 获取热门关键词 /ring.php?&type=gethotkeyword
		StringBuilder builder = new StringBuilder();
		builder.append(baseParam);
		builder.append("&type=gethotkeyword");

		DDLog.d(logTag, "paraString in plainText: " + builder.toString());
		String paraEnCoded = encodePara(builder.toString());

		builder.setLength(0);
		builder.append(getServiceUrl());
		builder.append(paraEnCoded);

		DDLog.d(logTag, "httpGetHotKeyword: url = " + builder.toString());

		byte [] response = http.httpGetGZIP(builder.toString());

		if(response == null) {
			response = getCachedBytes(paraEnCoded);
		}

		return response;
	}

	/**
	 * Category list, sent through the shared requestBytes path.
	 */
	public static byte[] httpGetCategoryList() {
		StringBuilder builder = new StringBuilder();

		DDLog.d(logTag, "httpGetCategoryList, st:" + CommonUtils.getServiceType());
		builder.append(baseParam);
		builder.append("&type=getcategory");

		DDLog.d(logTag, "httpGetCategoryList: paraString = " + builder.toString());
		return requestBytes(builder.toString());
	}

	/**
	 * Advertisement list, with the same encode-and-fetch steps as httpGetHotKeyword.
	 */
	public static byte[] httpGetAD() {
		// 获取广告: /ring.php?&type=getad
		StringBuilder builder = new StringBuilder();
		builder.append(baseParam);
		builder.append("&type=getad");

		DDLog.d(logTag, "paraString in plainText: " + builder.toString());
		String paraEnCoded = encodePara(builder.toString());

		builder.setLength(0);
		builder.append(getServiceUrl());
		builder.append(paraEnCoded);

		DDLog.d(logTag, "httpGetAD: url = " + builder.toString());

		byte [] response = http.httpGetGZIP(builder.toString());

		if(response == null) {
			response = getCachedBytes(paraEnCoded);
		}

		return response;
	}

	/**
	 * A fixed file fetched directly, with no baseParam and no encryption.
	 */
	public static byte[] httpGetSearchAD() {
		// 获取广告: /ringv1/keywordad.xml
		StringBuilder builder = new StringBuilder();
		builder.append("http://www.ringtone-hub.example/ringv1/keywordad.xml");

		byte [] response = http.httpGetGZIP(builder.toString());

		return response;
	}

	/**
	 * The word is UTF-8 URL-encoded; the suggestion count is fixed at 10. The body is decoded with
	 * the platform default charset, and the method returns null when the fetch failed.
	 */
	public static String httpGetSuggestSearchWords(String word) {
		StringBuilder builder = new StringBuilder();
		builder.append("http://www.ringtone-hub.example/ringv1/suggest.php?");

		try {
			builder.append("word=" + URLEncoder.encode(word, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		builder.append("&count=10");

		byte [] response = http.httpGetGZIP(builder.toString());

		if (response == null) {
			return null;
		}

		String str_to_show = new String(response);
		return str_to_show;
	}

	/**
	 * The four overloads build the same getlist query and add only the optional area and ranid
	 * pairs. For example, listid 3, page 0 and pagesize 20 give
	 * "&type=getlist&listid=3&page=0&pagesize=20" after baseParam.
	 */
	public static byte[] httpGetRingList(int listid, int page, int pagesize) {
		StringBuffer paraString = new StringBuffer();
		paraString.append(baseParam);
		paraString.append("&type=getlist&listid=").append(listid);
		paraString.append("&page=").append(page);
		paraString.append("&pagesize=").append(pagesize);
		DDLog.d(logTag, "httpGetRingList: paraString = " + paraString.toString());
		return requestBytes(paraString.toString());
	}

	/**
	 * 获取热门铃声列表，或分类列表，带随机因子
	 */
	public static byte[] httpGetRingList(int listid, int page, int pagesize, int randomSeed) {
		StringBuffer paraString = new StringBuffer();
		paraString.append(baseParam);
		paraString.append("&type=getlist&listid=").append(listid);
		paraString.append("&page=").append(page);
		paraString.append("&pagesize=").append(pagesize);
		// The caller's seed is sent as ranid; nothing else differs from the three-argument
		// overload.
		paraString.append("&ranid=").append(randomSeed);
		DDLog.d(logTag, "httpGetRingList: paraString = " + paraString.toString());
		return requestBytes(paraString.toString());
	}

	public static byte[] httpGetRingList(int listid, int page, int pagesize, String area) {
		StringBuffer paraString = new StringBuffer();
		paraString.append(baseParam);
		paraString.append("&type=getlist&listid=").append(listid);
		paraString.append("&page=").append(page);
		paraString.append("&pagesize=").append(pagesize);
		// area is appended without URL-encoding, so in plain mode it reaches the query as given.
		paraString.append("&area=").append(area);
		DDLog.d(logTag, "httpGetRingList: paraString = " + paraString.toString());
		return requestBytes(paraString.toString());
	}

	/**
	 * 获取相应区域、分类ID的铃声列表，带随机因子
	 */
	public static byte[] httpGetRingList(int listid, int page, int pagesize, String area, int randomSeed) {
		StringBuffer paraString = new StringBuffer();
		paraString.append(baseParam);
		paraString.append("&type=getlist&listid=").append(listid);
		paraString.append("&page=").append(page);
		paraString.append("&pagesize=").append(pagesize);
		paraString.append("&area=").append(area);
		paraString.append("&ranid=").append(randomSeed);
		DDLog.d(logTag, "httpGetRingList: paraString = " + paraString.toString());
		return requestBytes(paraString.toString());
	}

	/**
	 * Returns null without sending anything when no uid is stored, unlike the add and delete
	 * calls, which send an empty uid.
	 */
	public static byte[] httpGetUserFavorite() {
		String uid = SharedPref.loadPrefString(App.getContext(), "user_uid", "");
		if (TextUtils.isEmpty(uid)) {
			DDLog.e(logTag, "not login, no online favorite ring list");
			return null;
		}

		String paraString = baseParam + "&type=getuserfavorite&uid=" + uid;

		// Used only for the log line below, which shows the URL before encryption.
		String domain = getServiceUrl();
		DDLog.d(logTag, "httpGetUserFavorite: url = " + domain + paraString);

		// 转义
		paraString = encodePara(paraString);
		String reqUrl = getServiceUrl() + paraString;

		DDLog.d(logTag, "httpGetUserFavorite: url = " + reqUrl);
		return http.httpGetGZIP(reqUrl);
	}

	/**
	 * The uid may be empty here. The raw response is returned, and it is also logged when present.
	 */
	public static byte[] httpAddUserFavorite(String ringID) {
		String uid = SharedPref.loadPrefString(App.getContext(), "user_uid", "");
		String paraString = baseParam + "&type=adduserfavorite&uid=" + uid + "&rid=" + ringID;

		DDLog.d(logTag, "httpAddUserFavorite: url = " + getServiceUrl() + paraString);

		// 转义
		paraString = encodePara(paraString);
		String reqUrl = getServiceUrl() + paraString;

		DDLog.d(logTag, "httpAddUserFavorite: url = " + reqUrl);
		byte[] data = http.httpGetGZIP(reqUrl);
		if (data != null) {
			DDLog.d(logTag, "httpAddUserFavorite: data = " + new String(data));
		}
		return data;
	}

	/**
	 * Unlike its neighbours this string has no baseParam, so requestBytes sends only these pairs,
	 * starting with "&type=geturlv1". network is the 0–3 value from checkNetwork. A bitrate of 0
	 * is sent as an empty "&br=".
	 */
	public static byte[] httpAntiStealingLink(String rid, int bitrate, String format, String from, String reason) {
		StringBuilder builder = new StringBuilder();
		builder.append("&type=geturlv1");
		builder.append("&rid=").append(rid);
		builder.append("&network=").append(checkNetwork());
		builder.append("&fmt=").append(format);
		builder.append("&br=").append(bitrate == 0 ? "" : String.valueOf(bitrate));
		builder.append("&from=").append(from);
		builder.append("&reason=").append(reason);

		DDLog.d(logTag, "httpAntiStealingLink: paraString = " + builder.toString());

		return requestBytes(builder.toString());
	}

	/**
	 * Mirrors httpAddUserFavorite with the deluserfavorite command.
	 */
	public static byte[] httpDelUserFavorite(String ringID) {
		String uid = SharedPref.loadPrefString(App.getContext(), "user_uid", "");
		String paraString = baseParam + "&type=deluserfavorite&uid=" + uid + "&rid=" + ringID;

		DDLog.d(logTag, "httpDelUserFavorite: url = " + getServiceUrl() + paraString);

		// 转义
		paraString = encodePara(paraString);
		String reqUrl = getServiceUrl() + paraString;

		DDLog.d(logTag, "httpDelUserFavorite: url = " + reqUrl);
		byte[] data = http.httpGetGZIP(reqUrl);

		if (data != null) {
			DDLog.d(logTag, "httpDelUserFavorite: data = " + new String(data));
		}
		return data;
	}

	/**
	 * The uid is read on the calling thread before the task is queued. The request runs on
	 * DDThreadPool, and its reply is only logged.
	 */
	public static void httpDelUserRing(final String ringId) {
		final String uid = SharedPref.loadPrefString(App.getContext(), "user_uid", "");
		DDThreadPool.runThread(new Runnable() {
			@Override
			public void run() {
				StringBuilder builder = new StringBuilder();
				builder.append(baseParam);
				builder.append("&type=userringdel");
				builder.append("&uid=").append(uid);
				builder.append("&rid=").append(ringId);

				DDLog.d(logTag, "httpUploadSuccess: url = " + getServiceUrl() + builder.toString());

				// 转义
				String paraStringEncoded = encodePara(builder.toString());
				builder.setLength(0);
				builder.append(getServiceUrl());
				builder.append(paraStringEncoded);

				DDLog.d(logTag, "httpUploadSuccess: url = " + builder.toString());

				byte[] data = http.httpGetGZIP(builder.toString());

				if (data != null) {
					String ret = new String(data);
					DDLog.d(logTag, "delete ring, ret:" + ret);
				}

			}

		});
	}

	/**
	 * Converts the numeric id to a string and defers to the string overload.
	 */
	public static void logFavorateAsyc(int rid, int setring, String from, String listType) {
		logFavorateAsyc("" + rid, setring, from, listType);
	}

	/**
	 * Fire-and-forget on DDThreadPool. This uses http.httpGet rather than the GZIP variant, and
	 * the response is not used.
	 */
	public static void logFavorateAsyc(final String rid, final int setring, final String from, final String listType) {
		DDThreadPool.runThread(new Runnable() {
			@Override
			public void run() {
				StringBuilder builder = new StringBuilder();
				builder.append(baseParam);
				builder.append("&type=favorite");
				builder.append("&rid=").append(rid);
				builder.append("&setring=").append(setring);
				builder.append("&from=").append(from);
				builder.append("&listType=").append(listType);

				DDLog.d(logTag, "logFavorate: url = " + builder.toString());

				// 转义
				String paraStringEncoded = encodePara(builder.toString());
				builder.setLength(0);
				builder.append(getServiceUrl());
				builder.append(paraStringEncoded);

				byte[] data = http.httpGet(builder.toString());

				if (data == null) {
					data = getCachedBytes(paraStringEncoded);
				}

			}
		});
	}

	/**
	 * Lists the user's own rings; an empty stored uid is still sent.
	 */
	public static byte[] httpGetUserMakeRingList() {
		String uid = SharedPref.loadPrefString(App.getContext(), "user_uid", "");
		String paraString = baseParam + "&type=userringlist&uid=" + uid;

		DDLog.d(logTag, "httpGetUserMakeRingList: url = " + getServiceUrl() + paraString);

		// 转义
		paraString = encodePara(paraString);
		String reqUrl = getServiceUrl() + paraString;

		DDLog.d(logTag, "httpGetUserMakeRingList: url = " + reqUrl);
		return http.httpGetGZIP(reqUrl);
	}

	public static byte[] httpGetMelnodexFamily() {
		String paraString = baseParam + "&type=getduoduofamily";

		// 转义
		paraString = encodePara(paraString);
		String reqUrl = getServiceUrl() + paraString;

		DDLog.d(logTag, "App family URL: " + reqUrl);
		// Fetched with http.httpGet, not the GZIP variant used by most other calls.
		return http.httpGet(reqUrl);
	}

	/**
	 * ringData must be a MakeRingData, or the cast throws ClassCastException. makeType 0 sets
	 * isrec 1 and the "/record-ring/" folder; anything else uses "/edit-ring/". For example, rid
	 * 123 with extension "mp3" gives ".../ring-user-upload/record-ring/123.mp3" on the
	 * bcs_domain_name host.
	 */
	public static boolean httpUploadSuccess(RingData ringData, String type) {
		String uid = SharedPref.loadPrefString(App.getContext(), "user_uid", "");
		MakeRingData makeRingData = (MakeRingData) ringData;
		int isrec;
		if (makeRingData.makeType == 0) {
			isrec = 1;
		} else {
			isrec = 0;
		}
		String username = SharedPref.loadPrefString(App.getContext(), "user_upload_name", "");
		String filePath = makeRingData.localPath;
		File file = new File(filePath);
		String suffix = FileUtils.getFileExtension(filePath);
		StringBuilder builder = new StringBuilder();
		builder.append("http://").append(ServerConfig.getInstance().getConfig("bcs_domain_name")).append("/ring-user-upload");
		if (isrec == 1) {
			builder.append("/record-ring/");
		} else {
			builder.append("/edit-ring/");
		}
		builder.append(ringData.rid).append(".").append(suffix);
		String url = builder.toString();
		builder.setLength(0);

		builder.append("&type=uploadsucc");
		builder.append("&rid=").append(ringData.rid);
		builder.append("&uid=").append(uid);
		builder.append("&url=").append(urlEncodeUtf8(url));
		builder.append("&isrec=").append(isrec);
		builder.append("&audiocate=").append(type);
		builder.append("&username=").append(urlEncodeUtf8(username));
		builder.append("&artist=").append(urlEncodeUtf8(ringData.artist));
		// duration is multiplied by 1000 before sending. File.length() gives 0 for a missing file.
		builder.append("&duration=").append(ringData.duration * 1000);
		builder.append("&length=").append(file.length());
		builder.append("&fmt=").append(suffix);
		builder.append("&name=").append(urlEncodeUtf8(ringData.name));
		builder.append("&date=").append(urlEncodeUtf8(makeRingData.makeDate));

		String paraString = baseParam + builder.toString();

		DDLog.d(logTag, "httpUploadSuccess: url = " + getServiceUrl() + paraString);

		// 转义
		paraString = encodePara(paraString);
		String reqUrl = getServiceUrl() + paraString;

		DDLog.d(logTag, "httpUploadSuccess: url = " + reqUrl);

		byte[] data = http.httpGetGZIP(reqUrl);

		if (data == null) {
			return false;
		}

		String ret = new String(data);
		// Success only when the whole body is exactly "0"; any other text, or no response, counts
		// as failure.
		if (ret.equals("0")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * URLEncoder.encode throws NullPointerException on a null string, so callers must pass
	 * non-null artist, name, date and username values. An encoding failure returns null, which the
	 * builder writes as "null".
	 */
	private static String urlEncodeUtf8(String str) {
		try {
			return URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Decodes the bytes from httpGetByte with the platform default charset, and passes null
	 * through unchanged.
	 */
	public static final String httpGetString(String method, String paraString) {
		byte[] data = httpGetByte(method, paraString);
		if (data != null) {
			return new String(data);
		} else {
			return null;
		}
	}

	/**
	 * Banner list, sent through requestBytes.
	 */
	public static byte[] httpGetBannerAdList() {
		// 获取广告: /ring.php?&type=getbanner
		StringBuilder builder = new StringBuilder();
		builder.append(baseParam);
		builder.append("&type=getbanner");

		DDLog.d(logTag, "httpGetBannerAdList: paraString = " + builder.toString());

		return requestBytes(builder.toString());
	}

	/**
	 * Goes through requestWithRetry, which adds a timestamp and picks the normal service URL
	 * because the command is not "search". The reply must be three tab-separated fields: bitrate,
	 * format, url. For example, "128\tMP3\t<url>" gives bitrate 128 and suffix "mp3". split with
	 * limit 0 drops trailing empty fields, so "128\tmp3\t" yields two parts and returns null.
	 */
	public static RingAntiStealData httpGetCUCailingUrl(String cucid, boolean bForce) {
		String method = "cucailingurl";

		DDLog.i(logTag, "method: " + method);

		StringBuilder builder = new StringBuilder();
		builder.append(baseParam);
		builder.append("&type=" + method);

		builder.append("&cucid=").append(cucid);
		builder.append("&nocache=").append(bForce ? "1" : "0");

		DDLog.d(logTag, "httpGetCUCailingUrl, paraString:" + builder.toString());

		String result = requestWithRetry(method, builder.toString());

		if (!StringUtil.isNullOrEmpty(result)) {
			String[] params = result.split("\t", 0);
			if (params.length != 3) {
				return null;
			}
			int i = 0;
			for (String param : params) {
				DDLog.d(logTag, "result " + i + ": " + param);
				i++;
			}
			DDLog.d(logTag, "httpGetCUCailingUrl: url =" + params[2]);
			DDLog.d(logTag, "httpGetCUCailingUrl: bitrate =" + params[0]);
			DDLog.d(logTag, "httpGetCUCailingUrl: format =" + params[1]);

			int bitrate;
			try {
				// A non-numeric bitrate field makes the whole result null rather than a default.
				bitrate = Integer.valueOf(params[0]);
			} catch (NumberFormatException e) {
				return null;
			}
			String suffix = params[1].toLowerCase();
			String antiStealUrl = params[2];
			return new RingAntiStealData(antiStealUrl, suffix, bitrate);
		}
		return null;
	}

	/**
	 * Parses the same three-field reply as httpGetCUCailingUrl, but fetches directly with
	 * httpGetGZIP. It decodes the reply as UTF-8, adds no timestamp and skips
	 * StringUtil.repairString.
	 */
	public static RingAntiStealData httpGetCTCailingUrl(String ctcid, boolean bForce) {
		StringBuilder paraString = new StringBuilder();
		paraString.append(baseParam);
		paraString.append("&type=ctcailingurl");

		paraString.append("&ctcid=").append(ctcid);
		paraString.append("&nocache=").append(bForce ? "1" : "0");

		DDLog.d(logTag, "paraString in plainText: " + paraString.toString());

		String url = getServiceUrl() + encodePara(paraString.toString());
		DDLog.d(logTag, "httpGetCTCailingUrl: url = " + url);

		byte[] data = http.httpGetGZIP(url);

		if (data != null) {
			String str_to_show = null;
			try {
				str_to_show = new String(data, "UTF-8");
				String[] params = str_to_show.split("\t", 0);
				if (params != null && params.length == 3) {
					int i = 0;
					for (String param : params) {
						DDLog.d(logTag, "result " + i + ": " + param);
						i++;
					}
					DDLog.d(logTag, "httpGetCTCailingUrl: url =" + params[2]);
					DDLog.d(logTag, "httpGetCTCailingUrl: bitrate =" + params[0]);
					DDLog.d(logTag, "httpGetCTCailingUrl: format =" + params[1]);

					int bitrate;
					try {
						bitrate = Integer.valueOf(params[0]);
					} catch (NumberFormatException e) {
						return null;
					}
					String suffix = params[1].toLowerCase();
					String antiStealUrl = params[2];
					RingAntiStealData antiStealData = new RingAntiStealData(antiStealUrl, suffix, bitrate);
					return antiStealData;
				}
			} catch (UnsupportedEncodingException e) {
				// 解码失败时返回null
			}
		}
		return null;
	}

	/**
	 * Ids above 1000000000 are sent reduced by that amount, so 1000000123 is sent as 123; smaller
	 * ids are sent unchanged. The request runs on DDThreadPool and its result is discarded.
	 */
	public static void logMediaOffline(final int rid) {
		DDThreadPool.runThread(new Runnable() {
			@Override
			public void run() {
				StringBuilder builder = new StringBuilder();
				builder.append(baseParam);
				builder.append("&type=cailing&method=error&param=offline&rid=");
				builder.append(rid > 1000000000 ? rid - 1000000000 : rid);
				builder.append("&network=").append(checkNetwork());

				DDLog.d(logTag, "paramString2:" + builder.toString());
				String paraEnCoded = encodePara(builder.toString());

				builder.setLength(0);
				builder.append(getServiceUrl());
				builder.append(paraEnCoded);

				DDLog.d(logTag, "paramUrl:" + builder.toString());

				byte [] response = http.httpGet(builder.toString());

				if(response == null) {
					response = getCachedBytes(paraEnCoded);
				}
			}
		});
	}

	/**
	 * @param isVideo 是否只取视频铃声
	 */
	public static byte[] httpSearchRing(String keyword, String embedRing,
										int page, int pagesize, boolean isVideo) {
		// With the native library loaded, the keyword stays raw because the whole string is then
		// encrypted; without it, the keyword is URL-encoded as GBK for the plain endpoint. The
		// "search" command makes requestWithRetry use getSearchServiceUrl. A missing reply comes
		// back as "" and so becomes a zero-length array, not null.
		StringBuilder builder = new StringBuilder();

		try {
			builder.append(baseParam);
			builder.append("&type=search");
			builder.append("&keyword=").append(
					des.isLoadLibSuccess() ? keyword : URLEncoder.encode(keyword, "GBK"));
			builder.append("&src=").append(embedRing);

			builder.append("&page=").append(page).append("&pagesize=").append(pagesize);
			builder.append("&include=all&ctdb=1&cudb=1");

			if (isVideo) {
				builder.append("&searchtype=cailing");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		DDLog.d(logTag, "paraString before encod:" + builder.toString());

		String ret = requestWithRetry("search", builder.toString());

		return ret == null ? null : ret.getBytes();
	}

	/**
	 * The imsi argument is sent as mode. The IMSI read from file is added as "&imsi=" only when it
	 * is non-empty.
	 */
	public static byte[] httpGetCMCailingUrl(String cmid, boolean bForce, String imsi) {
		String imsiCM = GetAppInfo.getIMSIbyFile(App.getContext());
		StringBuilder builder = new StringBuilder();
		builder.append(baseParam);

		builder.append("&type=cailingurl").append("&mode=").append(imsi).append("&cid=").append(cmid);

		builder.append("&nocache=").append(bForce ? "1" : "0");
		builder.append(TextUtils.isEmpty(imsiCM) ? "" : "&imsi=" + imsiCM );

		DDLog.d(logTag, "httpGetCMCailingUrl: " + builder.toString());

		return requestBytes(builder.toString());
	}

	/**
	 * 生成全局唯一识别码
	 */
	public static String httpGenRid() {
		String uid = SharedPref.loadPrefString(App.getContext(), "user_uid", "");
		StringBuilder builder = new StringBuilder();
		builder.append(baseParam);
		builder.append("&type=genrid");
		builder.append("&uid=").append(uid);
		String paraString = builder.toString();
		String paraStringEncoded = encodePara(paraString);
		String domain = getServiceUrl();
		builder.setLength(0);
		builder.append(domain);
		builder.append(paraStringEncoded);
		String url = builder.toString();
		DDLog.d(logTag, "httpGenRid: url = " + domain + paraString);
		DDLog.d(logTag, "httpGenRid: url = " + url);
		byte[] data = http.httpGet(url);
		if (data == null) {
			return "";
		}
		return new String(data);
	}

	/**
	 * Server config, sent through requestBytes.
	 */
	public static byte[] httpGetConfig() {
		StringBuilder builder = new StringBuilder();
		builder.append(baseParam);
		builder.append("&type=getconfig");
		DDLog.d(logTag, "httpGetConfig: " + builder.toString());
		return requestBytes(builder.toString());
	}
	
	/**
	 * The IMSI and token are trimmed and sent as query pairs; the reply bytes are returned, or
	 * null.
	 */
	public static byte[] httpRandomCailingQuery() {
		String imsi = GetAppInfo.getIMSIbyFile(App.getContext()).trim();
		String token = GetAppInfo.getToken(App.getContext()).trim();
		String paraString = baseParam + "&type=autocailing&cmd=query"
				+ "&imsi=" + (TextUtils.isEmpty(imsi) ? "" : imsi)
				+ "&token=" + (TextUtils.isEmpty(token) ? "" : token);

		DDLog.d(logTag, "httpRandomCailingQuery: paraString = " + paraString);

		// 转义
		String paraStringEncoded = encodePara(paraString);
		String reqUrl = getServiceUrl() + paraStringEncoded;

		DDLog.d(logTag, "httpRandomCailingQuery: url = " + reqUrl);
		byte[] data = http.httpGetGZIP(reqUrl);

		if (data == null) {
			data = getCachedBytes(paraStringEncoded);
		}

		return data;
	}

	/**
	 * open chooses cmd=open, otherwise cmd=close. The reply is ignored, so the caller cannot tell
	 * whether the switch took effect.
	 */
	public static void httpRandomCailingSwitch(boolean open) {
		String imsi = GetAppInfo.getIMSIbyFile(App.getContext()).trim();
		String token = GetAppInfo.getToken(App.getContext()).trim();
		String paraString = baseParam + "&type=autocailing&cmd=" + (open ? "open" : "close")
				+ "&imsi=" + (TextUtils.isEmpty(imsi) ? "" : imsi)
				+ "&token=" + (TextUtils.isEmpty(token) ? "" : token);

		DDLog.d(logTag, "httpRandomCailingSwitch: paraString = " + paraString);

		// 转义
		paraString = encodePara(paraString);
		String reqUrl = getServiceUrl() + paraString;

		DDLog.d(logTag, "httpRandomCailingSwitch: url = " + reqUrl);
		http.httpGetGZIP(reqUrl);
	}

	/**
	 * A plain GET on Random_Cailing_url, with no baseParam and no encryption; the token is not
	 * trimmed here, and the reply is ignored.
	 */
	public static void httpRandomCailingNow() {
		String imsi = GetAppInfo.getIMSIbyFile(App.getContext()).trim();
		String token = GetAppInfo.getToken(App.getContext());
		String url = Random_Cailing_url + "imsi=" + imsi + "&token=" + token;

		DDLog.d(logTag, "httpRandomCailingNow: url = " + url);
		http.httpGetGZIP(url);
	}

	/**
	 * Sends a POST to the client log URL. The body is one "|"-separated record, with content and
	 * contact inserted as given, then Base64-encoded from UTF-8. The result is whatever
	 * http.httpPost reports.
	 */
	public static boolean httpSubmitAdvice(String content, String contact) {
		String paramUrlString = baseParam + "&s=" + englishName + "&act=feedback";
		String urlString = clientLogUrl + paramUrlString;
		String contentString = "ACT:FEEDBACK" + "|V:" + CommonUtils.getVersion() + "|INSTALL_SRC:" +
				CommonUtils.getInstallSrc() +"|USER:" + CommonUtils.getUserID() + "|DEV:" +
				CommonUtils.getDeviceName() + "|SYS:" + CommonUtils.getAndroidVersion()
				+ "|MSG:" + content + "|CONTACT:" + contact;

		DDLog.d(logTag, "httpSubmitAdvice, url = " + urlString);
		DDLog.d(logTag, "httpSubmitAdvice, content = " + contentString);

		// data转为base64编码格式
		String dataStringEncoded = Base64Coder.encodeString(contentString, "UTF-8", null);

		return http.httpPost(urlString, dataStringEncoded);
	}

	/**
	 * Returns true only when some response bytes came back.
	 */
	public static boolean logAD(String act) {
		String paraString = baseParam + "&type=ad&act=" + act;

		paraString = encodePara(paraString);
		String url = getServiceUrl() + paraString;

		DDLog.d(logTag, "logAD: url = " + url);
		byte[] data = http.httpGet(url);

		if (data == null) {
			data = getCachedBytes(paraString);
		}

		return (data != null);
	}

	/**
	 * realUrl is added only when non-null, and unencoded, before the whole string goes through
	 * encodePara.
	 */
	public static boolean logMelnodexAD(String act, String showResult, String realUrl) {
		String paraString = baseParam
				+ "&type=logduoduoad"
				+ "&act=" + act
				+ "&result=" + showResult;

		if (realUrl != null) {
			paraString += "&url=" + realUrl;
		}

		DDLog.d(logTag, "logAD: paraString = " + paraString);
		paraString = encodePara(paraString);
		String url = getServiceUrl() + paraString;

		DDLog.d(logTag, "logAD: url = " + url);
		byte[] data = http.httpGet(url);

		if (data == null) {
			data = getCachedBytes(paraString);
		}

		return (data != null);
	}

	/**
	 * Same as the three-argument form with nothing extra appended.
	 */
	public static void httpMelnodexLog(String key, String param) {
		httpMelnodexLog(key, param, "");
	}

	/**
	 * Sent as a plain GET to a separate log host, with no encodePara and no service URL. Only
	 * param is UTF-8 URL-encoded; key and other go in raw, so other must start with "&" when
	 * non-empty. If encoding fails, param is sent empty.
	 */
	public static void	httpMelnodexLog(final String key, final String param, final String other) {
		DDThreadPool.runThread(new Runnable() {
			@Override
			public void run() {
				StringBuilder builder = new StringBuilder();

				String paramEncoded = "";
				try {
					paramEncoded = URLEncoder.encode(param, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				builder.append(baseParam)
						.append("&type=keyvalue")
						.append("&key=").append(key)
						.append("&param=").append(paramEncoded)
						.append(other);

				String url = "http://log.ringtone-hub.example/log.php?" + builder.toString();

				DDLog.d(logTag, url);
				http.httpGet(url);
			}
		});
	}

	/**
	 * Shared path for the calls whose parameter strings already include baseParam and "&type=". It
	 * encodes, adds the service URL and fetches with GZIP, returning null on failure; no timestamp
	 * is added.
	 */
	private static byte[] requestBytes(String paraString) {
		// 加密
		String paraEnCoded = encodePara(paraString);
		StringBuilder builder = new StringBuilder();
		builder.append(getServiceUrl());
		builder.append(paraEnCoded);
		DDLog.d(logTag, "realRequest: url = " + builder.toString());
		Log.d(logTag, "realRequest: url = " + builder.toString());
		byte[] data = http.httpGetGZIP(builder.toString());
		if (data == null) {
			data = getCachedBytes(paraEnCoded);
		}
		return data;
	}

	/**
	 * 请求服务器的接口，返回修复后的字符串；无数据时返回空串
	 */
	private static String requestWithRetry(String cmd, String paraString) {
		// The timestamp is added before encryption, so the encoded query differs on every call
		// even for identical parameters.
		paraString = paraString + "&tstamp=" + System.currentTimeMillis();
		DDLog.d(logTag, "param:" + paraString);
		Log.d("zzz", "param:" + paraString);

		String paraStringEncoded = encodePara(paraString);
		String url;
		// 加密
		if (isSearchType(cmd)) {
			url = getSearchServiceUrl(cmd) + paraStringEncoded;
		} else {
			url = getServiceUrl() + paraStringEncoded;
		}
		DDLog.d(logTag, "realRequest: url = " + url);
		Log.d("zzz", "realRequest: url = " + url);

		byte[] response = http.httpGetGZIP(url);

		if (response == null) {
			DDLog.d(logTag, "retry request");
			DDLog.d("zzz", "retry request");
			response = getCachedBytesByType(cmd, paraStringEncoded);
		}

		// The reply is run through StringUtil.repairString; no reply gives "" rather than null, so
		// callers test for empty text.
		if (response != null) {
			return StringUtil.repairString(new String(response));
		}

		return "";
	}

	private static boolean isSearchType(String method) {
		return "search".equals(method);
	}

	private static byte[] getCachedBytesByType(String type, String paraStringEncoded) {
		return null;
	}

	private static byte[] getCachedBytes(String paraStringEncoded) {
		return null;
	}

	/**
	 * The URL is built on the calling thread with the default-charset URLEncoder. The GET runs on
	 * DDThreadPool and its reply is ignored.
	 */
	public static void logCmSdkInitErrorAsyc(String key) {
		final String url = "http://www.ringtone-hub.example/ring.php?type=kv&group=cmsdk&key=" + URLEncoder.encode(key) + encodedDeviceName;
		DDThreadPool.runThread(new Runnable() {
			@Override
			public void run() {
				http.httpGet(url);
			}
		});
	}

	/**
	 * Same pattern as logCmSdkInitErrorAsyc with the downError404 group, but without the device
	 * name.
	 */
	public static void logDownloadErrorAsyc(String key) {
		final String url = "http://www.ringtone-hub.example/ring.php?type=kv&group=downError404&key=" + URLEncoder.encode(key);
		DDThreadPool.runThread(new Runnable() {
			@Override
			public void run() {
				http.httpGet(url);
			}
		});
	}
}
