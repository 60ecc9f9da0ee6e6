/*
 * Binds each UserAttentionData row to a name and a circular avatar. Taps on the share button and
 * the avatar are reported as UserData to an OnShareItemClickListener. The two constructors let the
 * same row layout serve both the followed-users list and search results.
 */
package com.soldaren.wallpaper.ui.share;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.list.SearchUserList;
import com.soldaren.wallpaper.list.UserAttentionListV2;
import com.soldaren.wallpaper.model.UserAttentionData;
import com.soldaren.wallpaper.utils.CommonUtils;

/**
 * 分享用户列表
 */
public class ShareUserAdapter extends CommonAdapter<UserAttentionData> {
    private OnShareItemClickListener itemClickListener;

    public ShareUserAdapter(Activity activity, UserAttentionListV2 list) {
        super(activity, list, R.layout.wallpaperdd_item_share_user);
    }

    public ShareUserAdapter(Activity activity, SearchUserList list) {
        super(activity, list, R.layout.wallpaperdd_item_share_user);
    }

    public void setOnShareItemClickListener(OnShareItemClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    protected void convert(ViewHolder holder, final UserAttentionData data, int position) {
        // A null item is skipped entirely, so no name, avatar or click handlers are bound for that
        // row.
        if (data == null) {
            return;
        }
        TextView userNameView = holder.getView(R.id.author_name_tv);
        CommonUtils.setUserName(userNameView, data);
        ImageView userIconIv = holder.getView(R.id.author_iv);
        GlideImageLoader.bindCircleImage(mActivity, data.getPicurl(), userIconIv, R.drawable.common_icon_default_avatar_circle);

        // The listener field is read at click time, not bind time, so a listener set after rows
        // are bound still receives their taps. Each item is converted to UserData only when it is
        // tapped.
        holder.setOnClickListener(R.id.share_tv, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onUserClick(data.convertUserData());
                }
            }
        });
        // Avatar taps go to onUserIconClick instead of onUserClick, so the host can handle them
        // apart from sharing.
        holder.setOnClickListener(R.id.author_iv, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onUserIconClick(data.convertUserData());
                }
            }
        });
    }
}
