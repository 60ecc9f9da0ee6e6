package com.tencent.qcloud.tim.uikit.modules.chat;

import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatManagerKit;

/**
 * 单聊
 */
public class C2CChatManagerKit extends ChatManagerKit {
    private static final C2CChatManagerKit sInstance = new C2CChatManagerKit();

    public static C2CChatManagerKit getInstance() {
        return sInstance;
    }

    private C2CChatManagerKit() {
    }

    @Override
    protected boolean isGroup() {
        return false;
    }
}
