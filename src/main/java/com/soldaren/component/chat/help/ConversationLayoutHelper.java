package com.soldaren.component.chat.help;

import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationLayout;

/**
 * 会话列表的外观
 */
public class ConversationLayoutHelper {

    /**
     * Avatars are round, 48dp across.
     */
    public static void customizeConversation(ConversationLayout layout) {
        layout.getConversationList().setItemAvatarRadius(24);
    }
}
