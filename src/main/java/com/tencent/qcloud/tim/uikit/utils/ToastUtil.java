package com.tencent.qcloud.tim.uikit.utils;

import com.soldaren.common.utils.ToastUtils;

/**
 * TUIKit 的提示，交给应用统一的 Toast
 */
public class ToastUtil {

    public static void toastLongMessage(String message) {
        ToastUtils.showLong(message);
    }
}
