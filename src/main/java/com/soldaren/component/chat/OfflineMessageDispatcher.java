package com.soldaren.component.chat;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.utils.JsonUtils;
import com.soldaren.component.chat.ui.ChatActivity;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.base.OfflineMessageBean;

import org.json.JSONObject;

/**
 * 离线推送点开应用时：从推送的附加信息（ext）取出消息，打开对应会话
 */
public class OfflineMessageDispatcher {

    /**
     * The ext of Huawei and OPPO pushes comes as an intent extra, Xiaomi's inside its push
     * message, vivo's is kept by the push receiver. Its "entity" holds the message; null when the
     * intent carries none.
     */
    public static OfflineMessageBean parseOfflineMessage(Intent intent) {
        if (intent == null) {
            return null;
        }
        Bundle bundle = intent.getExtras();
        String ext = bundle != null ? bundle.getString("ext") : null;
        if (TextUtils.isEmpty(ext) && bundle != null && bundle.containsKey("key_message")) {
            ext = App.getConfig().config().getMIOfflineMessage(bundle);
        }
        if (TextUtils.isEmpty(ext)) {
            ext = App.getConfig().config().getViVoOfflineMessage();
        }
        if (TextUtils.isEmpty(ext)) {
            return null;
        }
        JSONObject entity = JsonUtils.getJsonObject(ext, "entity");
        if (entity == null) {
            return null;
        }
        OfflineMessageBean bean = new OfflineMessageBean();
        bean.chatType = JsonUtils.getInt(entity, "chatType", 1);
        bean.sender = JsonUtils.getString(entity, "sender", "");
        bean.nickname = JsonUtils.getString(entity, "nickname", "");
        bean.content = JsonUtils.getString(entity, "content", "");
        return TextUtils.isEmpty(bean.sender) ? null : bean;
    }

    /**
     * Opens the chat of the pushed message; false when there is none to open.
     */
    public static boolean redirect(OfflineMessageBean bean) {
        if (bean == null || TextUtils.isEmpty(bean.sender)) {
            return false;
        }
        ChatInfo chatInfo = new ChatInfo();
        chatInfo.setType(bean.chatType == 2 ? 2 : 1);
        chatInfo.setId(bean.sender);
        chatInfo.setChatName(TextUtils.isEmpty(bean.nickname) ? bean.sender : bean.nickname);
        chatInfo.setChatSrc("offline_push");
        Intent intent = new Intent(BaseApplication.getContext(), ChatActivity.class);
        intent.putExtra("chatInfo", chatInfo);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BaseApplication.getContext().startActivity(intent);
        return true;
    }
}
