package com.tencent.qcloud.tim.uikit.modules.chat.base;

import java.io.Serializable;

/**
 * 离线推送带来的消息：点击通知后据此打开对应会话
 */
public class OfflineMessageBean implements Serializable {
    /** 1: 单聊, 2: 群聊 */
    public int chatType = 1;
    /** 单聊为发送者账号，群聊为群 id */
    public String sender = "";
    public String nickname = "";
    public String content = "";
}
