/*
 * Singleton for actions that need a signed-in user. The public login calls the listener at once
 * when already signed in, or else opens UserLoginActivity. The private overload shows a login
 * dialog and logs in through the given ShareMedia, closing the dialog and calling the listener on
 * success.
 */
package com.soldaren.wallpaper.controller;

import android.app.Activity;

import com.soldaren.common.share.ShareMedia;
import com.soldaren.wallpaper.user.UserLoginActivity;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

/**
 * 功能：账号登录管理类
 */

public class UserLogin {
    public interface OnLoginListener {
        void onLoginSuccess();
    }

    private void login(Activity activity, OnLoginListener loginListener, ShareMedia loginMedia) {
        WallpaperLoginUtils.showLoginDialog(activity);

        WallpaperLoginUtils.getInstance().login(activity, loginMedia, new WallpaperLoginUtils.OnLoginListener() {
            @Override
            protected void onLoginSuccess() {
                WallpaperLoginUtils.closeLoginDialog();
                if (loginListener != null) {
                    loginListener.onLoginSuccess();
                }
            }
        });
    }

    /**
     * 已登录时直接回调 loginListener；未登录时打开登录页，登录后不再回调（与新版详情页的上传一致）
     */
    public void login(Activity activity, OnLoginListener loginListener) {
        // With no session and a null activity, nothing happens and the listener is never called.
        if (WallpaperLoginUtils.getInstance().isLogin()) {
            if (loginListener != null) {
                loginListener.onLoginSuccess();
            }
        } else if (activity != null) {
            UserLoginActivity.start(activity);
        }
    }

    public static UserLogin getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private static final UserLogin instance = new UserLogin();
    }
}
