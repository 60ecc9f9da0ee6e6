/*
 * Tracks the user's ad-free benefits, which are kept on the logged-in UserData and mirrored into
 * the data manager. The five FreeAdType keys cover three counters (original unlock, batch set,
 * download) and two expiry timestamps (download, native). isFreeAd reads a benefit, subFreeCount
 * spends one use, and updateFreeRemain overwrites a value. All three do nothing, or return false,
 * when no user is logged in.
 */
package com.soldaren.wallpaper.ad;

import androidx.annotation.StringDef;

import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AdFree {
    // 原图解锁免广告
    public static final String ORIGIN_FREE_AD = "origin_free_ad";
    // 批量设置免广告
    public static final String BATCH_SET_FREE_AD = "batch_set_free_ad";
    // 下载免广告剩余次数
    public static final String DOWN_FREE_AD_COUNT = "down_free_ad_count";
    // 下载免广告截止时间戳
    public static final String DOWN_FREE_AD_TIME = "down_free_ad_time";
    // 原生免广告
    public static final String NATIVE_FREE_AD = "native_free_ad";
    /**
     * Source-only annotation that lets lint restrict the string parameters to these five keys.
     */
    @StringDef({ORIGIN_FREE_AD, BATCH_SET_FREE_AD, DOWN_FREE_AD_COUNT, DOWN_FREE_AD_TIME, NATIVE_FREE_AD})
    @Retention(RetentionPolicy.SOURCE)
    public @interface FreeAdType {}

    /**
     * 对免广告进行次数-1
     *
     * @param freeAdType 免广告类型
     */
    public static void subFreeCount(@FreeAdType String freeAdType) {
        if (!WallpaperLoginUtils.getInstance().isLogin()) {
            return;
        }

        int count;
        UserData userData = WallpaperLoginUtils.getInstance().getUserData();
        // Only the three counter types are handled here. The two timestamp types fall to default
        // and change nothing. A null type makes the string switch throw NullPointerException.
        switch (freeAdType) {
            case ORIGIN_FREE_AD:
                count = userData.getOriginalAdFreeCount();
                // A count of 0 stays 0, so spending a use when none are left still writes 0. For
                // the two download-related types below, it also still sends a usage report.
                count = Math.max(count - 1, 0); // 防止出现小于0
                userData.setOriginalAdFreeCount(count);
                AppDepend.Ins.provideDataManager().setOriginalAdFreeCount(count);
                break;
            case BATCH_SET_FREE_AD:
                count = userData.getBatchSetFreeAdCount();
                count = Math.max(count - 1, 0);
                userData.setBatchSetFreeAdCount(count);
                AppDepend.Ins.provideDataManager().setBatchSetFreeAdCount(count);
                // 上报免广告使用
                AppDepend.Ins.provideDataManager().logDownFreeAd(freeAdType)
                        .enqueue(null);
                break;
            case DOWN_FREE_AD_COUNT:
                count = userData.getDownAdFreeCount();
                count = Math.max(count - 1, 0);
                userData.setDownAdFreeCount(count);
                AppDepend.Ins.provideDataManager().setDownAdFreeCount(count);
                // 上报免广告使用
                AppDepend.Ins.provideDataManager().logDownFreeAd(freeAdType)
                        .enqueue(null);
                break;
            default:
                break;
        }
    }

    // 下载免广告需要分开统计
    public static String getLogDownFreeAdType(@FreeAdType String adType) {
        // Maps the two counter types that get usage reports to their report names. Any other type
        // gives an empty string.
        switch (adType) {
            case BATCH_SET_FREE_AD:
                return "batch_set_free_ad";
            case DOWN_FREE_AD_COUNT:
                return "downlaod_free_ad";
            default:
                return "";
        }
    }

    /**
     * For the three counter types, remain is a count and is cast to int. For the two time types,
     * it is an expiry timestamp and is stored unchanged. Unlike subFreeCount, this sends no usage
     * report.
     */
    public static void updateFreeRemain(@FreeAdType String freeAdType, long remain) {
        if (!WallpaperLoginUtils.getInstance().isLogin()) {
            return;
        }

        UserData userData = WallpaperLoginUtils.getInstance().getUserData();
        switch (freeAdType) {
            case ORIGIN_FREE_AD:
                userData.setOriginalAdFreeCount((int) remain);
                AppDepend.Ins.provideDataManager().setOriginalAdFreeCount((int) remain);
                break;
            case BATCH_SET_FREE_AD:
                userData.setBatchSetFreeAdCount((int) remain);
                AppDepend.Ins.provideDataManager().setBatchSetFreeAdCount((int) remain);
                break;
            case DOWN_FREE_AD_COUNT:
                userData.setDownAdFreeCount((int) remain);
                AppDepend.Ins.provideDataManager().setDownAdFreeCount((int) remain);
                break;
            case DOWN_FREE_AD_TIME:
                userData.setDownAdFreeTime(remain);
                AppDepend.Ins.provideDataManager().setDownAdFreeTime(remain);
                break;
            case NATIVE_FREE_AD:
                userData.setNativeAdFreeTime(remain);
                AppDepend.Ins.provideDataManager().setNativeAdFreeTime(remain);
        }
    }

    public static boolean isFreeAd(@FreeAdType String freeAdType) {
        if (!WallpaperLoginUtils.getInstance().isLogin()) {
            return false;
        }

        UserData userData = WallpaperLoginUtils.getInstance().getUserData();
        switch (freeAdType) {
            case ORIGIN_FREE_AD:
                return userData.getOriginalAdFreeCount() > 0;
            case BATCH_SET_FREE_AD:
                return userData.getBatchSetFreeAdCount() > 0;
            case DOWN_FREE_AD_COUNT:
                return userData.getDownAdFreeCount() > 0;
            case DOWN_FREE_AD_TIME: {
                long downAdFreeTime = userData.getDownAdFreeTime();
                // The stored expiry is compared with the current time in whole seconds, so it must
                // be in epoch seconds. With an expiry of 1000, the benefit holds up to second 999.
                // A value of 0 or less means there is no benefit.
                return downAdFreeTime > 0
                        && System.currentTimeMillis() / 1000 < downAdFreeTime;
            }
            case NATIVE_FREE_AD: {
                long nativeAdFreeTime = userData.getNativeAdFreeTime();
                return nativeAdFreeTime > 0
                        && System.currentTimeMillis() / 1000 < nativeAdFreeTime;
            }
        }

        // Reached only for a type outside the five keys.
        return false;
    }
}
