/*
 * Binds circle notification rows and turns each message type into up to two action buttons whose
 * taps are forwarded to an OnActionClickListener. convert fills in the avatar and title, an
 * optional remark, the description and the time, resets both buttons, and then switches on the
 * message type. Pending applications and invitations get accept and reject buttons, and settled
 * ones get a chat button or a grayed refused label. Reply messages get a chat button only when
 * agreed, and removal messages get a reapply or reinvite button. Every private helper does nothing
 * while no listener is set.
 */
package com.soldaren.wallpaper.ui.circles.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.engine.DateFormatController;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.ui.adapter.AdapterData;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.view.round.RoundButton;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.circles.CirclesMsgData;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import java.util.Date;

public class CirclesMsgAdapter extends CommonAdapter<CirclesMsgData> {
    private final int themeColor; // 主题色
    private final int pendingColor; // 第二个按钮的颜色
    private final int grayColor; // 灰色
    /**
     * Set through setOnActionClickListener; while it is null, taps on the action buttons have no
     * effect.
     */
    private OnActionClickListener listener;

    public CirclesMsgAdapter(Activity activity, @NonNull AdapterData<CirclesMsgData> adapterData) {
        super(activity, adapterData, R.layout.wallpaperdd_item_circles_msg);
        themeColor = ContextCompat.getColor(BaseApplication.getContext(), R.color.common_theme_color);
        // The fixed colors are parsed once here rather than on every bind.
        pendingColor = Color.parseColor("#FFB035");
        grayColor = Color.parseColor("#BEBEBE");
    }

    private void openGroupFromReply(CirclesMsgData data, View view) {
        if (listener != null) {
            listener.onOpenGroup(data.getGroup_info());
        }
    }

    private void openGroupFromJoinApply(CirclesMsgData data, View view) {
        if (listener != null) {
            listener.onOpenGroup(data.getGroup_info());
        }
    }

    /**
     * Reports accept code 1; the matching reject helper reports 0 for the same message and
     * position.
     */
    private void acceptJoinApply(CirclesMsgData data, int position, View view) {
        if (listener != null) {
            listener.onReplyApplyJoinGroup(data, position, 1);
        }
    }

    /**
     * isTargetSelf is captured at bind time: true asks to reapply to join, false asks to reinvite
     * the removed user.
     */
    private void reapplyOrReinvite(boolean isTargetSelf, CirclesMsgData data, View view) {
        if (listener != null) {
            if (isTargetSelf) {
                listener.onReApplyJoinGroup(data);
            } else {
                listener.onReInviteJoinGroup(data);
            }
        }
    }

    private void rejectJoinApply(CirclesMsgData data, int position, View view) {
        if (listener != null) {
            listener.onReplyApplyJoinGroup(data, position, 0);
        }
    }

    private void openGroupFromAdminApply(CirclesMsgData data, View view) {
        if (listener != null) {
            listener.onOpenGroup(data.getGroup_info());
        }
    }

    private void acceptAdminApply(CirclesMsgData data, int position, View view) {
        if (listener != null) {
            listener.onReplyApplyGroupAdmin(data, position, 1);
        }
    }

    private void rejectAdminApply(CirclesMsgData data, int position, View view) {
        if (listener != null) {
            listener.onReplyApplyGroupAdmin(data, position, 0);
        }
    }

    private void openGroupFromInvite(CirclesMsgData data, View view) {
        if (listener != null) {
            listener.onOpenGroup(data.getGroup_info());
        }
    }

    private void acceptInvite(CirclesMsgData data, int position, View view) {
        if (listener != null) {
            listener.onReplyInviteJoinGroup(data, position, 1);
        }
    }

    private void rejectInvite(CirclesMsgData data, int position, View view) {
        if (listener != null) {
            listener.onReplyInviteJoinGroup(data, position, 0);
        }
    }

    public void setOnActionClickListener(OnActionClickListener listener) {
        this.listener = listener;
    }


    @Override
    protected void convert(ViewHolder holder, CirclesMsgData data, int position) {
        // When showUserName is true, the sender's avatar and name are shown; otherwise a default
        // circle logo and the circle's name are shown.
        if (data.showUserName()) {
            GlideImageLoader.bindCircleImage(mActivity, data.getFrom_user().getIcon(),
                    (ImageView) holder.getView(R.id.avatar_iv), R.drawable.common_icon_default_avatar_circle);
            holder.setText(R.id.msg_name_tv, data.getFrom_user().getName());
        } else {
            GlideImageLoader.bindCircleImage(mActivity, "http://cdn.example/wpres/circles/circles_default_logo.png",
                    (ImageView) holder.getView(R.id.avatar_iv), R.drawable.common_icon_default_avatar_circle);
            holder.setText(R.id.msg_name_tv, data.getGroup_info().getName());
        }

        // The remark line is hidden when the remark is empty, so no bare label row appears.
        if (!StringUtils.isEmpty(data.getRemark())) {
            holder.setVisible(R.id.msg_message_tv, true);
            holder.setText(R.id.msg_message_tv, String.format("留言：%s", data.getRemark()));
        } else {
            holder.setVisible(R.id.msg_message_tv, false);
        }

        holder.setText(R.id.msg_desc_tv, data.getDesp());

        // The stored time is in seconds. Multiplying by 1000L forces long arithmetic, so
        // 1,700,000,000 s becomes 1,700,000,000,000 ms instead of overflowing an int.
        holder.setText(R.id.msg_time_tv, DateFormatController.getInstance().formatPostDate(new Date(data.getTime() * 1000L)));

        RoundButton action1_btn = holder.getView(R.id.action1_tv);
        RoundButton action2_btn = holder.getView(R.id.action2_tv);
        // Colors and listeners are reset on every bind because views are reused; otherwise a
        // grayed button or an old listener from one message would carry over to the next message
        // the row shows.
        action1_btn.setBackgroundColor(themeColor);
        action2_btn.setBackgroundColor(pendingColor);
        action1_btn.setOnClickListener(null);
        action2_btn.setOnClickListener(null);

        // Types not listed below fall to the default case and hide both buttons.
        String type = data.getType();
        switch (type) {
            case "apply_join_group":
                // An accept value of -1 marks an unanswered request, so both buttons are shown and
                // a tap reports 1 or 0 with this row's position. Any other value uses isAgree to
                // choose between a chat button and a refused label.
                if (data.getAccept() == -1) {
                    holder.setText(R.id.action1_tv, "同意");
                    holder.setText(R.id.action2_tv, "拒绝");
                    holder.setVisible(R.id.action1_tv, true);
                    holder.setVisible(R.id.action2_tv, true);
                    holder.setOnClickListener(R.id.action1_tv, v -> acceptJoinApply(data, position, v));
                    holder.setOnClickListener(R.id.action2_tv, v -> rejectJoinApply(data, position, v));
                } else {
                    holder.setVisible(R.id.action1_tv, true);
                    holder.setVisible(R.id.action2_tv, false);
                    if (data.isAgree()) {
                        holder.setText(R.id.action1_tv, "去聊天");
                        holder.setOnClickListener(R.id.action1_tv, v -> openGroupFromJoinApply(data, v));
                    } else {
                        holder.setText(R.id.action1_tv, "已拒绝");
                        // The refused label is grayed and has no listener, since both listeners
                        // were cleared before the switch.
                        action1_btn.setBackgroundColor(grayColor);
                    }
                }
                break;
            case "apply_group_admin":
                // Same pending and settled layout as join applications, but answers go through
                // onReplyApplyGroupAdmin.
                if (data.getAccept() == -1) {
                    holder.setText(R.id.action1_tv, "同意");
                    holder.setText(R.id.action2_tv, "拒绝");
                    holder.setVisible(R.id.action1_tv, true);
                    holder.setVisible(R.id.action2_tv, true);
                    holder.setOnClickListener(R.id.action1_tv, v -> acceptAdminApply(data, position, v));
                    holder.setOnClickListener(R.id.action2_tv, v -> rejectAdminApply(data, position, v));
                } else {
                    holder.setVisible(R.id.action1_tv, true);
                    holder.setVisible(R.id.action2_tv, false);
                    if (data.isAgree()) {
                        holder.setText(R.id.action1_tv, "去聊天");
                        holder.setOnClickListener(R.id.action1_tv, v -> openGroupFromAdminApply(data, v));
                    } else {
                        holder.setText(R.id.action1_tv, "已拒绝");
                        action1_btn.setBackgroundColor(grayColor);
                    }
                }
                break;
            case "invite_join_group":
                // Same layout for invitations, with answers reported through
                // onReplyInviteJoinGroup.
                if (data.getAccept() == -1) {
                    holder.setText(R.id.action1_tv, "同意");
                    holder.setText(R.id.action2_tv, "拒绝");
                    holder.setVisible(R.id.action1_tv, true);
                    holder.setVisible(R.id.action2_tv, true);
                    holder.setOnClickListener(R.id.action1_tv, v -> acceptInvite(data, position, v));
                    holder.setOnClickListener(R.id.action2_tv, v -> rejectInvite(data, position, v));
                } else {
                    holder.setVisible(R.id.action1_tv, true);
                    holder.setVisible(R.id.action2_tv, false);
                    if (data.isAgree()) {
                        holder.setText(R.id.action1_tv, "去聊天");
                        holder.setOnClickListener(R.id.action1_tv, v -> openGroupFromInvite(data, v));
                    } else {
                        holder.setText(R.id.action1_tv, "已拒绝");
                        action1_btn.setBackgroundColor(grayColor);
                    }
                }
                break;
            // The three reply types share one layout: a chat button only when agreed, otherwise no
            // buttons at all.
            case "reply_apply_group_admin":
            case "reply_invite_join_group":
            case "reply_apply_join_group":
                if (data.isAgree()) {
                    holder.setText(R.id.action1_tv, "去聊天");
                    holder.setVisible(R.id.action1_tv, true);
                    holder.setVisible(R.id.action2_tv, false);
                    holder.setOnClickListener(R.id.action1_tv, v -> openGroupFromReply(data, v));
                } else {
                    holder.setVisible(R.id.action1_tv, false);
                    holder.setVisible(R.id.action2_tv, false);
                }
                break;
            case "remove_from_group":
                // 重新申请或重新邀请
                boolean isTargetSelf = data.isTargetSelf(WallpaperLoginUtils.getInstance().getUserId());
                holder.setText(R.id.action1_tv, isTargetSelf ? "重新申请" : "重新邀请");
                holder.setVisible(R.id.action1_tv, true);
                holder.setVisible(R.id.action2_tv, false);
                // The lambda keeps the value computed during this bind, so a login change is only
                // reflected after the row is bound again.
                holder.setOnClickListener(R.id.action1_tv, v -> reapplyOrReinvite(isTargetSelf, data, v));
                break;
            default:
                holder.setVisible(R.id.action1_tv, false);
                holder.setVisible(R.id.action2_tv, false);
                break;
        }

    }

    /**
     * Callbacks for row actions. accept is 1 to agree and 0 to refuse, and position is the adapter
     * position captured when the row was bound.
     */
    public interface OnActionClickListener {
        void onReplyApplyJoinGroup(CirclesMsgData msgData, int position, int accept);

        void onOpenGroup(CirclesMsgData.GroupInfo groupInfo);

        void onReplyApplyGroupAdmin(CirclesMsgData msgData, int position, int accept);

        void onReplyInviteJoinGroup(CirclesMsgData msgData, int position, int accept);

        void onReApplyJoinGroup(CirclesMsgData msgData);

        void onReInviteJoinGroup(CirclesMsgData msgData);
    }
}
