package com.tencent.qcloud.tim.uikit.modules.message;

import android.text.TextUtils;

import com.soldaren.common.utils.GsonUtils;
import com.tencent.imsdk.local.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMCustomElem;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMTextElem;

import java.nio.charset.StandardCharsets;

/**
 * IM 消息与聊天界面消息之间的转换
 */
public class MessageInfoUtil {

    /**
     * A text message of the logged-in user, ready to send.
     */
    public static MessageInfo buildTextMessage(String text) {
        MessageInfo info = new MessageInfo();
        info.setTimMessage(V2TIMManager.getMessageManager().createTextMessage(text));
        info.setSelf(true);
        info.setFromUser(V2TIMManager.getInstance().getLoginUser());
        info.setMsgTime(System.currentTimeMillis() / 1000);
        info.setMsgType(MessageInfo.MSG_TYPE_TEXT);
        info.setExtra(text);
        info.setStatus(MessageInfo.MSG_STATUS_SENDING);
        return info;
    }

    /**
     * Text and custom messages; other kinds (image, voice, ...) are not shown and give null.
     * A custom message whose type is group_create becomes the circle-created tip.
     */
    public static MessageInfo createMessageInfo(V2TIMMessage timMessage) {
        if (timMessage == null) {
            return null;
        }
        MessageInfo info = new MessageInfo();
        int elemType = timMessage.getElemType();
        if (elemType == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT) {
            V2TIMTextElem textElem = timMessage.getTextElem();
            info.setMsgType(MessageInfo.MSG_TYPE_TEXT);
            info.setExtra(textElem != null ? textElem.getText() : "");
        } else if (elemType == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
            V2TIMCustomElem customElem = timMessage.getCustomElem();
            byte[] data = customElem != null ? customElem.getData() : null;
            MessageCustom custom = data == null ? null
                    : GsonUtils.jsonToBean(new String(data, StandardCharsets.UTF_8), MessageCustom.class);
            if (custom != null) {
                custom.parser();
            }
            boolean created = custom != null && (MessageCustom.TYPE_CREATE_GROUP.equals(custom.type)
                    || MessageCustom.BUSINESS_ID_GROUP_CREATE.equals(custom.businessID));
            info.setMsgType(created ? MessageInfo.MSG_TYPE_GROUP_CREATE : MessageInfo.MSG_TYPE_CUSTOM);
            info.setExtra(custom);
        } else {
            return null;
        }
        info.setTimMessage(timMessage);
        info.setId(timMessage.getMsgID());
        info.setGroup(!TextUtils.isEmpty(timMessage.getGroupID()));
        info.setSelf(timMessage.isSelf());
        info.setFromUser(timMessage.getSender());
        info.setNickName(timMessage.getNickName());
        info.setFaceUrl(timMessage.getFaceUrl());
        info.setMsgTime(timMessage.getTimestamp());
        int status = timMessage.getStatus();
        if (status == V2TIMMessage.V2TIM_MSG_STATUS_SEND_FAIL) {
            info.setStatus(MessageInfo.MSG_STATUS_SEND_FAIL);
        } else if (status == V2TIMMessage.V2TIM_MSG_STATUS_SENDING) {
            info.setStatus(MessageInfo.MSG_STATUS_SENDING);
        } else {
            info.setStatus(MessageInfo.MSG_STATUS_SEND_SUCCESS);
        }
        return info;
    }
}
