package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldaren.common.utils.DensityUtils;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.component.picture.imageEngine.impl.GlideEngine;
import com.tencent.qcloud.tim.uikit.modules.message.MessageCustom;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 文字消息（以及只显示文字的自定义消息）：自己的在右，别人的在左，群聊里显示对方昵称
 */
public class MessageTextHolder extends MessageEmptyHolder {

    private TextView mTimeTv;
    private ImageView mLeftIconIv;
    private ImageView mRightIconIv;
    private TextView mNameTv;
    private TextView mContentTv;
    private TextView mStatusTv;
    private ColorStateList mDefaultContentColors;
    private Drawable mDefaultContentBackground;

    public MessageTextHolder(View itemView) {
        super(itemView);
    }

    @Override
    public int getVariableLayout() {
        return R.layout.message_adapter_content_text;
    }

    @Override
    public void initVariableViews() {
        mTimeTv = rootView.findViewById(R.id.message_time_tv);
        mLeftIconIv = rootView.findViewById(R.id.left_user_icon_iv);
        mRightIconIv = rootView.findViewById(R.id.right_user_icon_iv);
        mNameTv = rootView.findViewById(R.id.user_name_tv);
        mContentTv = rootView.findViewById(R.id.msg_content_tv);
        mStatusTv = rootView.findViewById(R.id.message_status_tv);
        mDefaultContentColors = mContentTv.getTextColors();
        mDefaultContentBackground = mContentTv.getBackground();
    }

    @Override
    public void layoutViews(final MessageInfo msg, final int position) {
        super.layoutViews(msg, position);
        if (msg == null) {
            return;
        }
        mTimeTv.setText(new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(msg.getMsgTime() * 1000)));
        if (properties.getChatTimeFontSize() != 0) {
            mTimeTv.setTextSize(properties.getChatTimeFontSize());
        }
        if (properties.getChatTimeFontColor() != 0) {
            mTimeTv.setTextColor(properties.getChatTimeFontColor());
        }

        ImageView iconIv = msg.isSelf() ? mRightIconIv : mLeftIconIv;
        mRightIconIv.setVisibility(msg.isSelf() ? View.VISIBLE : View.GONE);
        mLeftIconIv.setVisibility(msg.isSelf() ? View.GONE : View.VISIBLE);
        int[] avatarSize = properties.getAvatarSize();
        if (avatarSize != null && avatarSize.length == 2) {
            ViewGroup.LayoutParams params = iconIv.getLayoutParams();
            params.width = (int) DensityUtils.dp2px(avatarSize[0]);
            params.height = (int) DensityUtils.dp2px(avatarSize[1]);
            iconIv.setLayoutParams(params);
        }
        GlideEngine.loadCirclesImage(iconIv, msg.getFaceUrl());
        iconIv.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onUserIconClick(v, position, msg);
            }
        });
        iconIv.setOnLongClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onUserIconLongClick(v, position, msg);
            }
            return true;
        });

        // Only other members of a group are named.
        if (msg.isGroup() && !msg.isSelf()) {
            mNameTv.setVisibility(View.VISIBLE);
            mNameTv.setText(TextUtils.isEmpty(msg.getNickName()) ? msg.getFromUser() : msg.getNickName());
        } else {
            mNameTv.setVisibility(View.GONE);
        }

        mContentTv.setText(getText(msg));
        if (properties.getChatContextFontSize() != 0) {
            mContentTv.setTextSize(properties.getChatContextFontSize());
        }
        int color = msg.isSelf() ? properties.getRightChatContentFontColor() : properties.getLeftChatContentFontColor();
        if (color != 0) {
            mContentTv.setTextColor(color);
        } else {
            mContentTv.setTextColor(mDefaultContentColors);
        }
        if (msg.isSelf() ? properties.getRightBubble() != null : properties.getLeftBubble() != null) {
            mContentTv.setBackground(msg.isSelf() ? properties.getRightBubble() : properties.getLeftBubble());
        } else {
            mContentTv.setBackground(mDefaultContentBackground);
        }
        if (mContentTv.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) mContentTv.getLayoutParams()).gravity = msg.isSelf() ? Gravity.END : Gravity.START;
        }
        mContentTv.setOnLongClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onMessageLongClick(v, position, msg);
            }
            return true;
        });

        if (msg.getStatus() == MessageInfo.MSG_STATUS_SEND_FAIL) {
            mStatusTv.setVisibility(View.VISIBLE);
            mStatusTv.setText("发送失败");
        } else if (msg.getStatus() == MessageInfo.MSG_STATUS_SENDING) {
            mStatusTv.setVisibility(View.VISIBLE);
            mStatusTv.setText("发送中");
        } else {
            mStatusTv.setVisibility(View.GONE);
        }
    }

    private static String getText(MessageInfo msg) {
        Object extra = msg.getExtra();
        if (extra instanceof String) {
            return (String) extra;
        }
        if (extra instanceof MessageCustom && !TextUtils.isEmpty(((MessageCustom) extra).text)) {
            return ((MessageCustom) extra).text;
        }
        return "[自定义消息]";
    }
}
