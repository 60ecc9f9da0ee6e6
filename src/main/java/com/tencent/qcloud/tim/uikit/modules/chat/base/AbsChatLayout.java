package com.tencent.qcloud.tim.uikit.modules.chat.base;

import android.content.Context;
import android.util.AttributeSet;

import com.soldaren.common.utils.ToastUtils;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageListAdapter;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.util.List;

/**
 * 聊天界面的行为：发送输入的消息、加载和翻看历史消息。会话的数据由子类给出的 ChatManagerKit 管理
 */
public abstract class AbsChatLayout extends ChatLayoutUI {

    private MessageListAdapter mAdapter;

    public AbsChatLayout(Context context) {
        super(context);
    }

    public AbsChatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract ChatManagerKit getChatManager();

    /**
     * Wires input and message list; call once before setChatInfo.
     */
    public void initDefault() {
        mAdapter = new MessageListAdapter();
        getMessageLayout().setAdapter(mAdapter);
        getInputLayout().setMessageHandler(this::sendMessage);
        getMessageLayout().setLoadMoreMessageHandler(this::loadMessages);
    }

    public void setChatInfo(ChatInfo chatInfo) {
        getTitleBar().setTitle(chatInfo.getChatName());
        getChatManager().setCurrentChatInfo(chatInfo);
        if (mAdapter != null) {
            mAdapter.setDataSource(getChatManager().getChatProvider());
        }
        loadMessages();
    }

    /**
     * The newest page when nothing is loaded yet, else the page before the oldest loaded message.
     */
    public void loadMessages() {
        ChatProvider provider = getChatManager().getChatProvider();
        MessageInfo oldest = null;
        if (provider != null) {
            List<MessageInfo> loaded = provider.getDataSource();
            oldest = loaded.isEmpty() ? null : loaded.get(0);
        }
        getChatManager().loadChatMessages(oldest, new IUIKitCallBack() {
            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                ToastUtils.showShort("加载消息失败: " + errMsg);
            }
        });
    }

    public void sendMessage(MessageInfo msg) {
        getChatManager().sendMessage(msg, new IUIKitCallBack() {
            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                ToastUtils.showShort("发送失败: " + errMsg);
            }
        });
    }

    public void exitChat() {
        getChatManager().destroyChat();
        if (mAdapter != null) {
            mAdapter.setDataSource(null);
        }
    }
}
