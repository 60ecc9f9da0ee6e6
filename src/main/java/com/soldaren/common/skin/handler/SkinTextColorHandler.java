package com.soldaren.common.skin.handler;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.soldaren.common.skin.SkinData;
import com.soldaren.common.skin.SkinResHelper;

/**
 * 换肤：TextView 的文字颜色。
 */
public class SkinTextColorHandler implements ISkinHandler {

    @Override
    public void handle(View view, SkinData skinData, String skinConfigName) {
        if (!(view instanceof TextView) || skinData == null || TextUtils.isEmpty(skinConfigName)) {
            return;
        }
        ((TextView) view).setTextColor(SkinResHelper.getTextColor(skinData, skinConfigName));
    }
}
