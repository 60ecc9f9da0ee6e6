package com.soldaren.wallpaper.listeners;

import android.app.Activity;

import com.soldaren.wallpaper.model.UserData;

/**
 * 用户头像的点击监听器
 */
public interface IUserHeadClickListener {
    void onUserHeadClick(Activity activity, UserData userData);
}
