package com.soldaren.common.utils;

import com.soldaren.commonres.utils.SplashToastUtils;

/**
 * Older name of {@link SplashToastUtils}, kept for the callers that use it.
 */
public class SplashToastUtil {

    public static void showLong(CharSequence text) {
        SplashToastUtils.showLong(text);
    }
}
