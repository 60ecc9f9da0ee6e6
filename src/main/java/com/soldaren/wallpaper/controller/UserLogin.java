package com.soldaren.wallpaper.controller;

import android.app.Activity;

import com.soldaren.common.share.ShareMedia;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

/**
 * 功能：账号登录管理类
 */

public class UserLogin {
    public interface OnLoginListener {
        void onLoginSuccess();
    }

    /**
     * The login dialog is closed only in the success callback shown here. loginListener may be
     * null.
     */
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
     * The holder class creates the single instance on first use.
     */
    public static UserLogin getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private static final UserLogin instance = new UserLogin();
    }
}
