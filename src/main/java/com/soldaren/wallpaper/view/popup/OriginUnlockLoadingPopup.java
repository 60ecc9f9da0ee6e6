package com.soldaren.wallpaper.view.popup;

import android.app.Activity;
import android.content.Context;

import com.soldaren.wallpaper.view.dialog.AdLoadingDialog;

/**
 * 原创资源解锁时，加载激励视频期间显示的加载框（即 AdLoadingDialog，只能由代码关闭）
 */
public class OriginUnlockLoadingPopup extends AdLoadingDialog {

    public OriginUnlockLoadingPopup(Context context) {
        super(context);
    }

    public void show(Activity activity) {
        show();
    }
}
