package com.soldaren.videoplayer.listener;

/**
 * 控制器返回按钮的点击回调
 */
public interface OnVideoBackListener {
    void onBackClick();
}
