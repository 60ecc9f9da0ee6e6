package com.tencent.qcloud.tim.uikit.modules.chat.base;

import com.melnodex.componentbase.chat.TIMUtils;
import com.soldaren.component.chat.App;
import com.tencent.imsdk.local.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSendCallback;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;
import com.tencent.qcloud.tim.uikit.utils.TUIKitLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个会话的消息：分页加载历史、发送、标记已读。单聊与群聊各有一个子类
 */
public abstract class ChatManagerKit {
    private static final String TAG = ChatManagerKit.class.getSimpleName();
    protected static final int MSG_PAGE_COUNT = 20;

    protected ChatProvider mCurrentProvider;
    private ChatInfo mCurrentChatInfo;
    private boolean mIsLoading;
    private boolean mIsMore = true;

    protected ChatInfo getCurrentChatInfo() {
        return mCurrentChatInfo;
    }

    protected abstract boolean isGroup();

    /**
     * Starts a fresh message list for the chat that is opened.
     */
    public void setCurrentChatInfo(ChatInfo info) {
        mCurrentChatInfo = info;
        mCurrentProvider = new ChatProvider();
        mIsMore = true;
        mIsLoading = false;
    }

    public ChatProvider getChatProvider() {
        return mCurrentProvider;
    }

    /**
     * Loads the page of messages before lastMessage (the newest page for null) to the front of
     * the list, and marks the chat as read. Reports the provider.
     */
    public void loadChatMessages(MessageInfo lastMessage, final IUIKitCallBack callBack) {
        final ChatInfo chatInfo = getCurrentChatInfo();
        if (chatInfo == null || mCurrentProvider == null) {
            callBack.onError(TAG, -1, "no chat opened");
            return;
        }
        if (mIsLoading || (lastMessage != null && !mIsMore)) {
            callBack.onSuccess(mCurrentProvider);
            return;
        }
        mIsLoading = true;
        final ChatProvider provider = mCurrentProvider;
        V2TIMMessage lastTimMsg = lastMessage != null ? lastMessage.getTimMessage() : null;
        V2TIMValueCallback<List<V2TIMMessage>> historyCallback = new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onError(int code, String desc) {
                mIsLoading = false;
                TUIKitLog.e(TAG, "loadChatMessages failed, code = " + code + ", desc = " + desc);
                callBack.onError(TAG, code, desc);
            }

            @Override
            public void onSuccess(List<V2TIMMessage> messages) {
                mIsLoading = false;
                mIsMore = messages != null && messages.size() >= MSG_PAGE_COUNT;
                // History comes newest first; the list keeps the oldest first.
                List<MessageInfo> infos = new ArrayList<>();
                if (messages != null) {
                    for (int i = messages.size() - 1; i >= 0; i--) {
                        MessageInfo info = MessageInfoUtil.createMessageInfo(messages.get(i));
                        if (info != null) {
                            infos.add(info);
                        }
                    }
                }
                provider.addMessageList(infos, true);
                markRead(chatInfo);
                callBack.onSuccess(provider);
            }
        };
        if (isGroup()) {
            V2TIMManager.getMessageManager().getGroupHistoryMessageList(chatInfo.getId(), MSG_PAGE_COUNT, lastTimMsg, historyCallback);
        } else {
            V2TIMManager.getMessageManager().getC2CHistoryMessageList(chatInfo.getId(), MSG_PAGE_COUNT, lastTimMsg, historyCallback);
        }
    }

    /**
     * Shows the message at once as sending, then as sent or failed. A sent message is logged to
     * the app's server (one-to-one by the peer's suid, group by its id).
     */
    public void sendMessage(final MessageInfo message, final IUIKitCallBack callBack) {
        final ChatInfo chatInfo = getCurrentChatInfo();
        if (chatInfo == null || mCurrentProvider == null || message == null) {
            if (callBack != null) {
                callBack.onError(TAG, -1, "no chat opened");
            }
            return;
        }
        final ChatProvider provider = mCurrentProvider;
        message.setGroup(isGroup());
        message.setStatus(MessageInfo.MSG_STATUS_SENDING);
        provider.addMessageInfo(message);
        final boolean group = isGroup();
        V2TIMManager.getMessageManager().sendMessage(message.getTimMessage(), group ? null : chatInfo.getId(),
                group ? chatInfo.getId() : null, V2TIMMessage.V2TIM_PRIORITY_DEFAULT, false, null,
                new V2TIMSendCallback<V2TIMMessage>() {
                    @Override
                    public void onProgress(int progress) {
                    }

                    @Override
                    public void onError(int code, String desc) {
                        TUIKitLog.e(TAG, "sendMessage failed, code = " + code + ", desc = " + desc);
                        message.setStatus(MessageInfo.MSG_STATUS_SEND_FAIL);
                        provider.updateMessageInfo(message);
                        if (callBack != null) {
                            callBack.onError(TAG, code, desc);
                        }
                    }

                    @Override
                    public void onSuccess(V2TIMMessage v2TIMMessage) {
                        message.setId(v2TIMMessage.getMsgID());
                        message.setMsgTime(v2TIMMessage.getTimestamp());
                        message.setNickName(v2TIMMessage.getNickName());
                        message.setFaceUrl(v2TIMMessage.getFaceUrl());
                        message.setStatus(MessageInfo.MSG_STATUS_SEND_SUCCESS);
                        provider.updateMessageInfo(message);
                        if (group) {
                            App.getConfig().config().logGroupIm(chatInfo.getId());
                        } else {
                            App.getConfig().config().logSendIm(TIMUtils.getSuid(chatInfo.getId()));
                        }
                        if (callBack != null) {
                            callBack.onSuccess(provider);
                        }
                    }
                });
    }

    /**
     * Leaves the chat: marks it read and drops the loaded messages.
     */
    public void destroyChat() {
        ChatInfo chatInfo = getCurrentChatInfo();
        if (chatInfo != null) {
            markRead(chatInfo);
        }
        mCurrentProvider = null;
        mCurrentChatInfo = null;
    }

    private void markRead(ChatInfo chatInfo) {
        V2TIMCallback callback = new V2TIMCallback() {
            @Override
            public void onError(int code, String desc) {
                TUIKitLog.e(TAG, "markRead failed, code = " + code + ", desc = " + desc);
            }

            @Override
            public void onSuccess() {
            }
        };
        if (isGroup()) {
            V2TIMManager.getMessageManager().markGroupMessageAsRead(chatInfo.getId(), callback);
        } else {
            V2TIMManager.getMessageManager().markC2CMessageAsRead(chatInfo.getId(), callback);
        }
    }
}
