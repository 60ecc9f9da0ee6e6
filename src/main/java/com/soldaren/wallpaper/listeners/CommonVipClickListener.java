/*
 * Opens the VIP screen with a fixed source label, but only when the given activity is not already
 * destroyed.
 */
package com.soldaren.wallpaper.listeners;

import android.app.Activity;

import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.wallpaper.ui.vip.VipActivity;

public class CommonVipClickListener implements IVipClickListener {
    @Override
    public void onVipClick(Activity activity) {
        if (!ActivityUtils.isDestroy(activity)) {
            VipActivity.start(activity, "信息流列表");
        }
    }
}
