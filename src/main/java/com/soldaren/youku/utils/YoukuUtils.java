/*
 * Enum singleton whose init initializes PlayerApplication with the given Application and then
 * passes the CLIENT_ID and CLIENT_SECRET constants to YoukuProfile.config.
 */
package com.soldaren.youku.utils;

import android.app.Application;

import com.youku.cloud.player.PlayerApplication;
import com.youku.cloud.player.YoukuProfile;

public enum YoukuUtils {
    Ins;

    /**
     * 申请的客户端id
     */
    public static final String CLIENT_ID              = "YOUR_YOUKU_CLIENT_ID";
    /**
     * 申请的客户端密钥
     */
    public static final String CLIENT_SECRET           = "YOUR_YOUKU_CLIENT_SECRET";

    public void init(Application application) {
        //初始化优酷云播放器
        PlayerApplication.init(application);
        //配置优酷云播放器的Client ID 和 Client Secret
        YoukuProfile.config(CLIENT_ID, CLIENT_SECRET);
    }
}
