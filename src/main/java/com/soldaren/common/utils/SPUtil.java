package com.soldaren.common.utils;

import android.content.Context;

/**
 * Older name of {@link SPUtils}, kept for the callers that use it.
 */
public class SPUtil {

    public static int loadPrefInt(Context context, String key, int defValue) {
        return SPUtils.loadPrefInt(context, key, defValue);
    }

    public static int getInt(Context context, String key, int defValue) {
        return SPUtils.loadPrefInt(context, key, defValue);
    }

    public static void savePrefInt(Context context, String key, int value) {
        SPUtils.savePrefInt(context, key, value);
    }
}
