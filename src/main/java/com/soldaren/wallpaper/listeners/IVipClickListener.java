package com.soldaren.wallpaper.listeners;

import android.app.Activity;

/**
 * vip 图标的点击监听器
 */
public interface IVipClickListener {
    void onVipClick(Activity activity);
}
