package com.tencent.qcloud.tim.uikit.base;

/**
 * TUIKit 异步操作的结果回调
 */
public interface IUIKitCallBack {

    void onSuccess(Object data);

    void onError(String module, int errCode, String errMsg);
}
