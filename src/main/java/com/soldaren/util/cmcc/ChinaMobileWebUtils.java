package com.soldaren.util.cmcc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import com.soldaren.App;
import com.soldaren.base.bean.RingData;
import com.soldaren.base.bean.UserInfo;
import com.soldaren.common.log.DDLog;
import com.soldaren.core.modulemgr.ModMgr;
import com.soldaren.ringtone.activity.CommonWebActivity;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.HttpRequest;
import com.soldaren.util.StringUtil;
import com.soldaren.util.cailing.RequestHandler;
import com.soldaren.util.cailing.RequstResult;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One process-wide instance holds the application context, the WebView with its bridge, and the
 * last parsed default ring.
 */
public class ChinaMobileWebUtils implements IChinaMobileUtils{
	private static final String LOG_TAG = "ChinaMobileWebUtils";

	@SuppressLint("StaticFieldLeak")
	private static ChinaMobileWebUtils instance = null;
	private Context context;

	/**
	 * Number chosen by the latest initWebSDK call: the argument, or the stored user's number when
	 * the argument is null.
	 */
	private String phoneNum;

	/**
	 * Copied from phoneNum only when the page reports sdkinit success; isInited compares it with
	 * the current user's number.
	 */
	private String initedPhoneNum;

	/**
	 * Starts as an empty RingData and is replaced whenever handleUserStatus or handleDefaultRing
	 * parses ring JSON.
	 */
	private RingData defaultRing;

	private WebView webView;
	private JsBridgeClient bridgeClient;

	/**
	 * Evaluated once when the instance is built, so every page path carries the install source
	 * read at that moment.
	 */
	private final String commonParams = "ddsrc=ring_ar&sp=cm&isrc=" + CommonUtils.getInstallSrc();

	private final String getInfoPath = "getinfo.php?" + commonParams;

	private final String orderPath = "order.php?" + commonParams;

	private final String ringMgrPath = "ringmgr.php?" + commonParams;

	/**
	 * One shared result with code "-1", handed to onFailure by the cailing, VIP and default-ring
	 * handlers when a reply has no param or holds bad JSON.
	 */
	private final static RequstResult.BaseResult maintenanceResult = new RequstResult.BaseResult("-1", "对不起，中国移动的彩铃服务正在进行系统维护，请谅解");

	private final int timeoutSeconds = 600;

	/**
	 * Lazily creates the WebView and bridge, which is what lets query methods run before
	 * initWebSDK or after destroy; a later registration for the same type replaces the earlier
	 * handler.
	 */
	private void putHandler(String type, RequestHandler handler) {
		if (webView == null) {
			initWebView();
		}
		bridgeClient.registerHandler(type, handler);
	}

	private ChinaMobileWebUtils(){
		context = App.getContext();
		defaultRing = new RingData();
	}

	/**
	 * Builds the singleton on first call under the class lock; every caller gets the same
	 * instance.
	 */
	public static ChinaMobileWebUtils getInstance(){
		synchronized (ChinaMobileWebUtils.class) {
			if(instance == null){
				synchronized (ChinaMobileWebUtils.class) {
					if(instance == null){
						instance = new ChinaMobileWebUtils();
					}
				}
			}
			return instance;
		}
	}

	/**
	 * Reads the current user each time, so URLs reflect the latest state; a VIP user without
	 * cailing gives "&vipstate=1&crbt=0&pn=" followed by the number.
	 */
	private String buildUserParams() {
		UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();
		return "&vipstate=" + (userInfo.isVip() ? 1 : 0) +
				"&crbt=" + ((userInfo.isCailingUser()) ? 1 : 0) +
				"&pn=" + userInfo.getPhoneNum();
	}

	private String buildOpenVipUrl() {
		return getBaseUrl() + orderPath + buildUserParams();
	}

	/**
	 * Adds the ring's artist, valid, name and cid as url-encoded JSON in rinfo; if a JSONException
	 * is thrown, the URL is returned without rinfo.
	 */
	private String buildOrderRingUrl(@NonNull RingData ringData) {
		StringBuilder builder = new StringBuilder();
		builder.append(getBaseUrl());
		builder.append(orderPath);
		builder.append(buildUserParams());
		try {
			JSONObject json = new JSONObject();
			json.put("artist", ringData.artist);
			json.put("valid", ringData.valid);
			json.put("name", ringData.name);
			json.put("cid", ringData.cid);
			builder.append("&rinfo=");
			builder.append(URLEncoder.encode(json.toString(), "UTF-8"));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		DDLog.d(LOG_TAG, "getOrderRingUrl: " + builder.toString());
		return builder.toString();
	}

	private String buildRingManagerUrl(){
		return getBaseUrl() + ringMgrPath + buildUserParams();
	}

	/**
	 * Page script is needed for the bridge, and LOAD_NO_CACHE makes every load fetch fresh status
	 * from the server.
	 */
	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	private void initWebView(){
		webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.getSettings().setSavePassword(false);
		webView.getSettings().setAllowFileAccess(false);
		// Removes any interfaces registered under these names so page script cannot reach them
		// through this WebView.
		webView.removeJavascriptInterface("searchBoxJavaBridge_");
		webView.removeJavascriptInterface("accessibility");
		webView.removeJavascriptInterface("accessibilityTraversal");

		bridgeClient = new JsBridgeClient();
		webView.setWebViewClient(bridgeClient);
		// setMixedContentMode exists only from Lollipop, so older devices keep their default
		// mixed-content handling.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			DDLog.d(LOG_TAG, "set mix content");
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
	}
	/**
	 * Blanks the page and history before destroying; nulling both fields makes the next putHandler
	 * build a fresh WebView and bridge with an empty handler map, so earlier registrations are
	 * lost.
	 */
	@Override
	public void destroy() {
		if (webView != null) {
			webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
			webView.clearHistory();
			webView.destroy();
			webView = null;
			bridgeClient = null;
		}
	}

	@Override
	public void reset() {

	}

	@Override
    public RingData getDefaultRing() {
        return defaultRing;
    }

	@Override
	public WebView getWebView(Activity activity){
		return webView;
	}

	/**
	 * The reply arrives asynchronously through handleUserStatus, which calls the handler and sets
	 * initedPhoneNum on success.
	 */
	@Override
	public void initWebSDK(RequestHandler handler, String phoneNum, boolean isRengDuoAuth) {
		if (phoneNum == null) {
			this.phoneNum = ModMgr.getUserInfoMgr().getUserInfo().getPhoneNum();
		} else {
			this.phoneNum = phoneNum;
		}

		// The operator check uses the argument, not this.phoneNum, so when the argument is null or
		// empty the check is skipped and the stored number is used unchecked.
		CommonUtils.ServiceType st = CommonUtils.getOperatorType(phoneNum);
		if (!StringUtil.isNullOrEmpty(phoneNum) && st != CommonUtils.ServiceType.cm) {
			DDLog.d(LOG_TAG, phoneNum + ": 不是移动用户");
			return;
		}

		putHandler(JsBridgeClient.TYPE_GET_INFO, handler);

		// If both the argument and the stored number are null, string concatenation sends the
		// literal "pn=null".
		String url = getBaseUrl() + getInfoPath + "&pn=" + this.phoneNum;
		DDLog.d(LOG_TAG, "initWebSdk, url:" + url);
		webView.loadUrl(url);
	}

	/**
	 * True only when an init succeeded and its number is non-empty and equal to the current
	 * user's; a change of user makes it false until initWebSDK runs again.
	 */
	@Override
    public boolean isInited() {
        String currPhoneNum = ModMgr.getUserInfoMgr().getUserInfo().getPhoneNum();
        return !StringUtil.isNullOrEmpty(initedPhoneNum) &&
                !StringUtil.isNullOrEmpty(currPhoneNum) &&
                initedPhoneNum.equals(currPhoneNum);
    }

	/**
	 * Answers arrive as w2c_user_status, so this shares the TYPE_GET_INFO slot and handling with
	 * initWebSDK and replaces any handler still stored there.
	 */
	public void queryAllInfo(RequestHandler handler) {
		putHandler(JsBridgeClient.TYPE_GET_INFO, handler);

		if (webView != null) {
			webView.loadUrl("javascript:vipMgr.queryUserStatus()");
		}
	}

	@Override
	public void queryDefaultRingByApp(RequestHandler handler) {
		putHandler(JsBridgeClient.TYPE_DEFAULT_RING, handler);

		if (webView != null) {
			webView.loadUrl("javascript:vipMgr.queryDefaultRingByApp()");
		}
	}

	/**
	 * The page answers with w2c_vip_status, so the handler is stored under TYPE_VIP_STATUS.
	 */
	public void queryMonthRing(RequestHandler handler) {
		putHandler(JsBridgeClient.TYPE_VIP_STATUS, handler);

		if (webView != null) {
			webView.loadUrl("javascript:vipMgr.queryMonthRing()");
		}
	}

	public void queryOpenRing(RequestHandler handler) {
		putHandler(JsBridgeClient.TYPE_CAILING_STATUS, handler);

		if (webView != null) {
			webView.loadUrl("javascript:vipMgr.queryOpenRing()");
		}
	}

	/**
	 * ctx and feeType are not used; fromDetail is passed on as the list id.
	 */
	@Override
	public void toInitAndOrderRingView(Context ctx, String feeType, @NonNull RingData data, String fromDetail) {
        toOrderRingView(null, data, fromDetail);
	}

	/**
	 * The stored context is the application context, and starting an activity from a non-Activity
	 * context requires FLAG_ACTIVITY_NEW_TASK.
	 */
	@Override
	public void toOpenVipView() {
		if(context != null){
			Intent intent = new Intent(context, CommonWebActivity.class);
			intent.putExtra("url", buildOpenVipUrl());
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * The context argument is ignored; the stored application context starts the activity, and the
	 * ring id and list id travel as extras.
	 */
	@Override
	public void	toOrderRingView(Context context, @NonNull RingData ringData, @NonNull String listId){
		if (this.context != null) {
			String url = buildOrderRingUrl(ringData);
			Intent intent = new Intent(this.context, CommonWebActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("ring_id", ringData.rid);
			intent.putExtra("list_id", listId);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.context.startActivity(intent);
		}
	}

	@Override
	public void toRingManagerView() {
		if(context != null){
			Intent intent = new Intent(context, CommonWebActivity.class);
			intent.putExtra("url", buildRingManagerUrl());
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	class JsBridgeClient extends WebViewClient {
        public static final String TYPE_DEFAULT_RING = "default_ring";
        public static final String TYPE_GET_INFO = "get_info";
        public static final String TYPE_VIP_STATUS = "vip_status";
        public static final String TYPE_CAILING_STATUS = "cailing_status";

        private RequestHandler pendingHandler;

        /**
         * Keyed by the TYPE_* constants; an entry is removed after a failure, while most success
         * paths return before removing it.
         */
        private Map<String, RequestHandler> handlerMap = new HashMap<>();

        /**
         * Name gets the singer appended, so name "Rain" and singer "Lee" give "Rain-Lee"; missing
         * fields become empty strings, and hasmedia and duration are fixed values.
         */
        private RingData parseRingData(@NonNull JSONObject json) {
            RingData rd = new RingData();
            rd.name = json.optString("name", "");
            rd.artist = json.optString("singer", "");
            rd.name = rd.name + "-" + rd.artist;
            rd.cid = json.optString("id", "");
			DDLog.d(LOG_TAG, "getDefaultRing, cid:" + rd.cid + ", name:" + rd.name + ", artist:" + rd.artist);
            rd.hasmedia = 0;
            rd.duration = 48;
            return rd;
        }

		/**
		 * Returns everything after the first "param=" decoded as UTF-8, so
		 * "...?param=%7B%22status%22%3A1%7D" gives {"status":1}; if decoding fails, the raw text
		 * is returned.
		 */
		private String extractParam(@NonNull String data) {
			if (!data.contains("param=")) {
				return null;
			} else {
				String param = data.substring(data.indexOf("param=") + 6);

				try {
					param = URLDecoder.decode(param, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
                    DDLog.d(LOG_TAG, "getStringData: UrlDecode fail");
				}
				return param;
			}
		}

		// The page reports results by navigating to ddip:// urls carrying a url-encoded "param"
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
            DDLog.d(LOG_TAG, url);
			// Returning true consumes the navigation, so a null url loads nothing.
			if (url == null) {
				return true;
			}

			if (url.contains("ddip://ddbb/w2c_user_status")) {
				handleUserStatus(url);
			} else if (url.contains("ddip://ddbb/w2c_cailing_status")) {
				handleCailingStatus(url);
			} else if (url.contains("ddip://ddbb/w2c_vip_status")) {
				handleVipStatus(url);
			} else if (url.contains("ddip://ddbb/w2c_default_ring")) {
				handleDefaultRing(url);
			} else {
				// Unknown urls are reported to the log endpoint and analytics, then passed to the
				// default client, which lets the WebView load them.
				HttpRequest.httpMelnodexLog("JS:error", url);
				MobclickAgent.onEvent(App.getContext(), "js_sdk_error_url", url);
				return super.shouldOverrideUrlLoading(view, url);
			}

			return true;
		}

        /**
         * Success needs a param, valid JSON, sdkinit equal to "success" and a registered handler;
         * every other case ends in the failure block below.
         */
        private void handleUserStatus(String url) {
            DDLog.d(LOG_TAG, "处理初始化返回的数据");
            String jsonStr = extractParam(url);
            RequestHandler handler = handlerMap.get(TYPE_GET_INFO);
            RequstResult.CmCheckCailingAndVipResult result = new RequstResult.CmCheckCailingAndVipResult();
            if (jsonStr != null) {
                try {
                    JSONObject json = new JSONObject(jsonStr);
                    String sdkInit = json.optString("sdkinit");
                    if (!StringUtil.isNullOrEmpty(sdkInit) && sdkInit.equals("success")) {
                        String cailingStatus = "";
						// The page's 1 means opened and becomes code "0"; any other value,
						// including a missing one, becomes "1", so
						// {"cailing_status":1,"vip_status":0} gives cailing "0" and vip "1".
						int statusCailing = json.optInt("cailing_status", 0);
						if (statusCailing == 1) {
							cailingStatus = "0";
						} else {
							cailingStatus = "1";
						}
						String vipStatus = "";
						int statusVip = json.optInt("vip_status", 0);
						if (statusVip == 1) {
							vipStatus = "0";
						} else {
							vipStatus = "1";
						}
                        JSONObject defaultRingJson = json.optJSONObject("defalutring");
						if (defaultRingJson != null)
                        	defaultRing = parseRingData(defaultRingJson);
                        DDLog.d(LOG_TAG, "cailing_status:" + cailingStatus + ", vipStatus:" + vipStatus);
                        // Set even when no handler is waiting, so isInited turns true whenever the
                        // page reports success.
                        initedPhoneNum = phoneNum;
                        if (handler != null) {
                            result.setResCode("0");
                            result.setResMsg("caling: " + cailingStatus + "\n" +
                            		"vip: " + vipStatus + "\n" +
									"默认彩铃：\n" +
                            		"cid：" + defaultRing.cid + "\n" +
                            		"name：" + defaultRing.name + "\n" +
                            		"singer：" + defaultRing.artist);
                            result.vipResult = new RequstResult.BaseResult(vipStatus, "查询vip状态成功");
                            result.cailingResult = new RequstResult.BaseResult(cailingStatus, "查询彩铃状态成功");

                            handler.onSuccess(result);
                            return ;
                        }
                    }
                } catch (JSONException e) {
	                e.printStackTrace();
                }
            } else {
				DDLog.e(LOG_TAG, "json str is null");
            }

            // This block also runs when init succeeded but no handler was registered; in that case
            // nothing is called and only the map entry is cleared.
            if (handler != null) {
                result.setResCode("1");
                result.setResMsg("Init 获取全部用户信息失败");
                result.cailingResult = new RequstResult.BaseResult("1", "检查用户彩铃状态失败");
                result.vipResult = new RequstResult.BaseResult("1", "检查用户VIP状态失败");
                handler.onFailure(result);
            }

            handlerMap.remove(TYPE_GET_INFO);
        }

        /**
         * A parsed status always goes to onSuccess, with code "0" for opened and "1" otherwise;
         * only a missing param or bad JSON reaches onFailure.
         */
        private void handleCailingStatus(String url) {
            String jsonStr = extractParam(url);
            RequestHandler handler = handlerMap.get(TYPE_CAILING_STATUS);
            if (jsonStr != null) {
                try {
                    JSONObject json = new JSONObject(jsonStr);
                    // A missing status reads as 0 and is reported through onSuccess as "1".
                    int status = json.optInt("status");
                    if (status == 1) {
                        if (handler != null) {
                            handler.onSuccess(new RequstResult.BaseResult("0", "开通了彩铃"));
                        }
                        DDLog.d(LOG_TAG, "cailing success 1");
                    } else {
                        if (handler != null) {
                            handler.onSuccess(new RequstResult.BaseResult("1", "没有开通彩铃"));
                        }
                        DDLog.d(LOG_TAG, "cailing success 0");
                    }
                    return ;
                } catch (JSONException e) {
	                e.printStackTrace();
                }
            }

            if (handler != null) {
                handler.onFailure(ChinaMobileWebUtils.maintenanceResult);
            }

            handlerMap.remove(TYPE_CAILING_STATUS);
        }

        private void handleVipStatus(String url) {
            String jsonStr = extractParam(url);
            RequestHandler handler = handlerMap.get(TYPE_VIP_STATUS);
            // With no param the handler is neither called nor removed. A JSON error reports
            // onFailure and removes it.
            if (jsonStr == null) {
                return;
            }
            try {
                JSONObject json = new JSONObject(jsonStr);
                int status = json.optInt("status");
                // Same code convention as the cailing reply: page status 1 becomes "0", anything
                // else becomes "1".
                if (status == 1) {
                    if (handler != null) {
                        handler.onSuccess(new RequstResult.BaseResult("0", "开通vip"));
                    }
                    DDLog.d(LOG_TAG, "vip success 1");
                } else {
                    if (handler != null) {
                        handler.onSuccess(new RequstResult.BaseResult("1", "没有开通vip"));
                    }
                    DDLog.d(LOG_TAG, "vip Fail");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (handler != null) {
                    handler.onFailure(ChinaMobileWebUtils.maintenanceResult);
                }
            }

            handlerMap.remove(TYPE_VIP_STATUS);
        }

        /**
         * The parsed ring replaces the shared defaultRing even when no handler is registered, so
         * getDefaultRing sees it either way.
         */
        private void handleDefaultRing(String url) {
            String jsonStr = extractParam(url);
            RequestHandler handler = handlerMap.get(TYPE_DEFAULT_RING);
            if (jsonStr != null) {
                try {
                    JSONObject json = new JSONObject(jsonStr);
                    defaultRing = parseRingData(json);
                    if (handler != null) {
                        RequstResult.DefaultRingResult result = new RequstResult.DefaultRingResult();
                        result.toneInfo = defaultRing;
                        result.resCode = "0";
                        result.resMsg = "获取默认彩铃成功";
                        handler.onSuccess(result);
                    }
                    DDLog.d(LOG_TAG, "dealDefaultRingData" + defaultRing.toString());
                    return ;
                } catch (JSONException e) {
	                e.printStackTrace();
                }
            }

            if (handler != null) {
                handler.onFailure(ChinaMobileWebUtils.maintenanceResult);
            }

            handlerMap.remove(TYPE_DEFAULT_RING);
        }

        private void setPendingHandler(RequestHandler handler) {
            pendingHandler = handler;
        }

        private void registerHandler(String type, RequestHandler handler) {
            handlerMap.put(type, handler);
        }
    }

	/**
	 * Every page path is appended directly to this value, so it must keep its trailing slash.
	 */
	private String getBaseUrl() {
		return "https://vip.ringtone.example/cailing/vip/new201803/";
	}
}
