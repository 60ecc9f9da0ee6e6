package com.tencent.qcloud.tim.uikit.utils;

import com.soldaren.common.utils.DensityUtils;

/**
 * 软键盘高度，输入面板与键盘同高以免切换时跳动
 */
public class SoftKeyBoardUtil {

    /**
     * The keyboard is not measured here, so the panels take a common keyboard height of 260dp.
     */
    public static int getSoftKeyBoardHeight() {
        return (int) DensityUtils.dp2px(260);
    }
}
