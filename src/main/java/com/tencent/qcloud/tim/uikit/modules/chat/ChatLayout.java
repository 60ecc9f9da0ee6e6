package com.tencent.qcloud.tim.uikit.modules.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.componentbase.chat.config.IChatCirclesViewConfig;
import com.soldaren.component.chat.App;
import com.soldaren.wallpaper.model.CirclesData;
import com.tencent.qcloud.tim.uikit.modules.chat.base.AbsChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatManagerKit;

/**
 * 聊天界面：单聊或群聊由 ChatInfo 的类型决定，群聊在消息上方显示所属圈子
 */
public class ChatLayout extends AbsChatLayout {

    private ChatManagerKit mChatManager = C2CChatManagerKit.getInstance();

    public ChatLayout(Context context) {
        super(context);
    }

    public ChatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public ChatManagerKit getChatManager() {
        return mChatManager;
    }

    /**
     * circlesData is the circle of a group chat, null otherwise.
     */
    public void setChatInfo(ChatInfo chatInfo, CirclesData circlesData) {
        boolean group = chatInfo.getType() == 2;
        mChatManager = group ? GroupChatManagerKit.getInstance() : C2CChatManagerKit.getInstance();
        getInputLayout().setChatInfo(chatInfo, circlesData);
        getGroupHeader().removeAllViews();
        if (group && circlesData != null) {
            IChatCirclesViewConfig circlesView = App.getConfig().config().getCirclesViewImpl(getContext(), circlesData);
            View header = circlesView != null ? circlesView.getCirclesChatView() : null;
            if (header != null) {
                if (header.getParent() instanceof ViewGroup) {
                    ((ViewGroup) header.getParent()).removeView(header);
                }
                getGroupHeader().addView(header);
            }
        }
        super.setChatInfo(chatInfo);
    }
}
