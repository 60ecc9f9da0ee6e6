/*
 * Converts between dp, sp and pixels using the density values of the system Resources, not of an
 * application context. Each conversion rounds to a whole number but returns it as a float.
 */
package com.soldaren.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.DimenRes;

/**
 * 和 屏幕宽高像素相关工具类
 */
public class DensityUtils {

    @SuppressLint("StaticFieldLeak")
    private static Context appContext;

    private DensityUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 使用系统 Resources 相关接口实现根据 DimenRes 获取 dimension
     */
    public static int getDimensionPixelSize(@DimenRes int resId) {
        // Resources.getSystem() sees only framework resources, so application dimension IDs cannot
        // be resolved here.
        return Resources.getSystem().getDimensionPixelSize(resId);
    }

    public static float dp2px(float dpValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values half-up. Example: a density of
        // 2.75 and 10 dp give 27.5 + 0.5, so 28.0.
        return (int) (dpValue * scale + 0.5f);
    }

    public static float px2dp(float pxValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    public static float sp2px(float spValue) {
        final float scale =Resources.getSystem().getDisplayMetrics().scaledDensity;
        // Uses scaledDensity, which also reflects the user's font scale.
        return (int) (spValue * scale + 0.5f);
    }

    public static float px2sp(float pxValue) {
        final float scale =Resources.getSystem().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / scale + 0.5f);
    }

    public static void init(Context context) {
        // Keeps the application context rather than the caller's context.
        appContext = context.getApplicationContext();
    }

}
