/*
 * Object exposed to page JavaScript under the name register_js, with four calls that open an
 * email, an in-app page, QQ or WX. Each call first checks that the page now shown is still on the
 * host of the URL the app opened, then that the activity is still alive, and only then hands off
 * to JumpAppUtils or TaskHelper. The host is fixed at construction. pageUrl is updated by the
 * WebView client on the main thread while these calls run on the WebView's own JavaScript thread,
 * which is why pageUrl is volatile.
 */
package com.soldaren.wallpaper.ui.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import androidx.fragment.app.FragmentActivity;

import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.utils.JumpAppUtils;
import com.soldaren.wallpaper.utils.TaskHelper;

import java.lang.ref.WeakReference;

class WebViewJsInterface {
    /**
     * Held weakly so a page holding the bridge does not keep the activity alive.
     */
    private WeakReference<Activity> activityRef = null;
    // App打开的网页所在的网站，页面跳到别的网站后这些接口不再响应
    private final String host;
    // 当前页面的地址，由WebViewClient在页面开始加载时更新（js调用不在主线程，不能直接问WebView）
    volatile String pageUrl;

    /**
     * 初始化时，将Activity保存起来，用于跳转到App内部页面；url是App打开的网页
     */
    public WebViewJsInterface(FragmentActivity activity, String url) {
        activityRef = new WeakReference<>(activity);
        host = url == null ? null : Uri.parse(url).getHost();
        pageUrl = url;
    }

    /**
     * 当前页面是否还在App打开的网站上
     */
    private boolean isOnHost() {
        // Copied to a local so the null test and the parse read the same value even if a new page
        // starts meanwhile.
        String url = pageUrl;
        return url != null && StringUtils.equalsIgnoreCase(host, Uri.parse(url).getHost());
    }

    /**
     * 跳转到E-mail页面
     */
    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    public void jumpToEmail(String email) {
        if(activityRef == null || !isOnHost()){
            return;
        }
        // The activity may have been collected or finished since the page loaded; the call is
        // dropped whenever ActivityUtils.isDestroy reports it gone.
        Activity activity = activityRef.get();
        if(ActivityUtils.isDestroy(activity)){
            return;
        }
        JumpAppUtils.jumpToEmail(activity, email);
    }

    /**
     * 跳转到app内部指定页面
     */
    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    public void jumpToPage(String pageId, String arg) {
        if(activityRef == null || !isOnHost()){
            return;
        }
        Activity activity = activityRef.get();
        if(ActivityUtils.isDestroy(activity)){
            return;
        }
        TaskHelper.handleTask(activity, pageId, arg, false);
    }

    /**
     * 跳转到QQ
     */
    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    public void jumpToQQ(String qq) {
        if(activityRef == null || !isOnHost()){
            return;
        }
        Activity activity = activityRef.get();
        if(ActivityUtils.isDestroy(activity)){
            return;
        }
        JumpAppUtils.jumpToQQ(activity, qq);
    }

    /**
     * 跳转到WX
     */
    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    public void jumpToWX(String wx) {
        if(activityRef == null || !isOnHost()){
            return;
        }
        Activity activity = activityRef.get();
        if(ActivityUtils.isDestroy(activity)){
            return;
        }
        JumpAppUtils.jumpToWX(activity, wx);
    }

}
