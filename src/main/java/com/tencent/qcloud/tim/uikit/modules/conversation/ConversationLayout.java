package com.tencent.qcloud.tim.uikit.modules.conversation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;

/**
 * 会话列表面板
 */
public class ConversationLayout extends FrameLayout {

    private final ConversationListLayout mConversationList;

    public ConversationLayout(Context context) {
        this(context, null);
    }

    public ConversationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mConversationList = new ConversationListLayout(context);
        addView(mConversationList, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Starts the list empty; loadConversation fills it.
     */
    public void initDefault() {
        mConversationList.getAdapter().setDataProvider(null);
    }

    public ConversationListLayout getConversationList() {
        return mConversationList;
    }

    /**
     * Reports the provider, now shown by the list.
     */
    public void loadConversation(final IUIKitCallBack callBack) {
        ConversationManagerKit.getInstance().loadConversation(new IUIKitCallBack() {
            @Override
            public void onSuccess(Object data) {
                mConversationList.getAdapter().setDataProvider((ConversationProvider) data);
                callBack.onSuccess(data);
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                callBack.onError(module, errCode, errMsg);
            }
        });
    }

    /**
     * index is the conversation's place in the list data.
     */
    public void deleteConversation(int index, ConversationInfo info) {
        ConversationManagerKit.getInstance().deleteConversation(index, info);
    }

    public void setConversationTop(ConversationInfo info, IUIKitCallBack callBack) {
        ConversationManagerKit.getInstance().setConversationTop(info, callBack);
    }
}
