package com.tencent.qcloud.tim.uikit.modules.chat.base;

import android.text.TextUtils;

import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageListAdapter;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前会话已加载的消息，旧的在前；变化时通知消息列表
 */
public class ChatProvider {

    private final List<MessageInfo> mDataSource = new ArrayList<>();
    private MessageListAdapter mAdapter;

    public List<MessageInfo> getDataSource() {
        return mDataSource;
    }

    public void setAdapter(MessageListAdapter adapter) {
        mAdapter = adapter;
    }

    /**
     * front puts the messages before those loaded (older history); otherwise after them. Messages
     * already here (same id) are skipped. msgs must be oldest first.
     */
    public boolean addMessageList(List<MessageInfo> msgs, boolean front) {
        List<MessageInfo> fresh = new ArrayList<>();
        for (MessageInfo msg : msgs) {
            if (msg != null && !contains(msg)) {
                fresh.add(msg);
            }
        }
        if (fresh.isEmpty()) {
            return false;
        }
        if (front) {
            mDataSource.addAll(0, fresh);
        } else {
            mDataSource.addAll(fresh);
        }
        notifyAdapter(front);
        return true;
    }

    public boolean addMessageInfo(MessageInfo msg) {
        if (msg == null || contains(msg)) {
            return false;
        }
        mDataSource.add(msg);
        notifyAdapter(false);
        return true;
    }

    /**
     * Refreshes a message whose status or id changed after sending.
     */
    public void updateMessageInfo(MessageInfo msg) {
        if (mDataSource.contains(msg)) {
            notifyAdapter(false);
        }
    }

    public void clear() {
        mDataSource.clear();
        notifyAdapter(false);
    }

    private boolean contains(MessageInfo msg) {
        for (MessageInfo info : mDataSource) {
            if (info == msg || (!TextUtils.isEmpty(msg.getId()) && TextUtils.equals(info.getId(), msg.getId()))) {
                return true;
            }
        }
        return false;
    }

    private void notifyAdapter(boolean front) {
        if (mAdapter != null) {
            mAdapter.onDataSourceChanged(!front);
        }
    }
}
