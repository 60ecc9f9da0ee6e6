/*
 * Binds each removed-member record to one row showing the avatar, name, removal time, operator and
 * a re-invite button. The row's convert step runs once for each record. The record's time is read
 * as seconds and multiplied by 1000 before building a Date, so 60 becomes 60000 ms. Taps on the
 * button reach the host only through the CallBack given to setCallBack.
 */
package com.tencent.qcloud.tim.uikit.modules.group.member;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.soldaren.common.engine.DateFormatController;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.ui.adapter.AdapterData;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.view.round.RoundButton;
import com.soldaren.wallpaper.model.circles.CirclesDeleteData;
import com.tencent.qcloud.tim.uikit.R;

import java.util.Date;

public class GroupMemberRemoveAdapter extends CommonAdapter<CirclesDeleteData> {

    /**
     * Host callback for re-invite taps; null until setCallBack runs, and the click handler checks
     * for null, so taps before then do nothing.
     */
    private CallBack mCallBack;

    public GroupMemberRemoveAdapter(Activity activity, @NonNull AdapterData<CirclesDeleteData> data) {
        super(activity, data, R.layout.chat_item_remove_member);
    }

    /**
     * Resolves a colour resource against the owning activity; despite the name it is also used for
     * the button background.
     */
    private int getTextColor(int colorResId) {
        return ContextCompat.getColor(mActivity, colorResId);
    }

    @Override
    protected void convert(ViewHolder holder, CirclesDeleteData data, int position) {
        // A null record is skipped, leaving the row's views with whatever they already held.
        if (data == null) {
            return;
        }

        // 头像
        GlideImageLoader.bindCircleImage(mActivity,
                data.getPic(),
                holder.getView(R.id.author_iv),
                R.drawable.common_icon_default_avatar_circle);
        // 被踢人的用户名
        holder.setText(R.id.user_name_tv, data.getName());
        // 被踢时间
        holder.setText(R.id.remove_date_tv, String.format("移出时间：%s", DateFormatController.getInstance().formatPostDate(new Date(data.getTime() * 1000L))));
        // 操作人
        holder.setText(R.id.handle_user_tv, String.format("处理人：%s", data.getOperatorUserName()));
        // 操作按钮
        int viewId = R.id.action_tv;
        RoundButton roundButton = holder.getView(viewId);
        // Both branches set background, text, text colour and listener, so the button's final
        // state depends only on this record's re-invite flag and not on what the view showed
        // before.
        if (data.isReInvite()) {
            roundButton.setBackgroundColor(getTextColor(R.color.common_color_transparent));
            holder.setText(viewId, "已重新邀请");
            holder.setTextColor(viewId, getTextColor(R.color.common_text_black_1_color));
            // Clearing the listener makes an already re-invited row inert, so a handler set
            // earlier on the same view cannot fire again.
            holder.setOnClickListener(viewId, null);
        } else {
            roundButton.setBackgroundColor(getTextColor(R.color.common_theme_color));
            holder.setText(viewId, "重新邀请");
            holder.setTextColor(viewId, getTextColor(R.color.common_text_white_color));
            holder.setOnClickListener(viewId, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallBack != null) {
                        // Passes the row position along with the record so the host can locate the
                        // row; the fragment's handler uses only the record.
                        mCallBack.onReInviteJoinGroup(data, position);
                    }
                }
            });
        }
    }

    public void setCallBack(CallBack callBack) {
        mCallBack = callBack;
    }

    /**
     * Implemented by the screen that owns the list; here that is GroupMemberRemoveFragment, which
     * starts the invite.
     */
    public interface CallBack {

        /**
         * 重新邀请进群
         */
        void onReInviteJoinGroup(CirclesDeleteData data, int position);
    }
}
