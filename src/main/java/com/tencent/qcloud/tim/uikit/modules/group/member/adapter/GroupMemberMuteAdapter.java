/*
 * Binds muted members to rows showing avatar, name and the remaining mute time, with a cancel-mute
 * button. Taps on that button are reported through OnCancelMuteListener together with the row
 * position.
 */
package com.tencent.qcloud.tim.uikit.modules.group.member.adapter;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;

import com.alibaba.android.vlayout.LayoutHelper;
import com.soldaren.common.ui.adapter.AdapterData;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.vlayout.CommonVLAdapter;
import com.soldaren.wallpaper.model.circles.CirclesMuteData;
import com.tencent.qcloud.tim.uikit.R;
import com.tencent.qcloud.tim.uikit.component.picture.imageEngine.impl.GlideEngine;

public class GroupMemberMuteAdapter extends CommonVLAdapter<CirclesMuteData> {

    /**
     * Null until setOnCancelMuteListener runs; taps are ignored while it is null.
     */
    private OnCancelMuteListener mOnCancelMuteListener = null;

    public GroupMemberMuteAdapter(Activity activity,
                                  LayoutHelper helper,
                                  int showCount,
                                  int viewTypeItem,
                                  @NonNull AdapterData<CirclesMuteData> adapterData) {
        super(activity, helper, R.layout.group_member_mute_adpater, showCount, viewTypeItem, adapterData);
    }

    public void setOnCancelMuteListener(OnCancelMuteListener onCancelMuteListener) {
        mOnCancelMuteListener = onCancelMuteListener;
    }

    @Override
    protected void convert(ViewHolder holder, CirclesMuteData data, int position) {
        if (data == null) {
            return;
        }

        // 设置头像
        GlideEngine.loadCirclesImage(holder.getView(R.id.group_member_icon), data.getPic());

        // 设置昵称
        holder.setText(R.id.group_member_name, data.getName());

        // 设置禁言时间
        long muteUntil = data.getTime();
        // This exact value from getTime is shown as a permanent mute instead of a countdown.
        if (muteUntil == 4294967295L) {
            holder.setText(R.id.mute_time_tv, "永久禁言");
        } else {
            // Otherwise getTime is taken as the end time in seconds. Current seconds are
            // subtracted and the difference is divided by 60 with integer division, so 900 seconds
            // left shows 15 and 119 shows 1.
            int minute = (int) (muteUntil - System.currentTimeMillis() / 1000) / 60;
            holder.setText(R.id.mute_time_tv, String.format("剩余%s分钟", minute));
        }

        // 设置取消禁言
        holder.setOnClickListener(R.id.cancel_mute_tv, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnCancelMuteListener != null) {
                    // Passes the position with the record so the host can find the row once the
                    // mute is lifted.
                    mOnCancelMuteListener.onClick(data, position);
                }
            }
        });
    }

    public interface OnCancelMuteListener {

        /**
         * 取消禁言
         */
        void onClick(CirclesMuteData data, int position);
    }
}
