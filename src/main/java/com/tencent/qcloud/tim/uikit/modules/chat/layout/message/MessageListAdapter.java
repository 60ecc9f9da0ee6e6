package com.tencent.qcloud.tim.uikit.modules.chat.layout.message;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatProvider;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.MessageCreateGroupHolder;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.MessageEmptyHolder;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.MessageTextHolder;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

/**
 * 消息列表的数据：第 0 行是列表头（加载更早消息的位置），消息从第 1 行开始
 */
public class MessageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = -99;

    private ChatProvider mProvider;
    private MessageLayout mMessageLayout;
    private MessageLayout.OnItemClickListener mOnItemClickListener;

    void setMessageLayout(MessageLayout messageLayout) {
        mMessageLayout = messageLayout;
    }

    void setOnItemClickListener(MessageLayout.OnItemClickListener listener) {
        mOnItemClickListener = listener;
        notifyDataSetChanged();
    }

    public void setDataSource(ChatProvider provider) {
        if (mProvider != null) {
            mProvider.setAdapter(null);
        }
        mProvider = provider;
        if (provider != null) {
            provider.setAdapter(this);
        }
        onDataSourceChanged(true);
    }

    /**
     * toEnd scrolls to the newest message (after sending or a new message), otherwise the list
     * stays where it is (older history added at the top).
     */
    public void onDataSourceChanged(boolean toEnd) {
        notifyDataSetChanged();
        if (toEnd && mMessageLayout != null) {
            mMessageLayout.scrollToEnd();
        }
    }

    public MessageInfo getItem(int position) {
        if (position == 0 || mProvider == null || position - 1 >= mProvider.getDataSource().size()) {
            return null;
        }
        return mProvider.getDataSource().get(position - 1);
    }

    @Override
    public int getItemCount() {
        return (mProvider == null ? 0 : mProvider.getDataSource().size()) + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        }
        MessageInfo info = getItem(position);
        return info != null ? info.getMsgType() : MessageInfo.MSG_TYPE_TEXT;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            View header = new View(parent.getContext());
            header.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, 0));
            return new RecyclerView.ViewHolder(header) {
            };
        }
        FrameLayout container = new FrameLayout(parent.getContext());
        container.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));
        if (viewType == MessageInfo.MSG_TYPE_GROUP_CREATE) {
            return new MessageCreateGroupHolder(container);
        }
        return new MessageTextHolder(container);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MessageEmptyHolder) {
            MessageEmptyHolder messageHolder = (MessageEmptyHolder) holder;
            messageHolder.setOnItemClickListener(mOnItemClickListener);
            messageHolder.layoutViews(getItem(position), position);
        }
    }
}
