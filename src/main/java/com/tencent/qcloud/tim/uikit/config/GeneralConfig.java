package com.tencent.qcloud.tim.uikit.config;

/**
 * TUIKit 通用配置
 */
public class GeneralConfig {
    private String userNickname;

    public String getUserNickname() {
        return userNickname;
    }

    public void setUserNickname(String userNickname) {
        this.userNickname = userNickname;
    }
}
