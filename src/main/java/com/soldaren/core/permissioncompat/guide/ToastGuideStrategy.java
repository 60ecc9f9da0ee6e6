/*
 * Shows the guide as a custom toast view. init builds the toast and its view once and must come
 * before show. show displays the toast, then starts the GuideView animation 500 ms later unless
 * dismiss or release has run in the meantime.
 */
package com.soldaren.core.permissioncompat.guide;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.soldaren.core.permissioncompat.R;

/**
 * 其他方式均不可用时，使用 Toast 显示引导
 */
class ToastGuideStrategy implements GuideStrategy {
    private Toast toast;
    private GuideView guideView;
    private View view;
    /**
     * Once dismiss or release sets it, it stays true until a later init creates a new toast, so
     * the delayed animation start is skipped.
     */
    private boolean dismissed;

    @Override
    public void show(GuideUiConfig config) {
        // 显示并启动动画
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        guideView.applyConfig(config);
        guideView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!dismissed) {
                    guideView.startAnimation();
                }
            }
        }, 500);
    }

    @Override
    public void dismiss() {
        dismissed = true;
        if (toast != null) {
            toast.cancel();
        }
    }

    @Override
    public void init(Context context) {
        if (context == null) {
            return;
        }
        // A second init reuses the existing toast and leaves dismissed unchanged.
        if (toast == null) {
            dismissed = false;
            toast = new Toast(context);
            view = LayoutInflater.from(context).inflate(R.layout.permissioncompat_layout_toast_guide_ui, null);
            guideView = view.findViewById(R.id.guide_view);
            toast.setView(view);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void release() {
        dismissed = true;
        if (toast != null) {
            // The toast null check also guards guideView, since init sets both together.
            guideView.stopAnimation();
            toast.cancel();
            toast = null;
            view = null;
            guideView = null;
        }
    }
}
