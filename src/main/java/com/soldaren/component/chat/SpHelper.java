package com.soldaren.component.chat;

import android.content.Context;

import com.soldaren.common.BaseApplication;

/**
 * 聊天模块保存在本机的记录
 */
public class SpHelper {
    private static final String SP_NAME = "chat_sp";
    private static final String KEY_LAST_QUIT_GROUP_TIME = "last_quit_group_time_";

    /**
     * When the user last left the group, in ms; 0 if never.
     */
    public static long getLastQuitGroupTime(String groupId) {
        return BaseApplication.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getLong(KEY_LAST_QUIT_GROUP_TIME + groupId, 0);
    }
}
