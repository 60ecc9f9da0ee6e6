package com.soldaren.wallpaper.ui.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.webkit.JavascriptInterface;

import androidx.fragment.app.FragmentActivity;

import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.wallpaper.utils.JumpAppUtils;
import com.soldaren.wallpaper.utils.TaskHelper;

import java.lang.ref.WeakReference;

class WebViewJsInterface {
    private WeakReference<Activity> activityRef = null;

    /**
     * 初始化时，将Activity保存起来，用于跳转到App内部页面
     */
    public WebViewJsInterface(FragmentActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /**
     * 跳转到E-mail页面
     */
    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    public void jumpToEmail(String email) {
        if(activityRef == null){
            return;
        }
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
        if(activityRef == null){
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
        if(activityRef == null){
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
        if(activityRef == null){
            return;
        }
        Activity activity = activityRef.get();
        if(ActivityUtils.isDestroy(activity)){
            return;
        }
        JumpAppUtils.jumpToWX(activity, wx);
    }

}
