/*
 * Hosts a WebView that loads the URL given to newInstance and shows load progress in a progress
 * bar. The URL goes into the fragment arguments and is read back by parseBundleData. initView then
 * finds the views and configures the WebView, building the JavaScript bridge from that URL, so url
 * must already be set when initView runs. loadData loads the page, and LoggingWebViewClient tells
 * the bridge about each new page. back() steps through the page history before closing the
 * activity, and onDestroyView destroys the WebView and clears the field.
 */
package com.soldaren.wallpaper.ui.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.soldaren.common.log.DDLog;
import com.soldaren.common.ui.base.BaseLazyFragment;
import com.soldaren.wallpaper.R;

public class WebViewFragment extends BaseLazyFragment {
    private static final String TAG = WebViewFragment.class.getSimpleName();
    public static final String KEY_URL = "key_url";
    /**
     * Empty until parseBundleData runs, and null if the arguments lack KEY_URL; the bridge and
     * loadUrl both use this value.
     */
    private String url = "";
    private WebView webView;
    /**
     * Shared with LoggingWebViewClient, which writes the current page address into it on every
     * page start.
     */
    private WebViewJsInterface jsInterface;
    private ProgressBar progressBar;

    public WebViewFragment() {
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebSettings() {
        WebSettings webSettings = webView.getSettings();
        // JavaScript has to be on for pages to call the register_js bridge added at the end of
        // this method.
        webSettings.setJavaScriptEnabled(true);
        // Together with overview mode, the page is laid out by its viewport settings and first
        // shown zoomed out to fit the screen width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(false);//不显示webView缩放按钮。
        webSettings.setDomStorageEnabled(true);
        // 不支持缩放
        webSettings.setSupportZoom(false);

        webSettings.setSavePassword(false);
        // 禁止访问文件
        webSettings.setAllowFileAccess(false);
        // 不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Lets page audio and video start without a tap.
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        // Drops objects that some older platform WebViews expose to page JavaScript, so pages
        // cannot reach them.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        // The mixed content setting only exists from API 21; compatibility mode lets an HTTPS page
        // load some HTTP content, such as images.
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.requestFocus(View.FOCUS_DOWN);
        // Both clients are inner classes, so they reach jsInterface and progressBar through this
        // fragment.
        webView.setWebViewClient(new LoggingWebViewClient());
        webView.setWebChromeClient(new ProgressChromeClient());
        // The bridge records the host of the starting url here and ignores calls once the page has
        // left that host.
        jsInterface = new WebViewJsInterface(getActivity(), url);
        // Pages call the bridge methods through a global JavaScript object with this name.
        webView.addJavascriptInterface(jsInterface, "register_js");//供js调用的APP跳转接口
    }

    /**
     * The URL is kept in the arguments Bundle rather than a field, so it is still there when the
     * system recreates the fragment.
     */
    public static WebViewFragment newInstance(String url) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_URL, url);
        fragment.setArguments(bundle);
        return fragment;
    }

    private class LoggingWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            DDLog.d(TAG, "override url:" + url);
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Runs on the main thread for each navigation, redirects included, so the bridge's
            // host check always sees the page now loading.
            jsInterface.pageUrl = url;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }
    }

    /**
     * 显示页面加载进度
     */
    private class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Progress runs from 0 to 100; 100 means the load is done, so the bar is hidden
            // instead of filled.
            if (newProgress >= 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
        }
    }

    /**
     * 返回上一页，无法返回时关闭页面
     */
    public void back() {
        // webView is null after onDestroyView, and then the activity is finished instead.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        Activity activity = mActivity;
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallpaperdd_fragment_html;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Both views must be found before initWebSettings, which uses them.
        webView = mRootView.findViewById(R.id.webview_wv);
        progressBar = mRootView.findViewById(R.id.progress_pb);
        initWebSettings();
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
        if (webView != null) {
            // The field is cleared afterwards so back() and later calls see null instead of a
            // destroyed view.
            webView.destroy();
            if (webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView = null;
        }
    }

    @Override
    protected void parseBundleData(Bundle bundle) {
        super.parseBundleData(bundle);
        // Replaces the empty default; a missing key leaves url null.
        url = bundle.getString(KEY_URL);
    }
}
