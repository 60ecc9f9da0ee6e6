package com.soldaren.core.incallui.utils;

import android.app.Activity;
import android.os.Build;

public class CompatUtils {

    private CompatUtils() {
    }

    /** True for a null, finishing or destroyed activity. */
    public static boolean isDestroy(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return true;
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed();
    }
}
