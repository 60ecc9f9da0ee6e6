package com.tencent.qcloud.tim.uikit.modules.chat.base;

import java.io.Serializable;

/**
 * 一个会话的基本信息：单聊时 id 为对方的 IM 账号，群聊时为群 id
 */
public class ChatInfo implements Serializable {

    private String chatName;
    /** 1: 单聊, 2: 群聊 (the values of V2TIMConversation.V2TIM_C2C and V2TIM_GROUP) */
    private int type = 1;
    private String id;
    /** 打开会话的来源，用于统计 */
    private String chatSrc;
    /** 群聊所属圈子的 id，单聊为 0 */
    private int circlesId;

    public String getChatName() {
        return chatName;
    }

    public void setChatName(String chatName) {
        this.chatName = chatName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getChatSrc() {
        return chatSrc;
    }

    public void setChatSrc(String chatSrc) {
        this.chatSrc = chatSrc;
    }

    public int getCirclesId() {
        return circlesId;
    }

    public void setCirclesId(int circlesId) {
        this.circlesId = circlesId;
    }
}
