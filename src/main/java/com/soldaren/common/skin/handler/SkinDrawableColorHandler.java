package com.soldaren.common.skin.handler;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.soldaren.common.skin.SkinData;
import com.soldaren.common.skin.SkinResHelper;
import com.soldaren.common.utils.DrawableUtils;

/**
 * 换肤：图标着色。An ImageView's image (any other view's background) is tinted with the color.
 */
public class SkinDrawableColorHandler implements ISkinHandler {

    @Override
    public void handle(View view, SkinData skinData, String skinConfigName) {
        if (view == null || skinData == null || TextUtils.isEmpty(skinConfigName)) {
            return;
        }
        String value = skinData.getConfig(skinConfigName);
        if (TextUtils.isEmpty(value)) {
            return;
        }
        int color = SkinResHelper.getColor(value);
        if (view instanceof ImageView) {
            Drawable drawable = ((ImageView) view).getDrawable();
            if (drawable != null) {
                ((ImageView) view).setImageDrawable(DrawableUtils.setDrawableTintColor(drawable.mutate(), color));
            }
        } else if (view.getBackground() != null) {
            view.setBackground(DrawableUtils.setDrawableTintColor(view.getBackground().mutate(), color));
        }
    }
}
