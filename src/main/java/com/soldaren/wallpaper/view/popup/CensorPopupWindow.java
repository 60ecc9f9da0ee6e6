package com.soldaren.wallpaper.view.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.wallpaper.R;

/**
 * 帖子审核未通过的说明弹窗，点击任意位置关闭
 */
public class CensorPopupWindow extends PopupWindow {

    private CensorPopupWindow(Activity activity) {
        super(activity);
        View contentView = LayoutInflater.from(activity).inflate(R.layout.wallpaperdd_popup_post_censor, null);
        contentView.setOnClickListener(v -> dismiss());
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(0x80000000));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public static void show(Activity activity) {
        if (ActivityUtils.isDestroy(activity)) {
            return;
        }
        CensorPopupWindow popupWindow = new CensorPopupWindow(activity);
        try {
            popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
