/*
 * Drives a single hidden WebView that loads the carrier's ring-back-tone page and talks to it both
 * ways: Java calls `callWebMethod` in the page with a JSON request, and the page answers through
 * `JsBridge.callNativeMethod` with an action plus a data object. `initWebSDK` must succeed before
 * ring queries or ring setting are allowed. It loads the page with `sdkInited` cleared, and a
 * successful init reply sets the flag again. Waiting callbacks are kept in `pendingHandlers` by
 * key until the matching reply arrives. Replies also update the shared user info, notify
 * observers, show toasts or dialogs, and may finish the `CailingSetActivity` that hosts the
 * WebView.
 */
package com.soldaren.util.cmcc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import com.soldaren.App;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.common.log.DDLog;
import com.soldaren.core.messagemgr.MessageID;
import com.soldaren.core.messagemgr.MessageManager;
import com.soldaren.core.modulemgr.ModMgr;
import com.soldaren.core.observers.IUserCenterObserver;
import com.soldaren.core.observers.IVipObserver;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.activity.CommonWebActivity;
import com.soldaren.ui.cailing.CailingSetActivity;
import com.soldaren.ui.cailing.SetCailingDialog;
import com.soldaren.ui.cailing.SetCailingSuccessDialog;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.DDThreadPool;
import com.soldaren.util.HttpRequest;
import com.soldaren.util.StringUtil;
import com.soldaren.util.UmengEvent;
import com.soldaren.util.cailing.RequestHandler;
import com.soldaren.util.cailing.RequstResult;
import com.soldaren.util.widget.KwToast;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 使用webview与中移动彩铃页面交互，完成认证、开通vip和设置彩铃。
 */
public class CmccWebUtils implements IChinaMobileUtils {
	private static final String TAG = "CmccWebUtils";
	/**
	 * Set only by `getWebView` when a `CailingSetActivity` takes the WebView. A reply carrying
	 * `closeWindow` uses it to finish that screen.
	 */
	private WeakReference<CailingSetActivity> activityRef;
	private WebView webView;
	private Context appContext;
	/**
	 * Caller's context, held weakly so the success dialog can be shown on it later. It is cleared
	 * after a failed set, when the dialog is dismissed, or when no usable activity remains.
	 */
	private WeakReference<Context> contextRef;
	/**
	 * Starts empty. It is replaced by a successful default-ring query or by `selectedRing` after a
	 * successful set, and is read by `getDefaultRing` and the init result text.
	 */
	private RingData defaultRing = new RingData();
	private String phoneNum;
	private final String queryParams = "ddsrc=ring_ar&sp=cm&isrc=" + CommonUtils.getInstallSrc();
	private final String ringManagerPath = "ringmgr.php?" + queryParams;
	private final String initSdkKey = "init_web_sdk";
	private final String queryDefaultRingKey = "query_default_ring";
	/**
	 * Holds at most one callback per key, so a second request under the same key replaces the
	 * first.
	 */
	private HashMap<String, RequestHandler> pendingHandlers;
	private RingData selectedRing;// 将要设置成彩铃到铃声

	private String pendingTag = "";// 用来对toOrderRingView传来的tag进行保存。

	/**
	 * Shared result for every failure path: a number on another operator, init not done, a failed
	 * init, and a failed default-ring query.
	 */
	private final RequstResult.BaseResult maintenanceResult = new RequstResult.BaseResult("-1", "对不起，中国移动的彩铃服务正在进行系统维护，请谅解");

	private static final class SingletonHolder {
		private static final CmccWebUtils INSTANCE = new CmccWebUtils();
	}

	/**
	 * False from the start of each `initWebSDK` load until a successful init reply. Querying and
	 * setting rings check it first.
	 */
	private boolean sdkInited = false;// 中移动的sdk是否初始化。

	/**
	 * Runs once, on the first `getInstance` call through the holder class. It uses the application
	 * context, so the WebView outlives any single screen.
	 */
	private CmccWebUtils() {
		appContext = App.getContext();
		pendingHandlers = new HashMap<>();
		initWebView();
	}

	public static CmccWebUtils getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * Wraps the JSON in a single-quoted JS string. For example, `it's` becomes `it\'s`, and each
	 * backslash is doubled first so the added escapes are not themselves re-escaped.
	 */
	private void callWebMethod2(String data) {
		if (webView != null) {
			// 转义反斜杠和单引号，保证数据在js字符串中原样传递
			String escaped = data.replace("\\", "\\\\").replace("'", "\\'");
			webView.loadUrl("javascript:callWebMethod('" + escaped + "')");
		}
	}

	private String getBaseUrl() {
		return "https://vip.ringtone.example/cailing/vip/new201803/";
	}

	private void initWebView() {
		// WebView must be created on the main thread. When constructed elsewhere, creation is
		// posted there and happens later.
		Handler threadHandler = new Handler(Looper.getMainLooper());
		if (threadHandler.getLooper().getThread().getId() == Thread.currentThread().getId()) {
			setupWebView();
		} else {
			threadHandler.post(new Runnable() {
				@Override
				public void run() {
					setupWebView();
				}
			});
		}
	}

	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	private void setupWebView() {
		webView = new WebView(appContext);
		webView.getSettings().setJavaScriptEnabled(true);
		//启用数据库
		webView.getSettings().setDatabaseEnabled(true);
		String dir = appContext.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();

		webView.getSettings().setDatabasePath(dir);
		webView.getSettings().setGeolocationEnabled(true);
		webView.getSettings().setBlockNetworkLoads(false);
		webView.getSettings().setBlockNetworkImage(false);
		//允许js弹出window
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		/**
		 *  设置是否加载缓存
		 *  1. LOAD_CACHE_ELSE_NETWORK    只要本地有，无论是否过期，或者no-cache，都使用缓存中的数据
		 *  2. LOAD_NO_CACHE              不使用缓存，只从网络获取数据
		 *  3. LOAD_DEFAULT               （默认）根据cache-control决定是否从网络上取数据
		 */
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		//设置DOM缓存开启，JavaScript操作需要
		webView.getSettings().setDomStorageEnabled(true);
		//不允许webview访问文件系统
		webView.getSettings().setAllowFileAccess(false);
		//不保存密码
		webView.getSettings().setSavePassword(false);
		// 移除一些jsbridge里面添加的接口
		webView.removeJavascriptInterface("searchBoxJavaBridge_");
		webView.removeJavascriptInterface("accessibility");
		webView.removeJavascriptInterface("accessibilityTraversal");
		// 使webview兼容https和http混合加载的问题
		if (Build.VERSION.SDK_INT >= 21) {
			DDLog.d(TAG, "set mix content");
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);// 允许https和http混合加载
		}
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		// 设置js交互
		webView.addJavascriptInterface(new JsBridge(), "app");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				DDLog.d(TAG, "onReceivedSslError: "+error.toString());
				// 证书校验失败时取消加载
				handler.cancel();
			}
		});
		webView.setWebChromeClient(new WebChromeClient());
		webView.setBackgroundColor(0); // 设置背景色
	}

	@Override
	public void initWebSDK(final RequestHandler handler, final String strMdn, boolean checkVipAndCailingState) {
		UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();
		final String phone;
		// A null number falls back to the logged-in user's phone.
		if (strMdn == null && userInfo != null) {
			phone = userInfo.getPhoneNum();
		} else {
			phone = strMdn;
		}

		// The operator check only applies when a number was passed in; a null or empty number
		// skips it.
		CommonUtils.ServiceType type = CommonUtils.getOperatorType(strMdn);
		if (!StringUtil.isNullOrEmpty(strMdn) && type != CommonUtils.ServiceType.cm) {
			DDLog.d(TAG, strMdn + ": 不是移动用户");
			if (handler != null) {
				handler.onFailure(maintenanceResult);
			}
			return;
		}
		// A null handler is not stored, so any earlier init handler stays registered.
		putHandler(initSdkKey, handler);

		phoneNum = phone;
		String params = buildBaseUrlParams(userInfo, phone, checkVipAndCailingState);
		String urlStr = "https://vip.ringtone.example/cailing/vip/smartvip/vip.html?data=" + params;
		DDLog.d(TAG, "initWebSDK: " + urlStr + ", startTime: " + System.currentTimeMillis());
		sdkInited = false;
		webView.loadUrl(urlStr);
	}

	@Override
	public WebView getWebView(Activity activity) {
		if (activity instanceof CailingSetActivity) {
			activityRef = new WeakReference<>((CailingSetActivity) activity);
			return webView;
		} else {
			return null;
		}
	}

	/**
	 * Builds the JSON passed as the page's data parameter. For example, with the state check on
	 * and a VIP user, it contains `phone`, `vipState` 1, `cailingState` -1, `from` and `version`.
	 */
	private String buildBaseUrlParams(UserInfo info, String phone, boolean checkVipAndCailingState) {
		try {
			JSONObject json = new JSONObject();
			json.put("phone", phone);
			if (checkVipAndCailingState && info != null) {
				json.put("vipState", info.isVip() ? 1 : 0);
				json.put("cailingState", -1);
			}
			json.put("from", "ring_ar_wallpaper");
			json.put("version", CommonUtils.getVersionCode());
			DDLog.d(TAG, "getBaseUrlParams: " + json.toString());
			return json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Reached only if building the `JSONObject` threw. It assembles the text by hand with its
		// own `from` and `version` values.
		StringBuilder sb = new StringBuilder();
		if (checkVipAndCailingState && info != null) {
			sb.append("{\"phone\":");
			sb.append("\"" + phone + "\"");

			sb.append(",\"vipState\":");
			sb.append(info.isVip() ? 1 : 0);

			sb.append(",\"cailingState\":");
			sb.append(-1);
		} else {
			sb.append("{\"+phone\":");
			sb.append("\"" + phone + "\"");
		}
		sb.append(",\"from\":");
		sb.append("\"ringDD_ar\"");
		sb.append(",\"version\":");
		sb.append("\"" + CommonUtils.getVersionName() + "\"");
		sb.append("}");

		DDLog.d(TAG, "getBaseUrlParams: " + sb.toString());
		return sb.toString();
	}

	@Override
	public void queryDefaultRingByApp(RequestHandler handler) {
		if (!sdkInited) {
			if (handler != null) {
				handler.onFailure(maintenanceResult);
			}
			return;
		}
		String data = CmccJsonUtils.getJsonFromParams("queryDefaultRing", null);
		if (!StringUtil.isNullOrEmpty(data)) {
			putHandler(queryDefaultRingKey, handler);// handler的remove在sdk回调的地方移除
			callWebMethod2(data);
		}
	}

	private void sendVipOrderRequest() {
		String data = CmccJsonUtils.getJsonFromParams("orderCailingAndVip", null);
		if (data != null) {
			callWebMethod2(data);
		}
	}

	/**
	 * Sends the order for one ring; the page replies later with `updateUserState`.
	 */
	private void sendOrderRing(@NonNull RingData ring) {
		String data = CmccJsonUtils.getJsonFromParams("orderRing", ring);
		if (data != null) {
			callWebMethod2(data);
		}
	}

	@Override
	public void toOrderRingView(@NonNull Context context, @NonNull final RingData ringData, @NonNull final String tag) {
		if (context instanceof Activity && !((Activity) context).isFinishing()) {
			SetCailingDialog dialog = new SetCailingDialog(context, ringData, R.style.melnodex_dialog_theme, ring -> applySetRing(tag, context, ring));
			dialog.show();
		}
	}

	/**
	 * Remembers the tag, ring and context for the reply handling, then sends the order before
	 * opening the screen that will host the WebView.
	 */
	private void applySetRing(@NonNull  String tag, @NonNull Context context, RingData ring) {
		if (!sdkInited) {
			KwToast.show("彩铃设置失败，请稍后再试");
			return;
		}
		pendingTag = tag;
		selectedRing = ring;
		if (contextRef != null) {
			contextRef = null;
		}
		contextRef = new WeakReference<>(context);

		sendOrderRing(ring);
		startCailingSetActivity();
	}

	@Override
	public void toInitAndOrderRingView(Context context, String phone, @NonNull final RingData ringData, final String tag) {
		pendingTag = tag;
		selectedRing = ringData;
		if (contextRef != null) {
			contextRef = null;
		}
		contextRef = new WeakReference<>(context);

		checkUserAndOrder(phone, ringData);
		startCailingSetActivity();
	}

	/**
	 * Passes false, so the page gets no local states. The result codes then come from the page
	 * payload or from local user info, depending on which init action the page sends.
	 */
	private void checkUserAndOrder(final String phone, @NonNull final RingData ringData) {
		final UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();
		initWebSDK(new RequestHandler() {
			@Override
			public void onSuccess(RequstResult.BaseResult result) {
				// Any other result type skips the state update, but the ring order below is still
				// sent.
				if (result instanceof RequstResult.CmCheckCailingAndVipResult) {
					RequstResult.CmCheckCailingAndVipResult checkResult = (RequstResult.CmCheckCailingAndVipResult) result;
					if (checkResult.vipResult.isSucceed()) {
						updateVipState(true);
					} else {
						updateVipState(false);
					}
					if (checkResult.cailingResult.isSucceed()) {
						userInfo.setCailingType(1);
					} else {
						userInfo.setCailingType(0);
					}
					userInfo.setLoginType(1);
					ModMgr.getUserInfoMgr().updateUserInfo(userInfo);
					MessageManager.getInstance().syncNotify(MessageID.OBSERVER_USER_CENTER, new MessageManager.Caller<IUserCenterObserver>() {
						@Override
						public void call() {
							ob.onLogin(1, true, "", "");
						}
					});
				}
				sendOrderRing(ringData);
			}

			@Override
			public void onFailure(RequstResult.BaseResult result) {
				KwToast.show("检查用户信息失败");
				userInfo.setVipType(0);
				ModMgr.getUserInfoMgr().updateUserInfo(userInfo);
				MessageManager.getInstance().syncNotify(MessageID.OBSERVER_VIP, new MessageManager.Caller<IVipObserver>() {
					@Override
					public void call() {
						ob.onStateChange();
					}
				});
			}
		}, phone, false);
	}

	// 根据vip状态更新本地用户信息并通知观察者
	private void updateVipState(boolean isVip) {
		UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();

		userInfo.setVipType(isVip ? 1 : 0);
		if (!userInfo.isLogin()) {
			if (StringUtil.isNullOrEmpty(userInfo.getPhoneNum())) {
				userInfo.setUserName("多多VIP");
				userInfo.setUid("phone_" + userInfo.getPhoneNum());
			} else {
				userInfo.setUserName(userInfo.getPhoneNum());
				userInfo.setUid("phone_" + userInfo.getPhoneNum());
			}
			userInfo.setLoginStatus(1);

			ModMgr.getUserInfoMgr().updateUserInfo(userInfo);
			MessageManager.getInstance().syncNotify(MessageID.OBSERVER_USER_CENTER, new MessageManager.Caller<IUserCenterObserver>() {
				@Override
				public void call() {
					ob.onLogin(1, true, "", "");
				}
			});
		} else {
			ModMgr.getUserInfoMgr().updateUserInfo(userInfo);
		}
		MessageManager.getInstance().syncNotify(MessageID.OBSERVER_VIP, new MessageManager.Caller<IVipObserver>() {
			@Override
			public void call() {
				ob.onStateChange();
			}
		});
	}

	/**
	 * Receives page replies and routes each action to its handler.
	 */
	private class JsBridge {

		/**
		 * 响应webview中js请求的返回结果
		 * { action:"", data:{} }
		 */
		@JavascriptInterface
		public void callNativeMethod(final String message) {
			if (StringUtil.isNullOrEmpty(message)) {
				return;
			}
			MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
				@Override
				public void call() {
					handleMessage(message);
				}
			});
		}

		/**
		 * Messages with no action are dropped. Unknown actions are ignored except for the
		 * `closeWindow` check at the end.
		 */
		private void handleMessage(@NonNull final String message) {
			DDLog.d(TAG, "endTime : " + System.currentTimeMillis() + ", data = " + message);
			WebMessage webMessage = new WebMessage(message);
			if (StringUtil.isNullOrEmpty(webMessage.action)) {
				return;
			}

			if (webMessage.action.equals(WebMessage.ORDER_VIP_SUCCESS)) {
				UmengEvent.logOpenColorRingtoneVipResult("cm", "success");
				// 多多vip包月设置成功
				KwToast.show("开通多多彩铃包月成功");
				reportVipOpen();
			} else if (webMessage.action.equals(WebMessage.INIT_SUCCESS)) {
				handleInitResult(webMessage.payload, false);
			} else if (webMessage.action.equals(WebMessage.INIT_AND_CHECK_STATE)) {
				handleInitResult(webMessage.payload, true);
			} else if (webMessage.action.equals(WebMessage.DEFAULT_RING)) {
				handleDefaultRingResult(webMessage.payload);
			} else if (webMessage.action.equals(WebMessage.UPDATE_USER_STATE)) {
				// A successful set makes the chosen ring the new default before the dialog shows.
				if (webMessage.payload != null && webMessage.payload.actionResult) {
					UmengEvent.logSetColorRingtoneResult("cm", "success");
					if (selectedRing != null) {
						defaultRing = selectedRing;
					}
					// 设置彩铃成功
					showSetSuccessDialog();
				} else {
					UmengEvent.logSetColorRingtoneResult("cm", "failed");
					// Clearing the context means a later reply cannot show a success dialog on it.
					contextRef = null;
					// 设置彩铃失败
					if (webMessage.payload != null) {
						KwToast.show(webMessage.payload.message);
					} else {
						KwToast.show("彩铃设置失败");
					}
				}
				// Runs on both success and failure, so local VIP and ring-back-tone flags follow
				// the page.
				syncUserState(webMessage.payload);
			}

			// Any action except plain init may close the host screen, and only if it is still
			// alive.
			if (!webMessage.action.equals(WebMessage.INIT_SUCCESS) && webMessage.payload != null &&
					webMessage.payload.closeWindow && activityRef != null &&
					activityRef.get() != null && !activityRef.get().isFinishing()) {
				activityRef.get().finish();
			}
		}

		/**
		 * On failure the init handler stays registered and `sdkInited` stays false.
		 */
		private void handleInitResult(WebMessage.Payload payload, boolean initAndCheckState) {
			RequestHandler handler = getHandler(initSdkKey);
			if (payload == null || !payload.actionResult) {
				if (handler != null) {
					handler.onFailure(maintenanceResult);
				}
				return;
			}

			String cailing;
			String vip;
			if (handler != null) {
				// Codes are inverted relative to the flags: an active state gives "0" and an
				// inactive one gives "1". For example, `vipState` true with `cailingState` false
				// yields vip "0" and cailing "1".
				if (initAndCheckState) {
					if (payload.cailingState) {
						cailing = "0";
					} else {
						cailing = "1";
					}
					if (payload.vipState) {
						vip = "0";
					} else {
						vip = "1";
					}
				} else {
					if (ModMgr.getUserInfoMgr().isCailingUser()) {
						cailing = "0";
					} else {
						cailing = "1";
					}
					if (ModMgr.getUserInfoMgr().isVip()) {
						vip = "0";
					} else {
						vip = "1";
					}
				}
				RequstResult.CmCheckCailingAndVipResult lastResult = new RequstResult.CmCheckCailingAndVipResult();
				lastResult.setResCode("0");
				lastResult.setResMsg("caling: " + cailing + "\nvip: " + vip +
						"\n默认彩铃：" + "\ncid：" + defaultRing.cid + "\nname：" + defaultRing.name
						+ "\nsinger：" + defaultRing.artist);
				lastResult.vipResult = new RequstResult.BaseResult(vip, "查询vip状态成功");
				lastResult.cailingResult = new RequstResult.BaseResult(cailing, "查询彩铃状态成功");
				handler.onSuccess(lastResult);
			}

			// Marked ready even when no handler was waiting.
			sdkInited = true;
			removeHandler(initSdkKey);
		}

		private void handleDefaultRingResult(WebMessage.Payload payload) {
			// A returned ring becomes the default even if nobody is waiting for it.
			RequestHandler handler = pendingHandlers.get(queryDefaultRingKey);
			boolean queryResult = payload != null && payload.actionResult && payload.ringData != null;
			if (queryResult) {
				defaultRing = payload.ringData;
			}

			if (handler != null) {
				if (queryResult) {
					RequstResult.DefaultRingResult result = new RequstResult.DefaultRingResult();
					result.toneInfo = defaultRing;
					result.resCode = "0";
					result.resMsg = "获取默认彩铃成功";
					handler.onSuccess(result);
					removeHandler(queryDefaultRingKey);
				} else {
					handler.onFailure(maintenanceResult);
					removeHandler(queryDefaultRingKey);
				}
			}
		}

		/**
		 * Needs both a remembered context and a chosen ring, and that context must still be a live
		 * activity. Otherwise it just drops the context.
		 */
		private void showSetSuccessDialog() {
			if (contextRef == null || selectedRing == null) {
				contextRef = null;
				return;
			}
			Context context = contextRef.get();
			if (context == null || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
				contextRef = null;
				return;
			}

			SetCailingSuccessDialog dialog = new SetCailingSuccessDialog(context, selectedRing.name, new SetCailingSuccessDialog.Callback() {
				@Override
				public void onDismiss() {
					DDLog.d(TAG, "onDismiss: ");
					contextRef = null;
				}
			});
			dialog.show();
		}

		private void syncUserState(WebMessage.Payload payload) {
			if (payload == null) {
				return;
			}
			UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();
			// Updates only when either flag differs. For example, local VIP true with payload VIP
			// false sets VIP type 0 and notifies VIP observers.
			if (!(payload.vipState == userInfo.isVip() && payload.cailingState == userInfo.isCailingUser())) {
				if (payload.vipState) {
					userInfo.setVipType(1);
					MessageManager.getInstance().syncNotify(MessageID.OBSERVER_VIP, new MessageManager.Caller<IVipObserver>() {
						@Override
						public void call() {
							ob.onStateChange();
						}
					});
				} else {
					userInfo.setVipType(0);
					MessageManager.getInstance().syncNotify(MessageID.OBSERVER_VIP, new MessageManager.Caller<IVipObserver>() {
						@Override
						public void call() {
							ob.onStateChange();
						}
					});
				}

				if (payload.cailingState) {
					userInfo.setCailingType(1);
				} else {
					userInfo.setCailingType(0);
				}

				ModMgr.getUserInfoMgr().updateUserInfo(userInfo);
			}
		}

		private void reportVipOpen() {
			final UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();
			String imsi = CommonUtils.getIMSI();
			String type = CommonUtils.getServiceType().toString();
			int loginType = userInfo.getLoginType();
			String thirdpartType = "";
			// Login types other than 1, 2, 3 and 5 leave the third-party type empty.
			switch (loginType) {
				case 1:
					thirdpartType = "phone";
					break;
				case 2:
					thirdpartType = "qq";
					break;
				case 3:
					thirdpartType = "weibo";
					break;
				case 5:
					thirdpartType = "weixin";
					break;
			}
			StringBuffer params = new StringBuffer();
			// "0" is reported when no ring was chosen in this session.
			String rid = "0";
			if (selectedRing != null) {
				rid = selectedRing.rid;
			}
			params.append("&newimsi=").append(imsi)
					.append("&phone=").append(userInfo.getPhoneNum())
					.append("&st=").append(type)
					.append("&uid=").append(userInfo.getUid())
					.append("&3rd=").append(thirdpartType)
					.append("&rid=").append(rid)
					.append("&viptype=").append("cm_open_vip")
					.append("&cm_uid=").append(CommonUtils.getUserID());

			// Sent off the calling thread; the response is only logged.
			DDThreadPool.runThread(new Runnable() {
				@Override
				public void run() {
					String result = HttpRequest.httpGet("&type=openvip", params.toString());
					DDLog.d(TAG, "res:" + result);
				}
			});
		}

		private class WebMessage {
			private String action;
			private Payload payload;

			public static final String ORDER_VIP_SUCCESS = "orderVipSuccess";
			public static final String INIT_SUCCESS = "initSuccess";
			public static final String INIT_AND_CHECK_STATE = "initAndCheckState";
			public static final String DEFAULT_RING = "defaultRing";
			public static final String UPDATE_USER_STATE = "updateUserState";

			/**
			 * Malformed JSON leaves `action` unset, so the message is dropped. A missing `data`
			 * object leaves `payload` null.
			 */
			private void parseMessage(String rawMessage) {
				try {
					JSONObject json = new JSONObject(rawMessage);
					action = json.optString("action");
					if (StringUtil.isNullOrEmpty(action)) {
						return;
					}

					JSONObject payloadJsonObj = json.optJSONObject("data");
					if (payloadJsonObj != null) {
						payload = new Payload();

						JSONObject ringInfoObj = payloadJsonObj.optJSONObject("ringInfo");
						if (ringInfoObj != null) {
							RingData ring = new RingData();
							ring.name = ringInfoObj.optString("name", "");
							ring.artist = ringInfoObj.optString("singer", "");
							ring.cid = ringInfoObj.optString("id", "");
							// The rid is derived from the cid's hash code, so the same cid always
							// gives the same rid, and it may be negative.
							ring.rid = ring.cid.hashCode() + "";
							DDLog.d(TAG, "getDefaultRing: " + ring.cid);
							ring.hasmedia = 0;
							ring.duration = 48;
							payload.ringData = ring;
						}

						// States count as true only when the value is exactly 1. A missing key
						// reads as 0 and gives false.
						payload.cailingState = payloadJsonObj.optInt("cailingState") == 1;
						payload.vipState = payloadJsonObj.optInt("vipState") == 1;
						payload.closeWindow = payloadJsonObj.optBoolean("closeWindow");
						payload.actionResult = payloadJsonObj.optBoolean("actionResult");
						payload.message = payloadJsonObj.optString("message");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			private WebMessage(String message) {
				parseMessage(message);
			}

			private class Payload {
				private RingData ringData;
				private boolean cailingState;
				private boolean vipState;
				private boolean closeWindow;
				private boolean actionResult;// 结果
				private String message;// 描述
			}
		}
	}

	private RequestHandler getHandler(String tag) {
		if (pendingHandlers != null) {
			return pendingHandlers.get(tag);
		}
		return null;
	}

	private void putHandler(String tag, RequestHandler handler) {
		if (pendingHandlers != null && handler != null) {
			pendingHandlers.put(tag, handler);
		}
	}

	private void removeHandler(String tag) {
		if (pendingHandlers != null) {
			pendingHandlers.remove(tag);
		}
	}

	@Override
	public void toOpenVipView() {
		sendVipOrderRequest();
		startCailingSetActivity();
	}

	@Override
	public void toRingManagerView() {
		if (appContext != null) {
			Intent intent = new Intent(appContext, CommonWebActivity.class);
			String url = buildRingManagerUrl();
			DDLog.d(TAG, "toRingManagerView: " + url);
			intent.putExtra("url", url);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			appContext.startActivity(intent);
		}
	}

	private String buildRingManagerUrl() {
		return getBaseUrl() + ringManagerPath + buildUserParams();
	}

	/**
	 * For a VIP user without ring-back tone this gives `&vip=1&vipstate=1&crbt=0&pn=` followed by
	 * the phone number.
	 */
	private String buildUserParams() {
		UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();
		int isVip = userInfo.isVip() ? 1 : 0;
		return "&vip=" + isVip + "&vipstate=" + isVip + "&crbt=" + (userInfo.isCailingUser() ? 1 : 0) + "&pn=" + userInfo.getPhoneNum();
	}

	/**
	 * Started from the application context, which needs `FLAG_ACTIVITY_NEW_TASK`.
	 */
	private void startCailingSetActivity() {
		if (appContext != null) {
			// 直接显示设置彩铃界面
			Intent intent = new Intent(appContext, CailingSetActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			appContext.startActivity(intent);
		}
	}

	@Override
	public boolean isInited() {
		return sdkInited;
	}

	@Override
	public void destroy() {
		if (webView != null) {
			ViewParent parent = webView.getParent();
			if (parent != null && parent instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) parent;
				group.removeView(webView);

				Context context = group.getContext();
				if (context != null && context instanceof Activity) {
					((Activity) context).finish();
				}
			}
		}
	}

	@Override
	public void reset() {
		if (webView != null) {
			ViewParent parent = webView.getParent();
			if (parent != null) {
				((ViewGroup) parent).removeView(webView);
			}
		}

		if (activityRef != null) {
			activityRef.clear();
			activityRef = null;
		}
	}

	@Override
	public RingData getDefaultRing() {
		return defaultRing;
	}
}
