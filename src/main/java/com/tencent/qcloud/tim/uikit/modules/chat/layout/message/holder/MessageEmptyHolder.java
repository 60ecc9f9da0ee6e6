package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayoutUI;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

/**
 * 一类消息的 holder：把 getVariableLayout() 的布局放进列表项，再由子类找出其中的控件
 */
public abstract class MessageEmptyHolder extends RecyclerView.ViewHolder {

    protected final View rootView;
    protected final MessageLayoutUI.Properties properties = MessageLayoutUI.Properties.getInstance();
    protected MessageLayout.OnItemClickListener onItemClickListener;

    public MessageEmptyHolder(View itemView) {
        super(itemView);
        rootView = itemView;
        if (itemView instanceof ViewGroup) {
            LayoutInflater.from(itemView.getContext()).inflate(getVariableLayout(), (ViewGroup) itemView, true);
        }
        initVariableViews();
    }

    public abstract int getVariableLayout();

    public abstract void initVariableViews();

    public void setOnItemClickListener(MessageLayout.OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /**
     * Binds msg, which is at the given adapter position (the header row is position 0).
     */
    public void layoutViews(MessageInfo msg, int position) {
    }
}
