/*
 * Lists user search results, each row showing the name, an id and follower-count line, the avatar
 * with its pendant, and a FollowButton. updateAttentionView notifies every row with a string
 * payload. The payload-aware convert then refreshes only the follow button from the user's suid
 * and leaves the rest of the row untouched. Any other bind falls through to the parent handling
 * and the full convert.
 */
package com.soldaren.wallpaper.ui.search.adapter;

import android.app.Activity;
import android.widget.TextView;

import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.commonres.view.CustomAvatarView;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.list.SearchUserList;
import com.soldaren.wallpaper.model.UserAttentionData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtils;
import com.soldaren.wallpaper.view.FollowButton;

import java.util.List;
import java.util.Locale;

public class SearchUserAdapter extends CommonAdapter<UserAttentionData> {

    private static final String PAYLOAD_UPDATE_ATTENTION_VIEW = "payloads_update_attention_view";

    public SearchUserAdapter(Activity context, SearchUserList userList) {
        super(context, userList, R.layout.wallpaperdd_item_search_author_list);
    }

    public void updateAttentionView() {
        // The range from 0 to getItemCount() covers every row, and the payload makes this a
        // partial rebind instead of a full redraw.
        notifyItemRangeChanged(0, getItemCount(), PAYLOAD_UPDATE_ATTENTION_VIEW);
    }

    @Override
    protected void convert(ViewHolder viewHolder, UserAttentionData userAttentionData, int position, List<Object> payloads) {
        // Only the first payload is examined, compared case-insensitively through toString; a null
        // or empty payload list means a normal full bind.
        if (payloads != null && payloads.size() > 0 && payloads.get(0) != null &&
                payloads.get(0).toString().equalsIgnoreCase(PAYLOAD_UPDATE_ATTENTION_VIEW)) {
            // A null item in a payload bind is skipped, so its button keeps its previous state.
            if (userAttentionData != null) {
                FollowButton followButton = viewHolder.getView(R.id.follow_btn);
                followButton.convert(userAttentionData.getSuid());
            }
        } else {
            super.convert(viewHolder, userAttentionData, position, payloads);
        }
    }

    @Override
    protected void convert(ViewHolder viewHolder, UserAttentionData userAttentionData, int position) {
        if (userAttentionData == null) {
            return;
        }
        TextView userNameTv = viewHolder.getView(R.id.author_name_tv);
        CommonUtils.setUserName(userNameTv, userAttentionData);

        // The raw follower count goes through ConvertUtils.convertToWCount before it is placed
        // after the suid in the description line.
        String followerCntText = ConvertUtils.convertToWCount(userAttentionData.getFollower_cnt());
        String miskText = String.format(Locale.getDefault(), "多多号:%d  %s粉丝", userAttentionData.getSuid(), followerCntText);
        viewHolder.setText(R.id.author_desc_tv, miskText);

        CustomAvatarView customAvatarView = viewHolder.getView(R.id.author_iv);
        customAvatarView.display(mActivity, userAttentionData.getPicurl(), userAttentionData.getHeadPendant());

        FollowButton followButton = viewHolder.getView(R.id.follow_btn);
        followButton.convert(userAttentionData.getSuid());
        // The listener is reassigned on every full bind, so a recycled button acts on the current
        // row's name and picture rather than a previous row's.
        followButton.setOnClickListener((v) -> followButton.clickAction(userAttentionData.getUname(), userAttentionData.getPicurl()));
    }
}
