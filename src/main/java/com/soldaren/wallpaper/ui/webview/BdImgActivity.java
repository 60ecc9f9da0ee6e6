/*
 * Shows a web page in an in-app browser with exit, back, forward and refresh buttons, and turns
 * image downloads into an in-app wallpaper view. onCreate reads the "url" and "keyword" extras,
 * wires the buttons and both WebView clients, and then loads the url. The WebViewClient keeps
 * curUrl and the back/forward enabled state in step with each finished page. When a keyword is
 * given, a download listener handles image types: it logs the keyword, the current page and the
 * link. It then unwraps the real image address from a search redirect link and opens it as a
 * single WallpaperData through CommonMediaClickListener.
 */
package com.soldaren.wallpaper.ui.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldaren.common.log.DDLog;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.utils.CacheUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.listeners.CommonMediaClickListener;
import com.soldaren.wallpaper.model.WallpaperData;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 内置浏览器，并记录选择的图片
 */
public class BdImgActivity extends BaseActivity {
    private final static String TAG = BdImgActivity.class.getSimpleName();
    private final Activity mActivity = this;
    private WebView mWeb;
    private ProgressBar progressBar;
    private ImageView exitButton, backButton, forwardButton, refreshButton;
    private TextView titleTv;

    /**
     * Url of the last finished page, sent with each logged image pick as the page the image came
     * from. It stays empty until the first page finishes.
     */
    private String curUrl = "";
    /**
     * Keyword from the launching intent, which may be null. A non-empty value turns on image
     * download handling and becomes the name prefix of the opened wallpaper.
     */
    private String searchKeyWord = "";

    private void exitActivity(View v) {
        mActivity.finish();
    }

    private void backAction(View v) {
        if (mWeb.canGoBack()) {
            mWeb.goBack();
        }
    }

    private void forwardAction(View v) {
        if (mWeb.canGoForward()) {
            mWeb.goForward();
        }
    }

    private void refreshAction(View v) {
        mWeb.reload();
    }

    @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wallpaperdd_bdimg_activity);

        exitButton = findViewById(R.id.bdimg_btn_exit_web_activity);
        exitButton.setOnClickListener(v -> exitActivity(v));

        backButton = findViewById(R.id.bdimg_web_back);
        // Both buttons start disabled. onPageFinished enables them once the WebView history allows
        // going back or forward.
        backButton.setEnabled(false);
        backButton.setOnClickListener(v -> backAction(v));

        forwardButton = findViewById(R.id.bdimg_web_forward);
        forwardButton.setEnabled(false);
        forwardButton.setOnClickListener(v -> forwardAction(v));

        refreshButton = findViewById(R.id.bdimg_web_refresh);
        refreshButton.setOnClickListener(v -> refreshAction(v));

        progressBar = (ProgressBar) findViewById(R.id.bdimg_progressWebLoading);
        titleTv = findViewById(R.id.bdimg_title_name_tv);

        progressBar.setVisibility(View.GONE);

        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        searchKeyWord = intent.getStringExtra("keyword");
        mWeb = (WebView) findViewById(R.id.bdimg_webview_window);

        WebSettings webSettings = mWeb.getSettings();
        webSettings.setJavaScriptEnabled(true);
        mWeb.getSettings().setSupportZoom(true);
        mWeb.getSettings().setSavePassword(false);
        // 禁止file协议访问
        mWeb.getSettings().setAllowFileAccess(false);

        // These named JavaScript interfaces are removed from the WebView, so page scripts cannot
        // call them.
        mWeb.removeJavascriptInterface("searchBoxJavaBridge_");
        mWeb.removeJavascriptInterface("accessibility");
        mWeb.removeJavascriptInterface("accessibilityTraversal");

        mWeb.requestFocus(View.FOCUS_DOWN);
        // A tap gives the WebView focus again if it lost it, so text fields in the page can take
        // input. Returning false leaves the touch for the WebView to handle as usual.
        mWeb.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });

        // Without a keyword no download listener is installed, so this screen does not act on
        // downloads at all.
        if (searchKeyWord != null && searchKeyWord.length() != 0) {
            mWeb.setDownloadListener(new ImageDownloadListener());
        }
        mWeb.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // Progress below 100 shows and fills the bar. At 100 the bar is reset to 0 and
                // hidden, so the next load starts from an empty bar.
                if (progress < 100) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(progress);
                }
                if (progress == 100) {
                    progressBar.setProgress(0);
                    progressBar.setVisibility(View.GONE);
                }
            }

            public void onReceivedTitle(WebView view, String title) {
                DDLog.d(TAG, "title = " + title);
                titleTv.setText(title);
            }
        });
        mWeb.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                DDLog.d(TAG, "onPageFinished. goback = " + view.canGoBack() + ", forward = " + view.canGoForward());
                DDLog.d(TAG, "onPageFinished. url = " + url);
                // Only finished pages update curUrl, so an image picked while a new page is still
                // loading is logged with the previous page.
                curUrl = url;
                backButton.setEnabled(view.canGoBack());
                forwardButton.setEnabled(view.canGoForward());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                DDLog.d(TAG, "jump url:" + url);

                // Links with this prefix, and links ending in "apk", are swallowed: returning true
                // without loading keeps the current page. Every other link is loaded in this same
                // WebView instead of going to another app.
                if (url.startsWith("wandoujia")) {
                    return true;
                }
                if (url.endsWith("apk")) {
                    return true;
                } else {
                    view.loadUrl(url);
                    return true;
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }
        });

        mWeb.loadUrl(url);
    }

    /**
     * The back key walks the web history first and closes the activity only when there is nothing
     * to go back to. The key is consumed either way.
     */
    public boolean onKeyDown(int key_code, KeyEvent key_event) {
        if (key_code == KeyEvent.KEYCODE_BACK) {
            final WebView webView = findViewById(R.id.bdimg_webview_window);
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                DDLog.d(TAG, "finish()");
                finish();
            }
            return true;
        }
        return super.onKeyDown(key_code, key_event);
    }

    /*
     * 下载图片类型的链接时，记录搜索结果并打开该图片
     */
    private class ImageDownloadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

            DDLog.d(TAG, "url = " + url);
            DDLog.d(TAG, "userAgent = " + userAgent);
            DDLog.d(TAG, "contentDisposition = " + contentDisposition);
            DDLog.d(TAG, "mimetype = " + mimetype);

            // Only image mime types are handled, so other downloads are dropped. The search result
            // log is enqueued with a null callback, so nothing here reacts to its outcome.
            if (null != mimetype && mimetype.contains("image/")) {
                // 统计
                AppDepend.Ins.provideDataManager().logBdSearchResult(searchKeyWord, curUrl, url).enqueue(null);

                DDLog.d(TAG, "url = " + url);
                // 百度图片的跳转链接，从url参数中取出真实的图片地址
                if (url != null && url.startsWith("http://image.baidu.com")) {
                    try {
                        String decodedUrl = url;
                        if (decodedUrl != null) {
                            String[] params = decodedUrl.split("\\?");
                            if (params.length > 1) {
                                String[] paramArray = params[1].split("&");
                                for (String param : paramArray) {
                                    if (param != null) {
                                        String[] keyValues = param.split("=");
                                        if (keyValues.length > 1) {
                                            if ("url".equalsIgnoreCase(keyValues[0])) {
                                                url = URLDecoder.decode(keyValues[1], "UTF-8");
                                                DDLog.d(TAG, "url change: " + url);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                // A null link is dropped here, after the search log has already been sent.
                if (url == null) {
                    return;
                }

                // Builds a one-item list in which the image link is both the full url and the
                // thumbnail, with a data id derived from the url. searchKeyWord is non-null here,
                // because this listener is only set when it is non-empty.
                ArrayList<WallpaperData> list = new ArrayList<>();
                WallpaperData data = new WallpaperData();
                data.setDataid(CacheUtils.generateLocalDataID(url));
                data.url = url;
                data.thumblink = url;
                data.setName(searchKeyWord + "_百度搜索");
                data.setUploader("百度搜索");

                list.add(data);

                // Opens the item at index 0 of the one-item list.
                new CommonMediaClickListener().onMediaClick(mActivity, 0, list);
            }
        }
    } // end of ImageDownloadListener

    @Override
    protected void initStatusBar() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        DDLog.d(TAG, "onPause");
        // Statistics pause and resume follow the activity lifecycle so the time spent on this page
        // is paired up.
        StatisticsHelper.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DDLog.d(TAG, "onResume");
        StatisticsHelper.onResume(this);
    }

}
