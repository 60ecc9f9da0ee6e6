/*
 * Builds the circle-specific views that a chat screen requests through IChatCirclesViewConfig: a
 * chat content view, a container holding the follow button, and a rename-group button. The
 * constructor stores the circle, inflates every view and then calls bindData. bindData aligns the
 * follow manager's state with the circle's own flag, wires the follow button and fills the chat
 * view. The getters only return views built in the constructor. With a null circle, the follow
 * button stays hidden and the chat view is never filled.
 */
package com.soldaren.wallpaper.ui.circles;

import android.content.Context;
import android.view.View;

import com.melnodex.componentbase.chat.config.IChatCirclesViewConfig;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.manager.CircleFollowManager;
import com.soldaren.wallpaper.model.CirclesData;
import com.soldaren.wallpaper.ui.circles.view.CirclesChatView;
import com.soldaren.wallpaper.view.CircleFollowButton;

public class CirclesChatController implements IChatCirclesViewConfig {

    private final CirclesChatView chatView;
    private final CircleFollowButton followButton;
    private final View followBtnView;
    private final View modifyGroupNameBtn;

    /**
     * Public and static, so each new controller overwrites it; readers always see the circle of
     * the most recently constructed controller.
     */
    public static CirclesData sCirclesData;

    public CirclesChatController(Context context, CirclesData circlesData) {
        sCirclesData = circlesData;
        chatView = new CirclesChatView(context);
        final View followView = View.inflate(context, R.layout.wallpaperdd_view_circles_chat_follow_btn,
                null);
        followBtnView = followView;
        followButton = followView.findViewById(R.id.circles_follow_btn);
        // Kept hidden until bindData has circle data to attach it to.
        followButton.setVisibility(View.GONE);
        modifyGroupNameBtn = View.inflate(context, R.layout.wallpaperdd_view_circles_modify_group_name_btn, null);

        bindData();
    }

    private void bindData() {
        if (sCirclesData == null) {
            return;
        }
        // 加个校正
        if (CircleFollowManager.getInstance().isFollowed(sCirclesData.getId())
                != sCirclesData.isFollowed()) {
            // The circle data's flag wins over the manager. For example, if the manager says
            // followed but the data says not followed, the manager is updated to not followed.
            CircleFollowManager.getInstance().updateFollow(sCirclesData.getId(),
                    sCirclesData.isFollowed());
        }

        followButton.setVisibility(View.VISIBLE);
        followButton.convert(sCirclesData.getId());
        followButton.clickAction();
        followButton.setOnFollowBtnClickListener(followed -> {
            // Logs a text label chosen from the boolean passed to the listener: one label for
            // follow, the other for unfollow.
            UmengEvent.logCirclesChatPageFollowBtnClick(followed ? "关注" : "取消关注");
        });

        // Runs only when sCirclesData is non-null; the early return above skips it.
        chatView.initData(sCirclesData);
    }

    @Override
    public View getCirclesChatView() {
        return chatView;
    }

    @Override
    public View getCirclesFollowBtn() {
        return followBtnView;
    }

    @Override
    public View getModifyGroupNameBtn() {
        return modifyGroupNameBtn;
    }
}
