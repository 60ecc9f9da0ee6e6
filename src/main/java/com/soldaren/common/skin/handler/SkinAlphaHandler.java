package com.soldaren.common.skin.handler;

import android.text.TextUtils;
import android.view.View;

import com.soldaren.common.skin.SkinData;
import com.soldaren.common.skin.SkinResHelper;

/**
 * 换肤：视图的不透明度。A key the skin does not set leaves the view as it is.
 */
public class SkinAlphaHandler implements ISkinHandler {

    @Override
    public void handle(View view, SkinData skinData, String skinConfigName) {
        if (view == null || skinData == null || TextUtils.isEmpty(skinConfigName)
                || TextUtils.isEmpty(skinData.getConfig(skinConfigName))) {
            return;
        }
        view.setAlpha(SkinResHelper.getAlpha(skinData, skinConfigName));
    }
}
