/*
 * Binds each V2TIMGroupMemberFullInfo from a member search to a group_member_manager_adpater row.
 * Each row shows the face URL as a circular avatar loaded through GlideEngine and the nickname as
 * the name, and the group owner label is always hidden.
 */
package com.tencent.qcloud.tim.uikit.modules.group.search;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.component.picture.imageEngine.impl.GlideEngine;

import java.util.List;

public class SearchGroupMemberAdapter extends BaseQuickAdapter<V2TIMGroupMemberFullInfo, BaseViewHolder> {

    public SearchGroupMemberAdapter(@Nullable List<V2TIMGroupMemberFullInfo> data) {
        // The list may start null; the caller fills it later with setNewData.
        super(R.layout.group_member_manager_adpater, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, V2TIMGroupMemberFullInfo item) {
        ImageView gimCircleImageView = helper.getView(R.id.group_member_icon);
        GlideEngine.loadCirclesImage(gimCircleImageView, item.getFaceUrl());
        helper.setText(R.id.group_member_name, item.getNickName());
        helper.setVisible(R.id.group_owner_tv, false);
    }
}
