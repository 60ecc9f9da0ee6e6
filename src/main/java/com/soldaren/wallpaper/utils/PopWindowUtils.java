package com.soldaren.wallpaper.utils;

import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.soldaren.common.utils.ActivityUtils;

/**
 * 弹出 PopupWindow
 */
public class PopWindowUtils {

    /**
     * 在 anchor 下方弹出。Android 7.0 上高度为 MATCH_PARENT 的 PopupWindow 使用 showAsDropDown
     * 会显示在错误的位置，因此按 anchor 的位置计算后使用 showAtLocation。
     */
    public static void showAsDropDown(Activity activity, PopupWindow popupWindow, View anchor, int xOff, int yOff) {
        if (popupWindow == null || anchor == null || ActivityUtils.isDestroy(activity)) {
            return;
        }
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
            int[] location = new int[2];
            anchor.getLocationInWindow(location);
            popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY,
                    location[0] + xOff, location[1] + anchor.getHeight() + yOff);
        } else {
            popupWindow.showAsDropDown(anchor, xOff, yOff);
        }
    }
}
