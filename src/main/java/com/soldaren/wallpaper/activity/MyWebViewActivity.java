/*
 * Shows the page from the intent's "url" extra in a WebView, with exit, back, forward and refresh
 * buttons and an optional "title" extra. Navigation runs through the webViewClient field: URLs
 * ending in "apk" go to ApkDownloader together with the "apkname" extra, http and https URLs load
 * in place, and any other scheme is offered to other apps as an ACTION_VIEW intent. onPageFinished
 * enables the back and forward buttons from the WebView's history. File inputs open an image
 * picker whose result comes back through onActivityResult to the pending WebView callback, the
 * same way as in MusicAlbumActivity.
 */
package com.soldaren.wallpaper.activity;

import android.app.Activity;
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
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldaren.util.ApkDownloader;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.Logger;
import com.soldaren.wallpaper.utils.StringUtils;

import java.io.File;

/**
 * 显示网页的Activity
 */
public class MyWebViewActivity extends WallpaperBaseActivity implements View.OnClickListener {
    /**
     * Reference to this activity, used by the exit button to finish it.
     */
    private final Activity activity = this;
    private String title;
    /**
     * Name passed to ApkDownloader with each apk URL; null becomes "".
     */
    private String apkName;
    private ImageButton exitButton;
    private TextView titleView;
    private ImageButton webBackButton;
    private ImageButton webForwardButton;
    private ImageButton webRefreshButton;
    private WebView webView;
    private ProgressBar progressBar;

    /**
     * Single-Uri callback for the openFileChooser overloads, completed below API 21.
     */
    private ValueCallback<Uri> uploadCallbackLegacy;
    /**
     * Uri-array callback from onShowFileChooser, completed on API 21 and above and cleared after
     * each result.
     */
    private ValueCallback<Uri[]> uploadCallback;

    private static final int REQUEST_CODE_FILE_CHOOSER = 102;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_activity);

        exitButton = (ImageButton) findViewById(R.id.btn_exit_web_activity);
        exitButton.setOnClickListener(this);
        webBackButton = (ImageButton) findViewById(R.id.web_back);
        webBackButton.setEnabled(false);    // default value: disabled
        webBackButton.setOnClickListener(this);
        webForwardButton = (ImageButton) findViewById(R.id.web_forward);
        // Starts disabled like the back button; onPageFinished enables it when there is forward
        // history.
        webForwardButton.setEnabled(false);
        webForwardButton.setOnClickListener(this);
        webRefreshButton = (ImageButton) findViewById(R.id.web_refresh);
        webRefreshButton.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.progressWebLoading);
        titleView = (TextView) findViewById(R.id.textWebActivityTitle);
        progressBar.setVisibility(View.GONE);
        webView = (WebView) findViewById(R.id.webview_window);

        Intent intent = getIntent();
        // With no intent, nothing is configured or loaded and only an error is logged.
        if (null != intent) {
            String urlStr = intent.getStringExtra("url");
            title = intent.getStringExtra("title");
            Logger.a(TAG, "url:" + urlStr);

            apkName = intent.getStringExtra("apkname");
            // The title view keeps its layout text when StringUtils.a(title) returns true.
            if(!StringUtils.a(title)){
                titleView.setText(title);
            }

            WebSettings webviewSetting = webView.getSettings();
            webviewSetting.setJavaScriptEnabled(true);
            webviewSetting.setUseWideViewPort(true);
            webviewSetting.setLoadWithOverviewMode(true);
            webviewSetting.setBuiltInZoomControls(false);   //设置是否显示内置缩放控件
            webviewSetting.setDomStorageEnabled(true);       //开启本地存储
            webviewSetting.setSupportZoom(false);           //设置不支持缩放

            webView.requestFocus(View.FOCUS_DOWN);

            // Requests focus on press and release so that inputs in the page can receive
            // keystrokes; returning false lets the WebView handle the touch too.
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


            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    if (newProgress < 100) {
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(newProgress);
                    }
                    if (newProgress == 100) {
                        progressBar.setProgress(0);
                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onReceivedTitle(WebView view, String title) {
                }
            });
            // webViewClient is a field initialiser, so it already exists when the activity is
            // constructed, before onCreate runs; its callbacks use the buttons found above.
            webView.setWebViewClient(webViewClient);

            WebChromeClient webChromeClient = new WebChromeClient() {
                // These overloads are not public WebChromeClient API; older platform WebViews call
                // them by exact signature, so their parameter lists must stay as they are. All
                // three go to handleFileChooser.
                public void openFileChooser(ValueCallback<Uri> valueCallback) {
                    handleFileChooser(valueCallback);
                }


                protected void openFileChooser(ValueCallback valueCallback, String acceptType) {
                    handleFileChooser(valueCallback);
                }

                protected void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                    handleFileChooser(valueCallback);
                }

                @Override
                public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                    Logger.a("musicalbum", "onShowFileChooser");
                    uploadCallback = filePathCallback;

                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("image/*");
                    MyWebViewActivity.this.startActivityForResult(Intent.createChooser(intent, ""), REQUEST_CODE_FILE_CHOOSER);
                    return true;
                }


                // 打开图片选择器，结果交给旧版回调
                protected void handleFileChooser(ValueCallback<Uri> callback) {
                    Logger.a("musicalbum", "customOpenFileChooser");

                    uploadCallbackLegacy = callback;
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("image/*");
                    MyWebViewActivity.this.startActivityForResult(Intent.createChooser(i, ""), REQUEST_CODE_FILE_CHOOSER);
                }
            };


            webView.setWebChromeClient(webChromeClient);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Allows media in the page to play without a tap; the setter exists only from API
                // 17.
                webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            }

            webView.loadUrl(urlStr);
        } else {
            Logger.e(TAG, "intent is null");
        }
    }

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            Logger.a(TAG, "jump url:" + url);
            // Checked before the scheme, so an https link such as ".../app.apk" is downloaded
            // instead of loaded; any URL whose last three characters are "apk" matches.
            if (url.endsWith("apk")) {
                // 下载
                ApkDownloader.getInstance(MyWebViewActivity.this).download(url,
                        (apkName == null) ? "" : apkName);
            } else if (url.startsWith("http:") || url.startsWith("https:")) {
                view.loadUrl(url);
            } else {
                try {
                    // Other schemes, for example "tel:123", are offered to an app that can open
                    // them; CATEGORY_BROWSABLE limits this to activities that accept links, and if
                    // no app matches, the exception is swallowed and the click does nothing.
                    // Returning true below keeps the WebView from loading any of these itself.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    MyWebViewActivity.this.startActivity(intent);
                } catch (Exception e) {
                    // nothing
                }
            }
            return true;
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Logger.a(TAG, "onPageFinished. goback = " + view.canGoBack() + ", forward = " + view.canGoForward());
            // Button states follow the WebView history after each page load, so both are disabled
            // on the first page.
            webBackButton.setEnabled(view.canGoBack());
            webForwardButton.setEnabled(view.canGoForward());
        }

        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == REQUEST_CODE_FILE_CHOOSER) {
            handleFileChooserResult(resultCode, intent);
        }
    }

    private void handleFileChooserResult(int resultCode, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (uploadCallback != null) {
                Uri[] results = null;
                // parseResult gives the selected Uris or null on cancel; the callback must get a
                // value, even null, before the WebView will open a chooser again.
                results = WebChromeClient.FileChooserParams.parseResult(resultCode, intent);
                uploadCallback.onReceiveValue(results);
            } else {
                Logger.c(TAG, "mUploadMsg is null");
            }
        } else {
            // Below API 21, a cancelled pick or a missing intent yields null.
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();

            // 锤子手机的处理：把选中的图片转成文件 uri
            if ("smartisan".equals(Build.BRAND)) {
                String s = null;
                try {
                    String[] proj = {MediaStore.Images.Media.DATA};
                    Cursor actualimagecursor = managedQuery(result, proj, null, null, null);
                    int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    actualimagecursor.moveToFirst();
                    s = actualimagecursor.getString(actual_image_column_index);
                } catch (Exception e) {
                }
                if (!TextUtils.isEmpty(s)) {
                    try {
                        result = Uri.fromFile(new File(s));
                    } catch (Exception e) {
                    }
                }
            }

            if (uploadCallbackLegacy != null) {
                uploadCallbackLegacy.onReceiveValue(result);
            } else {
                Logger.c(TAG, "mUploadMsgOld is null");
            }
        }

        // Clears the new-style callback so that a stale chooser is never answered twice.
        uploadCallback = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                Logger.a(TAG, "keycode back");
                // The back key steps back through the page history and closes the activity only
                // once there is none left; it is always consumed.
                if (null != webView && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    this.finish();
                }
                handled = true;
            }
            break;

            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != webView) {
            // Loads a blank page so the old page stops running after destroy.
            webView.loadUrl("about:blank");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_exit_web_activity:
                // Exit finishes at once, unlike the back key, which walks the history first.
                activity.finish();
                break;

            case R.id.web_back:
                // Both history buttons check again before moving, since their enabled state only
                // changes when a page finishes loading.
                if (webView.canGoBack())
                    webView.goBack();
                break;

            case R.id.web_forward:
                if (webView.canGoForward())
                    webView.goForward();
                break;

            case R.id.web_refresh:
                webView.reload();
                break;
            default:
                break;
        }
    }
}
