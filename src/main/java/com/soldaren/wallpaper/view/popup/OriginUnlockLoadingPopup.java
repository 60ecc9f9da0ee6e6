package com.soldaren.wallpaper.view.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.R;

/**
 * 原创资源解锁时，加载激励视频期间显示的全屏加载框
 */
public class OriginUnlockLoadingPopup extends PopupWindow {

    private ImageView progressView;
    private TextView loadingText;

    public OriginUnlockLoadingPopup(Context context) {
        super(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.wallpaperdd_origin_unlock_loading_popupwindow, null);
        progressView = contentView.findViewById(R.id.progress);
        loadingText = contentView.findViewById(R.id.loading_tv);
        if (progressView != null) {
            progressView.setImageResource(R.drawable.common_reward_progress_animlist);
        }
        if (loadingText != null) {
            loadingText.setText("即将进入视频广告");
        }
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        // 只能由代码关闭
        setFocusable(false);
        setOutsideTouchable(false);
    }

    public void show(Activity activity) {
        if (ActivityUtils.isDestroy(activity) || isShowing()) {
            return;
        }
        View parent = activity.getWindow().getDecorView();
        try {
            showAtLocation(parent, Gravity.CENTER, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        Drawable drawable = progressView != null ? progressView.getDrawable() : null;
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
    }

    public void loadingTip(String tip) {
        if (loadingText != null && !StringUtils.isEmpty(tip)) {
            loadingText.setText(tip);
        }
    }

    @Override
    public void dismiss() {
        Drawable drawable = progressView != null ? progressView.getDrawable() : null;
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).stop();
        }
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
