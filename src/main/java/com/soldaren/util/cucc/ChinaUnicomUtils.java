/*
 * Wraps the carrier's ringback-tone open-platform HTTP API behind an instance reached through
 * getInstance. Each public call builds a NameValuePair list, and sometimes a JSON body, for a path
 * constant, and executeRequest or executeRequestWithBody runs it on DDThreadPool. parseResponse
 * turns the reply into a RequstResult subclass by switching on that same path constant.
 * cacheAndReportResult then updates the per-phone userStates cache or SharedPreferences and sends
 * a report event before the RequestHandler receives the result. Most requests send the phoneNum
 * field as callNumber, so setPhone must be called first; second-confirmation orders are polled
 * through a Handler with a retry budget.
 */
package com.soldaren.util.cucc;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.soldaren.App;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.common.log.DDLog;
import com.soldaren.core.messagemgr.MessageID;
import com.soldaren.core.messagemgr.MessageManager;
import com.soldaren.core.modulemgr.ModMgr;
import com.soldaren.core.observers.IUserCenterObserver;
import com.soldaren.core.observers.IVipObserver;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.DDThreadPool;
import com.soldaren.util.HttpRequest;
import com.soldaren.util.SharedPref;
import com.soldaren.util.UmengEvent;
import com.soldaren.util.UserLog;
import com.soldaren.util.cailing.RequestHandler;
import com.soldaren.util.cailing.RequstResult;
import com.soldaren.util.widget.KwToast;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 中国联通util
 */

public class ChinaUnicomUtils {
	/**
	 * Written by setSupportCucc; isSupportCucc does not read it.
	 */
	private boolean supportCucc;

	private static final String logTag = "ChinaUnicomUtils";

	/**
	 * Set through setPhone and sent as callNumber by most requests. The userStates cache and the
	 * SharedPreferences keys are keyed by the phone number in user info instead, so the two
	 * numbers should match for the caches to line up.
	 */
	private String phoneNum;

	/**
	 * Assigned only in the codeAuthToken branch of parseResponse, which also persists it.
	 * closeAccount and subProduct send it as access_token and send null until such a response has
	 * been parsed.
	 */
	private String accessToken;

	/**
	 * Per-phone cache of ringback and VIP status that lets queryCailingAndVipStatus skip network
	 * calls. Every get and put on the map happens inside synchronized (userStates), because the
	 * callbacks run on DDThreadPool threads.
	 */
	private HashMap<String, UserState> userStates;

	/**
	 * The holder class is initialised on the first getInstance call, and JVM class initialisation
	 * runs once, so concurrent first calls share one instance.
	 */
	private static class InstanceHolder {
		public static ChinaUnicomUtils instance = new ChinaUnicomUtils();
	}

	/**
	 * The constructor is public as well, so code calling new gets a separate instance with its own
	 * userStates and pollHandler.
	 */
	public static ChinaUnicomUtils getInstance() { return InstanceHolder.instance; }


	public ChinaUnicomUtils() {
		// Kept null here so getConfirmResultUrl fills it in lazily on first use.
		confirmResultUrl = null;

		userStates = new HashMap<>();
	}

	/**
	 * These path constants double as the case labels in parseResponse and the keys tested in
	 * cacheAndReportResult. A new endpoint needs a case there, otherwise parseResponse returns
	 * null and the caller receives maintenanceResult.
	 */
	public static final String codeLogin = "/v1/verifyCode/codeLogin";
	public static final String codeAuthToken = "/v1/token/codeAuthToken";

	// 基础业务
	public static final String qryUserBasInfo = "/v2/ring/qryUserBasInfo";

	// 通过集团流量包订购/退订彩铃VIP包
	public static final String subProduct = "/v1/product/subProduct"; // 订购
	public static final String unSubProduct = "/v1/product/unSubProductNoToken"; // 退订
	public static final String qrySubedProducts = "/v1/product/qrySubedProductsNoToken";
	public static final String subscribeCurrentFee = "/v1/product/subscribeCurrentFee";

	// 按次点播彩铃
	public static final String qryRingById = "/v1/ring/qryRingById";
	public static final String buyTone = "/v1/ring/buyTone";
	public static final String buyVipTone = "/v2/ring/buyVipTone";
	public static final String buyTone5G = "/fusionManagement/orderRingOnePointMon";
	public static final String setTone = "/v2/ringSetting/setTone";
	public static final String delTone = "/v2/ring/delTone";
	public static final String qryToneSet = "/v2/ringSetting/qryToneSet";
	public static final String qryUserTone = "/v2/ring/qryUserTone";
	public static final String qryToneGrp = "/v1/ringGroup/qryToneGrp";
	public static final String qryUserBox = "/v2/ringGroup/qryUserBox";
	public static final String qryBoxMem = "/v1/ringGroup/qryBoxMem";

	// 用户彩铃开通关闭
	public static final String openAccount = "/v2/ring/openAccount";
	public static final String closeAccount = "/v1/ring/closeAccount";

	// 二次确认流程
	public static final String orderConfirm = "/v1/product/orderConfirm"; // 全业务二次确认接口
	public static final String qryOrderSecondConfirm = "/secondConfirm/qryOrder"; // 查询二次确认订单接口
	public static final String buyToneSecondConfirm = "/secondConfirm/buyTone"; // 按次点播彩铃二次确认接口
	public static final String subProductSecondConfirm = "/secondConfirm/order";

	// 单机版彩铃业务
	public static final String uploadRing = "/v1/ring/uploadRing";

	// 手机号码统一网关接口
	public static final String genUnikey = "/v1/uerNetInfo/genUnikey";
	public static final String qryUserMobile = "/v1/uerNetInfo/qryUserMobile";

	// 联通短信申请
	public static final String sendMsg = "/v1/msg/sendMsg"; // 发送短信
	public static final String sendLoginCode = "/v1/verifyCode/sendLoginCode"; //获取验证码
	public static final String qryUserLocation = "/v1/unicomAccount/qryUserLocation"; // 获取用户归属地接口
	public static final String queryUserInfo = "/v1/unicomAccount/queryUserInfo"; // 获取用户号码类型接口

	/**
	 * Passed as the type argument of qrySecondConfirmOrder. Only these two values start polling
	 * and get a reaction in the queryOrder callbacks.
	 */
	public static final int ORDERTYPE_VIP = 1; // 开通VIP
	public static final int ORDERTYPE_RING = 2; // 订购彩铃
	/**
	 * Sent as productId by buyVipTone, subProduct and unSubProduct. parseResponse also compares
	 * against it to decide melnodexVipOpen from the subscribed-products list.
	 */
	private final static String melnodexVipProductId = "0000001599";

	/**
	 * Code "-1" is the shared fallback used when the HTTP call returns null or parseResponse
	 * yields null. The same instance goes to every caller.
	 */
	private final static RequstResult.BaseResult maintenanceResult =
			new RequstResult.BaseResult("-1", "对不起，中国联通的彩铃服务正在进行系统维护，请谅解");

	/**
	 * Code "-2" is the fallback used when the request throws. executeRequest,
	 * executeRequestWithBody and qryToneSetSync use it; queryCailingAndVipStatus sends
	 * maintenanceResult on exceptions instead.
	 */
	private final static RequstResult.BaseResult networkErrorResult =
			new RequstResult.BaseResult("-2", "对不起，网络好像出了点问题，请稍后再试试");

	private String appId = "<APP_ID>";
	private String appSecret = "<APP_SECRET>";
	private String domain = "www.ringapp.example";
	private String platformName = "openplatform";

	private String confirmResultUrl;

	/**
	 * unknown means not yet known or stale. queryCailingAndVipStatus refetches the subscribed
	 * products while a state is unknown and answers from the cache once it is open or close.
	 */
	private enum VipState {
		unknown,
		open,
		close
	}

	/**
	 * Non-static inner class, one per phone in userStates. Its fields are written under the
	 * userStates lock in cacheAndReportResult and handleOpenVipResult.
	 */
	private class UserState {
		public VipState vipState;
		public String userStatus;

		public UserState() {
			vipState = VipState.unknown;
			// "-1" is outside the active set in isCailingActive, so a fresh state always makes the
			// next status check go to the network.
			userStatus = "-1";
		}

		/**
		 * Only userStatus values "0", "2" and "4" count as active. Other values, such as the
		 * default "-1" or the "-1" written after closeAccount, make queryCailingAndVipStatus
		 * refetch qryUserBasInfo. A null userStatus would throw NullPointerException here.
		 */
		public boolean isCailingActive() {
			return userStatus.equals("0") || userStatus.equals("2") || userStatus.equals("4");
		}
	}

	/**
	 * Builds an id from a fixed prefix and the phone number minus its first digit. For example,
	 * "13012345678" gives the prefix followed by "3012345678". Any length other than 11 gives "",
	 * and a null phone throws NullPointerException from length().
	 */
	public static String getFreeToneId(String phone) {
		if (phone.length() == 11) {
			return "917890004860" + phone.substring(1);
		}
		return "";
	}

	/**
	 * Pushes a successful VIP opening into the shared user info. It sets VIP type 3 and the phone
	 * number, and if nobody is logged in it creates a phone-based login with uid "phone_" plus the
	 * number and fires onLogin to user-center observers. VIP observers are notified in both cases,
	 * after the user info update.
	 */
	private void refreshUserState() {
		UserInfo info = ModMgr.getUserInfoMgr().getUserInfo();
		info.setVipType(3);
		info.setPhoneNum(phoneNum);
		// The not-logged-in branch must set the name, uid and login status before updateUserInfo,
		// so that onLogin observers read a complete user.
		if (!info.isLogin()) {
			info.setUserName(phoneNum);
			info.setUid("phone_" + phoneNum);
			info.setLoginStatus(1);
			ModMgr.getUserInfoMgr().updateUserInfo(info);
			MessageManager.getInstance().syncNotify(MessageID.OBSERVER_USER_CENTER, new MessageManager.Caller<IUserCenterObserver>() {
				@Override
				public void call() {
					ob.onLogin(1, true, "", "");
				}
			});
		} else {
			ModMgr.getUserInfoMgr().updateUserInfo(info);
		}

		MessageManager.getInstance().syncNotify(MessageID.OBSERVER_VIP, new MessageManager.Caller<IVipObserver>() {
			@Override
			public void call() {
				ob.onStateChange();
			}
		});
	}

	/**
	 * 归属地是否在支持的地区列表中
	 */
	public boolean isInQualifiedArea(String areaCode) {
		String qualifiedAreas = "";
		if (TextUtils.isEmpty("")) {
			qualifiedAreas = "11/13/17/18/19/30/31/34/36/38/50/51/70/75/76/79/81//85/87/88/89/97";
		}
		// contains is a substring test on the slash-separated text, not a split into codes. So
		// "51" matches, and any areaCode found anywhere in the list text counts as qualified. The
		// literal "all" in the list would accept every area.
		return qualifiedAreas.contains("all") || qualifiedAreas.contains(areaCode);
	}

	public boolean isSupportCucc() {
		return true;
	}

	public void setSupportCucc(boolean supportCucc, String provinceId, String provinceName) {
		this.supportCucc = supportCucc;

		if (supportCucc) {
			HashMap<String, String> extKeys = new HashMap<>();
			extKeys.put("provinceId", provinceId);
			extKeys.put("provinceName", provinceName);
		}
	}

	/**
	 * Sends no parameters and no report key; the parsed GenUniKeyResult carries the unikey for
	 * qryUserMobile.
	 */
	public void genUniKey(final RequestHandler handler) {
		List<NameValuePair> params = new ArrayList<>();

		sendRequest(params, genUnikey, handler, RequestType.GET);
	}

	/**
	 * Passes the unikey from genUniKey and receives mobile, imsi, rateType and APN in a
	 * QryUserMobile result.
	 */
	public void qryUserMobile(String unikey, final RequestHandler handler) {
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("unikey", unikey));

		sendRequest(params, qryUserMobile, handler, RequestType.GET);
	}

    /**
     * Takes the number as an argument rather than using the phoneNum field, so it works before
     * setPhone. The result is reported as cu_send_login_code with the phone in the report
     * parameters.
     */
    public void sendLoginCode(String callNumber, final RequestHandler handler) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("callNumber", callNumber));

        String reportKeyParam = "&phone=" + callNumber;
        executeRequest(params, sendLoginCode, handler, reportKeyParam, RequestType.GET);
    }

    /**
     * Returns only returnCode and description. It does not call setPhone or touch userStates, so
     * the caller must store the number after a successful login.
     */
    public void codeLogin(String callNumber, String verifyCode, final RequestHandler handler) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("callNumber", callNumber));
        params.add(new BasicNameValuePair("verifyCode", verifyCode));

        String reportKeyParam = "&phone=" + callNumber;
        executeRequest(params, codeLogin, handler, reportKeyParam, RequestType.GET);
    }

    public void setPhone(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    // 查询用户彩铃、vip状态
    public void checkCailingAndVip(final RequestHandler handler) {
        DDLog.d(logTag, "checkCailingAndVip");
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("callNumber", phoneNum));
        String reportKeyParams = "&phone=" + phoneNum;

        List<NameValuePair> vipParams = new ArrayList<>();
        vipParams.add(new BasicNameValuePair("callNumber", phoneNum));
        queryCailingAndVipStatus(params, vipParams, reportKeyParams, handler);
    }

    /**
     * Always goes to the network, unlike checkCailingAndVip. A successful UserBaseInfoResult still
     * refreshes the userStatus cached in userStates through cacheAndReportResult.
     */
    public void qryUserBasInfo(final RequestHandler handler) {
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("callNumber", phoneNum));

		String reportKeyParams = "&phone=" + phoneNum;

		executeRequest(params, qryUserBasInfo, handler, reportKeyParams, RequestType.GET);
	}

	/**
	 * A successful reply sets the cached vipState to open or close, depending on whether the VIP
	 * product id appears in the list.
	 */
	public void qrySubedProducts(final RequestHandler handler) {
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("callNumber", phoneNum));

		String reportKeyParams = "&phone=" + phoneNum;
		executeRequest(params, qrySubedProducts, handler, reportKeyParams, RequestType.GET);
	}

	/**
	 * params is the caller's report-parameter string, not request parameters. On success
	 * cacheAndReportResult sets the cached userStatus to "0", which isCailingActive treats as
	 * active.
	 */
	public void openAccount(String params, final RequestHandler handler) {
		List<NameValuePair> nameValuePairs = new ArrayList<>();
		nameValuePairs.add(new BasicNameValuePair("callNumber", phoneNum));

		executeRequest(nameValuePairs, openAccount, handler, params, RequestType.GET);
	}

	/**
	 * Uses accessToken rather than callNumber and goes through sendRequest with an empty report
	 * key. cacheAndReportResult still resets the cached userStatus to "-1" on success, if an entry
	 * exists.
	 */
	public void closeAccount(final RequestHandler handler) {
		List<NameValuePair> nameValuePairs = new ArrayList<>();
		nameValuePairs.add(new BasicNameValuePair("access_token", accessToken));
		nameValuePairs.add(new BasicNameValuePair("serviceType", "0"));

		sendRequest(nameValuePairs, closeAccount, handler, RequestType.GET);
	}

	/**
	 * Asks for the first page with up to 50 entries. parseResponse has no case for qryUserBox, so
	 * the handler always receives maintenanceResult.
	 */
	public void qryUserBox(final RequestHandler handler) {
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("callNumber", phoneNum));
		params.add(new BasicNameValuePair("showNum", "50"));
		params.add(new BasicNameValuePair("pageNo", "0"));

		sendRequest(params, qryUserBox, handler, RequestType.GET);
	}

	/**
	 * parseResponse has no case for qryRingById either, so this asynchronous form always delivers
	 * maintenanceResult. Only the sync variant's typed result path applies.
	 */
	public void qryRingById(String ringId, final RequestHandler handler) {
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("ringId", ringId));

		sendRequest(params, qryRingById, handler, RequestType.GET);
	}

	/**
	 * Blocks the calling thread for the request. It returns null when the reply is null, fails to
	 * parse, has another result type or an exception is thrown, and it skips cacheAndReportResult
	 * entirely.
	 */
	public RequstResult.QryRingByIdResult qryRingByIdSync(String ringId) {
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("ringId", ringId));

		try {
			String response = HttpUtils.httpGetTool(params, qryRingById);
			if (response != null) {
				RequstResult.BaseResult result = parseResponse(response, qryRingById);
				if (result != null && result instanceof RequstResult.QryRingByIdResult) {
					return (RequstResult.QryRingByIdResult) result;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Requests the first page of up to 30 tones. The parsed QryUserToneResult carries totalCount
	 * and ringList, and the call is reported as cu_qry_user_tone.
	 */
	public void qryUserTone(final RequestHandler handler) {
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("callNumber", phoneNum));
		params.add(new BasicNameValuePair("showNum", "30"));
		params.add(new BasicNameValuePair("pageNo", "0"));
		params.add(new BasicNameValuePair("oprType", "00"));

		String reportKeyParams = "&phone=" + phoneNum;
		executeRequest(params, qryUserTone, handler, reportKeyParams, RequestType.GET);
	}

	/**
	 * Synchronous twin of qryUserTone with the same parameters. It returns null on any failure
	 * instead of a fallback result and is not reported.
	 */
	public RequstResult.BaseResult qryUserToneSync() {
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("callNumber", phoneNum));
		params.add(new BasicNameValuePair("showNum", "30"));
		params.add(new BasicNameValuePair("pageNo", "0"));
		params.add(new BasicNameValuePair("oprType", "00"));

		try {
			String response = HttpUtils.httpGetTool(params, qryUserTone);
			if (response != null) {
				RequstResult.BaseResult result = parseResponse(response, qryUserTone);
				if (result != null) {
					return result;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * A cached netType under "<phoneNum>_netType" is answered on the calling thread with a
	 * synthesised success, before any network work. cacheAndReportResult writes that key under the
	 * user-info phone, so a cache hit here depends on the argument matching that number.
	 */
	public void qryUserInfo(String phoneNum, final RequestHandler handler) {
		String netType = SharedPref.loadPrefString(App.getContext(), phoneNum + "_netType", "");
		if (!TextUtils.isEmpty(netType)) {
			RequstResult.UserNetTypeResult result = new RequstResult.UserNetTypeResult();
			result.resCode = "000000";
			result.resMsg = "成功";
			result.netType = netType;
			DDLog.d(logTag, "从缓存获取网络类型， netType:" + netType);
			handler.sendResponseMessage(result);

			// Returning here is required; otherwise the handler would get a second response once
			// the network call finished.
			return;
		} else {
			DDLog.d(logTag,"去联通查询网络类型");
		}

		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("callNumber", phoneNum));

		// The report key uses the phoneNum field while callNumber uses the argument, so the
		// reported phone can differ from the one queried.
		String reportKeyParams = "&phone=" + this.phoneNum;
		executeRequest(params, queryUserInfo, handler, reportKeyParams, RequestType.GET);
	}

	/**
	 * Same cache-first pattern as qryUserInfo, with two keys. A hit requires a non-empty
	 * provinceId, and provinceName is passed on even if it is empty.
	 */
	public void qryUserLocation(String phoneNum, final RequestHandler handler) {
		DDLog.d(logTag, "qryUserLocation");
		String provinceName = SharedPref.loadPrefString(App.getContext(), phoneNum + "_provinceName", "");
		String provinceId = SharedPref.loadPrefString(App.getContext(), phoneNum + "_provinceId", "");
		if (!TextUtils.isEmpty(provinceId)) {
			RequstResult.UserLocationResult result = new RequstResult.UserLocationResult();
			result.resCode = "000000";
			result.resMsg = "成功";
			result.provinceId = provinceId;
			result.provinceName = provinceName;
			DDLog.d(logTag, "从缓存获取归属地， provinceId:" + result.provinceId);
			handler.sendResponseMessage(result);

			return;
		} else {
			DDLog.d(logTag,"从联通查询归属地");
		}

		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("callNumber", phoneNum));

		String reportKeyParams = "&phone=" + this.phoneNum;
		executeRequest(params, qryUserLocation, handler, reportKeyParams, RequestType.GET);
	}

	/**
	 * Plain holder with two public strings; nothing in this class reads or writes it.
	 */
	public static class RingInfo {
		public String toneType;
		public String operType;
	}


	/**
	 * params is the report-parameter string. cacheAndReportResult reports this path under the same
	 * cu_buy_tone event as buyTone, so success and failure counts from both paths are merged.
	 */
	public void buyVipTone(String ringId, String contentId, String params, final RequestHandler handler) {
		List<NameValuePair> nameValuePairs = new ArrayList<>();
		nameValuePairs.add(new BasicNameValuePair("callNumber", phoneNum));
		nameValuePairs.add(new BasicNameValuePair("toneType", "1"));
		nameValuePairs.add(new BasicNameValuePair("toneID", ringId));
		nameValuePairs.add(new BasicNameValuePair("sP_ProductID", "7000100301"));
		nameValuePairs.add(new BasicNameValuePair("oprType", "00"));
		nameValuePairs.add(new BasicNameValuePair("productId", melnodexVipProductId));
		nameValuePairs.add(new BasicNameValuePair("contentId", contentId));

		executeRequest(nameValuePairs, buyVipTone, handler, params, RequestType.GET);
	}

	/**
	 * 5G彩铃
	 */
	public void buyVipTone5G(String ringId, String params, final RequestHandler handler) {
		// 设置get请求的参数
		List<NameValuePair> nameValuePairs = new ArrayList<>();

		// 设置post请求的参数
		StringBuilder builder = new StringBuilder();
		// The body is assembled by hand without escaping. For phone 13012345678 and ring abc it
		// reads {"phoneNumber":"13012345678", "ringId":"abc"}, so neither value may contain a
		// quote or backslash.
		builder.append("{");
		builder.append("\"phoneNumber\":\"");
		builder.append(phoneNum);
		builder.append("\", ");
		builder.append("\"ringId\":\"");
		builder.append(ringId);
		builder.append("\"");
		builder.append("}");

		DDLog.d(logTag, "buyVipTone5G, json:" + builder.toString());

		// The GET parameter list stays empty; everything the endpoint needs travels in the POST
		// body, and the reply is parsed into OrderToneResult5G with its orderId.
		executeRequestWithBody(nameValuePairs, buyTone5G, builder.toString(), handler, params, RequestType.POST);
	}

    /**
     * Pages up to 100 settings from page 0. QryToneSetResult.settings holds one slot per returned
     * entry.
     */
    public void qryToneSet(final RequestHandler handler) {
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("callNumber", phoneNum));
		params.add(new BasicNameValuePair("showNum", "100"));
		params.add(new BasicNameValuePair("pageNo", "0"));
		params.add(new BasicNameValuePair("oprType", "00"));

		String reportKeyParams = "&phone=" + phoneNum;
		executeRequest(params, qryToneSet, handler, reportKeyParams, RequestType.GET);
    }

	/**
	 * Synchronous twin of qryToneSet that never returns null. A null or unparseable reply becomes
	 * maintenanceResult and an exception becomes networkErrorResult, and the result is reported
	 * like the asynchronous call.
	 */
	public RequstResult.BaseResult qryToneSetSync() {
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("callNumber", phoneNum));
		params.add(new BasicNameValuePair("showNum", "100"));
		params.add(new BasicNameValuePair("pageNo", "0"));
		params.add(new BasicNameValuePair("oprType", "00"));

		RequstResult.BaseResult result;
		try {
			String response = HttpUtils.httpGetTool(params, qryToneSet);
			if (response != null) {
				result = parseResponse(response, qryToneSet);
				if (result == null) {
					result = maintenanceResult;
				}
			} else {
				result = maintenanceResult;
			}
		} catch (Exception e) {
			e.printStackTrace();

			result = networkErrorResult;
		}

		cacheAndReportResult(qryToneSet, result, "&phone=" + phoneNum);
		return result;
	}

    // 将歌曲设置为默认铃声
    public void setTone(String ringId, boolean settingPreTone, String settingId, final RequestHandler handler) {
	    List<NameValuePair> params = new ArrayList<>();
	    params.add(new BasicNameValuePair("callNumber", phoneNum));
	    // settingPreTone selects operType "2" and sends the caller's settingId. Otherwise operType
	    // is "1" and settingID is the fixed all-zero value.
	    params.add(new BasicNameValuePair("operType", settingPreTone ? "2" : "1"));

		StringBuilder builder = new StringBuilder();
		// The body is the text "setting=" followed by a hand-built JSON object, so ringId and
		// settingId must not contain quotes. The spacing after each comma is only cosmetic.
		builder.append("setting=");
		builder.append("{");
		builder.append("\"settingObjType\":\""); builder.append("1"); builder.append("\",  ");
		builder.append("\"timeType\":\""); builder.append("0"); builder.append("\",  ");
		builder.append("\"startTime\":\""); builder.append("0"); builder.append("\",  ");
		builder.append("\"settingID\":\""); builder.append(settingPreTone ? settingId : "0000000000"); builder.append("\",  ");
		builder.append("\"endTime\":\""); builder.append("0"); builder.append("\",  ");
		builder.append("\"toneType\":\""); builder.append("0"); builder.append("\",  ");
		builder.append("\"toneID\":\""); builder.append(ringId); builder.append("\"");
		builder.append("}");

		DDLog.d(logTag, "setTone, json:" + builder.toString());
	    executeRequestWithBody(params, setTone, builder.toString(), handler,
				"&phone=" + phoneNum, RequestType.POST);
    }

    /**
     * Removes a tone of type "1" from the user's box for the current phoneNum. The outcome reaches
     * the handler unchanged and cacheAndReportResult has no branch for delTone.
     */
    public void delTone(String ringId, final RequestHandler handler) {
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("callNumber", phoneNum));
		params.add(new BasicNameValuePair("toneType", "1"));
		params.add(new BasicNameValuePair("toneID", ringId));
		params.add(new BasicNameValuePair("oprType", "00"));

		executeRequest(params, delTone, handler, "&phone=" + phoneNum, RequestType.GET);
    }

	/**
	 * 上传彩铃
	 */
	public void uploadRing(boolean isSPCP, String toneName, String ringId, String accountId,
						   String ftpPath, String fileName, String singer, String params,
						   final RequestHandler handler) {
		List<NameValuePair> nameValuePairs = new ArrayList<>();
		nameValuePairs.add(new BasicNameValuePair("toneType", "2"));

		// isSPCP switches operType between "4" and "1"; uploadRingDel uses "2" on the same
		// endpoint.
		nameValuePairs.add(new BasicNameValuePair("operType", isSPCP ? "4" : "1"));
		nameValuePairs.add(new BasicNameValuePair("ringID", ringId));
		nameValuePairs.add(new BasicNameValuePair("accountID", accountId));

		nameValuePairs.add(new BasicNameValuePair("fileName", fileName));
		nameValuePairs.add(new BasicNameValuePair("ftpPath", ftpPath));
		String ftpIP = TextUtils.isEmpty("") ? "10.123.254.218" : "";
		nameValuePairs.add(new BasicNameValuePair("ftpIP", ftpIP));
		nameValuePairs.add(new BasicNameValuePair("ftpUser", "ringdiy"));
		nameValuePairs.add(new BasicNameValuePair("ftpPwd", "<FTP_PASSWORD>"));
		nameValuePairs.add(new BasicNameValuePair("valiDate", "2018.10.23")); // 彩铃有效期
		nameValuePairs.add(new BasicNameValuePair("tonePrice", "0")); // 彩铃价格

		String spProductID = TextUtils.isEmpty("") ? "7000102100" : "";
		nameValuePairs.add(new BasicNameValuePair("SP_ProductID", spProductID));
		String spID = TextUtils.isEmpty("") ? "90115000" : "";
		nameValuePairs.add(new BasicNameValuePair("spID", spID));
		String cpID = TextUtils.isEmpty("") ? "96580000" : "";
		nameValuePairs.add(new BasicNameValuePair("cpID", cpID));

		nameValuePairs.add(new BasicNameValuePair("toneName", toneName));
		nameValuePairs.add(new BasicNameValuePair("singerName", singer));

		// The reply is parsed as a plain BaseResult and reported as cu_upload_ring.
		executeRequest(nameValuePairs, uploadRing, handler, params, RequestType.GET);
	}

	/**
	 * Reuses the uploadRing endpoint with operType "2" and blank FTP and singer fields. Both
	 * parsing and reporting therefore treat it exactly like an upload, under cu_upload_ring.
	 */
	public void uploadRingDel(String toneName, String ringId, String accountId,
							  String params, final RequestHandler handler) {
		List<NameValuePair> nameValuePairs = new ArrayList<>();
		nameValuePairs.add(new BasicNameValuePair("toneType", "2"));

		nameValuePairs.add(new BasicNameValuePair("operType", "2"));
		nameValuePairs.add(new BasicNameValuePair("ringID", ringId));
		nameValuePairs.add(new BasicNameValuePair("accountID", accountId));

		nameValuePairs.add(new BasicNameValuePair("fileName", ""));
		nameValuePairs.add(new BasicNameValuePair("ftpPath", ""));
		nameValuePairs.add(new BasicNameValuePair("ftpIP", ""));
		nameValuePairs.add(new BasicNameValuePair("ftpUser", ""));
		nameValuePairs.add(new BasicNameValuePair("ftpPwd", ""));
		nameValuePairs.add(new BasicNameValuePair("valiDate", "2018.10.23")); // 彩铃有效期
		nameValuePairs.add(new BasicNameValuePair("tonePrice", "0")); // 彩铃价格

		String spProductID = TextUtils.isEmpty("") ? "7000102100" : "";
		nameValuePairs.add(new BasicNameValuePair("SP_ProductID", spProductID));
		String spID = TextUtils.isEmpty("") ? "90115000" : "";
		nameValuePairs.add(new BasicNameValuePair("spID", spID));
		String cpID = TextUtils.isEmpty("") ? "96580000" : "";
		nameValuePairs.add(new BasicNameValuePair("cpID", cpID));

		nameValuePairs.add(new BasicNameValuePair("toneName", toneName));
		nameValuePairs.add(new BasicNameValuePair("singerName", ""));

		executeRequest(nameValuePairs, uploadRing, handler, params, RequestType.GET);
	}

	public void qrySecondConfirmOrder(final String orderId, final int type,
									  final String ringId, final String params) {
		// Only VIP and ring orders get a poll handler and a fresh budget of 5 attempts. Other
		// types are queried once with no retry. Calling this again cancels the old handler and
		// its queued messages before replacing it.
		if (type == ORDERTYPE_VIP || type == ORDERTYPE_RING) {
			cancelPolling();
			RETRY_COUNT = 5;
			// new Handler() binds to the calling thread's Looper and throws if that thread has
			// none, so this must run on a Looper thread such as the main one. Delayed retries
			// arrive with what == 1, the same value as initialFlag.
			pollHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);

					if (msg.what == 1) {
						queryOrder(orderId, type, ringId, params);
					}
				}
			};
		}

		// The first query is sent straight away for every type. For other types queryOrder's
		// callbacks do nothing, so that single query is all that happens.
		queryOrder(orderId, type, ringId, params);
	}

	/**
	 * Uses callNumber and the VIP product id without a token. On success the cached vipState goes
	 * back to unknown, so the next status check asks the network again.
	 */
	public void unSubProduct(final RequestHandler handler) {
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("callNumber", phoneNum));
		params.add(new BasicNameValuePair("productId", melnodexVipProductId));

		sendRequest(params, unSubProduct, handler, RequestType.GET);
	}

	/**
	 * 二次确认订购全业务
	 */
	public void subProductWithSecondConfirm(String params,
											@NonNull final RequestHandler handler) {
		// orderType "1" with orderMethod "05" and a fixed product id. The reply is parsed into
		// SubProcuctResult with confirmUrl and orderId, which a caller can pass to
		// qrySecondConfirmOrder.
		List<NameValuePair> nameValuePairs = new ArrayList<>();
		nameValuePairs.add(new BasicNameValuePair("orderType", "1"));
		nameValuePairs.add(new BasicNameValuePair("productId", "4900161300"));
		nameValuePairs.add(new BasicNameValuePair("callNumber", phoneNum));
		// getConfirmResultUrl supplies the fixed result page on first use.
		nameValuePairs.add(new BasicNameValuePair("redirectUrl", getConfirmResultUrl()));
		nameValuePairs.add(new BasicNameValuePair("orderMethod", "05"));

		DDLog.d(logTag, "subProductWidthSecondConfirm: callNumber - " + phoneNum);
		executeRequest(nameValuePairs, subProductSecondConfirm, handler, params, RequestType.GET);
	}

	/**
	 * Sends accessToken, so a token must have been parsed first. On success cacheAndReportResult
	 * reports cu_open_vip and marks the cached VIP state open.
	 */
	public void subProduct(String params, final RequestHandler handler) {
		List<NameValuePair> nameValuePairs = new ArrayList<>();
		nameValuePairs.add(new BasicNameValuePair("access_token", accessToken));
		nameValuePairs.add(new BasicNameValuePair("productId", melnodexVipProductId));

		executeRequest(nameValuePairs, subProduct, handler, params, RequestType.GET);
	}

    /**
     * orderType "3" variant of the second-confirmation flow for a single tone. The reply is an
     * OrderToneResult carrying confirmUrl and orderId.
     */
    public void buyVipToneWithSecondConfirm(String ringId, String params, final RequestHandler handler) {
	    List<NameValuePair> nameValuePairs = new ArrayList<>();
	    nameValuePairs.add(new BasicNameValuePair("orderType", "3"));
		nameValuePairs.add(new BasicNameValuePair("toneType", "1"));
		nameValuePairs.add(new BasicNameValuePair("toneId", ringId));
		nameValuePairs.add(new BasicNameValuePair("callNumber", phoneNum));
		nameValuePairs.add(new BasicNameValuePair("orderMethod", "05"));
		nameValuePairs.add(new BasicNameValuePair("productId", "4900161300"));
		nameValuePairs.add(new BasicNameValuePair("oprType", "00"));
		nameValuePairs.add(new BasicNameValuePair("redirectUrl", getConfirmResultUrl()));

	    executeRequest(nameValuePairs, buyToneSecondConfirm, handler, params, RequestType.GET);
    }

	/**
	 * Parses a fixed literal and reads fields of several JSON types. A type mismatch throws
	 * JSONException, which is printed rather than passed on; the values read are discarded.
	 */
	public void testJson() {
		try {
			JSONObject json = (JSONObject) new JSONTokener("{   \"phone\" : [\"12345678\", \"87654321\"],   \"name\" : \"sample_user\",   \"age\" : 100,   \"address\" : { \"country\" : \"china\", \"province\" : \"jiangsu\" },   \"married\" : false}")
					.nextValue();
			json.getJSONObject("address");
			json.getBoolean("married");
			json.getJSONArray("phone");
			json.getString("name");
			json.getInt("age");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/*****************************************************************************************************/

	private void sendRequest(final List<NameValuePair> params, final String mothod,
							 final RequestHandler handler,
							 final RequestType type) {
		// 不需要上报的请求
		executeRequest(params, mothod, handler, "", type);
	}

	/**
	 * All asynchronous requests go through here or executeRequestWithBody. The work runs on a
	 * DDThreadPool thread, and the handler always receives exactly one non-null result.
	 */
	private void executeRequest(final List<NameValuePair> params, final String mothod,
								final RequestHandler handler,
								final String reportEventKeyParam,
								final RequestType type) {
		DDThreadPool.runThread(new Runnable() {
			@Override
			public void run() {
				RequstResult.BaseResult result;
				try {
					String response = null;
					// A type other than GET or POST would leave response null and produce
					// maintenanceResult.
					if (type.equals(RequestType.POST)) {
						response = HttpUtils.httpPostTool(params, mothod);
					} else if (type.equals(RequestType.GET)) {
						response = HttpUtils.httpGetTool(params, mothod);
					}

					// 网络请求成功
					if (response != null) {
						// A response parseResponse cannot map, because the JSON is invalid or the
						// path has no case, is treated the same as no response at all.
						result = parseResponse(response, mothod);
						if (result == null) {
							result = maintenanceResult;
						}
					} else { // 请求失败，按系统维护处理
						result = maintenanceResult;
					}
				} catch (Exception e) {
					e.printStackTrace();

					// Any exception, including a ClassCastException from a non-object JSON reply,
					// becomes networkErrorResult here.
					result = networkErrorResult;
				}

				// Caching runs before delivery so that a handler reacting to the result already
				// sees the updated userStates and preferences.
				cacheAndReportResult(mothod, result, reportEventKeyParam);
				handler.sendResponseMessage(result);
			}
		});
	}

	/**
	 * Same flow as executeRequest, except that POST passes body to httpPostTool. A GET ignores
	 * body entirely.
	 */
	private void executeRequestWithBody(final List<NameValuePair> params,
										final String mothod,
										final String body,
								 final RequestHandler handler,
								 final String reportEventKeyParam,
								 final RequestType type) {
		DDThreadPool.runThread(new Runnable() {
			@Override
			public void run() {
				RequstResult.BaseResult result;
				try {
					String response = null;
					if (type.equals(RequestType.POST)) {
						response = HttpUtils.httpPostTool(params, body, mothod);
					} else if (type.equals(RequestType.GET)) {
						response = HttpUtils.httpGetTool(params, mothod);
					}

					// 网络请求成功
					if (response != null) {
						result = parseResponse(response, mothod);
						if (result == null) {
							result = maintenanceResult;
						}
					} else { // 请求失败，按系统维护处理
						result = maintenanceResult;
					}
				} catch (Exception e) {
					e.printStackTrace();

					result = networkErrorResult;
				}

				cacheAndReportResult(mothod, result, reportEventKeyParam);
				handler.sendResponseMessage(result);
			}
		});
	}

	// 查询用户彩铃状态、vip状态、网络类型和归属地，有缓存时优先使用缓存
	private void queryCailingAndVipStatus(final List<NameValuePair> cailingParam, final List<NameValuePair> vipParam,
										  final String reportEventParam, final RequestHandler handler) {
		// Read once on the calling thread; this local shadows the phoneNum field and keys every
		// cache lookup and the netType and location queries below.
		final String phoneNum = ModMgr.getUserInfoMgr().getUserInfo().getPhoneNum();

		DDThreadPool.runThread(new Runnable() {
			@Override
			public void run() {
				// The combined result always reports "000000", even when some parts fell back to
				// maintenanceResult, so callers must check each sub-result.
				RequstResult.CuCheckCailingAndVipResult allResult = new RequstResult.CuCheckCailingAndVipResult();
				allResult.resCode = "000000";
				allResult.resMsg = "成功";

				UserState state;
				// The lock covers only the map lookup. state is the object held at that moment,
				// and later updates from cacheAndReportResult change its fields in place.
				synchronized (userStates) {
					state = userStates.get(phoneNum);
				}

				try {
					// The network is skipped only when a cached status is active. For example, a
					// cached "0" returns a synthesised UserBaseInfoResult, while a cached "-1"
					// triggers a fresh qryUserBasInfo.
					if (state == null || !state.isCailingActive()) {
						String response = HttpUtils.httpGetTool(cailingParam, qryUserBasInfo);
						if (response != null) {
							RequstResult.BaseResult result = parseResponse(response, qryUserBasInfo);
							if (result != null) {
								allResult.cailingResult = result;
							} else {
								allResult.cailingResult = maintenanceResult;
							}
						} else {
							allResult.cailingResult = maintenanceResult;
						}

						DDLog.d(logTag, "从联通获取彩铃基础业务状态， res:" + allResult.cailingResult.toString());
						// Reporting also stores the new userStatus for the next call, so the cache
						// is refreshed whenever the network is used.
						cacheAndReportResult(qryUserBasInfo, allResult.cailingResult, reportEventParam);
					} else {
						RequstResult.UserBaseInfoResult result = new RequstResult.UserBaseInfoResult();
						result.resCode = "000000";
						result.resMsg = "成功";
						result.userStatus = state.userStatus;

						allResult.cailingResult = result;
						DDLog.d(logTag, "从缓存获取彩铃基础业务状态， userStatus:" + result.userStatus);
					}

					// Mirrors the ringback branch for VIP: a state that is null or unknown is
					// fetched, and a known open or close state is answered from the cache.
					if (state == null || state.vipState.equals(VipState.unknown)) {
						String response = HttpUtils.httpGetTool(vipParam, qrySubedProducts);
						if (response != null) {
							RequstResult.BaseResult result = parseResponse(response, qrySubedProducts);
							if (result != null) {
								allResult.vipResult = result;
							} else {
								allResult.vipResult = maintenanceResult;
							}
						} else {
							allResult.vipResult = maintenanceResult;
						}
						DDLog.d(logTag, "从联通获取已订购产品状态， res:" + allResult.vipResult.toString());
						cacheAndReportResult(qrySubedProducts, allResult.vipResult, reportEventParam);
					} else {
						RequstResult.QrySubedProductResult result = new RequstResult.QrySubedProductResult();
						result.resCode = "000000";
						result.resMsg = "成功";
						// melnodexVipOpen is true only for open; close maps to false without a
						// request.
						result.melnodexVipOpen = state.vipState.equals(VipState.open);
						allResult.vipResult = result;
						DDLog.d(logTag, "从缓存获取已订购产品状态， duoduovipOpen:" + result.melnodexVipOpen);
					}

					// netType and location are cached in SharedPreferences rather than userStates,
					// so they survive restarts and are never reset by this class.
					String netType = SharedPref.loadPrefString(App.getContext(), phoneNum + "_netType", "");
					if (!TextUtils.isEmpty(netType)) {
						RequstResult.UserNetTypeResult result = new RequstResult.UserNetTypeResult();
						result.resCode = "000000";
						result.resMsg = "成功";
						result.netType = netType;
						allResult.netTypeResult = result;
						DDLog.d(logTag, "从缓存获取网络类型， netType:" + netType);
					} else {
						List<NameValuePair> reqParam = new ArrayList<>();
						reqParam.add(new BasicNameValuePair("callNumber", phoneNum));
						String response = HttpUtils.httpGetTool(reqParam, queryUserInfo);
						if (response != null) {
							RequstResult.BaseResult result = parseResponse(response, queryUserInfo);
							if (result != null) {
								allResult.netTypeResult = result;
							} else {
								allResult.netTypeResult = maintenanceResult;
							}
						} else {
							allResult.netTypeResult = maintenanceResult;
						}

						DDLog.d(logTag, "从联通获取网络类型， res:" + allResult.netTypeResult.toString());
						cacheAndReportResult(queryUserInfo, allResult.netTypeResult, reportEventParam);
					}

					String provinceName = SharedPref.loadPrefString(App.getContext(), phoneNum + "_provinceName", "");
					String provinceId = SharedPref.loadPrefString(App.getContext(), phoneNum + "_provinceId", "");
					// An empty provinceId counts as a miss even if provinceName is stored,
					// matching qryUserLocation.
					if (!TextUtils.isEmpty(provinceId)) {
						RequstResult.UserLocationResult result = new RequstResult.UserLocationResult();
						result.resCode = "000000";
						result.resMsg = "成功";
						result.provinceId = provinceId;
						result.provinceName = provinceName;
						allResult.locationResult = result;
						DDLog.d(logTag, "从缓存获取归属地， provinceId:" + result.provinceId);
					} else {
						List<NameValuePair> reqParam = new ArrayList<>();
						reqParam.add(new BasicNameValuePair("callNumber", phoneNum));
						String response = HttpUtils.httpGetTool(reqParam, qryUserLocation);
						if (response != null) {
							RequstResult.BaseResult result = parseResponse(response, qryUserLocation);
							if (result != null) {
								allResult.locationResult = result;
							} else {
								allResult.locationResult = maintenanceResult;
							}
						} else {
							allResult.locationResult = maintenanceResult;
						}

						DDLog.d(logTag, "从联通获取归属地， res:" + allResult.locationResult.toString());
						cacheAndReportResult(qryUserLocation, allResult.locationResult, reportEventParam);
					}

					// Sent only after all four parts are resolved, so one slow query delays the
					// whole answer.
					handler.sendResponseMessage(allResult);
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception in the four lookups discards the partial allResult and sends
					// maintenanceResult instead of networkErrorResult.
					handler.sendResponseMessage(maintenanceResult);
				}
			}
		});
	}

	/**
	 * Returns null for a null or empty response, for invalid JSON, and for paths without a case.
	 * Callers map that null to maintenanceResult.
	 */
	private RequstResult.BaseResult parseResponse(String response, String url) {
		DDLog.d(logTag, "content:" + response);
		if (response == null || response.equals("")) {
			return null;
		}

		JSONTokener jsonTokener = new JSONTokener(response);
		JSONObject contentJson = null;
		try {
			// A reply whose top level is an array or a bare value makes this cast throw
			// ClassCastException, which is not caught here and reaches the caller's exception
			// handler.
			contentJson = (JSONObject) jsonTokener.nextValue();
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		// Every case reads returnCode and description into resCode and resMsg with optString.
		// Missing fields therefore become empty strings rather than errors.
		switch (url) {
			case sendLoginCode: {
				RequstResult.BaseResult result = new RequstResult.BaseResult();
				result.resCode = contentJson.optString("returnCode");
				result.resMsg = contentJson.optString("description");

				return result;
			}
			case codeLogin: {
				RequstResult.BaseResult result = new RequstResult.BaseResult();
				result.resCode = contentJson.optString("returnCode");
				result.resMsg = contentJson.optString("description");

				return result;
			}
			case codeAuthToken: {
			    RequstResult.AuthTokenResult result = new RequstResult.AuthTokenResult();
                result.resCode = contentJson.optString("returnCode");
                result.resMsg = contentJson.optString("description");
                JSONObject tokenJson = contentJson.optJSONObject("token");
                if (tokenJson != null) {
                    // The only place accessToken is set; it is also saved under the "accesstoken"
                    // preference. A missing token object leaves the previous token in place.
                    accessToken = result.token = tokenJson.optString("access_token");
                    SharedPref.savePrefString(App.getContext(),"accesstoken",accessToken);
                }

                return result;
            }
			case subProduct: {
				RequstResult.SubProcuctResult result = new RequstResult.SubProcuctResult();
				result.resCode = contentJson.optString("returnCode");
				result.resMsg = contentJson.optString("description");
				JSONObject productInfo = contentJson.optJSONObject("product");
				if (productInfo != null) {
					result.info = new RequstResult.ProductInfo();
					result.info.productId = productInfo.optString("productId");
					result.info.productName = productInfo.optString("productName");
				}

				return result;
			}
			// Both paths share one case and yield a plain BaseResult.
			case subscribeCurrentFee:
			case unSubProduct: {
				RequstResult.BaseResult result = new RequstResult.BaseResult();
				result.resCode = contentJson.optString("returnCode");
				result.resMsg = contentJson.optString("description");

				return result;
			}

			case qrySubedProducts: {
				RequstResult.QrySubedProductResult result = new RequstResult.QrySubedProductResult();
				result.resCode = contentJson.optString("returnCode");
				result.resMsg = contentJson.optString("description");
				// melnodexVipOpen is true if any listed product carries the VIP product id. A
				// missing or empty list gives false.
				JSONArray productInfos = contentJson.optJSONArray("subedProducts");
				boolean melnodexVip = false;
				if (productInfos != null) {
					for (int i=0; i< productInfos.length(); i++) {
						JSONObject product = productInfos.optJSONObject(i);
						if (product != null) {
							String productId = product.optString("productId");
							if (productId != null && melnodexVipProductId.equals(productId)) {
								melnodexVip = true;
							}
						}
					}
				}

				result.melnodexVipOpen = melnodexVip;

				return result;
			}

			case qryUserBasInfo: {
				RequstResult.UserBaseInfoResult result = new RequstResult.UserBaseInfoResult();
				result.resCode = contentJson.optString("returnCode");
				result.resMsg = contentJson.optString("description");
				// Without a userInfo object, userStatus keeps whatever default UserBaseInfoResult
				// gives it, and cacheAndReportResult copies that value into the cache.
				JSONObject userInfo = contentJson.optJSONObject("userInfo");
				if (userInfo != null) {
					result.userStatus = userInfo.optString("userStatus");
				}

				return result;
			}

			case openAccount: {
				RequstResult.BaseResult result = new RequstResult.BaseResult();
				result.resCode = contentJson.optString("returnCode");
				result.resMsg = contentJson.optString("description");

				return result;
			}
			case closeAccount: {
				RequstResult.BaseResult result = new RequstResult.BaseResult();
				result.resCode = contentJson.optString("returnCode");
				result.resMsg = contentJson.optString("description");

				return result;
			}

			case uploadRing: {
				RequstResult.BaseResult result = new RequstResult.BaseResult();
				result.resCode = contentJson.optString("returnCode");
				result.resMsg = contentJson.optString("description");

				return result;
			}
			case qryRingById: {
				RequstResult.QryRingByIdResult result = new RequstResult.QryRingByIdResult();
				result.resCode = contentJson.optString("returnCode");
				result.resMsg = contentJson.optString("description");
				// info is always created, so callers can read it without a null check; without a
				// ring object its fields keep their defaults.
				result.info = new RequstResult.Ring();
				JSONObject ringInfo = contentJson.optJSONObject("ring");
				if (ringInfo != null) {
					result.info.ringId = ringInfo.optString("ringId");
					result.info.ringName = ringInfo.optString("ringName");
					result.info.ringPrice = ringInfo.optString("ringPrice");
					result.info.ringValidDate = ringInfo.optString("ringValidDate");
					result.info.ringValidDays = ringInfo.optString("ringValidDays");
					result.info.singerName = ringInfo.optString("singerName");
					result.info.songId = ringInfo.optString("songId");
					result.info.url = ringInfo.optString("url");
				}

				return result;
			}
			case qryToneSet: {
				RequstResult.QryToneSetResult result = new RequstResult.QryToneSetResult();
				result.resCode = contentJson.optString("returnCode");
				result.resMsg = contentJson.optString("description");
				result.totalCount = contentJson.optInt("totalCount");
				JSONArray infoJsons = contentJson.optJSONArray("userToneSettingInfos");
				if (infoJsons != null && infoJsons.length() > 0) {
					// Slots for non-object entries are filled with empty settings below, so the
					// array never holds null. A missing or empty list leaves settings at its
					// default.
					result.settings = new RequstResult.UserToneSettingInfo[infoJsons.length()];
					for (int i = 0; i < infoJsons.length(); i++) {
						JSONObject info = infoJsons.optJSONObject(i);
						if (info != null) {
							RequstResult.UserToneSettingInfo settingInfo = new RequstResult.UserToneSettingInfo();
							settingInfo.settingID = info.optString("settingID");
							settingInfo.settingObjType = info.optString("settingObjType");
							settingInfo.toneID = info.optString("toneID");
							settingInfo.toneType = info.optString("toneType");
							settingInfo.timeType = info.optString("timeType");
							result.settings[i] = settingInfo;
						} else {
							result.settings[i] = new RequstResult.UserToneSettingInfo();
						}
					}
				}

				return result;
			}
			// Same pattern as qryToneSet: one RingConciseInfo per entry, empty placeholders for
			// non-object entries, and totalCount taken from the reply.
			case qryUserTone: {
				RequstResult.QryUserToneResult result = new RequstResult.QryUserToneResult();
				result.resCode = contentJson.optString("returnCode");
				result.resMsg = contentJson.optString("description");
				result.totalCount = contentJson.optInt("totalCount");

				JSONArray infoJsons = contentJson.optJSONArray("ringConciseInfos");
				if (infoJsons != null && infoJsons.length() > 0) {
					result.ringList = new RequstResult.RingConciseInfo[infoJsons.length()];
					for (int i = 0; i < infoJsons.length(); i++) {
						JSONObject info = infoJsons.optJSONObject(i);
						if (info != null) {
							RequstResult.RingConciseInfo ringInfo = new RequstResult.RingConciseInfo();
							ringInfo.ringID = info.optString("ringID");
							ringInfo.ringName = info.optString("ringName");
							ringInfo.ringPrice = info.optString("ringPrice");
							ringInfo.ringProvider = info.optString("ringProvider");
							ringInfo.ringSinger = info.optString("ringSinger");
							ringInfo.subcribeDate = info.optString("subcribeDate");
							ringInfo.validDate = info.optString("validDate");
							result.ringList[i] = ringInfo;
						} else {
							result.ringList[i] = new RequstResult.RingConciseInfo();
						}
					}
				}

				return result;
			}

			case qryOrderSecondConfirm: {
				RequstResult.BaseResult result = new RequstResult.BaseResult();
				result.resCode = contentJson.optString("returnCode");
				result.resMsg = contentJson.optString("description");

				return result;
			}

			case buyToneSecondConfirm: {
				RequstResult.OrderToneResult result = new RequstResult.OrderToneResult();
				result.resCode = contentJson.optString("returnCode");
				result.resMsg = contentJson.optString("description");
				result.confirmUrl = contentJson.optString("confirmUrl");
				result.orderId = contentJson.optString("orderId");

				return result;
			}

			case subProductSecondConfirm: {
				RequstResult.SubProcuctResult result = new RequstResult.SubProcuctResult();
				result.resCode = contentJson.optString("returnCode");
				result.resMsg = contentJson.optString("description");
				result.confirmUrl = contentJson.optString("confirmUrl");
				result.orderId = contentJson.optString("orderId");

				return result;
			}

			case buyVipTone: {
				RequstResult.BaseResult result = new RequstResult.BaseResult();
				result.resCode = contentJson.optString("returnCode");
				result.resMsg = contentJson.optString("description");

				return result;
			}

			case buyTone: {
				RequstResult.BaseResult result = new RequstResult.BaseResult();
				result.resCode = contentJson.optString("returnCode");
				result.resMsg = contentJson.optString("description");

				return result;
			}

			// Only the 5G order carries orderId without a confirmUrl.
			case buyTone5G: {
				RequstResult.OrderToneResult5G result = new RequstResult.OrderToneResult5G();
				result.resCode = contentJson.optString("returnCode");
				result.resMsg = contentJson.optString("description");
				result.orderId = contentJson.optString("orderId");

				return result;
			}

			case delTone: {
				RequstResult.BaseResult result = new RequstResult.BaseResult();
				result.resCode = contentJson.optString("returnCode");
				result.resMsg = contentJson.optString("description");

				return result;
			}

			case setTone: {
				RequstResult.BaseResult result = new RequstResult.BaseResult();
				result.resCode = contentJson.optString("returnCode");
				result.resMsg = contentJson.optString("description");

				return result;
			}

			case genUnikey: {
				RequstResult.GenUniKeyResult result = new RequstResult.GenUniKeyResult();
				result.resCode = contentJson.optString("returnCode");
				result.resMsg = contentJson.optString("description");
				result.uniKey = contentJson.optString("unikey");

				return result;
			}

			case qryUserMobile: {
				RequstResult.QryUserMobile result = new RequstResult.QryUserMobile();
				result.resCode = contentJson.optString("returnCode");
				result.resMsg = contentJson.optString("description");
				result.imsi = contentJson.optString("imsi");
				result.mobile = contentJson.optString("mobile");
				result.rateType = contentJson.optString("rateType");
				result.apn = contentJson.optString("APN");

				return result;
			}

			case queryUserInfo: {
				RequstResult.UserNetTypeResult result = new RequstResult.UserNetTypeResult();
				result.resCode = contentJson.optString("returnCode");
				result.resMsg = contentJson.optString("description");
				result.netType = contentJson.optString("netType");

				return result;
			}

			case qryUserLocation: {
				RequstResult.UserLocationResult result = new RequstResult.UserLocationResult();
				result.resCode = contentJson.optString("returnCode");
				result.resMsg = contentJson.optString("description");
				result.provinceId = contentJson.optString("provinceId");
				result.provinceName = contentJson.optString("provinceName");

				return result;
			}

			// Paths such as qryUserBox and qryRingById in the asynchronous flow land here and
			// produce null.
			default:
				DDLog.d(logTag, "not support method : " + url);

				return null;
		}
	}

	private String getConfirmResultUrl() {
		// Filled on first use, so the second-confirmation requests always send a non-null
		// redirectUrl.
		if (confirmResultUrl == null) {
			confirmResultUrl = "https://vip.ringapp.example/cailing/vip/smartvip/cucc/confirmresult.html";
		}

		return confirmResultUrl;
	}

	/**
	 * Every report action is prefixed with "cu:", so an action of cu_settone is logged as
	 * "cu:cu_settone".
	 */
	private void reportEvent(String action, String result, String params) {
		String url = "cu:" + action;
		HttpRequest.httpMelnodexLog(url, result, params);
	}

	/**
	 * Collects IMSI, phone, service type, third-party login type, ring id and the fixed viptype
	 * into a query string. It is called only after a second-confirmed VIP order is reported as
	 * succeeded.
	 */
	private void reportOpenVip(String ringId) {
		UserInfo info = ModMgr.getUserInfoMgr().getUserInfo();

		String newimsi = CommonUtils.getIMSI();
		String phoneNum = this.phoneNum;
		String st = CommonUtils.getServiceType().toString();
		String type3rd = "";
		// Login types 1, 2, 5 and 3 map to names; any other value leaves type3rd empty.
		switch (info.getLoginType()) {
			case 1:
				type3rd = "phone";
				break;

			case 2:
				type3rd = "qq";
				break;

			case 5:
				type3rd = "weixin";
				break;

			case 3:
				type3rd = "weibo";
				break;
		}

		String viptype = "cu_open_vip";

		final StringBuilder params = new StringBuilder();
		params.append("&newimsi=").append(newimsi);
		params.append("&phone=").append(phoneNum);
		params.append("&st=").append(st);
		params.append("&3rd=").append(type3rd);
		params.append("&rid=").append(ringId);
		params.append("&viptype=").append(viptype);
		// The report is sent on a pool thread so the polling callback is not blocked by it.
		DDThreadPool.runThread(new Runnable() {
			@Override
			public void run() {
				String res = HttpRequest.httpGet("&type=openvip", params.toString());
				// If the first response is not "ok" (ignoring case), the request is sent once more
				// and the second response is what gets logged; there is no further retry.
				DDLog.d(logTag, "open vip report res:" + (!"ok".equalsIgnoreCase(res)?HttpRequest.httpGet("&type=openvip", params.toString()):res));
			}
		});
	}

	/**
	 * The user-state cache is keyed by the user-info phone number, not this.phoneNum. Only
	 * qryUserBasInfo, subProduct, openAccount, closeAccount, unSubProduct and qrySubedProducts
	 * change userStates.
	 * queryUserInfo and qryUserLocation persist their results to SharedPreferences.
	 */
	private void cacheAndReportResult(String mothod, RequstResult.BaseResult result, String reportEventKeyParam) {
		// Keyed by the user-info phone, not the phoneNum field. If user info has no phone, entries
		// are stored under that same null or empty key.
		String phoneNum = ModMgr.getUserInfoMgr().getUserInfo().getPhoneNum();

		if (mothod.equals(qryUserBasInfo)) {
			if (result.isSucceed()) {
				reportEvent("cu_qry_user_basinfo", "success", reportEventKeyParam);

				// A success that is not a UserBaseInfoResult, such as a fallback result, is
				// reported but leaves the cache untouched.
				if (!(result instanceof RequstResult.UserBaseInfoResult)) {
					return;
				}

				synchronized (userStates) {
					UserState state = userStates.get(phoneNum);
					if (state != null) {
						state.userStatus = ((RequstResult.UserBaseInfoResult) result).userStatus;
					} else {
						state = new UserState();
						state.userStatus = ((RequstResult.UserBaseInfoResult) result).userStatus;
						userStates.put(phoneNum, state);
					}
				}

			} else {
				reportEvent("cu_qry_user_basinfo", "fail, " + result.toString(), reportEventKeyParam);
			}
		} else if (mothod.equals(buyTone)) {
			if (result.isSucceed()) {
				reportEvent("cu_buy_tone", "success", reportEventKeyParam);
			} else {
				reportEvent("cu_buy_tone", "fail, " + result.toString(), reportEventKeyParam);
			}
		} else if (mothod.equals(buyVipTone)) {
			if (result.isSucceed()) {
				reportEvent("cu_buy_tone", "success", reportEventKeyParam);
			} else {
				reportEvent("cu_buy_tone", "fail, " + result.toString(), reportEventKeyParam);
			}
		} else if (mothod.equals(buyTone5G)) {
			if (result.isSucceed()) {
				reportEvent("cu_buy_tone_5g", "success", reportEventKeyParam);
			} else {
				reportEvent("cu_buy_tone_5g", "fail, " + result.toString(), reportEventKeyParam);
			}
		} else if (mothod.equals(subProduct)) {
			if (result.isSucceed()) {
				reportEvent("cu_open_vip", "success", reportEventKeyParam);
				synchronized (userStates) {
					UserState state = userStates.get(phoneNum);
					if (state != null) {
						state.vipState = VipState.open;
					} else {
						state = new UserState();
						state.vipState = VipState.open;
						userStates.put(phoneNum, state);
					}
				}
			} else {
				reportEvent("cu_open_vip", "fail, " + result.toString(), reportEventKeyParam);
			}
		} else if (mothod.equals(openAccount)) {
			if (result.isSucceed()) {
				reportEvent("cu_open_cailing", "success", reportEventKeyParam);

				synchronized (userStates) {
					UserState state = userStates.get(phoneNum);
					if (state != null) {
						// "0" is one of the active values, so the next queryCailingAndVipStatus
						// answers the ringback status from the cache.
						state.userStatus = "0";
					} else {
						state = new UserState();
						state.userStatus = "0";
						userStates.put(phoneNum, state);
					}
				}
			} else {
				reportEvent("cu_open_cailing", "fail, " + result.toString(), reportEventKeyParam);
			}
		} else if (mothod.equals(closeAccount)) {
			// closeAccount and unSubProduct are not reported, and they only change an existing
			// entry; they never create one.
			if (result.isSucceed()) {
				synchronized (userStates) {
					UserState state = userStates.get(phoneNum);
					if (state != null) {
						// Resetting to "-1" makes isCailingActive false, forcing a network refresh
						// on the next status check.
						state.userStatus = "-1";
					}
				}
			}
		} else if (mothod.equals(unSubProduct)) {
			if (result.isSucceed()) {
				synchronized (userStates) {
					UserState state = userStates.get(phoneNum);
					if (state != null) {
						// unknown rather than close, so the next status check asks the server
						// instead of trusting a local guess.
						state.vipState = VipState.unknown;
					}
				}
			}
		} else if (mothod.equals(setTone)) {
			if (result.isSucceed()) {
				reportEvent("cu_settone", "success", reportEventKeyParam);
			} else {
				reportEvent("cu_settone", "fail, " + result.toString(), reportEventKeyParam);
			}
		} else if (mothod.equals(uploadRing)) {
			if (result.isSucceed()) {
				reportEvent("cu_upload_ring", "success", reportEventKeyParam);
			} else {
				reportEvent("cu_upload_ring", "fail, " + result.toString(), reportEventKeyParam);
			}
		} else if (mothod.equals(qryToneSet)) {
			if (result.isSucceed()) {
				reportEvent("cu_qry_toneset", "success", reportEventKeyParam);
			} else {
				reportEvent("cu_qry_toneset", "fail, " + result.toString(), reportEventKeyParam);
			}
		} else if (mothod.equals(sendLoginCode)) {
			if (result.isSucceed()) {
				reportEvent("cu_send_login_code", "success", reportEventKeyParam);
			} else {
				reportEvent("cu_send_login_code", "fail, " + result.toString(), reportEventKeyParam);
			}
		} else if (mothod.equals(codeLogin)) {
			if (result.isSucceed()) {
				reportEvent("cu_code_login", "success", reportEventKeyParam);
			} else {
				reportEvent("cu_code_login", "fail, " + result.toString(), reportEventKeyParam);
			}
		} else if (mothod.equals(codeAuthToken)) {
			if (result.isSucceed()) {
				reportEvent("cu_get_token", "success", reportEventKeyParam);
			} else {
				reportEvent("cu_get_token", "fail, " + result.toString(), reportEventKeyParam);
			}
		} else if (mothod.equals(qrySubedProducts)) {
			if (result.isSucceed()) {
				// Only a typed QrySubedProductResult changes the cache; the success event is sent
				// either way.
				if (result instanceof RequstResult.QrySubedProductResult) {
					synchronized (userStates) {
						UserState state = userStates.get(phoneNum);
						if (state != null) {
							state.vipState = ((RequstResult.QrySubedProductResult) result).melnodexVipOpen ? VipState.open : VipState.close;
						} else {
							state = new UserState();
							state.vipState = ((RequstResult.QrySubedProductResult) result).melnodexVipOpen ? VipState.open : VipState.close;
							userStates.put(phoneNum, state);
						}
					}
				}
				reportEvent("cu_qry_subed_products", "success", reportEventKeyParam);
			} else {
				reportEvent("cu_qry_subed_products", "fail, " + result.toString(), reportEventKeyParam);
			}
		} else if (mothod.equals(qryUserTone)) {
			if (result.isSucceed()) {
				reportEvent("cu_qry_user_tone", "success", reportEventKeyParam);
			} else {
				reportEvent("cu_qry_user_tone", "fail, " + result.toString(), reportEventKeyParam);
			}
		} else if (mothod.equals(queryUserInfo)) {
			if (result.isSucceed()) {
				reportEvent("cu_qry_user_info", "success", reportEventKeyParam);
				if (result instanceof RequstResult.UserNetTypeResult) {
					String netType = ((RequstResult.UserNetTypeResult) result).netType;
					// Stored under "<phone>_netType", the same key qryUserInfo and
					// queryCailingAndVipStatus read.
					SharedPref.savePrefString(App.getContext(), phoneNum + "_netType", netType);
				}
			} else {
				reportEvent("cu_qry_user_info", "fail, " + result.toString(), reportEventKeyParam);
			}
		} else if (mothod.equals(qryUserLocation)) {
			DDLog.w(logTag, "log qryUserLocation");
			if (result.isSucceed()) {
				reportEvent("cu_qry_user_location", "success", reportEventKeyParam);
				if (result instanceof RequstResult.UserLocationResult) {
					// Both keys are written, so the pair read by qryUserLocation stays consistent.
					SharedPref.savePrefString(App.getContext(), phoneNum + "_provinceId", ((RequstResult.UserLocationResult) result).provinceId);
					SharedPref.savePrefString(App.getContext(), phoneNum + "_provinceName", ((RequstResult.UserLocationResult) result).provinceName);
				}
			} else {
				reportEvent("cu_qry_user_location", "fail, " + result.toString(), reportEventKeyParam);
			}
		} else {
			// Paths with no branch, such as delTone or the second-confirmation calls, are only
			// logged.
			DDLog.i(logTag, "do not care method:" + mothod);
		}
	}


	/********************** 二次确认轮询查询 ******************************/

	private Handler pollHandler = null;
	/**
	 * Milliseconds between second-confirmation order queries.
	 */
	private final int DELAY = 10000;

	/**
	 * Remaining query budget. qrySecondConfirmOrder resets it to 5 for VIP and ring orders, and
	 * retryQryVipOrder counts it down.
	 */
	private int RETRY_COUNT = 5;
	/**
	 * Used as the message what; it must equal the value 1 tested in pollHandler.handleMessage.
	 */
	private final int initialFlag = 1;

	/**
	 * Does nothing once polling is cancelled, because pollHandler is then null. With a budget of 5
	 * the first failure leaves 4 and schedules a query in 10000 ms. The fourth retry's failure
	 * reaches 0 and cancels, so at most five queries are made.
	 */
	private void retryQryVipOrder() {
		if (pollHandler != null) {
			RETRY_COUNT--;
			DDLog.d(logTag, "reQryVipOrder: " + RETRY_COUNT);


			if (RETRY_COUNT > 0) {
				// The delayed message is posted on pollHandler's Looper thread, and queryOrder
				// runs from there again.
				pollHandler.sendEmptyMessageDelayed(initialFlag, DELAY);
			} else {
				cancelPolling();
			}
		}
	}

	private void queryOrder(final String orderId, final int type,
							final String ringId, final String params) {
		List<NameValuePair> nameValuePairs = new ArrayList<>();
		nameValuePairs.add(new BasicNameValuePair("orderId", orderId));

		// Report parameters are the caller's params string. The anonymous handler decides between
		// finishing and retrying based on onSuccess or onFailure.
		executeRequest(nameValuePairs, qryOrderSecondConfirm, new RequestHandler() {
			@Override
			public void onSuccess(RequstResult.BaseResult resCode) {
				super.onSuccess(resCode);

				// A null result is only logged by the superclass and leaves polling as it is.
				if (resCode != null) {
					DDLog.d(logTag, "onSuccess: " + resCode.resCode + " , resmsg:" + resCode.resMsg);

					// A VIP success updates the cache and user info, sends the open-VIP report and
					// then stops polling, so later messages cannot repeat it.
					if (type == ORDERTYPE_VIP) {
						// 开通包月，包括渠道订购，需要在此埋点和上报
						handleOpenVipResult(resCode, params);
						reportOpenVip(ringId);
						cancelPolling();
					} else if (type == ORDERTYPE_RING) {
						// Ring orders log the ring action instead of touching the VIP cache, then
						// stop polling.
						UserLog.logRingAction(ringId, 6, params); // 同上
						cancelPolling();
					}
				}
			}

			@Override
			public void onFailure(RequstResult.BaseResult resCode) {
				super.onFailure(resCode);

				if (resCode != null) {
					DDLog.d(logTag, "onFailure: " + resCode.resCode + " , resmsg:" + resCode.resMsg);

					// VIP and ring failures share the same retry budget and delay; other types
					// never retry.
					if (type == ORDERTYPE_VIP) {
						retryQryVipOrder();
					} else if (type == ORDERTYPE_RING) {
						retryQryVipOrder();
					}
				}
			}
		}, params, RequestType.GET);
	}

	/**
	 * removeCallbacksAndMessages(null) drops every queued retry before the handler is released.
	 * Clearing the field makes retryQryVipOrder a no-op afterwards.
	 */
	private void cancelPolling() {
		if (pollHandler != null) {
			pollHandler.removeCallbacksAndMessages(null);
			pollHandler = null;
		}
	}

	/**
	 * Called from queryOrder's success callback. A successful result marks the cached VIP state
	 * open and refreshes user info and observers; a failure shows a toast with resMsg. Both
	 * outcomes send an analytics event and a cu_open_vip report.
	 */
	private void handleOpenVipResult(RequstResult.BaseResult result, String params) {
		// Uses the user-info phone so the cache entry matches the key used by
		// queryCailingAndVipStatus.
		String phoneNum = ModMgr.getUserInfoMgr().getUserInfo().getPhoneNum();

		HashMap<String, String> map = new HashMap<>();
		if (result.isSucceed()) { // 成功
			UmengEvent.logOpenColorRingtoneVipResult("cu", "success");
			map.put("res", "success");
			reportEvent("cu_open_vip", "success", params);

			synchronized (userStates) {
				UserState state = userStates.get(phoneNum);
				if (state != null) {
					state.vipState = VipState.open;
				} else {
					state = new UserState();
					state.vipState = VipState.open;
					userStates.put(phoneNum, state);
				}
			}

			// Runs after the cache update, so observers notified by refreshUserState already find
			// the VIP state open.
			refreshUserState();
		} else {
			KwToast.show("开通失败：" + result.resMsg);
			map.put("res", result.toString());
			reportEvent("cu_open_vip", "fail, " + result.toString(), params);
		}
	}

	/**
	 * Selects httpGetTool or httpPostTool in the request runners.
	 */
	private enum RequestType {
		GET,
		POST
	}

	/**
	 * SOURCE retention means the compiler discards this annotation, so it is never present in
	 * class files or visible through reflection.
	 */
	@Retention(RetentionPolicy.SOURCE)
	@interface SourceOnlyMarker {
	}

}
