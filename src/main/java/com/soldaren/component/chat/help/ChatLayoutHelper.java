/*
 * Applies one fixed look to a chat layout's message list: avatar size and radius, left and right
 * bubble drawables, message text size and colours, and smaller styling for times and tips. Every
 * drawable and colour is resolved through the Context given to the constructor, so that Context
 * must be set before customizeChatLayout runs.
 */
package com.soldaren.component.chat.help;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import androidx.core.content.ContextCompat;

import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayoutUI;

public class ChatLayoutHelper {
    private Context context = null;
    public ChatLayoutHelper(Context context) {
        this.context = context;
    }

    public void customizeChatLayout(ChatLayout layout) {
        MessageLayoutUI messageLayout = layout.getMessageLayout();
        // Avatars are square, with each side twice the radius, so 20 gives a radius of 20 and a 40
        // by 40 avatar.
        int size = 20;
        messageLayout.setAvatarRadius(size);
        messageLayout.setAvatarSize(new int[]{size * 2, size * 2});
        messageLayout.setRightBubble(ContextCompat.getDrawable(context, R.drawable.chat_shape_right_bubble_bg));
        messageLayout.setLeftBubble(ContextCompat.getDrawable(context, R.drawable.chat_shape_left_bubble_bg));

        int fontSize= 16;
        messageLayout.setChatContextFontSize(fontSize);
        messageLayout.setRightChatContentFontColor(Color.WHITE);
        messageLayout.setLeftChatContentFontColor(ContextCompat.getColor(context, R.color.common_text_black_1_color));

        // Time text and tips text both take their size from the base message size, 16 - 4 = 12.
        messageLayout.setChatTimeFontSize(fontSize - 4);
        messageLayout.setChatTimeFontColor(ContextCompat.getColor(context, R.color.common_text_black_3_color));

        messageLayout.setTipsMessageBubble(new ColorDrawable(0xffe4e7eb));
        messageLayout.setTipsMessageFontSize(fontSize - 4);
        messageLayout.setTipsMessageFontColor(ContextCompat.getColor(context, R.color.common_text_black_3_color));
    }
}
