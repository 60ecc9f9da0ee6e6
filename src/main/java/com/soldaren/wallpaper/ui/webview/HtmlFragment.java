/*
 * Shows one web page in a WebView: newInstance puts the URL into the fragment arguments,
 * parseBundleData reads it into url, initView configures the WebView and attaches the clients and
 * a JavaScript bridge, and loadData loads the page. ChromeClient drives the progress bar from load
 * progress. WebClient keeps pages inside this WebView and tells jsInterface which page has started
 * loading. canGoBack and goBack let the host step back through the WebView's history. After
 * onDestroyView destroys the WebView and clears the field, those two methods do nothing and
 * canGoBack returns false.
 */
package com.soldaren.wallpaper.ui.webview;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.soldaren.common.log.DDLog;
import com.soldaren.common.ui.base.BaseStateFragment;
import com.soldaren.wallpaper.R;

public class HtmlFragment extends BaseStateFragment {
	private static final String TAG = "HtmlFragment";
	public static final String KEY_URL = "key_url";

	private WebView webView;
	private WebViewJsInterface jsInterface;
	private ProgressBar progressBar;

	private String url;

	public HtmlFragment() {
	}

	/**
	 * The URL goes through the arguments Bundle rather than a setter, so parseBundleData can read
	 * it back under KEY_URL.
	 */
	public static HtmlFragment newInstance(String url) {
		HtmlFragment htmlFragment = new HtmlFragment();
		Bundle bundle = new Bundle();
		bundle.putString(KEY_URL, url);
		htmlFragment.setArguments(bundle);

		return htmlFragment;
	}

	/**
	 * 是否可以回退上一页
	 */
	public boolean canGoBack() {
		// webView is null before initView and after onDestroyView, and then no history is
		// reported.
		if (webView != null) {
			return webView.canGoBack();
		}
		return false;
	}

	public void goBack() {
		if (webView != null) {
			// 返回上一页面
			webView.goBack();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initView(Bundle savedInstanceState) {

		webView = mRootView.findViewById(R.id.webview_wv);
		progressBar = mRootView.findViewById(R.id.progress_pb);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Wide viewport together with overview mode makes the page lay out at its own width and
		// start zoomed out to fit the screen.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setDomStorageEnabled(true);
		//是否支持手势缩放，默认true
		webSettings.setSupportZoom(false);
		webSettings.setSavePassword(false);
		webSettings.setAllowFileAccess(false);
		// With LOAD_NO_CACHE every load of url goes to the network instead of being served from
		// the HTTP cache.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		// Removes these three interface names from the page's JavaScript scope in case the
		// platform registered them, so only register_js stays exposed.
		webView.removeJavascriptInterface("searchBoxJavaBridge_");
		webView.removeJavascriptInterface("accessibility");
		webView.removeJavascriptInterface("accessibilityTraversal");

		// setMixedContentMode only exists from API 21, hence the version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		webView.requestFocus(View.FOCUS_DOWN);
		//为了防止跳到浏览器打开的
		webView.setWebViewClient(new WebClient());
		webView.setWebChromeClient(new ChromeClient());

		// Pages reach this object as register_js. It is built from the hosting activity when the
		// view is created, and answers only while the page is on the host of url.
		jsInterface = new WebViewJsInterface(getActivity(), url);
		webView.addJavascriptInterface(jsInterface, "register_js");
		setPageState(1003);
	}

	@Override
	protected boolean isLazyLoadData() {
		return false;
	}

	@Override
	protected void loadData() {
		webView.loadUrl(url);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Destroys the WebView once the view is torn down and drops the reference, so later back
		// checks fall through to their null branch.
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
	}

	@Override
	protected void parseBundleData(Bundle bundle) {
		super.parseBundleData(bundle);
		// A missing KEY_URL leaves url null.
		url = bundle.getString(KEY_URL);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.wallpaperdd_fragment_html;
	}


	private class ChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// At 100 the bar is hidden. Any lower value shows it again, so it reappears when the
			// next navigation starts reporting progress.
			if (newProgress == 100) {
				progressBar.setVisibility(View.GONE);
			} else {
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(newProgress);
			}
		}
	}

	/**
	 * Non-static so it can tell jsInterface which page has started.
	 */
	private class WebClient extends WebViewClient {
		// 页面加载完成调用的方法
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		// 页面开始加载调用的方法
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// The parameter url shadows the fragment's url field. It is the page actually
			// starting, for example a link target, and jsInterface gets it on every page start.
			jsInterface.pageUrl = url;
		}

		// 加载错误调用的方法
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			super.onReceivedError(view, request, error);
		}

		/**
		 * 设置不跳到浏览器
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets this WebView load the link itself instead of handing it to
			// another app.
			DDLog.d(TAG, "override url:" + url);
			return false;
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
			return super.shouldInterceptRequest(view, request);
		}


	}

}
