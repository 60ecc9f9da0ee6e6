package com.tencent.qcloud.tim.uikit.modules.chat.layout.message;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 消息列表的外观设置。设置保存在 Properties 中，各类消息 holder 绑定时读取
 */
public abstract class MessageLayoutUI extends RecyclerView {

    protected final Properties properties = Properties.getInstance();

    public MessageLayoutUI(Context context) {
        super(context);
    }

    public MessageLayoutUI(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageLayoutUI(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAvatarRadius(int radius) {
        properties.avatarRadius = radius;
    }

    /** {width, height} in dp */
    public void setAvatarSize(int[] size) {
        properties.avatarSize = size;
    }

    public void setRightBubble(Drawable bubble) {
        properties.rightBubble = bubble;
    }

    public void setLeftBubble(Drawable bubble) {
        properties.leftBubble = bubble;
    }

    public void setChatContextFontSize(int size) {
        properties.chatContextFontSize = size;
    }

    public void setRightChatContentFontColor(int color) {
        properties.rightChatContentFontColor = color;
    }

    public void setLeftChatContentFontColor(int color) {
        properties.leftChatContentFontColor = color;
    }

    public void setChatTimeFontSize(int size) {
        properties.chatTimeFontSize = size;
    }

    public void setChatTimeFontColor(int color) {
        properties.chatTimeFontColor = color;
    }

    public void setTipsMessageBubble(Drawable bubble) {
        properties.tipsMessageBubble = bubble;
    }

    public void setTipsMessageFontSize(int size) {
        properties.tipsMessageFontSize = size;
    }

    public void setTipsMessageFontColor(int color) {
        properties.tipsMessageFontColor = color;
    }

    /**
     * One set of values for all message lists. Zero or null means "not set": the layout's own
     * value is kept.
     */
    public static class Properties {
        private static final Properties sProperties = new Properties();

        private int avatarRadius;
        private int[] avatarSize;
        private Drawable rightBubble;
        private Drawable leftBubble;
        private int chatContextFontSize;
        private int rightChatContentFontColor;
        private int leftChatContentFontColor;
        private int chatTimeFontSize;
        private int chatTimeFontColor;
        private Drawable tipsMessageBubble;
        private int tipsMessageFontSize;
        private int tipsMessageFontColor;

        public static Properties getInstance() {
            return sProperties;
        }

        private Properties() {
        }

        public int[] getAvatarSize() {
            return avatarSize;
        }

        public Drawable getRightBubble() {
            return rightBubble;
        }

        public Drawable getLeftBubble() {
            return leftBubble;
        }

        public int getChatContextFontSize() {
            return chatContextFontSize;
        }

        public int getRightChatContentFontColor() {
            return rightChatContentFontColor;
        }

        public int getLeftChatContentFontColor() {
            return leftChatContentFontColor;
        }

        public int getChatTimeFontSize() {
            return chatTimeFontSize;
        }

        public int getChatTimeFontColor() {
            return chatTimeFontColor;
        }

        public int getTipsMessageFontSize() {
            return tipsMessageFontSize;
        }

        public int getTipsMessageFontColor() {
            return tipsMessageFontColor;
        }
    }
}
