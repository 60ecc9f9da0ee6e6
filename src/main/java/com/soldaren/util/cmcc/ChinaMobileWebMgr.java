/*
 * Front for China Mobile ringtone features that holds one IChinaMobileUtils delegate. It forwards
 * the web view, SDK setup, default-ring query and order screens to that delegate, and handles SMS
 * code login itself. getValidateCode generates a six-character code, has the app config send it,
 * and on success stores it per phone number with a timestamp. smsLoginAuth later checks a
 * submitted code against that record within a 600-second window. The shared instance is built
 * lazily through a holder class, and its constructor picks the delegate before any forwarding call
 * can run.
 */
package com.soldaren.util.cmcc;

import android.content.Context;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.melnodex.componentbase.ringtone.config.IDDListFragmentConfig;
import com.soldaren.App;
import com.soldaren.base.bean.RingData;
import com.soldaren.common.log.DDLog;
import com.soldaren.ui.cailing.CailingSetActivity;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.StringUtil;
import com.soldaren.util.cailing.RequestHandler;
import com.soldaren.util.cailing.RequstResult;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 中国移动的各种 SDK 管理类
 *
 */
public class ChinaMobileWebMgr {
	private static final String TAG = "ChinaMobileWebMgr";
	private static final RequstResult.BaseResult MAINTENANCE_RESULT = new RequstResult.BaseResult("-1","对不起，中国移动的彩铃服务正在进行系统维护，请谅解");
	private IChinaMobileUtils utils = null;
	private boolean newPlanEnabled = false;

	private Context context;
	/**
	 * A sent code with its send time in milliseconds; isValid holds while fewer than
	 * validitySeconds*1000 = 600000 ms have passed, so a code sent at t is accepted at t+599999
	 * and rejected at t+600000.
	 */
	private class ValidateRecord {
		String code;
		long timestamp;
		ValidateRecord(String vCode, long vTimestamp) {
			code = vCode;
			timestamp = vTimestamp;
		}

		public boolean isValid() {
			return (System.currentTimeMillis() - timestamp) < validitySeconds * 1000;
		}
	}
	/**
	 * Keyed by phone number; a later successful send replaces the earlier code for that number.
	 */
	private HashMap<String, ValidateRecord> validateRecords;
	private final int validitySeconds = 600; // 验证码有效时间
	
	/**
	 * The holder class is initialized on the first getInstance call, which builds the instance
	 * once under the JVM's class-initialization rules.
	 */
	private static class InstanceHolder {
		private static ChinaMobileWebMgr instance = new ChinaMobileWebMgr();
	}
	
	private ChinaMobileWebMgr() {
		newPlanEnabled = true;
		context = App.getContext();
		validateRecords = new HashMap<>();
		initUtils();
	}

	private void initUtils() {
		// The flag is set to true just before the test, so the CmccWebUtils instance becomes the
		// delegate.
		newPlanEnabled = true;
		if (newPlanEnabled) {
			utils = CmccWebUtils.getInstance();
		} else {
			utils = ChinaMobileWebUtils.getInstance();
		}
	}
	
	public static ChinaMobileWebMgr getInstance() {
		return InstanceHolder.instance;
	}
	
	public void destroy() {
		utils.destroy();
	}

	public boolean useNewPlan() {
		return newPlanEnabled;
	}
	
	public RingData getDefaultRing() {
		return utils.getDefaultRing();
	}

	public String getUserId() {
		return CommonUtils.getUserID();
	}

	/**
	 * 获取手机验证码
	 * @param phoneNum 手机号
	 * @param handler 返回回调
	 */
	public void getValidateCode(final String phoneNum, final RequestHandler handler) {
		// The code is made locally and only recorded after the send succeeds, so a failed send
		// leaves any earlier record for this number in place.
		final String validateCode = CommonUtils.genRandomKey(6);
		DDLog.d(TAG, "getValidateCode");
		final RequstResult.BaseResult baseResult = new RequstResult.BaseResult();
		App.getConfig().config().sendSmsCode(phoneNum, validateCode, new IDDListFragmentConfig.OnSendSmsCodeListener() {
			@Override
			public void onSuccess() {
				// request SMS Code success
				baseResult.resCode = "0000";
				baseResult.resMsg = "发送验证码成功";
				ValidateRecord record = new ValidateRecord(validateCode, System.currentTimeMillis());
				validateRecords.put(phoneNum, record);

				handler.sendResponseMessage(baseResult);
			}

			// Any send failure is reported as the shared maintenance result with code "-1".
			@Override
			public void onFailed() {
				// request SMS Code failed
				handler.sendResponseMessage(MAINTENANCE_RESULT);
			}
		});

	}

	/**
	 * 获取用于彩铃页面的WebView
	 */
	public WebView getWebView(@NonNull CailingSetActivity activity) {
		return utils.getWebView(activity);
	}

	/**
	 * 初始化Web SDK
	 * @param handler 返回回调
	 * @param userId 用户唯一ID
	 * @param isWebView 传给SDK的初始化标志
	 */
	public void initWebSdk(RequestHandler handler, String userId, boolean isWebView) {
		utils.initWebSDK(handler, userId, isWebView);
	}

	public boolean isInited() {
		return utils.isInited();
	}

	public void queryDefaultRingByApp(RequestHandler handler) {
		utils.queryDefaultRingByApp(handler);
	}

	public void reset() {
		utils.reset();
	}

	/**校验手机号对应的短信验证码，用于手机验证登陆。
	 */
	public boolean smsLoginAuth(String phoneNum, String code) {
		DDLog.d(TAG, "smsLoginAuth");
		ValidateRecord record = validateRecords.get(phoneNum);
		// A missing or expired record fails without an analytics event; an expired record stays in
		// the map until a new successful send replaces it.
		if (record == null || !record.isValid()) {
			return false;
		}
		// Null or empty input never matches. A wrong code may be retried; an accepted code is used up.
		if (!StringUtil.isNullOrEmpty(code) && code.equals(record.code)) {
			validateRecords.remove(phoneNum);
			MobclickAgent.onEvent(context, "CM_SDK_INIT_PHONE_NUM_SUC");
			DDLog.d(TAG, "smsLoginAuth, success");
			return true;
		} else {
			DDLog.d(TAG, "smsLoginAuth failed");
			MobclickAgent.onEvent(context, "CM_SDK_INIT_PHONE_NUM_FAIL");
			DDLog.d(TAG, "smsLoginAuth, failed");
			return false;
		}
	}

	/**
	 * 初始化并订购铃音
	 */
	public void toInitAndOrderRingView(Context context, String userId, @NonNull RingData ringData, String code) {
		utils.toInitAndOrderRingView(context, userId, ringData, code);
	}

	public void toOpenVipView() {
		utils.toOpenVipView();
	}

	/**
	 * 订购铃音
	 */
	public void toOrderRingView(Context context, @NonNull RingData ringData, @NonNull String userId) {
		utils.toOrderRingView(context, ringData, userId);
	}

	public void toRingManagerView() {
		utils.toRingManagerView();
	}
}
