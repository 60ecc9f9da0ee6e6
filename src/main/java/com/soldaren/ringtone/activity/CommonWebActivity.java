package com.soldaren.ringtone.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.soldaren.base.bean.UserInfo;
import com.soldaren.common.log.DDLog;
import com.soldaren.commonres.view.DDTopBar;
import com.soldaren.core.messagemgr.MessageID;
import com.soldaren.core.messagemgr.MessageManager;
import com.soldaren.core.modulemgr.ModMgr;
import com.soldaren.core.observers.IVipObserver;
import com.soldaren.ringtone.R;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.DDThreadPool;
import com.soldaren.util.HttpRequest;
import com.soldaren.util.StringUtil;
import com.soldaren.util.cailing.RequestHandler;
import com.soldaren.util.cailing.RequstResult;
import com.soldaren.util.cmcc.ChinaMobileWebMgr;
import com.soldaren.util.cucc.ChinaUnicomUtils;
import com.soldaren.util.widget.KwToast;

import java.net.URLDecoder;

/**
 * 通用的Web活动，用于显示H5页面。
 */
public class CommonWebActivity extends BaseActivity {
	private static final String TAG = "CommonWebActivity";
	/**
	 * Replaced in onCreate by the "url" extra, which getStringExtra returns as null when the extra
	 * is absent.
	 */
	private String url = "";
	private String listId = "";
	private String ringId = "";
	/**
	 * orderId and orderType are only read by JsInterface.confirmResult, which does nothing unless
	 * both are set.
	 */
	private String orderId;
	private int orderType;
	private String logParams = "";
	private WebView webView;

	public static final int CODE = 24;
	private DDTopBar topBar;

	/**
	 * Must run after setContentView, because findViewById looks up the top bar in the inflated
	 * layout.
	 */
	private void initView() {
		topBar = findViewById(R.id.top_bar);
		topBar.setLeftBackClickListener(this::onBackClick);
	}

	/**
	 * Adds a 2dp horizontal progress bar as a child of the WebView at (0,0), so webView must
	 * already be assigned. Any exception is caught and printed, which leaves the page without a
	 * progress bar or title updates.
	 */
	private void initProgressBar() {
		final ProgressBar progressbar;
		try {
			progressbar = new ProgressBar(this, null,
					android.R.attr.progressBarStyleHorizontal);
			progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils
					.dip2px(2.0f), 0, 0));
			// A plain colour resource is used as the progress drawable, so the bar is a solid
			// strip of that colour.
			Drawable drawable = getResources().getDrawable(
					R.color.bkg_green);
			progressbar.setProgressDrawable(drawable);
			webView.addView(progressbar);

			progressbar.setVisibility(View.VISIBLE);
			WebChromeClient webchromclient = new WebChromeClient() {

				@Override
				public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
					// At 100 the bar is hidden. Any lower value, such as 40 on a later navigation,
					// shows it again and sets its progress to 40.
					if (newProgress == 100) {
						progressbar.setVisibility(View.GONE);
					} else {
						progressbar.setVisibility(View.VISIBLE);
						progressbar.setProgress(newProgress);
					}
				}

				@Override
				public void onReceivedTitle(WebView view, String title) {
					// Each time a page reports a title, it replaces the top bar title.
					topBar.setTitle(title);
					super.onReceivedTitle(view, title);
				}
			};
			webView.setWebChromeClient(webchromclient);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 通过中国移动接口重新检查vip和彩铃状态
	 */
	private void checkVipStatus() {
		// Asks ChinaMobileWebMgr.initWebSdk about the stored phone number and rewrites the cached
		// UserInfo from the answer. The update is then passed to IVipObserver listeners through
		// MessageManager.
		final UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();
		ChinaMobileWebMgr.getInstance().initWebSdk(
				new RequestHandler() {
					@Override
					public void onFailure(RequstResult.BaseResult result) {
						KwToast.show("检查用户信息失败");
						// On failure the VIP type drops to 0 and is saved before observers are
						// notified, so they read the demoted state.
						userInfo.setVipType(0);
						ModMgr.getUserInfoMgr().updateUserInfo(userInfo);
						MessageManager.getInstance().syncNotify(
								MessageID.OBSERVER_VIP,
								new MessageManager.Caller<IVipObserver>() {
									@Override
									public void call() {
										ob.onStateChange();
									}
								});
					}

					@Override
					public void onSuccess(RequstResult.BaseResult result) {
						// Results of any other type leave the user info untouched and send no
						// notification.
						if (result instanceof RequstResult.CmCheckCailingAndVipResult) {
							RequstResult.CmCheckCailingAndVipResult vipAndCailing = (RequstResult.CmCheckCailingAndVipResult) result;
							// In this branch observers are notified before updateUserInfo stores
							// the new VIP and cailing values at the end of the block.
							if (vipAndCailing.vipResult.isSucceed()) {
								userInfo.setVipType(1);
								MessageManager.getInstance().syncNotify(
										MessageID.OBSERVER_VIP,
										new MessageManager.Caller<IVipObserver>() {
											@Override
											public void call() {
												ob.onStateChange();
											}
										});
							} else {
								userInfo.setVipType(0);
								MessageManager.getInstance().syncNotify(
										MessageID.OBSERVER_VIP,
										new MessageManager.Caller<IVipObserver>() {
											@Override
											public void call() {
												ob.onStateChange();
											}
										});
							}

							if (vipAndCailing.cailingResult.isSucceed()) {
								userInfo.setCailingType(1);
							} else {
								userInfo.setCailingType(0);
							}
							// Login type 1 is the code that sendOpenVipRequest reports as "phone".
							userInfo.setLoginType(1);
							ModMgr.getUserInfoMgr().updateUserInfo(userInfo);
						}
					}
				}, userInfo.getPhoneNum(), false);
	}

    /**
     * Order matters. Settings and the bridge are set up first, and initProgressBar needs webView
     * assigned. The client is installed before the load so that the first navigation is already
     * intercepted.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	private void initWebView() {
		webView = findViewById(R.id.web_view);

        webView.setInitialScale(1 << 8); // 256
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// With LOAD_NO_CACHE, pages are always fetched from the network.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setAppCacheEnabled(false);
		webView.getSettings().setSavePassword(false);
		webView.getSettings().setAllowFileAccess(false);
        // These three names are removed from the page's JavaScript bridges before "ringTone" is
        // added.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
		// The page can call window.ringTone.closeWindow() and window.ringTone.confirmResult().
		webView.addJavascriptInterface(new JsInterface(), "ringTone");
        // Mixed content mode only exists from Lollipop on, so older devices keep the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            DDLog.d(TAG, "set mix content");
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

		initProgressBar();

		webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError sslError) {
                DDLog.d(TAG, "onReceivedSslError: " + sslError.getPrimaryError());
                // Any certificate error cancels the load instead of proceeding.
                handler.cancel();
            }

            @Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The check uses contains, so the marker matches anywhere in the URL. The decoded
				// URL is only logged. The open is reported first, and then the VIP status is
				// fetched again.
				if (url.contains("ddip://ddbb/w2c_cm_open_vip")) { // 调用了开通按钮
					String param = URLDecoder.decode(url);
					sendOpenVipRequest(); // 发送开通包月成功通知
					DDLog.d(TAG, param);
					checkVipStatus(); // 重新检查会员状态
					return true;
				} else if (url.contains("ddip://ddbb/w2c_close_window")) {
					finish();
					return true;
				}
				// Every other URL loads in this same WebView, and returning true stops default
				// handling.
				view.loadUrl(url);
				return true;
			}
		});
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// initWebView is called from onCreate on the UI thread, so the load runs at once
				// with whatever url the Intent supplied.
				webView.loadUrl(url);
			}
		});
	}

	private void onBackClick(View view) {
		finish();
	}

	/**
	 * 用于c2s发包
	 */
	private void sendOpenVipRequest() {
		// Builds the query for the "openvip" report. Login codes 1, 2, 3 and 5 map to names, and
		// any other code, such as 4, leaves "&3rd=" empty. For example, login code 5 with ringId
		// "r1" yields "...&3rd=weixin&rid=r1&viptype=cm_open_vip&cm_uid=...".
		final UserInfo userInfo = ModMgr.getUserInfoMgr().getUserInfo();
		final String imsi = CommonUtils.getIMSI();
		final String serviceType = CommonUtils.getServiceType().toString();
		String loginType = "";
		switch (userInfo.getLoginType()) {
			case 1:
				loginType = "phone";
				break;
			case 2:
				loginType = "qq";
				break;
			case 3:
				loginType = "weibo";
				break;
			case 5:
				loginType = "weixin";
				break;
		}
		final StringBuffer params = new StringBuffer();
		params.append("&newimsi=").append(imsi)
				.append("&phone=").append(userInfo.getPhoneNum())
				.append("&st=").append(serviceType)
				.append("&3rd=").append(loginType)
				.append("&rid=").append(ringId)
				.append("&viptype=").append("cm_open_vip")
				.append("&cm_uid=")
				.append(ChinaMobileWebMgr.getInstance().getUserId());

		// The GET runs on a DDThreadPool thread, away from the UI thread, and its response is only
		// logged.
		DDThreadPool.runThread(new Runnable() {
			@Override
			public void run() {
				String res = HttpRequest.httpGet("&type=openvip", params.toString());
                DDLog.d(TAG, "res:" + res);
			}
		});
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent;
		// The extras are read before setContentView and initWebView, because initWebView loads
		// url. Without an Intent, the field defaults stay.
		if ((intent = getIntent()) != null) {
			url = intent.getStringExtra("url");
			ringId = intent.getStringExtra("ring_id");
			listId = intent.getStringExtra("list_id");
			orderId = intent.getStringExtra("order_id");
			// If the extra is missing, order_type is 0, and confirmResult then returns early.
			orderType = intent.getIntExtra("order_type", 0);
			logParams = intent.getStringExtra("log_params");
		}
		setContentView(R.layout.activity_common_web);
		initView();
		initWebView();
	}

    @Override
    protected void onDestroy() {
        // Blanks the page, clears history and detaches the view from its parent before destroy.
        // Nulling the field lets the null check skip this on any later call.
        if (webView != null) {
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

	public class JsInterface {
		@JavascriptInterface
		public void closeWindow() {
			CommonWebActivity.this.finish();
		}

		@JavascriptInterface
		public void confirmResult() {
			DDLog.d(TAG, "confirmResult: ");
			// Returns early when orderId is null or empty or orderType is 0. Otherwise it waits
			// 1000 ms and then hands the order id, type, ring id and log parameters to
			// ChinaUnicomUtils.qrySecondConfirmOrder.
			if (StringUtil.isNullOrEmpty(orderId) || orderType == 0) {
				return;
			}
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					ChinaUnicomUtils.getInstance().qrySecondConfirmOrder(orderId, orderType, ringId, logParams);
				}
			}, 1000);
		}
	}
}
