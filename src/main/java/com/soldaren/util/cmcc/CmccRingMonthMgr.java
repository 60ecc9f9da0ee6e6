/*
 * Runs a ring-back monthly subscription web page inside one shared, hidden WebView and turns its
 * JavaScript replies into typed Java callbacks. Each public request stores its callback in a map
 * under the JavaScript function name, then calls that function through a javascript: URL. The page
 * answers through the bridge object exposed as "app", which parses the JSON with Gson and posts it
 * to a main-looper Handler. The Handler maps the message type back to the function name, fires the
 * stored callback once and drops it. The page functions exist only after initSdk has loaded the
 * page, so initSdk has to come first.
 */
package com.soldaren.util.cmcc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.soldaren.App;
import com.soldaren.common.log.DDLog;
import com.soldaren.ui.cailing.RingMonthActivity;
import com.soldaren.util.CommonUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 彩铃包月管理类
 */

public class CmccRingMonthMgr {
    private static final String LOG_TAG = "CmccRingMonthMgr";

    /**
     * Message codes that the bridge posts and the Handler switches on; each one maps back to
     * exactly one JavaScript function name, whose waiting callback it releases.
     */
    private static final int MSG_INIT = 1;
    private static final int MSG_QUERY = 2;
    private static final int MSG_DOWNLOAD_LINK = 3;
    private static final int MSG_AUDITION_LINK = 4;
    private static final int MSG_ORDER = 5;
    private static final int MSG_CANCEL = 6;

    // 彩铃包月状态
    public static final int INIT_STATE_DEFAULT = 0;
    /**
     * initState goes from DEFAULT to START when initSdk loads the page, then to SUCCESS or ERROR
     * when the init reply arrives; only SUCCESS counts for isInited.
     */
    public static final int INIT_STATE_START = 1;
    public static final int INIT_STATE_SUCCESS = 2;
    public static final int INIT_STATE_ERROR = 3;

    public static final String DEFAULT_CHANNEL = "ringDD_ar";

    /**
     * Built once in setupWebView and shared by every request and by RingMonthActivity, which
     * displays it; null until the main thread has created it.
     */
    private WebView webView;
    /**
     * Application context from App, so the singleton holds no Activity; starting RingMonthActivity
     * from it is why orderRingMonth adds FLAG_ACTIVITY_NEW_TASK.
     */
    private Context context;

    /**
     * Set by getWebView when RingMonthActivity takes the WebView, used by orderRingMonth to close
     * that screen after the order reply, and cleared by releaseUi.
     */
    private WeakReference<RingMonthActivity> activityRef;

    /**
     * Phone from the last initSdk that got past its checks, reused when queryRingMonth has to
     * re-run init; null before that.
     */
    private String initPhone;
    private String channel = DEFAULT_CHANNEL;
    private int initState = INIT_STATE_DEFAULT;

    /**
     * Bound to the main looper, so callbacks are delivered on the main thread even though
     * JavascriptInterface methods are invoked on a WebView background thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            String methodName = null;
            switch (msg.what) {
                case MSG_INIT:
                    // Only the init reply changes initState; an unparsed reply leaves obj null, so
                    // the state stays START and the callback receives null.
                    if (msg.obj instanceof MonthStateResult) {
                        int resCode = ((MonthStateResult) msg.obj).getResCode();
                        if (resCode == MonthStateResult.CODE_SUCCESS) {
                            initState = INIT_STATE_SUCCESS;
                        } else {
                            initState = INIT_STATE_ERROR;
                        }
                    }
                    methodName = JsBridge.JS_INIT_METHOD;
                    break;
                case MSG_QUERY:
                    methodName = JsBridge.JS_QUERY_METHOD;
                    break;
                case MSG_ORDER:
                    methodName = JsBridge.JS_ORDER_METHOD;
                    break;
                case MSG_AUDITION_LINK:
                    methodName = JsBridge.JS_AUDITION_METHOD;
                    break;
                case MSG_DOWNLOAD_LINK:
                    methodName = JsBridge.JS_DOWNLOAD_METHOD;
                    break;
                case MSG_CANCEL:
                    methodName = JsBridge.JS_CANCEL_METHOD;
                    break;
            }
            // Callbacks are one-shot: the entry is removed after it fires, so a repeated or late
            // reply for the same function is ignored until a new request registers again.
            if (!TextUtils.isEmpty(methodName)) {
                RingMonthCallback callback = callbacks.get(methodName);
                if (callback != null) {
                    callback.onRingMonthCallback((BaseMonthResult) msg.obj);
                    callbacks.remove(methodName);
                }
            }
        }
    };

    /**
     * Keyed by JavaScript function name, so a second request of the same kind sent before the
     * first reply replaces the first callback, and only the newer one is called.
     */
    private HashMap<String, RingMonthCallback> callbacks = new HashMap<>(6);

    @Retention(RetentionPolicy.SOURCE)
    @interface StateDef {
    }

    /**
     * Holder idiom: INSTANCE is built the first time getInstance touches this class, and JVM class
     * initialization makes that happen exactly once.
     */
    private static class SingletonHolder {
        @SuppressLint("StaticFieldLeak")
        private static CmccRingMonthMgr INSTANCE = new CmccRingMonthMgr();
    }

    private class JsBridge {
        // JS中供Android调用的方法
        private static final String JS_INIT_METHOD = "ringMonthInit";
        private static final String JS_QUERY_METHOD = "queryRingMonth";
        private static final String JS_ORDER_METHOD = "orderRingMonth";
        private static final String JS_CANCEL_METHOD = "cancelRingMonth";
        private static final String JS_DOWNLOAD_METHOD = "getRingDownloadLink";
        private static final String JS_AUDITION_METHOD = "getRingAuditionLink";

        // Android提供给JS的回调Java方法
        private static final String JS_INIT_CALLBACK = "initCallback";
        private static final String JS_QUERY_CALLBACK = "queryRingMonthCallback";
        private static final String JS_ORDER_CALLBACK = "orderRingMonthCallback";
        private static final String JS_CANCEL_CALLBACK = "cancelRingMonthCallback";
        private static final String JS_DOWNLOAD_CALLBACK = "getDownloadLinkCallback";
        private static final String JS_AUDITION_CALLBACK = "getAuditionLinkCallback";

        /**
         * JS初始化回调
         *
         * @param initMsg MonthStateResult
         */
        @JavascriptInterface
        public void initCallback(String initMsg) {
            DDLog.d(LOG_TAG, JS_INIT_CALLBACK + ": " + initMsg);
            sendResult(MSG_INIT, initMsg, MonthStateResult.class);
        }

        /**
         * 查询用户订购状态回调
         *
         * @param result MonthStateResult
         */
        @JavascriptInterface
        public void queryRingMonthCallback(String result) {
            DDLog.d(LOG_TAG, JS_QUERY_CALLBACK + ": " + result);
            sendResult(MSG_QUERY, result, MonthStateResult.class);
        }

        /**
         * 订阅服务结果码回调
         *
         * @param orderMsg MonthStateResult
         */
        @JavascriptInterface
        public void orderRingMonthCallback(String orderMsg) {
            DDLog.d(LOG_TAG, JS_ORDER_CALLBACK + ": " + orderMsg);
            sendResult(MSG_ORDER, orderMsg, MonthStateResult.class);
        }

        /**
         * 获取彩铃试听链接回调
         *
         * @param auditionMsg
         */
        @JavascriptInterface
        public void getAuditionLinkCallback(String auditionMsg) {
            DDLog.d(LOG_TAG, JS_AUDITION_CALLBACK + ": " + auditionMsg);
            // Audition and download replies carry a ringId and a link, so they are parsed into
            // their own result types rather than MonthStateResult.
            sendResult(MSG_AUDITION_LINK, auditionMsg, GetAuditionLinkResult.class);
        }

        /**
         * 取消包月返回
         *
         * @param cancelMsg
         */
        @JavascriptInterface
        public void cancelRingMonthCallback(String cancelMsg) {
            DDLog.d(LOG_TAG, JS_CANCEL_CALLBACK + ": " + cancelMsg);
            sendResult(MSG_CANCEL, cancelMsg, MonthStateResult.class);
        }

        /**
         * 获取下载链接返回
         *
         * @param downLoadMsg
         */
        @JavascriptInterface
        public void getDownloadLinkCallback(String downLoadMsg) {
            DDLog.d(LOG_TAG, JS_DOWNLOAD_CALLBACK + ": " + downLoadMsg);
            sendResult(MSG_DOWNLOAD_LINK, downLoadMsg, GetDownLinkResult.class);
        }

        /**
         * 发送结果给Handler
         */
        private <T extends BaseMonthResult> void sendResult(int msgType, String msg, @NonNull Class<T> clz) {
            // Parses with a fresh Gson and posts to the main-thread Handler. A parse exception is
            // only printed: the message is still sent with a null obj, so the waiting callback
            // still runs, with null. clz must match the type the callback for msgType expects.
            Message message = Message.obtain();
            message.what = msgType;
            T result = null;
            try {
                Gson gson = new Gson();
                result = gson.fromJson(msg, clz);
            } catch (Exception e) {
                e.printStackTrace();
            }
            message.obj = result;
            handler.sendMessage(message);
        }
    }

    // 获取单例
    public static CmccRingMonthMgr getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private CmccRingMonthMgr() {
        // Runs on whichever thread first calls getInstance.
        context = App.getContext();
        setupWebViewSafely();
    }

    private void setupWebViewSafely() {
        // The WebView has to be created on the main looper's thread. Off that thread creation is
        // posted, so webView stays null until the main thread runs it, and loadJs calls made in
        // between are dropped.
        if (handler.getLooper().getThread().getId() == Thread.currentThread().getId()) {
            setupWebView();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    setupWebView();
                }
            });
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void setupWebView() {
        webView = new WebView(context);
        WebSettings settings = webView.getSettings();
        // JavaScript is needed because the page and the bridge talk only through script; DOM
        // storage and the private database directory give the page a place to keep the init data
        // it reuses.
        settings.setJavaScriptEnabled(true);
        settings.setDatabaseEnabled(true);
        String dir = context.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        settings.setDatabasePath(dir);
        settings.setGeolocationEnabled(true);
        settings.setAllowContentAccess(true);
        settings.setBlockNetworkLoads(false);
        settings.setBlockNetworkImage(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(false);
        settings.setSavePassword(false);
        // No cache, so every initSdk fetches the page from the network again.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);
        // setMixedContentMode exists only from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            DDLog.d(LOG_TAG, "set mix content");
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        settings.setDefaultTextEncodingName("UTF-8");

        // Objects added with addJavascriptInterface appear only after the next page load, so the
        // bridge is registered here, before initSdk's loadUrl.
        webView.addJavascriptInterface(new JsBridge(), "app");

        webView.setWebViewClient(new WebViewClient());
        // 设置Web视图
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                DDLog.d(LOG_TAG, "onReceivedSslError: " + error.toString());
                handler.cancel();// 证书错误时中止加载
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
        webView.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * 判断彩铃包月功能是否可用
     *
     * @param phoneNum 号码
     */
    public static boolean isRingMonthEnable(String phoneNum) {
        // A null or empty number is rejected before the operator lookup; only numbers CommonUtils
        // classifies as cm count as eligible.
        if (TextUtils.isEmpty(phoneNum)) {
            return false;
        } else {
            // TAG: 彩铃包月功能
            CommonUtils.ServiceType type = CommonUtils.getOperatorType(phoneNum);
            if (type == CommonUtils.ServiceType.cm) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Common envelope for every page reply. Gson fills fields by name from the reply JSON, so a
     * reply without resCode leaves it 0, which equals CODE_FAIL.
     */
    public static class BaseMonthResult {
        public static final int CODE_SUCCESS = 1;    // 成功
        public static final int CODE_FAIL = 0;       // 不成功

        private int resCode;    // 1为成功,0为不成功
        private String resMsg;

        public BaseMonthResult() {
        }

        public BaseMonthResult(int resCode, String resMsg) {
            this.resCode = resCode;
            this.resMsg = resMsg;
        }

        public int getResCode() {
            return resCode;
        }

        public String getResMsg() {
            return resMsg;
        }

        public void setResCode(int resCode) {
            this.resCode = resCode;
        }

        public void setResMsg(String resMsg) {
            this.resMsg = resMsg;
        }
    }

    /**
     * monthState stays 0, MONTH_STATE_UNORDERED, when the reply omits it; the local rejections in
     * initSdk set MONTH_STATE_UNINIT explicitly.
     */
    public static class MonthStateResult extends BaseMonthResult {
        // 用户包月状态【0：未订阅；1：已订阅；-1：未登录】
        public static final int MONTH_STATE_UNINIT = -1;
        public static final int MONTH_STATE_UNORDERED = 0;
        public static final int MONTH_STATE_ORDERED = 1;

        private int monthState;  // 用户包月状态【0：未订阅；1：已订阅；-1：未登录】

        public int getMonthState() {
            return monthState;
        }

        public void setMonthState(int monthState) {
            this.monthState = monthState;
        }
    }

    /**
     * Filled from the audition reply, where the page returns the ringId next to the link.
     */
    public static class GetAuditionLinkResult extends BaseMonthResult {
        private String ringId;
        private String auditionLink;

        public String getRingId() {
            return ringId;
        }

        public String getAuditionLink() {
            return auditionLink;
        }

        public void setRingId(String ringId) {
            this.ringId = ringId;
        }

        public void setAuditionLink(String auditionLink) {
            this.auditionLink = auditionLink;
        }
    }

    /**
     * Filled from the download reply, where the page returns the ringId next to the link.
     */
    public static class GetDownLinkResult extends BaseMonthResult {
        private String ringId;
        private String downloadLink;

        public String getRingId() {
            return ringId;
        }

        public String getDownloadLink() {
            return downloadLink;
        }

        public void setRingId(String ringId) {
            this.ringId = ringId;
        }

        public void setDownloadLink(String downloadLink) {
            this.downloadLink = downloadLink;
        }
    }

    /**
     * Hands out the shared WebView only to RingMonthActivity and records that activity weakly, so
     * orderRingMonth can finish it without keeping it alive; any other activity gets null.
     */
    public WebView getWebView(Activity activity) {
        if (activity instanceof RingMonthActivity) {
            activityRef = new WeakReference<>((RingMonthActivity) activity);
            return webView;
        } else {
            return null;
        }
    }

    public boolean isInited() {
        return initState == INIT_STATE_SUCCESS;
    }

    /**
     * 初始化彩铃包月，在调彩铃包月任何接口前，必须要先调该方法。
     * 初始化信息缓存在Web页面，需要重复使用。
     *
     * @param callback
     */
    public void initSdk(RingMonthCallback<MonthStateResult> callback, String phone, String channel) {
        // Both local rejections answer through the callback at once, without touching the page or
        // initState, and each applies only when a callback is given.
        if (TextUtils.isEmpty(phone) && callback != null) {
            MonthStateResult monthStateResult = new MonthStateResult();
            monthStateResult.setResCode(BaseMonthResult.CODE_FAIL);
            monthStateResult.setResMsg("输入号码为空");
            monthStateResult.setMonthState(MonthStateResult.MONTH_STATE_UNINIT);
            callback.onRingMonthCallback(monthStateResult);
            return;
        }

        // TAG: 彩铃包月功能
        if (CommonUtils.getOperatorType(phone) != CommonUtils.ServiceType.cm
                && callback != null) {
            MonthStateResult result = new MonthStateResult();
            result.setResCode(BaseMonthResult.CODE_FAIL);
            result.setResMsg("非移动用户");
            result.setMonthState(MonthStateResult.MONTH_STATE_UNINIT);
            callback.onRingMonthCallback(result);
            return;
        }

        // An empty channel keeps the previous one, so the last non-empty channel, DEFAULT_CHANNEL
        // at first, carries over to later inits, including the re-init from queryRingMonth.
        this.initPhone = phone;
        if (!TextUtils.isEmpty(channel)) {
            this.channel = channel;
        }
        // The callback is registered before loadUrl, so the init reply finds it.
        callbacks.put(JsBridge.JS_INIT_METHOD, callback);
        initState = INIT_STATE_START;

        // The base parameters follow data= as raw JSON, for example
        // {"phone":…,"from":"ringDD_ar","version":…} with the default channel.
        String url = "https://vip.ringapp.example/cailing/vip/smartvip/ring_month_v1.html?data=";
        String basePhoneParams = buildBaseParams(phone, this.channel);
        url += basePhoneParams;
        DDLog.d(LOG_TAG, "initSdk: " + url);
        webView.loadUrl(url);
    }

    /**
     * 查询用户是否是彩铃包月用户，返回用户状态和手机号信息。
     * @param callback
     */
    public void queryRingMonth(final RingMonthCallback<MonthStateResult> callback) {
        // When not initialized, this runs initSdk with the stored phone and channel and gives the
        // init reply, also a MonthStateResult, to the caller; no query is sent on this path.
        // Before any initSdk, initPhone is null, so the caller gets the empty-number failure at
        // once.
        if (!isInited()) {
            RingMonthCallback<MonthStateResult> initCallback = new RingMonthCallback<MonthStateResult>() {
                @Override
                public void onRingMonthCallback(@Nullable MonthStateResult result) {
                    if (callback != null) {
                        callback.onRingMonthCallback(result);
                    }
                }
            };
            initSdk(initCallback, initPhone, channel);
        } else {
            queryRingMonthCached(callback);
        }
    }

    private void queryRingMonthCached(RingMonthCallback<MonthStateResult> callback) {
        callbacks.put(JsBridge.JS_QUERY_METHOD, callback);
        loadJs(JsBridge.JS_QUERY_METHOD, null);
    }

    public void cancelRingMonth(RingMonthCallback<MonthStateResult> callback) {
        callbacks.put(JsBridge.JS_CANCEL_METHOD, callback);
        loadJs(JsBridge.JS_CANCEL_METHOD, null);
    }

    // 彩铃包月, 包月需要打开SDK页面
    public void orderRingMonth(final RingMonthCallback<MonthStateResult> callback) {
        // The wrapper forwards the order reply, then finishes RingMonthActivity 300 ms later on
        // the main thread if it is still alive; callback must be non-null because the wrapper
        // calls it directly.
        RingMonthCallback<MonthStateResult> resultCallback = new RingMonthCallback<MonthStateResult>() {
            @Override
            public void onRingMonthCallback(@Nullable MonthStateResult result) {
                callback.onRingMonthCallback(result);

                // 延迟300ms关闭彩铃包月
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (activityRef != null) {
                            RingMonthActivity activity = activityRef.get();
                            if (activity != null && !activity.isFinishing()) {
                                activity.finish();
                            }
                        }
                    }
                }, 300);
            }
        };

        callbacks.put(JsBridge.JS_ORDER_METHOD, resultCallback);
        // The order script goes out right after startActivity, in the same WebView the activity
        // will show once it takes it through getWebView.
        Intent intent = new Intent(context, RingMonthActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        loadJs(JsBridge.JS_ORDER_METHOD, null);
    }

    // 获取彩铃试听链接
    public void getAuditionUrl(RingMonthCallback<GetAuditionLinkResult> callback, String ringId) {
        callbacks.put(JsBridge.JS_AUDITION_METHOD, callback);
        loadJs(JsBridge.JS_AUDITION_METHOD, ringId);
    }

    // 获取下载链接
    public void getRingDownLink(RingMonthCallback<GetDownLinkResult> callback, String ringId) {
        callbacks.put(JsBridge.JS_DOWNLOAD_METHOD, callback);
        loadJs(JsBridge.JS_DOWNLOAD_METHOD, ringId);
    }

    /**
     * Builds a javascript: URL calling a page function with at most one single-quoted string
     * argument: JS_AUDITION_METHOD with ringId "123" gives javascript:getRingAuditionLink('123'),
     * and a null or empty param gives javascript:getRingAuditionLink(). Without a WebView nothing
     * is sent and the registered callback stays waiting.
     */
    private void loadJs(String method, @Nullable String param) {
        if (webView != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("javascript:").append(method).append("(");
            if (!TextUtils.isEmpty(param)) {
                sb.append("'").append(param).append("'");
            }
            sb.append(")");
            webView.loadUrl(sb.toString());
        }
    }

    /**
     * 创建基础参数字符串
     *                 手机号码等基本参数
     * @return
     */
    private String buildBaseParams(String phone, String channel) {
        // JSONObject escapes the values it writes; the catch path assembles the string by hand
        // instead.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("phone", phone);     //写入手机号码
            jsonObject.put("from", channel);    //源策参数
            jsonObject.put("version", CommonUtils.getVersionName());
            DDLog.d(LOG_TAG, "getBaseUrlParams: " + jsonObject.toString());
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();

            StringBuilder sb = new StringBuilder();
            sb.append("{\"+phone\":\"")
                    .append(phone)
                    .append("\",\"from\":\"")
                    .append(channel)
                    .append("\",\"version\":\"")
                    .append(CommonUtils.getVersionName())
                    .append("\"}");
            DDLog.d(LOG_TAG, "getBaseUrlParams: " + sb.toString());
            return sb.toString();
        }
    }

    /**
     * 在Activity销毁时调用
     */
    public void releaseUi() {
        // Removes the shared WebView from the closing activity's layout, because a View can have
        // only one parent and the next RingMonthActivity must add it again; the WebView itself
        // stays alive for later requests.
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

    public String getInitPhone() {
        return initPhone;
    }

    public int getInitState() {
        return initState;
    }

    /**
     * 加载结果回调
     * @param <T>
     */
    public interface RingMonthCallback<T extends BaseMonthResult> {
        /**
         * Called on the main thread from the Handler, or on the caller's thread for initSdk's
         * local rejections; result is null when the page reply could not be parsed.
         */
        void onRingMonthCallback(@Nullable T result);
    }
}
