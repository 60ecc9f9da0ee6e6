/*
 * Shows a chat group member's profile in a full-screen popup anchored to the bottom of the screen,
 * with moderation actions for viewers who have the rights. show() inflates a fresh layout, sets up
 * the member views and starts two async requests. The profile request fills in the name, counts
 * and images and wires the chat and detail buttons. The group-member lookup decides which of the
 * mute, kick and all-group-mute actions appear. Every action dismisses the popup first and then
 * opens a chat, the detail page, the mute popup or a confirmation dialog. Report taps are handed
 * to an OnPopupClickListener.
 */
package com.soldaren.wallpaper.view.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnodex.componentbase.chat.ChatComponent;
import com.melnodex.componentbase.chat.TIMUtils;
import com.melnodex.componentbase.chat.config.IUserInfoPopListener;
import com.melnodex.componentbase.chat.service.IGroupMemberInfoCallBack;
import com.soldaren.common.BaseApplication;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.ui.base.popup.BasePopupWindow;
import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.manager.ChatHelper;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.user.UserDetailActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import java.util.Locale;

/**
 * 类描述：用户信息面板
 */
public class ChatUserPopupWindow extends BasePopupWindow {
    private Activity activity = null;
    private View popupView;

    private int userId = 0;
    private TextView c2cChatBtn;

    private String groupId = "";
    String userTimId = "";
    private String selfTimId = "";

    IUserInfoPopListener userInfoPopListener = null;
    private UserData userData; //原始用户信息

    private OnPopupClickListener popupClickListener = null;

    private LinearLayout memberManagerLl;

    private TextView muteBtn;

    public ChatUserPopupWindow(Context context, String groupId, int userId, IUserInfoPopListener userInfoPopListener) {
        super(context);

        // The context is cast to Activity, so passing any other Context throws at construction.
        activity = (Activity) context;

        this.groupId = groupId;

        this.userId = userId;
        // Both the target and the viewer are mapped through TIMUtils, so "is this my own profile"
        // checks compare these two strings.
        this.userTimId = TIMUtils.getTimId(userId);

        int selfUserId = WallpaperLoginUtils.getInstance().getUserId();
        this.selfTimId = TIMUtils.getTimId(selfUserId);

        this.userInfoPopListener = userInfoPopListener;
    }

    /**
     * 展示用户信息
     */
    private void bindUserInfo() {
        ((TextView)popupView.findViewById(R.id.user_name_tv)).setText(userData.getName());

        ((TextView)popupView.findViewById(R.id.user_id_tv)).setText(String.format(Locale.getDefault(), "多多ID: %1$d", userData.getSuid()));

        ((TextView)popupView.findViewById(R.id.user_fans_num_tv)).setText(String.format("%1$s粉丝", ConvertUtils.convertToWCount(userData.getFollower_count())));

        ((TextView)popupView.findViewById(R.id.user_attention_num_tv)).setText(String.format(Locale.getDefault(), "%1$d关注", userData.getFollowee_count()));

        // Fills the avatar unconditionally. The level badge below is set only when level info and
        // a non-empty icon URL exist; otherwise that view keeps its layout default.
        GlideImageLoader.bindImage(activity, userData.getPicurl(), ((ImageView) popupView.findViewById(R.id.author_iv)));
        if (userData.getLevelInfo() != null) {
            String lvIcon = userData.getLevelInfo().getLvIcon();
            if (!StringUtils.isEmpty(lvIcon)) {
                GlideImageLoader.bindImage(activity, lvIcon, ((ImageView) popupView.findViewById(R.id.user_level_iv)));
            }
        }

        // 私信按钮
        c2cChatBtn.setOnClickListener(v -> {
            // isFastClick debounces rapid repeat taps so the chat is not opened twice.
            if (CommonUtils.isFastClick())
                return;

            StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_GROUP_CHAT_USER_DIALOG_CHAT_CLICK");

            // Opens a one-to-one chat keyed on the user's suid, then closes this popup.
            ChatHelper.getInstance().chatC2C(activity, userData.getSuid(), userData.getName(),
                    userData.getPic());
            dismiss();
        });

        // 详情按钮
        final View detailView = popupView.findViewById(R.id.user_detail_btn);
        detailView.setOnClickListener(v -> {
            if (CommonUtils.isFastClick())
                return;

            StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_GROUP_CHAT_USER_DIALOG_DETAIL_CLICK");

            UserDetailActivity.start(activity, userData);
            dismiss();
        });
    }

    /**
     * 设置点击菜单
     */
    public void setOnPopupClickListener(OnPopupClickListener onPopupClickListener) {
        // Set this before the user can tap report; if it is left null, report only dismisses.
        this.popupClickListener = onPopupClickListener;
    }

    /**
     * 展示弹框
     */
    public void show() {
        if (activity == null) {
            return;
        }

        CommonUtils.closeSoftKeyboard(activity);

        // Inflated anew on every show(), so views and the fields holding them are replaced each
        // time.
        popupView = View.inflate(activity, R.layout.wallpaperdd_dialog_chat_user_detail, null);
        // Any tap on the root that no child consumes closes the popup. Outside touches are
        // disabled below, so this is how a tap on the backdrop dismisses it.
        popupView.setOnClickListener(v -> dismiss());

        // 初始化成员视图
        initMemberViews();

        // 加载用户信息
        loadUserInfo();

        // The requests above are already in flight before the popup is attached. The profile
        // callback checks isShowing(), so a late response after dismissal does not bind views.
        setContentView(popupView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        //设置可以获取焦点
        setTouchable(true);
        setFocusable(true);

        setOutsideTouchable(false);

        setBackgroundDrawable(new ColorDrawable());

        setAnimationStyle(R.style.Common_Animation_PopupWindow_Bottom);
        // Anchored to the activity's content view at the bottom with no offset, at full width and
        // height.
        showAtLocation((View) activity.findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
    }

    /**
     * 加载用户信息
     */
    private void loadUserInfo() {
        // 拉取用户资料
        AppDepend.Ins.provideDataManager().getUserInfo(userId, "").enqueue(new HttpCallback<UserData>() {
            @Override
            public void onFail(String errorMsg, int errorCode) {
                // On failure only a toast appears. The profile views keep their layout defaults,
                // and the chat and detail buttons never get listeners.
                ToastUtils.showShort(errorMsg);
            }

            @Override
            public void onSuccess(ApiResponse<UserData> response) {
                // userData is stored even when the popup has closed, but views are bound only
                // while it is showing.
                userData = response.getData();

                if (userData != null && isShowing()) {
                    bindUserInfo();
                }
            }
        });

        // 拉取群成员信息
        if (!StringUtils.equals(selfTimId, userTimId)) {
            // The lookup is keyed on selfTimId, not the target's id. It is skipped entirely on
            // your own profile, so no moderation controls appear there. onError does nothing,
            // which leaves the manager row hidden.
            ChatComponent.Ins.service().getGroupMembersInfo(groupId, selfTimId, new IGroupMemberInfoCallBack() {
                @Override
                public void onSuccess(int role, long expireTime) {
                    updateMemberControls(role, expireTime);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                }
            });
        }
    }

    /**
     * 初始化群成员控件
     */
    private void initMemberViews() {
        // 私信
        c2cChatBtn = popupView.findViewById(R.id.c2c_chat_btn);
        // The private-message button is hidden when viewing yourself.
        c2cChatBtn.setVisibility(StringUtils.equals(selfTimId, userTimId) ? View.GONE : View.VISIBLE);

        memberManagerLl = popupView.findViewById(R.id.member_manager_ll);
        // The manager row stays hidden until updateMemberControls decides otherwise.
        memberManagerLl.setVisibility(View.GONE);

        // Dismisses first, then hands the activity and the numeric userId to the listener.
        popupView.findViewById(R.id.report_tv).setOnClickListener(v -> {
            dismiss();

            if (popupClickListener != null) {
                popupClickListener.onReportClick(activity, userId);
            }
        });
    }

    /**
     * 显示踢人确认弹窗
     */
    private void showKickConfirm() {
        if (CommonUtils.isFastClick())
            return;

        // The popup is closed before the confirmation appears, so cancelling does not bring it
        // back.
        dismiss();

        new DDAlertDialog.Builder(activity).setMessage("确认将该用户移除群聊吗?").
                setCancelable(true).setCanceledOnTouchOutside(false).
                setLeftButton("取消", null)
                .setRightButton("确定", dialog -> {
                    dialog.dismiss();

                    // Kicks by the target's TIM id in this group; the result goes to
                    // KickMemberCallback, which holds this popup.
                    ChatComponent.Ins.service().kickMember(groupId, userTimId, new KickMemberCallback(this));
                })
                .show();
    }

    private void updateMemberControls(int role, long expireTime) {
        // Guards against a membership reply arriving before initMemberViews has run.
        if (memberManagerLl == null) {
            return;
        }

        // isAdmin comes from the login state, separate from the group role. Example: role 300 with
        // no admin flag shows the row with only mute; role 400 shows mute and kick; another role
        // with the admin flag shows only all-group-mute.
        boolean isAdmin = WallpaperLoginUtils.getInstance().isAdmin();

        // 根据角色和权限显示不同的操作（300：管理员，400：群主）
        if (role == 300 || role == 400 || isAdmin) {
            memberManagerLl.setVisibility(View.VISIBLE);

            muteBtn = popupView.findViewById(R.id.mute_btn);
            final View kickBtn = popupView.findViewById(R.id.kick_btn);
            final View allGroupMuteBtn = popupView.findViewById(R.id.all_group_mute_btn);

            // 禁言按钮
            if (role == 300 || role == 400) {
                muteBtn.setVisibility(View.VISIBLE);
                setupMuteButton(expireTime);
            } else {
                muteBtn.setVisibility(View.GONE);
            }

            // 踢人按钮
            if (role == 400) {
                kickBtn.setVisibility(View.VISIBLE);
                kickBtn.setOnClickListener(v -> showKickConfirm());
            } else {
                kickBtn.setVisibility(View.GONE);
            }

            // 全局禁言按钮
            if (isAdmin) {
                allGroupMuteBtn.setVisibility(View.VISIBLE);
                allGroupMuteBtn.setOnClickListener(v -> showMuteAllConfirm());
            } else {
                allGroupMuteBtn.setVisibility(View.GONE);
            }
        } else {
            memberManagerLl.setVisibility(View.GONE);
        }
    }

    private void setupMuteButton(long expireTime) {
        muteBtn.setText("禁言");

        muteBtn.setOnClickListener(v -> {
            if (CommonUtils.isFastClick()) {
                return;
            }
            dismiss();

            // Closes this popup, then opens the mute popup for the same group and target.
            new ChatMutePopupWindow(activity, groupId, userTimId).show();
        });
    }

    private void showMuteAllConfirm() {
        if (CommonUtils.isFastClick()) {
            return;
        }

        // The admin flag is checked again at tap time, not only when the button was made visible.
        if (!WallpaperLoginUtils.getInstance().isAdmin()) {
            ToastUtils.showShort("该功能需要群主权限");
            return;
        }

        dismiss();

        new DDAlertDialog.Builder(activity).setMessage("确定对该用户永久禁言吗？").
                setCancelable(true).setCanceledOnTouchOutside(false).
                setLeftButton("取消", null)
                .setRightButton("确定", dialog -> {
                    dialog.dismiss();

                    // The request is keyed by the numeric userId only, with no group id; the
                    // result goes to MuteAllCallback.
                    AppDepend.Ins.provideDataManager().allChatGroupMute(userId).enqueue(new MuteAllCallback(this));
                })
                .show();
    }

    @Override
    protected boolean isDimAmount() {
        return true;
    }

    /**
     * 查看用户信息，通用弹出的点击回调
     */
    public interface OnPopupClickListener {
        /**
         * Called after the popup has already been dismissed.
         */
        void onReportClick(Activity activity, int userId);
    }
}
