/*
 * Shows an ad landing page in a web view and, for overlay-type ads, also plays the ad's video in a
 * video view. The ad item does not travel in the intent: start() stores it in
 * LargeObjectDepository and puts only the returned int handle in the extra. onCreate() fetches the
 * item back by that handle and closes the screen if either step fails. The item must be loaded
 * before initViews(), because view setup reads its ad type and video URL. downloadFile() queues a
 * URL with the system DownloadManager and records the target path in DownloadPathMgr, so a path
 * already recorded is not queued again. The video view follows the activity's pause, resume and
 * destroy calls.
 */
package com.soldaren.youku.ui;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.soldaren.common.log.DDLog;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.utils.LargeObjectDepository;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.youku.R;
import com.soldaren.youku.model.YoukuData;
import com.soldaren.youku.utils.DownloadPathMgr;
import com.soldaren.youku.utils.YoukuAdUtils;
import com.soldaren.youku.utils.YoukuReportUtils;
import com.soldaren.youku.video.SimplePlayerListener;
import com.soldaren.youku.video.SimpleVideoView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class YkAdH5Activity extends BaseActivity {
    private static final String TAG = "YkAdH5Activity";

    /**
     * Intent extra that carries the int handle of the ad item kept in LargeObjectDepository, not
     * the item itself.
     */
    private static final String KEY_YOUKU_DATA = "key_youku_data";

    private WebView mWebView;
    private RelativeLayout webTitleLayout;
    ProgressBar loadingProgress;
    private SimpleVideoView mVideoView;
    private LinearLayout mainLayout;

    /**
     * Set in onCreate() before initViews(), which reads it. It may still be null in onDestroy()
     * when onCreate() finished early.
     */
    YoukuData mData;
    boolean unusedFlag;

    /**
     * Sets up the web view for JavaScript pages scaled to the screen width, with zoom off. It
     * attaches the download, chrome and page clients; those are field initializers, so they
     * already exist by the time this runs. It must run before the loadUrl() call in onCreate().
     */
    private void initWebView() {
        mWebView = (WebView) findViewById(R.id.mWebView);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webSettings.setBuiltInZoomControls(false); //不显示webview缩放按钮
        webSettings.setDomStorageEnabled(true); //启用DOM存储
        webSettings.setSupportZoom(false);
        mWebView.setDownloadListener(new AdDownloadListener(YkAdH5Activity.this));
        mWebView.setWebChromeClient(webChromeClient);
        mWebView.setWebViewClient(webViewClient);

        // Lets page media start without a tap; the setter exists only from API 17, hence the
        // version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
    }

    /**
     * Binds the views and picks one of two layouts by ad type. Overlay ads show the video view,
     * hide the title bar and start the ad video at once. Other ads hide the video view and show
     * the title bar with its back button.
     */
    private void initViews() {
        mainLayout = (LinearLayout) findViewById(R.id.main_layout);
        mVideoView = (SimpleVideoView) findViewById(R.id.mVideoView);
        webTitleLayout = (RelativeLayout) findViewById(R.id.web_title);
        loadingProgress = (ProgressBar) findViewById(R.id.list_loading_pb);
        // The title-bar back icon closes the screen directly, unlike the back key, which first
        // steps back through web history.
        findViewById(R.id.title_back_iv).setOnClickListener(new CloseClickListener());

        initWebView();
        if (YoukuAdUtils.isOverlayAdType(mData.getAdType())) {
            mVideoView.setVisibility(View.VISIBLE);
            webTitleLayout.setVisibility(View.GONE);

            mVideoView.attachController(this, false);
            mVideoView.setOnVideoPlayListener(playerListener);
            mVideoView.playUrl(mData.getAdVideoUrl());
        } else {
            mVideoView.setVisibility(View.GONE);
            webTitleLayout.setVisibility(View.VISIBLE);
        }
    }

    private class CloseClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            finish();
        }
    }

    /**
     * Queues url with the system DownloadManager, saving to the public Downloads folder; an empty
     * url returns at once. Any exception while building or queuing the request is printed and
     * swallowed, so the caller gets no failure signal. If DownloadPathMgr already holds the target
     * path, nothing is queued and an in-progress toast is shown. Otherwise the new download id is
     * saved against that path.
     */
    public void downloadFile(Context context, String url, String fileDescribe, String mimeType) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            DownloadManager.Request request = new DownloadManager.Request(
                    Uri.parse(url));
            request.allowScanningByMediaScanner();//设置可以被扫描到，这样在 download 里可以找到下载的文件
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDescription(fileDescribe);
            request.setMimeType(mimeType);
            // setAllowedOverMetered exists only from API 16.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                //Android 4.1 (api 16) 之后请使用该方法
                request.setAllowedOverMetered(true);
            }
            // setRequiresCharging exists only from API 24.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                request.setRequiresCharging(false);
            }
            request.setVisibleInDownloadsUi(true);
            request.setAllowedOverRoaming(true);
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            // fileDescribe is passed as the content-disposition argument, so a header-style value
            // there can decide the name. Otherwise the name comes from the URL and MIME type, e.g.
            // a URL ending in /app.apk gives app.apk.
            String fileName = URLUtil.guessFileName(url,
                    fileDescribe,
                    mimeType);

            try {
                // Encoding keeps the name to one path segment, e.g. "my file.apk" becomes
                // "my+file.apk". UTF-8 is always supported, so the catch leaves the raw name in
                // place only if encoding throws.
                fileName = URLEncoder.encode(fileName, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            DDLog.d(TAG, fileName);
            //设置在手机的存放路径以及文件名称
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                    fileName);

            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // Stays 0 when the service is missing or the path is already recorded; that 0 is what
            // gets logged.
            long downloadId = 0;
            if (downloadManager != null) {
                // Built from the same folder and file name as the destination above, so it is the
                // key savePath() stores for this file.
                String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + fileName;

                if (!DownloadPathMgr.getInstance().containsPath(path)) {
                    downloadId = downloadManager.enqueue(request);//开始下载
                    ToastUtil.showToast("开始下载...");
                    DDLog.d(TAG, path);
                    DownloadPathMgr.getInstance().savePath(downloadId, path);
                } else {
                    ToastUtil.showToast("正在下载");
                }
            }
            DDLog.d(TAG, "" + downloadId);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Created at construction with this activity; initWebView() and initViews() attach them.
     */
    private final SimplePlayerListener playerListener = new AdVideoPlayerListener(this);
    private final WebViewClient webViewClient = new AdWebViewClient(this);
    private final WebChromeClient webChromeClient = new AdWebChromeClient(this);

    @Override
    @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.youku_activity_ad_h5);

        Intent intent = getIntent();
        // Without the handle extra there is nothing to show, so the screen closes with an error
        // toast.
        if (intent == null || !intent.hasExtra(KEY_YOUKU_DATA)) {
            ToastUtil.showToast("页面初始化错误");
            finish();
            return;
        }
        // A null result means the handle had no stored item, which closes the screen below before
        // any view setup.
        mData = (YoukuData) LargeObjectDepository.getObject(intent.getIntExtra(KEY_YOUKU_DATA, -1));
        if (mData == null) {
            ToastUtil.showToast("页面初始化错误");
            finish();
            return;
        }
        DDLog.d(TAG, "url:" + mData.getAdTUrl());
        initViews();
        if (mData != null) {
            mWebView.loadUrl(mData.getAdTUrl());
        }
    }

    /**
     * Frees the video view and removes the web view from mainLayout before destroying it. Errors
     * during web-view teardown are ignored, so super.onDestroy() still runs. For overlay ads it
     * sends a report event with the ad video URL; the null check covers an early finish in
     * onCreate().
     */
    @Override
    protected void onDestroy() {
        if (mVideoView != null) {
            mVideoView.onDestroy();
            mVideoView = null;
        }
        if (null != mWebView) {
            try {
                if (null != mainLayout) {
                    mainLayout.removeView(mWebView);
                }
                mWebView.destroy();
                mWebView = null;
            } catch (Exception e) {
            }
        }
        if (mData != null && YoukuAdUtils.isOverlayAdType(mData.getAdType())) {
            YoukuReportUtils.reportEvent1004(mData.getAdVideoUrl());
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the web view's history and closes the screen only when there is none;
        // the key is consumed either way.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            DDLog.d(TAG, "keycode back");
            if (null != mWebView && mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoView != null) {
            mVideoView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mVideoView != null) {
            mVideoView.onResume();
        }
    }

    /**
     * Stores data in LargeObjectDepository and sends only its int handle. onCreate() reads the
     * item back by that handle.
     */
    public static void start(Context context, YoukuData data) {
        Intent intent = new Intent(context, YkAdH5Activity.class);
        intent.putExtra(KEY_YOUKU_DATA, LargeObjectDepository.putObject(data));
        context.startActivity(intent);
    }

}
