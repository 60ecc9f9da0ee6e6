/*
 * In-app browser for simple pages, launched through the static start helpers, which pass the url,
 * title, right-hand text and a flag for the back/forward/refresh bar as intent extras. onCreate
 * reads those extras and sets up the top bar and controls. initWebView then installs settings, a
 * JavaScript bridge named "register_js", and the download, navigation and chrome clients before
 * the url is loaded. A file picker opened by a page goes through a system chooser for images, and
 * onActivityResult hands the pick to the stored callback through handleFileChooserResult. The
 * WebViewClient keeps the bridge's pageUrl and the back/forward buttons current on every
 * navigation.
 */
package com.soldaren.wallpaper.ui.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.melnodex.componentbase.ringtone.RingtoneComponent;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.utils.FileProviderUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.commonres.view.DDTopBar;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.PolicyUrls;
import com.soldaren.wallpaper.manager.RouterManger;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import java.io.File;

/**
 * 内置浏览器，用于浏览一些简单的页面
 */
@StatisticsPage("WebView_${webTitle}")
public class WebViewActivity extends BaseActivity {
    private static final String TAG = "MyWebViewActivity";

    /**
     * Marks the chooser started in onShowFileChooser, so onActivityResult only forwards that
     * result to handleFileChooserResult.
     */
    private static final int REQUEST_FILE_CHOOSER = 102;

    /**
     * Extra keys shared by start and onCreate. Renaming one side alone would silently drop that
     * value.
     */
    private static final String KEY_URL = "key_url";
    private static final String KEY_TITLE = "key_title";
    private static final String KEY_RIGHT_TEXT = "key_right_text";
    private static final String KEY_SHOW_WEB_CONTROL = "key_show_web_control";

    private String url = "";
    /**
     * Title given by the caller. When it is empty, the top bar first shows a loading text and then
     * takes each page's own title.
     */
    private String webTitle;
    private String rightText = "";
    /**
     * Set from the intent, where it falls back to true when the extra is missing.
     */
    private boolean showWebControl;
    private WebView webView;
    private WebViewJsInterface jsInterface;
    private ImageButton backButton;
    private ImageButton forwardButton;
    private DDTopBar topBar;
    private ProgressBar progressBar;
    // 5.0之前使用
    private ValueCallback<Uri> filePathCallbackOld;
    // 5.0之后使用
    private ValueCallback<Uri[]> filePathCallback;

    /**
     * Sends the picker result to the callback that matches the platform version. On 5.0 and later,
     * FileChooserParams.parseResult turns the resultCode and intent into a Uri array for the array
     * callback. Earlier versions get a single Uri instead.
     */
    private void handleFileChooserResult(int resultCode, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(
                        WebChromeClient.FileChooserParams.parseResult(
                                resultCode, intent));
            } else {
                DDLog.e(TAG, "mUploadMsg is null");
            }
        } else {
            // A cancelled pick, or a result without an intent, becomes a null Uri for the
            // old-style callback.
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();

            // smartisan系统使用uri+data的返回数据方式，所以必须自己转换成Uri对象。
            if ("smartisan".equals(Build.BRAND)) {
                String filePath = null;
                try {
                    // On that brand, the Uri is looked up for its file path in the media DATA
                    // column and rebuilt as a FileProvider Uri. If the query or the conversion
                    // throws, or the path is empty, result stays as the original Uri.
                    Cursor cursor = managedQuery(result, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    filePath = cursor.getString(column_index);
                }catch (Exception e) {

                }
                if (TextUtils.isEmpty(filePath)) {
                } else {
                    try {
                        result = FileProviderUtils.getUriForFile(new File(filePath));
                    }catch (Exception e) {

                    }
                }
            }

            if (filePathCallbackOld != null) {
                filePathCallbackOld.onReceiveValue(result);
            } else {
                DDLog.e(TAG, "mUploadMsgOld is null");
            }
        }

        // Cleared after delivery, so the next onShowFileChooser stores a fresh callback and a late
        // result finds none and only logs.
        filePathCallback = null;
    }

    @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        // 设置与Js交互的权限
        webSettings.setJavaScriptEnabled(true);
        // A wide viewport together with overview mode lays the page out at its declared width and
        // then zooms out to fit the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // 缩放操作
        webSettings.setBuiltInZoomControls(false);

        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setSavePassword(false);
        // 禁止file协议访问
        webSettings.setAllowFileAccess(false);
        // LOAD_NO_CACHE makes every load fetch from the network instead of from the cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Page media may start playing without a tap from the user.
        webSettings.setMediaPlaybackRequiresUserGesture(false);

        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        // 注意要在loadurl之前注册addJavascriptInterface
        jsInterface = new WebViewJsInterface(mActivity, url);
        // The bridge starts with the launch url, and onPageStarted later keeps its pageUrl
        // current. Page scripts reach it under the name "register_js".
        webView.addJavascriptInterface(jsInterface, "register_js");

        // 能够响应点击
        webView.requestFocus(View.FOCUS_DOWN);

        // A tap gives the WebView focus again if it lost it. Returning false leaves the touch
        // itself for the WebView to handle.
        webView.setOnTouchListener(new View.OnTouchListener() {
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

        //下载网页文件时，交给外部浏览器打开URL下载
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads leave the app: the link is sent as a browsable ACTION_VIEW intent to
                // an outside app.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                startActivity(intent);

            }
        });
        webView.setWebViewClient(webViewClient);

        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Below 100 the bar shows and fills. At 100 it is reset to 0 and hidden for the
                // next load.
                if (newProgress < 100) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                } else {
                    progressBar.setProgress(0);
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A page title replaces the top bar title only when the caller gave none.
                if (StringUtils.isEmpty(webTitle)) {
                    topBar.setTitle(title);
                }
            }

            //For Android 5.0+
            @Override
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    FileChooserParams fileChooserParams) {
                // The callback is stored for handleFileChooserResult. Returning true tells the
                // WebView that a result will be delivered later. Only images are offered, whatever
                // fileChooserParams asks for.
                WebViewActivity.this.filePathCallback = filePathCallback;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "选择文件"),
                        REQUEST_FILE_CHOOSER);
                return true;
            }
        };

        webView.setWebChromeClient(webChromeClient);
    }

    private final WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            DDLog.d(TAG, "onPageFinished. goback = " + view.canGoBack() + ", forward = " + view.canGoForward());
            // Back and forward buttons follow the history after each finished page.
            backButton.setEnabled(view.canGoBack());
            forwardButton.setEnabled(view.canGoForward());
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Updated at the start of every load, so bridge calls from the page see that page's
            // url instead of the launch url.
            jsInterface.pageUrl = url;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            DDLog.d(TAG, "jump url:" + url);

            if (url.endsWith("apk")) {
                RingtoneComponent.Ins.service().downloadSoft(mActivity, url, "com.soldaren.wallpaper");
            } else if (!url.startsWith("http:") && !url.startsWith("https:")) {
                try {
                    // 打开其他类型的url，如tel:，ring: 等
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    // 无法打开时忽略
                }
            } else {
                view.loadUrl(url);
            }
            return true;
        }
    };

    /**
     * Only the right text "我的等级", compared ignoring case, does anything. A logged-in user goes to
     * the level detail page and this screen closes. Otherwise the login screen opens and this one
     * stays. Any other text does nothing.
     */
    private void onRightTextClick(View view) {
        if (StringUtils.equalsIgnoreCase(rightText, "我的等级")) {
            if (WallpaperLoginUtils.getInstance().isLogin()) {
                RouterManger.userLevelDetail(mActivity);
                finish();
            } else {
                RouterManger.login(mActivity);
            }
        }
    }

    public static void start(Context context, String url, String title, boolean showWebControl) {
        // Shortcut for the full start with an empty right text, so no right action is shown.
        start(context, url, title, showWebControl, "");
    }

    public static void start(Context context, String url, String title, boolean showWebControl, String rightText) {
        Intent intent = new Intent(context, WebViewActivity.class);

        intent.putExtra(KEY_URL, url);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_RIGHT_TEXT, rightText);
        intent.putExtra(KEY_SHOW_WEB_CONTROL, showWebControl);

        context.startActivity(intent);
    }

    public static void startProtocolPrivacy(Context context){
        // The three policy shortcuts open their policy url with a title from string resources and
        // the control bar hidden.
        start(context, PolicyUrls.getPrivacyPolicyUrl(), context.getResources().getString(R.string.wallpaperdd_protocol_privacy), false);
    }

    public static void startProtocolUser(Context context){
        start(context, PolicyUrls.getServicePolicyUrl(), context.getResources().getString(R.string.wallpaperdd_protocol_user), false);
    }

    public static void startProtocolRight(Context context){
        start(context, PolicyUrls.getRightsUrl(), context.getResources().getString(R.string.wallpaperdd_protocol_right), false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == REQUEST_FILE_CHOOSER) {
            handleFileChooserResult(resultCode, intent);
        }
    }

    @Override
    protected boolean isThemeStatusBar() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaperdd_activity_webview);

        Intent intent = getIntent();
        if (intent != null) {
            // getStringExtra gives null for a missing extra, so url, webTitle and rightText may be
            // null from here on.
            url = intent.getStringExtra(KEY_URL);
            webTitle = intent.getStringExtra(KEY_TITLE);
            rightText = intent.getStringExtra(KEY_RIGHT_TEXT);
            showWebControl = intent.getBooleanExtra(KEY_SHOW_WEB_CONTROL, true);
        }

        topBar = findViewById(R.id.top_bar);
        webView = findViewById(R.id.webview_window);
        backButton = findViewById(R.id.web_back);
        forwardButton = findViewById(R.id.web_forward);
        progressBar = findViewById(R.id.progressWebLoading);

        // 没有传入标题时显示加载中，否则显示传入的标题
        topBar.setTitle(StringUtils.isEmpty(webTitle) ? "加载中..." : webTitle);
        topBar.setLeftBackClickListener(new FinishClickListener());
        topBar.setRightText(rightText);
        topBar.setRightTvClickListener(view -> {
            onRightTextClick(view);
        });

        backButton.setEnabled(false);
        forwardButton.setEnabled(false);

        progressBar.setVisibility(View.GONE);

        // Hides the whole back/forward/refresh row when showWebControl is false.
        findViewById(R.id.webview_control_rl).setVisibility(showWebControl ? View.VISIBLE : View.GONE);

        backButton.setOnClickListener(new BackClickListener());
        forwardButton.setOnClickListener(new ForwardClickListener());
        findViewById(R.id.web_refresh).setOnClickListener(new ReloadClickListener());

        // Settings, clients and the bridge are all in place before the first loadUrl, so the first
        // page already uses them.
        initWebView();
        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
            if (webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }

            webView.loadUrl("about:blank");
        }
    }

    @Override
    public boolean onKeyDown(int key_code, KeyEvent key_event) {
        // The back key goes back in the web history when it can, and otherwise finishes. Either
        // way the key is consumed.
        if (key_code == KeyEvent.KEYCODE_BACK) {
            DDLog.d(TAG, "keycode back");
            if (webView != null) {
                if (webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
            }

            finish();
            return true;
        }

        return super.onKeyDown(key_code, key_event);
    }

    private class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The listeners check webView for null and only move when the history allows it, so a
            // tap on an enabled button with no history is harmless.
            if ((webView != null) && webView.canGoBack()) {
                webView.goBack();
            }
        }
    }

    private class ReloadClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (webView != null) {
                webView.reload();
            }
        }
    }

    private class ForwardClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (webView != null && webView.canGoForward()) {
                webView.goForward();
            }
        }
    }

    private class FinishClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            finish();
        }
    }

}
