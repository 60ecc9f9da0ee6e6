package com.soldaren.wallpaper.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.Logger;
import com.soldaren.wallpaper.utils.stats.EventTracker;

import java.util.HashMap;

/**
 * This shows one URL in a WebView. Links with the same path load in place; others open in
 * MyWebViewActivity.
 */
public class HtmlFragment extends WallpaperBaseFragment {
    public static final String URL_KEY = "key_url";

    private WebView webView;
    private ProgressBar progressBar;
    private boolean pageReady;
    private String url;
    private String loadedUrl;
    private boolean loaded;

    public static HtmlFragment newInstance(String url) {
        Bundle bundle = new Bundle();
        bundle.putString(URL_KEY, url);
        HtmlFragment fragment = new HtmlFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            url = args.getString(URL_KEY);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.wallpaperdd_fragment_html, container, false);
        webView = (WebView) root.findViewById(R.id.webview_wv);
        progressBar = (ProgressBar) root.findViewById(R.id.progress_pb);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(false);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(false);

        webView.requestFocus(View.FOCUS_DOWN);
        webView.setWebViewClient(new OverrideUrlClient());
        webView.setWebChromeClient(new ProgressChromeClient());

        // This is set only after the WebView is configured. Together with loaded, it makes the URL
        // load once per created view.
        pageReady = true;
        loadUrlIfReady();

        return root;
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        progressBar = null;
        super.onDestroyView();
        // These are reset so a recreated view, which has a new WebView, loads the URL again.
        pageReady = false;
        loaded = false;
    }

    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            // At 100 the bar hides; any other value shows it with that progress.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
        }
    }

    private class OverrideUrlClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean result = false;

            Logger.debug(TAG, "override url:" + url);
            // Until the first load, loadedUrl is null and the WebView handles every link itself.
            if (loadedUrl != null && url != null) {
                if (loadedUrl.split("\\?")[0].equalsIgnoreCase(url.split("\\?")[0])) {
                    Logger.debug(TAG, "same url or refresh inside");
                } else {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("name", "头条");
                    EventTracker.trackEvent(context, "CLICK_LIST_ITEM", map);

                    HashMap<String, String> data = new HashMap<>();
                    data.put("url", url);
                    EventTracker.trackEvent(context, "EVENT_CLICK_BAIDU_FEED", data);

                    Intent intent = new Intent(context, MyWebViewActivity.class);
                    intent.putExtra("url", url);
                    context.startActivity(intent);
                    result = true;
                }
            }

            return result;
        }
    }

    private void loadUrlIfReady() {
        if (!pageReady || loaded || webView == null) {
            return;
        }
        // loadedUrl is recorded before loading, so redirects during that load compare against it.
        loadedUrl = url;
        try {
            webView.loadUrl(url);
        } catch (Exception e) {
            Logger.error(TAG, "load: " + e.getMessage());
        }
        // This is set even if loadUrl threw, so there is no retry until the view is recreated.
        loaded = true;
    }
}
