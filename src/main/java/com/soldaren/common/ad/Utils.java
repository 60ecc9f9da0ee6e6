/*
 * Static helpers for the ad layer: lenient number parsing, dp and sp conversion from system
 * display metrics, cached screen size, and a network check. Screen size and the network check read
 * the application context saved by init, which DDAdSdk.init supplies. init keeps only the first
 * non-null context.
 */
package com.soldaren.common.ad;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Utils {
    private static Context appContext;
    private static int screenHeight;
    private static int screenWidth;

    private Utils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static int convertToInt(Object obj, int defValue) {
        int value;
        // Null and blank input return defValue. Otherwise an int parse is tried first, then a
        // double parse truncated toward zero. So 12.7 gives 12, 3000000000 saturates to
        // Integer.MAX_VALUE, and abc gives defValue.
        if (obj == null || "".equals(obj.toString().trim())) {
            return defValue;
        }
        try {
            value = Integer.parseInt(obj.toString());
        } catch (Exception unused) {
            try {
                value = Double.valueOf(obj.toString()).intValue();
            } catch (Exception unused2) {
                return defValue;
            }
        }
        return value;
    }

    /**
     * Same steps as convertToInt, with long bounds.
     */
    public static long convertToLong(Object obj, long defValue) {
        long value;
        if (obj == null || "".equals(obj.toString().trim())) {
            return defValue;
        }
        try {
            value = Long.parseLong(obj.toString());
        } catch (Exception unused) {
            try {
                value = Double.valueOf(obj.toString()).longValue();
            } catch (Exception unused2) {
                return defValue;
            }
        }
        return value;
    }

    public static float dp2px(float dp) {
        // Rounds to the nearest whole pixel but returns a float. For example, 10 dp at density
        // 2.75 gives 27.5 + 0.5, truncated to 28 and returned as 28.0.
        return (int) ((dp * Resources.getSystem().getDisplayMetrics().density) + 0.5f);
    }

    public static int getScreenHeight() {
        // Needs init to have run first, since appContext is dereferenced here. Once the cached
        // value is positive it is never read again, so later orientation or size changes are not
        // reflected.
        if (screenHeight <= 0) {
            screenHeight = appContext.getResources().getDisplayMetrics().heightPixels;
        }
        return screenHeight;
    }

    public static int getScreenWidth() {
        if (screenWidth <= 0) {
            screenWidth = appContext.getResources().getDisplayMetrics().widthPixels;
        }
        return screenWidth;
    }

    public static void init(Context context) {
        if (appContext != null) {
            return;
        }
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }

    public static boolean isNetworkConnected() {
        Context context = appContext;
        if (context == null) {
            return false;
        }
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable();
    }

    public static float sp2px(float sp) {
        return (int) ((sp * Resources.getSystem().getDisplayMetrics().scaledDensity) + 0.5f);
    }
}
