/*
 * Adds a one-row header section with a linear layout helper that titles a block of the member
 * manager page. The title text is chosen by the view type given to the constructor.
 */
package com.tencent.qcloud.tim.uikit.modules.group.member.adapter;

import android.app.Activity;
import android.widget.TextView;

import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.vlayout.VLayoutDelegateAdapter;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.modules.group.member.GroupMemberManagerFragment;

public class GroupMemberTitleAdapter extends VLayoutDelegateAdapter {

    /**
     * Selects the title text and is separate from viewTypeItem, which goes to the base class as
     * the row's item view type.
     */
    private final int mViewType;

    public GroupMemberTitleAdapter(Activity activity, int viewTypeItem, int viewType) {
        super(activity,
                new LinearLayoutHelper(),
                R.layout.chat_item_group_member_title,
                1,
                viewTypeItem);
        mViewType = viewType;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The base binding runs first so the title text set below is not overwritten.
        super.onBindViewHolder(holder, position);
        TextView titleTv = holder.getView(R.id.title_tv);
        // A value matching none of the three cases leaves the title text unchanged.
        switch (mViewType) {
            case GroupMemberManagerFragment.viewType.typeAll: {// 所有成员
                titleTv.setText("所有成员");
                break;
            }
            case GroupMemberManagerFragment.viewType.typeManager: {
                // 当前管理员
                titleTv.setText("当前管理员");
                break;
            }
            case GroupMemberManagerFragment.viewType.typeMute: {
                // 当前禁言
                titleTv.setText("当前禁言");
                break;
            }
        }
    }
}
