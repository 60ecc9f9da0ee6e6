package com.soldaren.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import androidx.fragment.app.FragmentActivity;

/**
 * Activity 相关工具
 */
public class ActivityUtils {

    /** True if the activity is null, finishing or destroyed, so no UI should be touched. */
    public static boolean isDestroy(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /** Same check for the activity behind a context; a context with no activity counts as alive. */
    public static boolean isDestroy(Context context) {
        if (context == null) {
            return true;
        }
        Activity activity = getActivityByContext(context);
        return activity != null && isDestroy(activity);
    }

    /** Unwraps ContextWrappers until an Activity is found; null if there is none. */
    public static Activity getActivityByContext(Context context) {
        while (context != null) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            if (!(context instanceof ContextWrapper)) {
                return null;
            }
            Context base = ((ContextWrapper) context).getBaseContext();
            if (base == context) {
                return null;
            }
            context = base;
        }
        return null;
    }

    public static FragmentActivity getFragmentActivityByContext(Context context) {
        Activity activity = getActivityByContext(context);
        return activity instanceof FragmentActivity ? (FragmentActivity) activity : null;
    }
}
