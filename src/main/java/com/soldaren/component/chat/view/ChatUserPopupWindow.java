/*
 * Shows a full-screen bottom popup with one group member's profile and, depending on both users'
 * group roles, moderation actions. show() inflates the layout, initViews() sets defaults with the
 * management panel hidden, and loadUserInfo() starts a profile request plus, for another user when
 * logged in, two chained member-info lookups that fill selfRole and targetRole before
 * updateManagerPanel() decides which of the mute, kick and admin buttons appear. Each action
 * dismisses this popup and then calls the group chat provider or service, opens a confirmation
 * dialog, or opens ChatMutePopupWindow. Async results are dropped once the popup is no longer
 * showing.
 */
package com.soldaren.component.chat.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnodex.componentbase.chat.ChatComponent;
import com.melnodex.componentbase.chat.TIMUtils;
import com.melnodex.componentbase.chat.service.IGroupMemberInfoCallBack;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.ui.base.popup.BasePopupWindow;
import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.soldaren.common.utils.ClickUtils;
import com.soldaren.common.utils.ConvertUtils;
import com.soldaren.common.utils.KeyboardUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.commonres.userinfo.UserInfoMgr;
import com.soldaren.component.chat.App;
import com.soldaren.component.chat.ui.ChatFragment;
import com.soldaren.wallpaper.model.CirclesData;
import com.soldaren.wallpaper.model.UserData;
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;
import com.tencent.imsdk.local.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.modules.chat.GroupChatManagerKit;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ChatUserPopupWindow extends BasePopupWindow {
    private static final String TAG = ChatUserPopupWindow.class.getSimpleName();

    /**
     * Role codes compared with the role returned by getGroupMembersInfo and passed to
     * setGroupMemberRole; until a lookup succeeds both role fields stay 0, which matches none of
     * them.
     */
    private final static int ROLE_OWNER = 400;
    private final static int ROLE_ADMIN = 300;
    private final static int ROLE_MEMBER = 200;

    private Activity activity = null;

    private View rootView;
    private TextView forbidText;
    private LinearLayout managerLayout;
    private ImageView managerExpandIcon;
    private LinearLayout memberManagerLayout;
    private TextView chatButton;

    private int userId = 0;
    private String groupId = "";
    private String selfTimId = "";

    // 被查看的群成员的TIM id
    private String targetTimId = "";

    // 群成员的身份，用于判断本页面显示哪些管理操作
    private int selfRole ;
    private int targetRole;
    private boolean expanded = false;

    /**
     * Converts the TIM id to the numeric user id and delegates; the other constructor then derives
     * the TIM id back from that number.
     */
    public ChatUserPopupWindow(Context context, String groupId, String userTimId) {
        this(context, groupId, TIMUtils.getSuid(userTimId));
    }

    /**
     * The context must be an Activity since it is cast here. Both TIM ids come from
     * TIMUtils.getTimId, the self one from the logged-in user's id, so comparing them detects
     * viewing one's own profile.
     */
    public ChatUserPopupWindow(Context context, String groupId, int userId) {
        super(context);

        this.activity = (Activity) context;
        this.groupId = groupId;
        this.userId = userId;

        this.targetTimId = TIMUtils.getTimId(userId);
        this.selfTimId = TIMUtils.getTimId(UserInfoMgr.getInstance().getUserId());
    }

    /**
     * The direct-chat button is hidden on one's own profile. The forbid entry shows only for an
     * app-level admin per UserInfoMgr, which is separate from group roles. The manager row and its
     * expandable panel start hidden and only updateManagerPanel can reveal them.
     */
    private void initViews(){
        chatButton = rootView.findViewById(R.id.c2c_chat_btn);
        chatButton.setVisibility(StringUtils.equals(selfTimId, targetTimId) ? View.GONE : View.VISIBLE);
        memberManagerLayout = rootView.findViewById(R.id.member_manager_ll);
        memberManagerLayout.setVisibility(View.GONE);
        rootView.findViewById(R.id.report_tv).setOnClickListener(this::onReportClick);
        forbidText = rootView.findViewById(R.id.forbid_tv);
        if(UserInfoMgr.getInstance().isAdmin()){
            forbidText.setVisibility(View.VISIBLE);
            forbidText.setOnClickListener(this::onForbidClick);
        } else {
            forbidText.setVisibility(View.GONE);
            forbidText.setOnClickListener(null);
        }

        managerLayout = rootView.findViewById(R.id.manager_ll);
        managerExpandIcon = rootView.findViewById(R.id.manager_expend_iv);
        managerLayout.setVisibility(View.GONE);
    }

    private void onRootClick(View view){
        dismiss();
    }

    /**
     * Flips the expanded flag, shows or hides the action panel, and swaps the icon to the unexpand
     * drawable while open.
     */
    private void toggleManagerPanel(View view){
        expanded = !expanded;
        memberManagerLayout.setVisibility(expanded ? View.VISIBLE : View.GONE);
        managerExpandIcon.setImageResource(
                expanded ? R.drawable.common_icon_more_unexpend_theme:
                        R.drawable.common_icon_more_expend_theme
        );
    }

    /**
     * Runs from the dialog's confirm button and removes only the target member, with a null
     * callback.
     */
    private void removeMember(DDAlertDialog dialog){
        dialog.dismiss();
        List<String> ids = new ArrayList<>();
        ids.add(targetTimId);
        GroupChatManagerKit.getInstance().getProvider().removeGroupMembers(groupId, ids, null);
    }

    /**
     * isAdmin is the target's current status, so the role is flipped: an admin is set to
     * ROLE_MEMBER (200) and anyone else to ROLE_ADMIN (300).
     */
    private void setAdminRole(boolean isAdmin, DDAlertDialog dialog){
        dialog.dismiss();
        ChatComponent.Ins.service().setGroupMemberRole(groupId, targetTimId, isAdmin ? ROLE_MEMBER : ROLE_ADMIN);
    }

    /**
     * Dismisses first, then opens the mute popup for the same group with the target's TIM id as
     * the member.
     */
    private void onMuteClick(View view){
        if(ClickUtils.isFastClick()){
            return;
        }

        dismiss();
        new ChatMutePopupWindow(activity, groupId, targetTimId).show();
    }

    /**
     * Unmutes by sending the target a mute duration of 0 through the same provider call the mute
     * popup uses, with a null callback.
     */
    private void onUnmuteClick(View view){
        if(ClickUtils.isFastClick()){
            return;
        }

        dismiss();
        GroupChatManagerKit.getInstance().getProvider().muteGroupMember(this.groupId, targetTimId, 0, null);
    }

    private void showKickDialog(){
        if(ClickUtils.isFastClick()){
            return;
        }

        dismiss();
        new DDAlertDialog.Builder(activity)
                .setMessage("确认将该用户移除群聊吗?")
                .setCancelable(true)
                .setCanceledOnTouchOutside(false)
                .setLeftButton("取消", null)
                .setRightButton("确定", this::removeMember)
                .show();
    }

    /**
     * The app-level admin flag is checked again here, so a tap without it returns before
     * dismissing and the popup stays open.
     */
    private void showForbidDialog(){
        if(ClickUtils.isFastClick()){
            return;
        }

        if(!UserInfoMgr.getInstance().isAdmin()){
            return;
        }

        dismiss();
        new DDAlertDialog.Builder(activity)
                .setMessage("确定对该用户封禁吗？")
                .setCancelable(true)
                .setCanceledOnTouchOutside(false)
                .setLeftButton("取消", null)
                .setRightButton("确定", this::forbidAll)
                .show();
    }

    private void onKickClick(View view){
        showKickDialog();
    }

    private void onManageClick(boolean isAdmin, View view){
        showManagerDialog(isAdmin);
    }

    /**
     * The user comes from the profile response captured by bindUserData, so the chat button has no
     * listener until that response arrives.
     */
    private void onChatClick(UserData user, View view){
        if(ClickUtils.isFastClick()){
            return;
        }

        dismiss();

        App.getConfig().config().chatC2C(activity, user.getSuid(), user.getName(), user.getPic());
    }

    /**
     * Unlike the other actions, the navigation call runs before dismiss.
     */
    private void onDetailClick(View view){
        if(ClickUtils.isFastClick()){
            return;
        }

        App.getConfig().config().userIconClick(activity, userId);
        dismiss();
    }

    private void onForbidClick(View view){
        showForbidDialog();
    }

    /**
     * A logged-out user is sent to the login check and the popup stays open; otherwise it closes
     * and opens the report screen for the numeric user id.
     */
    private void onReportClick(View view){
        if(!UserInfoMgr.getInstance().isLogin()){
            App.getConfig().config().checkLogin(activity);
            return;
        }

        dismiss();

        App.getConfig().config().reportChat(activity, userId);
    }

    /**
     * Requests an all-group mute for the numeric user id through the app config and reports the
     * outcome as a toast: a fixed success text, or the server's error message.
     */
    private void forbidAll(DDAlertDialog dialog){
        dialog.dismiss();

        App.getConfig().config().allChatGroupMute(userId).enqueue(new HttpCallback<Void>() {
            @Override
            public void onSuccess(ApiResponse<Void> response) {
                ToastUtils.showShort("操作成功");
            }

            @Override
            public void onFail(String errMsg, int errCode) {
                ToastUtils.showShort(errMsg);
            }
        });
    }

    /**
     * A null profile leaves the views unchanged. The level icon loads only when level info and a
     * non-empty URL exist. The role badge reads the static ChatFragment.sCirclesData and checks
     * owner before admin, so an id that is both shows the owner text in the selected state.
     */
    private void bindUserData(UserData user){
        if(user == null){
            return;
        }

        TextView userNameTv = rootView.findViewById(R.id.user_name_tv);
        userNameTv.setText(user.getName());

        rootView.findViewById(R.id.user_vip_iv).setVisibility(user.isVip() ? View.VISIBLE : View.GONE);

        if(user.getLevelInfo() != null){
            String iconUrl = user.getLevelInfo().getLvIcon();
            if(! StringUtils.isEmpty(iconUrl)){
                ImageView levelIv = rootView.findViewById(R.id.user_level_iv);
                GlideImageLoader.bindImage(activity, iconUrl, levelIv);
            }
        }

        TextView idTv = rootView.findViewById(R.id.user_id_tv);
        idTv.setText(String.format(Locale.getDefault(), "多多ID: %1$d", user.getSuid()));

        TextView fansTv = rootView.findViewById(R.id.user_fans_num_tv);
        // The follower count goes through ConvertUtils.convertToWCount and is formatted as a
        // string, while the followee count is printed as a raw integer.
        fansTv.setText(String.format("%1$s粉丝", ConvertUtils.convertToWCount(user.getFollower_count())));

        TextView followeeTv = rootView.findViewById(R.id.user_attention_num_tv);
        followeeTv.setText(String.format(Locale.getDefault(), "%1$d关注", user.getFollowee_count()));

        ImageView authorImg = rootView.findViewById(R.id.author_iv);
        GlideImageLoader.bindImage(activity, user.getPicurl(), authorImg);

        TextView groupOwnerTv = rootView.findViewById(R.id.group_owner_tv);
        CirclesData circlesData = ChatFragment.sCirclesData;
        if(circlesData != null && circlesData.isGroupOwner(targetTimId)){
            groupOwnerTv.setVisibility(View.VISIBLE);
            groupOwnerTv.setText("群主");
            groupOwnerTv.setSelected(true);
        } else if(circlesData != null && circlesData.isGroupAdmin(targetTimId)){
            groupOwnerTv.setVisibility(View.VISIBLE);
            groupOwnerTv.setText("管理员");
            groupOwnerTv.setSelected(false);
        } else {
            groupOwnerTv.setVisibility(View.GONE);
        }

        // The chat and detail buttons get listeners only here, once profile data is bound.
        chatButton.setOnClickListener(view1 -> onChatClick(user, view1));

        rootView.findViewById(R.id.user_detail_btn).setOnClickListener(view1 -> onDetailClick(view1));
    }

    /**
     * Asks the IM SDK about one member and forwards only its role and mute-until time. A null or
     * empty list, or a null first entry, becomes onError with code 0; SDK errors pass through
     * unchanged.
     */
    private void fetchMemberInfo(String groupId, String memberId, IGroupMemberInfoCallBack callBack){
        List<String> ids = new ArrayList<>();
        ids.add(memberId);
        V2TIMManager.getGroupManager().getGroupMembersInfo(groupId, ids, new V2TIMValueCallback<List<V2TIMGroupMemberFullInfo>>() {
            @Override
            public void onSuccess(List<V2TIMGroupMemberFullInfo> v2TIMGroupMemberFullInfos) {
                if(v2TIMGroupMemberFullInfos == null || v2TIMGroupMemberFullInfos.size() <=0 || v2TIMGroupMemberFullInfos.get(0) == null){
                    callBack.onError(0, "返回数据为空");
                } else {
                    V2TIMGroupMemberFullInfo memberInfo = v2TIMGroupMemberFullInfos.get(0);
                    callBack.onSuccess(memberInfo.getRole(), memberInfo.getMuteUntil());
                }
            }

            @Override
            public void onError(int i, String s) {
                callBack.onError(i, s);
            }
        });
    }
    /**
     * The profile request and the role lookups run independently, so the manager panel may be
     * drawn before or after the profile. Each success handler checks isShowing() so results
     * arriving after dismiss do not touch the views.
     */
    private void loadUserInfo(){
        App.getConfig().config().getUserInfo(this.userId, "")
                .enqueue(new HttpCallback<UserData>() {
                    @Override
                    public void onSuccess(ApiResponse<UserData> response) {
                        if(isShowing()){
                            bindUserData(response.getData());
                        }
                    }

                    @Override
                    public void onFail(String errMsg, int errCode) {
                        ToastUtils.showShort(errMsg);
                    }
                });

        // Role lookups run only for a logged-in user viewing someone else; otherwise the manager
        // row keeps the hidden state set by initViews.
        if(!StringUtils.equals(this.selfTimId, this.targetTimId) && UserInfoMgr.getInstance().isLogin()){
            // 先查自己的身份，再查对方的身份和禁言状态
            fetchMemberInfo(this.groupId, this.selfTimId, new IGroupMemberInfoCallBack() {
                @Override
                public void onSuccess(int role, long muteUtil) {
                    if(isShowing()){
                        selfRole = role;
                        // The target lookup starts only after selfRole is stored, so
                        // updateManagerPanel sees both roles from this chain.
                        fetchMemberInfo(groupId, targetTimId, new IGroupMemberInfoCallBack() {
                            @Override
                            public void onSuccess(int role, long muteUntil) {
                                if(isShowing()){
                                    targetRole = role;
                                    updateManagerPanel(muteUntil);
                                }
                            }

                            @Override
                            public void onError(int errorCode, String msg) {

                            }
                        });
                    }
                }

                // On either lookup failure nothing changes, so the management controls stay
                // hidden.
                @Override
                public void onError(int errorCode, String msg) {

                }
            });
        }
    }

    @Override
    protected boolean isDimAmount() {
        return true;
    }

    /**
     * Also collapses the action panel on each call, though the expanded flag is left as it is.
     */
    private void updateManagerPanel(long muteUntil){
        if(memberManagerLayout == null){
            return;
        }

        memberManagerLayout.setVisibility(View.GONE);

        boolean isSelfBuild = ChatFragment.sCirclesData != null && ChatFragment.sCirclesData.isSelfBuild();
        // isTargetAdmin covers only 300, while isTargetManager also covers the owner's 400.
        boolean isTargetAdmin = targetRole == ROLE_ADMIN;
        boolean isTargetManager = targetRole == ROLE_ADMIN || targetRole == ROLE_OWNER;

        boolean isSelfOwner = selfRole == ROLE_OWNER;
        boolean isSelfAdmin = selfRole == ROLE_ADMIN;

        // 群主可管理所有人，管理员只能管理普通成员
        if(isSelfOwner || (isSelfAdmin && !isTargetManager)){
            managerLayout.setVisibility(View.VISIBLE);
            managerLayout.setOnClickListener(this::toggleManagerPanel);

            Button muteButton = rootView.findViewById(R.id.mute_btn);
            Button kickButton = rootView.findViewById(R.id.kick_btn);
            Button manageButton = rootView.findViewById(R.id.manage_btn);

            muteButton.setVisibility(View.VISIBLE);
            bindMuteButton(muteButton, muteUntil);

            // Kick is offered to the owner, or to an admin when sCirclesData reports the circle as
            // self-built.
            if(isSelfOwner || isSelfBuild){
                kickButton.setVisibility(View.VISIBLE);
                kickButton.setOnClickListener(this::onKickClick);
            } else {
                kickButton.setVisibility(View.GONE);
            }

            if(isSelfOwner){
                manageButton.setText(isTargetAdmin ? "取消管理" : "设置管理");
                manageButton.setVisibility(View.VISIBLE);
                // The button label and, through the lambda, the dialog's title, message and role
                // change all follow this value.
                boolean finalIsTargetAdmin = isTargetAdmin;
                manageButton.setOnClickListener(view -> onManageClick(finalIsTargetAdmin, view));
            } else {
                manageButton.setVisibility(View.GONE);
                manageButton.setOnClickListener(null);
            }
        } else {
            managerLayout.setVisibility(View.GONE);
            managerLayout.setOnClickListener(null);
        }
    }

    /**
     * initViews must run before loadUserInfo, since the async callbacks use the views it looks up.
     */
    public void show(){
        if(activity == null){
            return;
        }
        rootView = View.inflate(activity, R.layout.chat_dialog_user_detail, null);
        rootView.setOnClickListener(this::onRootClick);

        KeyboardUtils.hideKeyboard(rootView);

        initViews();
        loadUserInfo();

        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setTouchable(true);
        setFocusable(true);
        setOutsideTouchable(false);
        setBackgroundDrawable(new ColorDrawable());

        setAnimationStyle(R.style.Common_Animation_PopupWindow_Bottom);
        showAtLocation((View) activity.findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
    }

    /**
     * muteUntil is compared with the current time in seconds: with the clock at 1,000,000 s, a
     * muteUntil of 1,000,600 shows the unmute action, while 0 or any earlier value shows the mute
     * action.
     */
    private void bindMuteButton(Button muteButton, long muteUntil) {
        DDLog.d(TAG, "muteUntil: " + muteUntil);
        if (muteUntil > System.currentTimeMillis() / 1000) {
            muteButton.setText("取消禁言");
            muteButton.setOnClickListener(this::onUnmuteClick);
        } else {
            muteButton.setText("设置禁言");
            muteButton.setOnClickListener(this::onMuteClick);
        }
    }

    /**
     * Closes this popup first, then asks for confirmation; isAdmin selects the title and message
     * and is passed on to setAdminRole.
     */
    private void showManagerDialog(boolean isAdmin){
        if(ClickUtils.isFastClick()){
            return;
        }

        dismiss();
        String message = isAdmin ? "确定取消该用户的管理员资格吗？" : "确定将该用户添加为圈子管理员吗？";
        new DDAlertDialog.Builder(activity)
                .setTitle(isAdmin ? "取消管理员" : "设置管理员")
                .setMessage(message)
                .setCancelable(true)
                .setCanceledOnTouchOutside(false)
                .setLeftButton("取消", null)
                .setRightButton("确定", dialog -> setAdminRole(isAdmin, dialog))
                .show();

    }
}
