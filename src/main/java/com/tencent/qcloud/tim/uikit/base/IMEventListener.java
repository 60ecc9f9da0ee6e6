package com.tencent.qcloud.tim.uikit.base;

import com.tencent.imsdk.v2.V2TIMMessage;

/**
 * IM 事件监听，按需重写
 */
public abstract class IMEventListener {

    /**
     * 收到新消息
     */
    public void onNewMessage(V2TIMMessage msg) {
    }
}
