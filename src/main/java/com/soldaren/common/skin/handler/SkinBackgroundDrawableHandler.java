/*
 * Applies a skin's background drawable to a view. handle looks the drawable up by config name
 * through SkinResHelper, sets it as the image when the view is an ImageView, and otherwise sets it
 * as the background. For the five bottom-tab config names, ImageViews are also resized to the
 * drawable's intrinsic size.
 */
package com.soldaren.common.skin.handler;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.soldaren.common.skin.SkinData;
import com.soldaren.common.skin.SkinResHelper;

/**
 * 换肤逻辑。
 */

public class SkinBackgroundDrawableHandler implements ISkinHandler {

    /**
     * Only acts for a non-null drawable and a bottom-tab name. The width and height are written
     * into the LayoutParams object the view holds.
     */
    private void updateLayoutSize(View view, String skinConfigName, Drawable drawable) {
        if (drawable != null && isBottomTab(skinConfigName)) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            // A view not yet in a layout has no params, so WRAP_CONTENT params are attached first;
            // the size assignments below then change that same object.
            if (lp == null) {
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(lp);
            }
            lp.width = drawable.getIntrinsicWidth();
            lp.height = drawable.getIntrinsicHeight();
        }
    }

    private boolean isBottomTab(String name) {
        return "btm_tab_video".equals(name) || "btm_tab_image".equals(name) ||
            "btm_tab_dynamic".equals(name) || "btm_tab_ringtone".equals(name) ||
            "btm_tab_myself".equals(name);
    }

    @Override
    public void handle(View view, SkinData skinData, String skinConfigName) {
        // An empty config name counts as invalid, so the view keeps its current image or
        // background.
        if (view == null || skinData == null || TextUtils.isEmpty(skinConfigName)) {
            // 非法参数
            return;
        }

        Drawable drawable = SkinResHelper.getBackgroundDrawable(skinData, skinConfigName);
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(drawable);
            // Only ImageViews are resized; views that get the drawable as a background keep their
            // layout size.
            updateLayoutSize(view, skinConfigName, drawable);
        } else {
            view.setBackground(drawable);
        }
    }
}
