package com.tencent.qcloud.tim.uikit.modules.conversation;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.common.utils.DensityUtils;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.component.picture.imageEngine.impl.GlideEngine;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 会话列表：第 0 行是列表头，会话从第 1 行开始；置顶和长按中的行有底色
 */
public class ConversationListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = -99;
    private static final int TYPE_ITEM = 1;

    private ConversationProvider mProvider;
    private ConversationListLayout.OnItemClickListener mOnItemClickListener;
    private ConversationListLayout.OnItemLongClickListener mOnItemLongClickListener;
    private int mItemAvatarRadius;

    public void setDataProvider(ConversationProvider provider) {
        mProvider = provider;
        if (provider != null) {
            provider.attachAdapter(this);
        }
        notifyDataSetChanged();
    }

    void setOnItemClickListener(ConversationListLayout.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    void setOnItemLongClickListener(ConversationListLayout.OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    void setItemAvatarRadius(int radius) {
        mItemAvatarRadius = radius;
        notifyDataSetChanged();
    }

    /**
     * Repaints row backgrounds after a row's long-press or pinned state changed.
     */
    public void updateBackgroundColor() {
        notifyDataSetChanged();
    }

    public ConversationInfo getItem(int position) {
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
        return position == 0 ? TYPE_HEADER : TYPE_ITEM;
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
        View view = View.inflate(parent.getContext(), R.layout.conversation_adapter, null);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final ConversationInfo info = getItem(position);
        if (!(holder instanceof ItemHolder) || info == null) {
            return;
        }
        ItemHolder item = (ItemHolder) holder;
        item.titleTv.setText(info.getTitle());
        item.lastMsgTv.setText(info.getLastMessageText());
        item.timeTv.setText(info.getLastMessageTime() > 0
                ? new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(info.getLastMessageTime() * 1000))
                : "");
        if (info.getUnRead() > 0) {
            item.unreadTv.setVisibility(View.VISIBLE);
            item.unreadTv.setText(info.getUnRead() > 99 ? "99+" : String.valueOf(info.getUnRead()));
        } else {
            item.unreadTv.setVisibility(View.GONE);
        }
        if (mItemAvatarRadius > 0) {
            ViewGroup.LayoutParams params = item.iconIv.getLayoutParams();
            params.width = params.height = (int) DensityUtils.dp2px(mItemAvatarRadius * 2);
            item.iconIv.setLayoutParams(params);
        }
        GlideEngine.loadCirclesImage(item.iconIv, info.getIconUrl());
        if (info.isLongClick()) {
            item.itemView.setBackgroundColor(0xffe4e7eb);
        } else if (info.isTop()) {
            item.itemView.setBackgroundColor(0xfff4f5f7);
        } else {
            item.itemView.setBackgroundColor(0xffffffff);
        }
        final int adapterPosition = position;
        item.itemView.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(v, adapterPosition, info);
            }
        });
        item.itemView.setOnLongClickListener(v -> {
            if (mOnItemLongClickListener != null) {
                mOnItemLongClickListener.OnItemLongClick(v, adapterPosition, info);
            }
            return true;
        });
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final ImageView iconIv;
        final TextView titleTv;
        final TextView lastMsgTv;
        final TextView timeTv;
        final TextView unreadTv;

        ItemHolder(View itemView) {
            super(itemView);
            iconIv = itemView.findViewById(R.id.conversation_icon_iv);
            titleTv = itemView.findViewById(R.id.conversation_title_tv);
            lastMsgTv = itemView.findViewById(R.id.conversation_last_msg_tv);
            timeTv = itemView.findViewById(R.id.conversation_time_tv);
            unreadTv = itemView.findViewById(R.id.conversation_unread_tv);
        }
    }
}
