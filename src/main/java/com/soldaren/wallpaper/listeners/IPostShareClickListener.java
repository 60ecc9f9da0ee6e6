package com.soldaren.wallpaper.listeners;

import android.app.Activity;

import com.soldaren.wallpaper.model.PostData;

/**
 * 帖子分享的点击监听器
 */
public interface IPostShareClickListener {
    void onShareClick(Activity activity, int pos, PostData postData);
}
