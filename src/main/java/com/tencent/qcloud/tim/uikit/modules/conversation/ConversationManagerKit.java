package com.tencent.qcloud.tim.uikit.modules.conversation;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.soldaren.common.BaseApplication;
import com.tencent.imsdk.local.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationListener;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageCustom;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;
import com.tencent.qcloud.tim.uikit.utils.TUIKitLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 会话列表：从 IM 取会话、置顶（记在本机，按账号分开）、删除，并统计未读总数
 */
public class ConversationManagerKit {
    private static final String TAG = ConversationManagerKit.class.getSimpleName();
    private static final String SP_NAME = "_top_conversation_list";
    private static final ConversationManagerKit sInstance = new ConversationManagerKit();

    private ConversationProvider mProvider;
    private final List<MessageUnreadWatcher> mUnreadWatchers = new ArrayList<>();
    private int mUnreadTotal;

    public static ConversationManagerKit getInstance() {
        return sInstance;
    }

    private ConversationManagerKit() {
    }

    /**
     * Listens for conversation changes (a message sent or read) and reloads the list and the
     * unread total.
     */
    public void init() {
        V2TIMManager.getConversationManager().setConversationListener(new V2TIMConversationListener() {
            @Override
            public void onNewConversation(List<V2TIMConversation> conversationList) {
                reload();
            }

            @Override
            public void onConversationChanged(List<V2TIMConversation> conversationList) {
                reload();
            }
        });
    }

    private void reload() {
        loadConversation(new IUIKitCallBack() {
            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                TUIKitLog.e(TAG, "reload failed, code = " + errCode + ", desc = " + errMsg);
            }
        });
    }

    /**
     * Loads all conversations, pinned ones first, into the provider it reports.
     */
    public void loadConversation(final IUIKitCallBack callBack) {
        V2TIMManager.getConversationManager().getConversationList(new V2TIMValueCallback<List<V2TIMConversation>>() {
            @Override
            public void onError(int code, String desc) {
                TUIKitLog.e(TAG, "loadConversation failed, code = " + code + ", desc = " + desc);
                callBack.onError(TAG, code, desc);
            }

            @Override
            public void onSuccess(List<V2TIMConversation> conversations) {
                Set<String> tops = getTopIds();
                List<ConversationInfo> topList = new ArrayList<>();
                List<ConversationInfo> others = new ArrayList<>();
                int unread = 0;
                for (V2TIMConversation conversation : conversations) {
                    ConversationInfo info = toConversationInfo(conversation);
                    info.setTop(tops.contains(info.getConversationId()));
                    unread += info.getUnRead();
                    (info.isTop() ? topList : others).add(info);
                }
                topList.addAll(others);
                if (mProvider == null) {
                    mProvider = new ConversationProvider();
                }
                mProvider.setDataSource(topList);
                updateUnreadTotal(unread);
                callBack.onSuccess(mProvider);
            }
        });
    }

    /**
     * Pins the conversation, or unpins a pinned one, and reorders the list.
     */
    public void setConversationTop(ConversationInfo info, IUIKitCallBack callBack) {
        Set<String> tops = getTopIds();
        if (info.isTop()) {
            tops.remove(info.getConversationId());
        } else {
            tops.add(info.getConversationId());
        }
        saveTopIds(tops);
        info.setTop(!info.isTop());
        if (mProvider != null) {
            List<ConversationInfo> ordered = new ArrayList<>();
            for (ConversationInfo item : mProvider.getDataSource()) {
                if (item.isTop()) {
                    ordered.add(item);
                }
            }
            for (ConversationInfo item : mProvider.getDataSource()) {
                if (!item.isTop()) {
                    ordered.add(item);
                }
            }
            mProvider.setDataSource(ordered);
        }
        callBack.onSuccess(mProvider);
    }

    /**
     * index is the conversation's place in the list data.
     */
    public void deleteConversation(final int index, final ConversationInfo info) {
        V2TIMManager.getConversationManager().deleteConversation(info.getConversationId(), new V2TIMCallback() {
            @Override
            public void onError(int code, String desc) {
                TUIKitLog.e(TAG, "deleteConversation failed, code = " + code + ", desc = " + desc);
            }

            @Override
            public void onSuccess() {
                if (mProvider != null) {
                    mProvider.deleteConversation(index);
                }
                updateUnreadTotal(mUnreadTotal - info.getUnRead());
            }
        });
    }

    public void addUnreadWatcher(MessageUnreadWatcher watcher) {
        if (watcher != null && !mUnreadWatchers.contains(watcher)) {
            mUnreadWatchers.add(watcher);
            watcher.updateUnread(mUnreadTotal);
        }
    }

    /**
     * Forgets the loaded list and the unread total (after logout).
     */
    public void destroyConversation() {
        if (mProvider != null) {
            mProvider.setDataSource(null);
        }
        updateUnreadTotal(0);
    }

    public int getUnreadTotal() {
        return mUnreadTotal;
    }

    private void updateUnreadTotal(int total) {
        mUnreadTotal = Math.max(total, 0);
        for (MessageUnreadWatcher watcher : mUnreadWatchers) {
            watcher.updateUnread(mUnreadTotal);
        }
    }

    private ConversationInfo toConversationInfo(V2TIMConversation conversation) {
        ConversationInfo info = new ConversationInfo();
        boolean group = conversation.getType() == V2TIMConversation.V2TIM_GROUP;
        info.setGroup(group);
        info.setId(group ? conversation.getGroupID() : conversation.getUserID());
        info.setConversationId(conversation.getConversationID());
        info.setTitle(conversation.getShowName());
        info.setIconUrl(conversation.getFaceUrl());
        info.setUnRead(conversation.getUnreadCount());
        MessageInfo last = MessageInfoUtil.createMessageInfo(conversation.getLastMessage());
        if (last != null) {
            info.setLastMessageTime(last.getMsgTime());
            Object extra = last.getExtra();
            if (extra instanceof String) {
                info.setLastMessageText((String) extra);
            } else if (extra instanceof MessageCustom && !TextUtils.isEmpty(((MessageCustom) extra).text)) {
                info.setLastMessageText(((MessageCustom) extra).text);
            } else {
                info.setLastMessageText("[自定义消息]");
            }
        }
        return info;
    }

    private SharedPreferences preferences() {
        return BaseApplication.getContext().getSharedPreferences(
                SP_NAME + "_" + V2TIMManager.getInstance().getLoginUser(), Context.MODE_PRIVATE);
    }

    private Set<String> getTopIds() {
        return new HashSet<>(preferences().getStringSet("top_ids", new HashSet<String>()));
    }

    private void saveTopIds(Set<String> ids) {
        preferences().edit().putStringSet("top_ids", ids).apply();
    }

    public interface MessageUnreadWatcher {
        void updateUnread(int count);
    }
}
