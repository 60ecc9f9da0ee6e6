package com.tencent.qcloud.tim.uikit.component.action;

/**
 * 弹出菜单项的点击
 */
public interface PopActionClickListener {
    void onActionClick(int position, Object data);
}
