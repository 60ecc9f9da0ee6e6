/*
 * Binds group members into one vlayout section of the member manager, showing name, avatar and an
 * owner or admin badge. An action button changes meaning with the page type fixed in the
 * constructor. On the set-manager page it toggles admin status, on the delete page it removes the
 * member, and on any other page it is hidden. Taps reach the host only through
 * OnActionClickListener. In every mode the owner row gets no action.
 */
package com.tencent.qcloud.tim.uikit.modules.group.member.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.alibaba.android.vlayout.LayoutHelper;
import com.soldaren.common.ui.adapter.AdapterData;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.vlayout.CommonVLAdapter;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.component.picture.imageEngine.impl.GlideEngine;
import com.tencent.qcloud.tim.uikit.modules.group.member.GroupMemberInfo;
import com.tencent.qcloud.tim.uikit.modules.group.member.GroupMemberManagerFragment;

public class GroupMemberAllAdapter extends CommonVLAdapter<GroupMemberInfo> {

    /**
     * Compared against GroupMemberManagerFragment's page constants to choose the action; it is set
     * once and cannot change after construction.
     */
    private final int mPageType;
    private OnActionClickListener mOnActionClickListener;

    public GroupMemberAllAdapter(Activity activity,
                                 LayoutHelper helper,
                                 int showCount,
                                 int viewTypeItem,
                                 @NonNull AdapterData<GroupMemberInfo> adapterData,
                                 int pageType) {
        // The layout resource is fixed here, while the layout helper, row count and item view type
        // come from the caller.
        super(activity, helper, R.layout.group_member_manager_adpater, showCount, viewTypeItem, adapterData);
        mPageType = pageType;
    }

    public void setOnActionClickListener(OnActionClickListener onActionClickListener) {
        mOnActionClickListener = onActionClickListener;
    }

    @Override
    protected void convert(ViewHolder holder, GroupMemberInfo data, int position) {
        if (data == null) {
            return;
        }

        // 昵称和头像
        holder.setText(R.id.group_member_name, data.getNickName());
        GlideEngine.loadCirclesImage(holder.getView(R.id.group_member_icon), data.getIconUrl());

        // The context is taken from the row view to look up the badge strings.
        Context context = holder.getConvertView().getContext();

        // 圈主和管理员
        TextView ownerTv = holder.getView(R.id.group_owner_tv);
        // Owner is checked before admin, so a member flagged as both shows the owner badge. The
        // selected state separates owner styling from admin styling on the same view.
        if (data.isOwner()) {
            ownerTv.setText(context.getString(R.string.chat_group_owner));
            ownerTv.setSelected(true);
            ownerTv.setVisibility(View.VISIBLE);
        } else if (data.isAdmin()) {
            ownerTv.setText(context.getString(R.string.chat_group_admin));
            ownerTv.setSelected(false);
            ownerTv.setVisibility(View.VISIBLE);
        } else {
            ownerTv.setVisibility(View.GONE);
        }

        // The text colour and icon are selector resources keyed on the selected state, so setting
        // selected on the container below switches both between the cancel and set looks.
        if (mPageType == GroupMemberManagerFragment.PAGE_SET_MANAGER_MEMBERS) {// 设置管理员界面
            int viewId = R.id.cancel_manager_tv;
            ((TextView) holder.getView(viewId)).setTextColor(ContextCompat.getColorStateList(mActivity, R.color.chat_group_manager_set_selector));// 依靠selected切换状态
            holder.setImageResource(R.id.cancel_manager_iv, R.drawable.chat_group_manager_set_selector);// 依靠selected切换状态
            // The owner's action is hidden and its listener cleared, so it can neither be demoted
            // nor promoted.
            if (data.isOwner()) {
                holder.setVisible(R.id.cancel_manager_ll, false);
                holder.setOnClickListener(R.id.cancel_manager_ll, null);
            } else if (data.isAdmin()) {
                holder.setText(viewId, "取消管理员");
                holder.setVisible(R.id.cancel_manager_ll, true);
                holder.setSelected(R.id.cancel_manager_ll, true);// 依靠selected切换状态
                holder.setOnClickListener(R.id.cancel_manager_ll, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnActionClickListener != null) {
                            mOnActionClickListener.onCancelGroupManager(data);
                        }
                    }
                });
            } else {
                // A plain member row is unselected for the set styling, and a tap reports
                // onSetGroupManager.
                holder.setText(viewId, "设置管理员");
                holder.setVisible(R.id.cancel_manager_ll, true);
                holder.setSelected(R.id.cancel_manager_ll, false);// 依靠selected切换状态
                holder.setOnClickListener(R.id.cancel_manager_ll, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnActionClickListener != null) {
                            mOnActionClickListener.onSetGroupManager(data);
                        }
                    }
                });
            }
        } else if (mPageType == GroupMemberManagerFragment.PAGE_DELETE_MEMBERS) {// 删除圈子成员界面
            // Remove mode replaces the selector colour and icon with a fixed colour and the remove
            // icon.
            int viewId = R.id.cancel_manager_tv;
            holder.setTextColorRes(viewId, R.color.common_text_black_2_color);
            holder.setImageResource(R.id.cancel_manager_iv, R.drawable.chat_icon_group_member_remove);
            // The owner row cannot be removed; the action is hidden and its listener cleared.
            if (data.isOwner()) {
                holder.setVisible(R.id.cancel_manager_ll, false);
                holder.setOnClickListener(R.id.cancel_manager_ll, null);
            } else {
                holder.setText(viewId, "移除");
                holder.setVisible(R.id.cancel_manager_ll, true);
                holder.setOnClickListener(R.id.cancel_manager_ll, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnActionClickListener != null) {
                            // Any non-owner can be removed, admins included, and removal is
                            // reported through onDeleteGroupManager.
                            mOnActionClickListener.onDeleteGroupManager(data);
                        }
                    }
                });
            }
        } else {
            // Any other page type shows no action and clears the listener.
            holder.setVisible(R.id.cancel_manager_ll, false);
            holder.setOnClickListener(R.id.cancel_manager_ll, null);
        }
    }

    /**
     * Implemented by the manager page; each method receives the tapped member's record.
     */
    public interface OnActionClickListener {

        /**
         * 设置管理员
         */
        void onSetGroupManager(GroupMemberInfo data);

        /**
         * 取消管理员
         */
        void onCancelGroupManager(GroupMemberInfo data);

        /**
         * 删除成员
         */
        void onDeleteGroupManager(GroupMemberInfo data);
    }
}
