package com.soldaren.wallpaper.adapter;

import android.app.Activity;
import android.view.View;

import com.soldaren.common.engine.DateFormatController;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.commonres.view.CustomAvatarView;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.list.UserMessageList;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.model.UserMessageData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.view.FollowButton;

import java.util.List;

/**
 * 消息中心里"新增粉丝"的列表：谁关注了我，以及回关按钮
 */
public class UserMessageFollowAdapter extends CommonAdapter<UserMessageData> {
	private static final String PAYLOAD_UPDATE_ATTENTION_VIEW = "payloads_update_attention_view";

	public UserMessageFollowAdapter(Activity activity, UserMessageList data) {
		super(activity, data, R.layout.wallpaperdd_item_user_message_follow);
	}

	/**
	 * 只刷新每一行的关注按钮
	 */
	public void updateAttentionView() {
		notifyItemRangeChanged(0, getItemCount(), PAYLOAD_UPDATE_ATTENTION_VIEW);
	}

	@Override
	protected void convert(ViewHolder holder, UserMessageData item, int position, List<Object> payloads) {
		if (payloads != null && payloads.size() > 0 && payloads.get(0) != null
				&& PAYLOAD_UPDATE_ATTENTION_VIEW.equalsIgnoreCase(payloads.get(0).toString())) {
			if (item != null && item.getFrom() != null) {
				FollowButton followButton = holder.getView(R.id.follow_btn);
				followButton.convert(item.getFrom().getSuid());
			}
		} else {
			super.convert(holder, item, position, payloads);
		}
	}

	@Override
	protected void convert(ViewHolder holder, UserMessageData item, int position) {
		if (item == null) {
			return;
		}
		holder.setText(R.id.date_tv, DateFormatController.getInstance().formatPostDate(item.getDate()));
		holder.setVisible(R.id.user_head_dot_view, ((UserMessageList) this.mData).isNewMsg(item.getId()));

		UserData from = item.getFrom();
		FollowButton followButton = holder.getView(R.id.follow_btn);
		if (from == null) {
			holder.setText(R.id.user_name_tv, "");
			holder.setVisible(R.id.user_avatar_iv, false);
			followButton.setVisibility(View.GONE);
			return;
		}
		holder.setVisible(R.id.user_avatar_iv, true);
		CustomAvatarView avatarView = holder.getView(R.id.user_avatar_iv);
		avatarView.display(mActivity, from.getPicurl(), from.getHeadPendant());
		CommonUtils.setUserName(holder.getView(R.id.user_name_tv), from);
		holder.setText(R.id.content_tv, "关注了你");

		followButton.setVisibility(View.VISIBLE);
		followButton.convert(from.getSuid());
		followButton.setOnClickListener(v -> followButton.clickAction());
	}
}
