package com.tencent.qcloud.tim.uikit.modules.conversation;

import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话列表的数据，变化时通知列表和观察者
 */
public class ConversationProvider {

    private final List<ConversationInfo> mDataSource = new ArrayList<>();
    private ConversationListAdapter mAdapter;
    private ConversationWatcher mWatcher;

    public List<ConversationInfo> getDataSource() {
        return mDataSource;
    }

    public void setDataSource(List<ConversationInfo> dataSource) {
        mDataSource.clear();
        if (dataSource != null) {
            mDataSource.addAll(dataSource);
        }
        notifyChanged();
    }

    /**
     * index is the conversation's place in the data (not the list row).
     */
    public void deleteConversation(int index) {
        if (index >= 0 && index < mDataSource.size()) {
            mDataSource.remove(index);
            notifyChanged();
        }
    }

    /**
     * null detaches the list (its view is gone).
     */
    public void attachAdapter(ConversationListAdapter adapter) {
        mAdapter = adapter;
    }

    public void setConversationWatcher(ConversationWatcher watcher) {
        mWatcher = watcher;
    }

    private void notifyChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        if (mWatcher != null) {
            mWatcher.update(mDataSource.size());
        }
    }

    public interface ConversationWatcher {
        void update(int size);
    }
}
