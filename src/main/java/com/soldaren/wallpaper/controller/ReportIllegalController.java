/*
 * Throttles illegal-content reports, sending at most one per 12 hours for each resource and source
 * page pair. The last send time is remembered in shared preferences.
 */
package com.soldaren.wallpaper.controller;

import androidx.annotation.NonNull;

import com.soldaren.common.utils.SPUtils;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.utils.CommonUtils;

/**
 * 功能：资源举报违规的管理类
 */

public class ReportIllegalController {
    private static final String KEY_PREFIX = "PREF_REPORT_ILLEGAL_";

    public static boolean reportIllegal(@NonNull String resId, int resPageId, int actionType) {
        String key = KEY_PREFIX + resId + "_" + resPageId; // 根据资源id和来源页id区分
        // A missing key loads 0, so the first report passes. The window is 12*60*60*1000 =
        // 43,200,000 ms, so a repeat 11 hours later (39,600,000 ms) returns false without sending.
        long reportTime = SPUtils.loadPrefLong(CommonUtils.getAppContext(), key, 0);
        long currentTime = System.currentTimeMillis();
        // 如果两次上报间隔大于 12 小时，认为可以再上报一次
        if (currentTime - reportTime > 12 * 60 * 60 * 1000) {
            AppDepend.Ins.provideDataManager().reportIllegal(resId, resPageId, actionType).enqueue(null);
            SPUtils.savePrefLong(CommonUtils.getAppContext(), key, currentTime);
            return true;
        }
        return false;
    }
}
