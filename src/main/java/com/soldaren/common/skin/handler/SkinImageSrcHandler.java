package com.soldaren.common.skin.handler;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.soldaren.common.skin.SkinData;
import com.soldaren.common.skin.SkinResHelper;

/**
 * 换肤：ImageView 的图片。Other views and missing images are left as they are.
 */
public class SkinImageSrcHandler implements ISkinHandler {

    @Override
    public void handle(View view, SkinData skinData, String skinConfigName) {
        if (!(view instanceof ImageView) || skinData == null || TextUtils.isEmpty(skinConfigName)) {
            return;
        }
        Drawable drawable = SkinResHelper.getDrawable(skinData, skinConfigName);
        if (drawable != null) {
            ((ImageView) view).setImageDrawable(drawable);
        }
    }
}
