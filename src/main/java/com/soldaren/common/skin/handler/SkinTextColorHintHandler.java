package com.soldaren.common.skin.handler;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.soldaren.common.skin.SkinData;
import com.soldaren.common.skin.SkinResHelper;

/**
 * 换肤：TextView/EditText 的提示文字颜色。
 */
public class SkinTextColorHintHandler implements ISkinHandler {

    @Override
    public void handle(View view, SkinData skinData, String skinConfigName) {
        if (!(view instanceof TextView) || skinData == null || TextUtils.isEmpty(skinConfigName)) {
            return;
        }
        ((TextView) view).setHintTextColor(SkinResHelper.getTextColorHint(skinData, skinConfigName));
    }
}
