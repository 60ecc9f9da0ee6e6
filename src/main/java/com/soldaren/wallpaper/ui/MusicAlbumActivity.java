package com.soldaren.wallpaper.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.soldaren.common.log.DDLog;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.utils.FileProviderUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.view.popup.ShareGameMenu;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 我的音乐相册
 *
 */
@StatisticsPage("音乐相册")
public class MusicAlbumActivity extends BaseActivity implements View.OnClickListener {
    private static final String logTag = "MusicAlbumActivity"; // TAG

    // web 类型，包括：
    // 我的相册；创建相册，铃声故事排行，创建铃声故事
    public enum WEB_TYPE {
        my_album, // 我的相册
        create_album, // 创建相册
        ring_story, // 铃声故事排行
        create_ring_story // 创建铃声故事
    }

    private WebView webView; // webview
    private TextView headerText; // 标题
    private View loadingView; // loading项
    private String url; // url
    /**
     * Set on each onPageFinished; decides whether leaving the screen first offers to share.
     */
    private boolean isAlbumPage; // 是否是相册页面
    private String currentTitle;

    /**
     * Callback from the older openFileChooser path; receives a single Uri or null.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Callback from onShowFileChooser; cleared after each result so a later pick starts fresh.
     */
    private ValueCallback<Uri[]> uploadMessageLollipop;
    /**
     * Used by both picker paths, so onActivityResult cannot tell them apart;
     * handleFileChooserResult chooses by SDK level instead.
     */
    private final static int FILE_CHOOSER_REQUEST_CODE = 102;

    private WEB_TYPE webType; // 当前web 类型

    private static final String myAlbumUrl = "http://album.example/malbum/serv/myalbums.php?ddsrc=ring_ar";
    private static final String createAlbumUrl = "http://album.example/malbum/serv/createalbum.php?ddsrc=ring_ar";
    private static final String hotStoryUrl = "http://story.example/mstory/serv/hotstory.php?ddsrc=ring_ar";
    private static final String editStoryUrl = "http://album.example/mstory/serv/edit.php?local=1&ddsrc=upload_ring_ar";

    /**
     * Returns false for null or empty input; only the prefix is checked here, and parsing happens
     * in parseDdProtocol.
     */
    public static boolean isDDProtocolUrl(String url) {
        return !StringUtils.isEmpty(url) && url.startsWith("ddip://");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
            handleFileChooserResult(resultCode, data);
        }
    }

    // 点击事件事件处理
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backButton:
                if (webView != null) {
                    // On an album page, unless the type is ring_story, a dialog comes before back
                    // navigation: OK calls the page's ddshare() and stays, while Cancel goes back
                    // in history or finishes.
                    if (isAlbumPage && !WEB_TYPE.ring_story.equals(webType)) {
                        AlertDialog dialog = new AlertDialog.Builder(this).setMessage("是否将音乐相册分享给好友呢？")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        if (webView != null) {
                                            webView.loadUrl("javascript:ddshare()");
                                        }

                                        Map<String, String> eventValue = new HashMap<>();
                                        eventValue.put("act", "ok");
                                    }
                                }).setNegativeButton("取消",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                Map<String, String> eventValue = new HashMap<>();
                                                eventValue.put("act", "cancel");

                                                if (webView.canGoBack()) {
                                                    webView.goBack();
                                                } else {
                                                    finish();
                                                }
                                            }
                                        }).create();
                        dialog.show();
                    } else {
                        if (webView.canGoBack()) {
                            webView.goBack();
                        } else {
                            finish();
                        }
                    }
                } else {
                    finish();
                }
                break;
            // Closes the screen at once, without the share prompt or WebView history.
            case R.id.btn_close_web_activity: {
                finish();
            }
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wallpaperdd_activity_music_album);

        findViewById(R.id.backButton).setOnClickListener(this);
        findViewById(R.id.btn_close_web_activity).setOnClickListener(this);
        headerText = findViewById(R.id.header_text);
        loadingView = findViewById(R.id.loading_view);
        loadingView.setVisibility(View.VISIBLE);

        webView = findViewById(R.id.webview_window);
        webView.setVisibility(View.INVISIBLE);
        webType = WEB_TYPE.my_album;

        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        // Both extras are required; without a url or a title the screen finishes before any
        // WebView setup.
        if (null == url || 0 == url.length()) {
            finish();
            return;
        }
        String titleName = intent.getStringExtra("name");
        if (StringUtils.isEmpty(titleName)) {
            finish();
            return;
        }
        headerText.setText(titleName);

        DDLog.d("MusicAlbumActivity", "url:" + url);

        WebSettings settings = webView.getSettings();
        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(false);

        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(false);
        settings.setSavePassword(false);
        settings.setAllowFileAccess(false); // 禁用文件访问,防止文件泄露风险

        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        webView.requestFocus(View.FOCUS_DOWN);
        // Requests focus on press and release so the WebView keeps input focus.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }
                // Returning false lets the WebView still handle the touch itself.
                return false;
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                DDLog.d(logTag, "onPageFinished, url:" + url);

                // Any URL containing "/album.php" counts as an album page, e.g.
                // ".../malbum/serv/album.php?id=1" sets isAlbumPage true.
                if (!TextUtils.isEmpty(url) && url.contains("/album.php")) {
                    DDLog.d(logTag, "in getAEZipParser album view");
                    isAlbumPage = true;
                } else {
                    DDLog.d(logTag, "not in getAEZipParser album view");
                    isAlbumPage = false;
                }

                // The WebView stays invisible behind the loading view until the first page
                // finishes.
                loadingView.setVisibility(View.INVISIBLE);
                webView.setVisibility(View.VISIBLE);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Calls the page's jResume() after every finished load.
                        webView.loadUrl("javascript: jResume()");
                    }
                });
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webview, String url) {
                DDLog.d(logTag, "override url:" + url);
                if (isDDProtocolUrl(url)) {
                    parseDdProtocol(MusicAlbumActivity.this, url);
                } else {
                    webview.loadUrl(url);
                }
                return true;
            }
        });

        WebChromeClient webChromeClient = new WebChromeClient() {

            // The openFileChooser variants are not framework overrides; all of them funnel into
            // the one-argument version, which stores uploadMessage.
            protected void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                openFileChooser(uploadMsg);
            }

            public void openFileChooser2(ValueCallback<Uri> uploadMsg) {
                openFileChooser(uploadMsg);
            }

            // Returning true means the app will deliver the result later, in
            // handleFileChooserResult.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {
                DDLog.d("musicalbum", "onShowFileChooser");
                uploadMessageLollipop = filePathCallback;

                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "选择文件"), FILE_CHOOSER_REQUEST_CODE);
                return true;
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
                                        String capture) {
                openFileChooser(uploadMsg);
            }

            protected void openFileChooser(ValueCallback<Uri> uploadMsg) {
                DDLog.d("musicalbum", "customOpenFileChooser");
                uploadMessage = uploadMsg;

                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "选择文件"), FILE_CHOOSER_REQUEST_CODE);
            }
        };
        webView.setWebChromeClient(webChromeClient);

        // Lets media on the page start without a tap.
        if (Build.VERSION.SDK_INT >= 17) {
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false); // 允许视频自动播放
        }

        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Loading a blank page stops the current page's scripts and media when the screen is
        // destroyed.
        webView.loadUrl("about:blank");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Routes the hardware back key through the back button, so it gets the same share prompt
        // and history handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            findViewById(R.id.backButton).performClick();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void parseDdProtocol(Activity activity, String url) {
        if (url.startsWith("ddip://")) {
            // For a ddip URL this finds the "//" right after the scheme, at position 5.
            int index = url.indexOf("//");

            // 获取method
            int startIndex = index + 2;
            int endIndex = url.indexOf("/", startIndex);

            // 得到method
            String method = "";
            // The method is the text between the first "/" after the host and the first "?"; if
            // either is missing, nothing happens.
            int mstart = endIndex + 1;
            int mend = url.indexOf("?", mstart);
            if (index != -1 && endIndex != -1 && mend != -1) {
                try {
                    method = url.substring(mstart, mend);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(method)) {
                    String param = "";
                    // The parameter is everything after the first "=" in the whole URL, so only
                    // one value is supported, and any later "&" stays part of it.
                    if (url.indexOf("=") != -1) {
                        String paramStr = url.substring(url.indexOf("=") + 1);
                        try {
                            param = URLDecoder.decode(paramStr, "UTF-8");
                            DDLog.d("MusicAlbumActivity", "param:" + param);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    if (method.equals("w2c_share")) {
                        // 显示分享dialog
                        showShareMenu(param);
                    } else {
                        DDLog.w(logTag, "not support method, " + method);
                    }
                }
            }
        } else {
            DDLog.w(logTag, "not correct dd protocol");
        }
    }

    private void handleFileChooserResult(int resultCode, Intent intent) {
        // From Lollipop on, parseResult turns the picker result into a Uri array, which is null
        // when the user cancels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (uploadMessageLollipop != null) {
                uploadMessageLollipop.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
            } else {
                DDLog.e(logTag, "mUploadMsg is null");
            }
        } else {
            // On older versions a Uri is passed only for RESULT_OK with data; otherwise the
            // callback gets null.
            Uri uri = null;
            if (intent != null && resultCode == Activity.RESULT_OK) {
                uri = intent.getData();
            }

            // smartisan 机型需将选中内容转换为文件 Uri
            if ("smartisan".equals(android.os.Build.BRAND)) {
                // On one device brand, the picked content Uri is resolved to a file path through
                // MediaStore and re-wrapped as a FileProvider Uri; if either step fails, the
                // original Uri is kept.
                String path = null;
                try {
                    Cursor cursor = managedQuery(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    path = cursor.getString(column_index);
                } catch (Exception e) {
                    //do nothing
                }
                if (!TextUtils.isEmpty(path)) {
                    try {
                        File file = new File(path);
                        uri = FileProviderUtils.getUriForFile(file);
                    } catch (Exception e) {
                        //do nothing
                    }
                }
            }

            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(uri);
            } else {
                DDLog.e(logTag, "mUploadMsgOld is null");
            }
        }
        // Cleared so the next onShowFileChooser has to set a new callback.
        uploadMessageLollipop = null;
    }

    // 分享相关的事件
    private void showShareMenu(String param) {
        JSONObject shareParam = null;
        try {
            // param must be a JSON object: a non-object value fails the cast, and bad JSON throws,
            // so no menu is shown. Missing keys come back from optString as empty strings.
            Object json = new JSONTokener(param).nextValue();
            shareParam = (JSONObject) json;
            String title = shareParam.optString("title");
            String desc = shareParam.optString("desc");
            String imgUrl = shareParam.optString("imgUrl");
            String link = shareParam.optString("link");

            // Shown anchored to the bottom center of the root container.
            ShareGameMenu shareMenu = new ShareGameMenu(MusicAlbumActivity.this, false, link, desc, imgUrl,
                    title);

            // 显示分享菜单
            shareMenu.showAtLocation((View) findViewById(R.id.music_album_container), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {

        }
    }
}
