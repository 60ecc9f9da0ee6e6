package com.tencent.qcloud.tim.uikit.modules.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melnodex.componentbase.chat.config.IChatCirclesViewConfig;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.component.chat.App;
import com.soldaren.component.chat.ChatHelper;
import com.tencent.imsdk.local.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.qcloud.tim.uikit.R;
import com.soldaren.wallpaper.model.CirclesData;
import com.tencent.qcloud.tim.uikit.modules.chat.base.AbsChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatManagerKit;

/**
 * 聊天界面：单聊或群聊由 ChatInfo 的类型决定，群聊在消息上方显示所属圈子，标题栏右侧是圈子的关注按钮（圈主另有改名按钮）
 */
public class ChatLayout extends AbsChatLayout {

    private ChatManagerKit mChatManager = C2CChatManagerKit.getInstance();
    /** The circle's buttons in the title bar of a group chat. */
    private LinearLayout mCirclesButtons;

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
        boolean group = chatInfo.getType() == V2TIMConversation.V2TIM_GROUP;
        mChatManager = group ? GroupChatManagerKit.getInstance() : C2CChatManagerKit.getInstance();
        getInputLayout().setChatInfo(chatInfo, circlesData);
        getGroupHeader().removeAllViews();
        detach(mCirclesButtons);
        if (group && circlesData != null) {
            IChatCirclesViewConfig circlesView = App.getConfig().config().getCirclesViewImpl(getContext(), circlesData);
            View header = circlesView != null ? circlesView.getCirclesChatView() : null;
            if (header != null) {
                detach(header);
                getGroupHeader().addView(header);
            }
            if (circlesView != null) {
                mCirclesButtons = new LinearLayout(getContext());
                mCirclesButtons.setGravity(Gravity.CENTER_VERTICAL);
                // Only the group's owner may rename it.
                View rename = circlesView.getModifyGroupNameBtn();
                String me = V2TIMManager.getInstance().getLoginUser();
                if (rename != null && me != null && me.equals(circlesData.getGroupOwner())) {
                    detach(rename);
                    rename.setOnClickListener(v -> new ChatHelper().modifyGroupName(ActivityUtils.getActivityByContext(getContext()), chatInfo.getId()));
                    mCirclesButtons.addView(rename);
                }
                View follow = circlesView.getCirclesFollowBtn();
                if (follow != null) {
                    detach(follow);
                    mCirclesButtons.addView(follow);
                }
                for (int i = 0; i < mCirclesButtons.getChildCount(); i++) {
                    ((LinearLayout.LayoutParams) mCirclesButtons.getChildAt(i).getLayoutParams()).rightMargin = (int) DensityUtils.dp2px(8);
                }
                mCirclesButtons.setId(View.generateViewId());
                getTitleBar().addRightView(mCirclesButtons);
                // The title gives way to the buttons: it lies between the back button and them.
                RelativeLayout.LayoutParams title = (RelativeLayout.LayoutParams) getTitleBar().getTitleNameTv().getLayoutParams();
                title.removeRule(RelativeLayout.CENTER_IN_PARENT);
                title.addRule(RelativeLayout.CENTER_VERTICAL);
                title.addRule(RelativeLayout.RIGHT_OF, R.id.title_back_iv);
                title.addRule(RelativeLayout.LEFT_OF, mCirclesButtons.getId());
            }
        }
        super.setChatInfo(chatInfo);
    }

    private static void detach(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
