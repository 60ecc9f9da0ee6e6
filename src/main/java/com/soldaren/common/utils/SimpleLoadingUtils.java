package com.soldaren.common.utils;

import android.app.Activity;

import com.soldaren.common.ui.view.LoadingDialog;

/**
 * One loading dialog for the whole app: show replaces the one showing, dismiss closes it.
 */
public class SimpleLoadingUtils {
    private static LoadingDialog sLoadingDialog;

    public static void show(Activity activity, String msg) {
        show(activity, msg, true);
    }

    public static void show(Activity activity, String msg, boolean cancelable) {
        if (ActivityUtils.isDestroy(activity)) {
            return;
        }
        dismiss();
        sLoadingDialog = new LoadingDialog();
        sLoadingDialog.showDialog(activity, msg, cancelable);
    }

    public static void dismiss() {
        if (sLoadingDialog != null) {
            try {
                sLoadingDialog.dismissDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
            sLoadingDialog = null;
        }
    }
}
