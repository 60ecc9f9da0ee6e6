package com.soldaren.wallpaper.activity;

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

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.Logger;
import com.soldaren.wallpaper.utils.SharePopup;
import com.soldaren.wallpaper.utils.StringUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 音乐相册页面
 */
public class MusicAlbumActivity extends WallpaperBaseActivity implements View.OnClickListener {
    private static final String TAG = "MusicAlbumActivity";

    private static final String EMPTY_STRING = "";
    private static final String CREATE_ALBUM_URL = "http://album.example/malbum/serv/createalbum.php?ddsrc=ring_ar";
    private static final String HOT_STORY_URL = "http://story.example/mstory/serv/hotstory.php?ddsrc=ring_ar";
    private static final String EDIT_URL = "http://album.example/mstory/serv/edit.php?local=1&ddsrc=upload_ring_ar";


    private TextView titleView;
    private WebView webView;
    private View loadingView;
    private String title;
    /**
     * Pending callback for the single-Uri chooser path used by the openFileChooser overloads; set
     * in handleFileChooser and completed in handleFileChooserResult only when the API level is
     * below 21.
     */
    private ValueCallback<Uri> uploadCallbackLegacy;
    /**
     * Pending callback from onShowFileChooser; completed through parseResult on API 21 and above,
     * and set back to null after every chooser result.
     */
    private ValueCallback<Uri[]> uploadCallback;
    /**
     * Set to my_album in onCreate and not reassigned in this class; onClick skips the share prompt
     * only when this equals ring_story.
     */
    private AlbumType albumType;

    /**
     * Request code used by both chooser paths; onActivityResult forwards only this code to
     * handleFileChooserResult.
     */
    private static final int REQUEST_CODE_FILE_CHOOSER = 102;

    /**
     * True while the URL of the last finished page contains "/album.php"; updated on every
     * onPageFinished.
     */
    private boolean isInCreateAlbumView;

    private String pageUrl;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_album);

        findViewById(R.id.backButton).setOnClickListener(this);
        findViewById(R.id.btn_close_web_activity).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.header_text);
        loadingView = findViewById(R.id.loading_view);
        // The loading view stays up and the WebView hidden until the first onPageFinished swaps
        // them.
        loadingView.setVisibility(View.VISIBLE);
        webView = (WebView) findViewById(R.id.webview_window);
        webView.setVisibility(View.INVISIBLE);

        albumType = AlbumType.my_album;


        Intent intent = getIntent();

        pageUrl = intent.getStringExtra("url");
        // A missing or empty url ends the activity before any WebView setup; the return stops
        // onCreate from going on with no page to load.
        if (pageUrl == null || pageUrl.length() == 0) {
            finish();
            return;
        }
        String name = intent.getStringExtra("name");
        // When StringUtils.a(name) returns true the activity also finishes without loading
        // anything.
        if (StringUtils.a(name)) {
            finish();
            return;
        }

        titleView.setText(name);


        Logger.a(TAG, "url:" + pageUrl);


        WebSettings webviewSetting = webView.getSettings();
        // setMixedContentMode exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webviewSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW); //http和https混用
        }
        webviewSetting.setJavaScriptEnabled(true);
        webviewSetting.setUseWideViewPort(true);
        webviewSetting.setLoadWithOverviewMode(true);
        webviewSetting.setBuiltInZoomControls(false);   //设置是否显示内置缩放控件
        webviewSetting.setDomStorageEnabled(true);       //开启本地存储
        webviewSetting.setSupportZoom(false);           //设置不支持缩放

        webView.requestFocus(View.FOCUS_DOWN);

        // Gives the WebView focus on press and release so that form fields in the page can take
        // keyboard input; returning false leaves the touch to the WebView as usual.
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

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.a(TAG, "override url:" + url);
                if (isDdipUrl(url)) {
                    handleDdipUrl(MusicAlbumActivity.this, url);
                } else {
                    view.loadUrl(url);
                }

                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger.a(TAG, "onPageFinished, url:" + url);
                // Example: a finished URL of ".../serv/album.php?id=1" contains "/album.php", so
                // the flag becomes true and the back button will show the share dialog.
                if (!TextUtils.isEmpty(url) && url.contains("/album.php")) {
                    Logger.a(TAG, "in create album view");
                    isInCreateAlbumView = true;
                } else {
                    Logger.a(TAG, "not in create album view");
                    isInCreateAlbumView = false;
                }

                // Runs after every page load, not only the first, so later pages never show the
                // loading view again.
                loadingView.setVisibility(View.INVISIBLE);
                webView.setVisibility(View.VISIBLE);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Calls the page's global jResume() function each time a page finishes
                        // loading.
                        webView.loadUrl("javascript: jResume()");
                    }
                });
            }
        });


        WebChromeClient webChromeClient = new WebChromeClient() {
            // The three openFileChooser overloads are not part of the public WebChromeClient API;
            // older platform WebViews find them by their exact signatures, so their parameter
            // lists must not change. All three go to handleFileChooser.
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
                // Both paths share REQUEST_CODE_FILE_CHOOSER; the chooser title is the empty
                // string.
                MusicAlbumActivity.this.startActivityForResult(Intent.createChooser(intent, ""), REQUEST_CODE_FILE_CHOOSER);
                return true;
            }


            // 打开图片选择器，结果交给旧版回调
            protected void handleFileChooser(ValueCallback<Uri> callback) {
                Logger.a("musicalbum", "customOpenFileChooser");

                uploadCallbackLegacy = callback;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                MusicAlbumActivity.this.startActivityForResult(Intent.createChooser(i, ""), REQUEST_CODE_FILE_CHOOSER);
            }
        };


        webView.setWebChromeClient(webChromeClient);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Lets page media start without a user tap; the setter only exists from API 17.
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        webView.loadUrl(pageUrl);
    }


    @Override
    public void onClick(View v) {
        // The back button offers sharing while the album page is showing and albumType is not
        // ring_story; otherwise it steps back in WebView history, or finishes once there is no
        // history left.
        switch (v.getId()) {
            case R.id.backButton:
                if (null != webView) {
                    if (isInCreateAlbumView && !AlbumType.ring_story.equals(albumType)) {
                        new AlertDialog.Builder(MusicAlbumActivity.this)
                                .setMessage("是否将音乐相册分享给好友呢？")
                                .setPositiveButton(EMPTY_STRING,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                dialog.dismiss();
                                                if (webView != null) {
                                                    // Asks the page to run its ddshare() function and
                                                    // stays on the current page.
                                                    webView.loadUrl("javascript:ddshare()");
                                                }

                                                HashMap<String, String> map = new HashMap<String, String>();
                                                map.put("act", EMPTY_STRING);
                                            }
                                        }
                                )
                                .setNegativeButton(EMPTY_STRING,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                dialog.dismiss();
                                                HashMap<String, String> map = new HashMap<String, String>();
                                                map.put("act", "cancel");

                                                // On decline, go back one page if possible, else
                                                // close the activity.
                                                if (webView.canGoBack()) {
                                                    webView.goBack();
                                                } else {
                                                    finish();
                                                }
                                            }
                                        }
                                ).create().show();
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
            case R.id.btn_close_web_activity:
                // Closes the activity at once, whatever the WebView history.
                finish();
                break;
            default:
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == REQUEST_CODE_FILE_CHOOSER) {
            handleFileChooserResult(resultCode, intent);
        }
    }

    /**
     * Only one of the two callbacks is filled per request, depending on which chooser path the
     * running API level uses. On API 21 and above, parseResult yields the picked Uris or null on
     * cancel; delivering even null matters because the WebView waits for a value before it will
     * open another chooser.
     */
    private void handleFileChooserResult(int resultCode, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (uploadCallback != null) {
                Uri[] results = null;
                results = WebChromeClient.FileChooserParams.parseResult(resultCode, intent);
                uploadCallback.onReceiveValue(results);
            } else {
                Logger.c(TAG, "mUploadMsg is null");
            }
        } else {
            // Below API 21 the result is null when the picker was cancelled or returned no intent.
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

        // Clears the new-style callback so that a later result cannot reach a chooser that has
        // already been answered.
        uploadCallback = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Loads a blank page so the old page's scripts and media stop once the activity is
        // destroyed.
        webView.loadUrl("about:blank");
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                handled = true;
                // The back key reuses the back button's click handler, so both share the
                // share-dialog logic; the key is always reported as handled.
                this.findViewById(R.id.backButton).performClick();
            }
            break;

            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;

    }

    public static boolean isDdipUrl(String url) {
        if (StringUtils.a(url)) {
            return false;
        } else {
            return url.startsWith("ddip://");
        }
    }


    /**
     * 处理 ddip 协议的 url，js 通过这种协议调用 native 的方法：
     * ddip://host/method?param=value，参数值经过 url encode。
     */
    public void handleDdipUrl(Activity activity, String url) {
        if (url.startsWith("ddip://")) {
            int indexOfdoubleslash = url.indexOf("//");
            int indexOfengarde = url.indexOf("/", indexOfdoubleslash + 2);
            int indexOfquestionmark = url.indexOf("?", indexOfengarde + 1);
            // A URL without a path slash or a "?" after it is ignored with no log.
            if (indexOfdoubleslash == -1 || indexOfengarde == -1 || indexOfquestionmark == -1) {
                return;
            }
            String method = "";
            try {
                method = url.substring(indexOfengarde + 1, indexOfquestionmark);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (TextUtils.isEmpty(method)) {
                return;
            } else {
                String params = EMPTY_STRING;
                // With no "=" params stays the empty string, so showShareDialog gets invalid JSON
                // and shows nothing.
                if (url.indexOf("=") != -1) {
                    String encodedParams = url.substring((url.indexOf("=") + 1));
                    try {
                        params = URLDecoder.decode(encodedParams, "UTF-8");
                        Logger.a(TAG, "param:" + params);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                // w2c_share is the only method handled; others are only logged.
                if (method.equals("w2c_share")) {
                    showShareDialog(params);

                } else {
                    Logger.e(TAG, "not support method, " + method);
                }
            }
        } else {
            Logger.e(TAG, "not correct dd protocol");
        }
    }


    /**
     * Expects a JSON object with title, desc, imgUrl and link; optString turns any missing key
     * into "". Example: {"title":"A","link":"L"} opens the popup with empty desc and imgUrl. Input
     * that is not an object fails the cast, which the generic catch swallows, so no popup appears.
     */
    private void showShareDialog(String json) {
        try {
            JSONTokener jsonTokener = new JSONTokener(json);
            JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
            String title = jsonObject.optString("title");
            String desc = jsonObject.optString("desc");
            String imgUrl = jsonObject.optString("imgUrl");
            String lineLink = jsonObject.optString("link");

            SharePopup sharePopup = new SharePopup(MusicAlbumActivity.this, false, lineLink, desc, imgUrl, title);
            // Anchors the popup at the bottom centre of the music_album_container view.
            sharePopup.showAtLocation(findViewById(R.id.music_album_container), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // nothing
        }
    }


    /**
     * Of these values, only my_album and ring_story are referenced in this class.
     */
    public enum AlbumType {
        my_album,
        create_album,
        ring_story,
        create_ring_story,
    }
}
