package com.tencent.qcloud.tim.uikit.utils;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

/**
 * 消息相关的系统设置
 */
public class MessageUtil {
    private static final String TAG = MessageUtil.class.getSimpleName();

    /**
     * Sets the unread badge on the launcher icon of Huawei and Honor phones, through the launcher's
     * badge provider. Other phones, or a launcher without the provider, are left alone.
     */
    public static void updateHWBadge(Context context, int number) {
        String brand = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        if (!brand.contains("huawei") && !brand.contains("honor")) {
            return;
        }
        if (context == null || context.getPackageManager() == null) {
            return;
        }
        android.content.Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null || launch.getComponent() == null) {
            return;
        }
        Bundle extra = new Bundle();
        extra.putString("package", context.getPackageName());
        extra.putString("class", launch.getComponent().getClassName());
        extra.putInt("badgenumber", number);
        try {
            context.getContentResolver().call(android.net.Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                    "change_badge", null, extra);
        } catch (Exception e) {
            TUIKitLog.e(TAG, "updateHWBadge failed: " + e.getMessage());
        }
    }
}
