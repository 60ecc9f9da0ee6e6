/*
 * Builds rows for a user's activity messages: follows, likes, dislikes, shares, comments, replies,
 * new posts from followed users and system notices. A full bind shows or hides the sender avatar,
 * moves the bottom divider to match, and builds a headline whose sender-name part is a clickable
 * blue span. It then shows the referenced text and up to nine thumbnails in two rows. A
 * PAYLOAD_UPDATE_NEW_MESSAGE update only refreshes the new-message dot, read from
 * UserMessageList.isNewMsg when the backing data is that type. Taps on the avatar, name span and
 * thumbnails go to listeners set through the two setters.
 */
package com.soldaren.wallpaper.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldaren.common.engine.DateFormatController;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.commonres.view.CustomAvatarView;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.list.UserMessageList;
import com.soldaren.wallpaper.listeners.IMediaClickListener;
import com.soldaren.wallpaper.listeners.IUserHeadClickListener;
import com.soldaren.wallpaper.model.MediaData;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.model.UserMessageData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtils;
import com.soldaren.wallpaper.view.ClickSpanTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class UserMessageAdapter extends CommonAdapter<UserMessageData> {
	public static final String PAYLOAD_UPDATE_NEW_MESSAGE = "payload_update_new_message";
	/**
	 * 63dp converted to pixels once when the class loads; used as the divider's left margin while
	 * the avatar is visible, and replaced by 0 when it is hidden.
	 */
	private static final int avatarLeftMargin = CommonUtils.dip2px(63.0F);
	private IUserHeadClickListener userHeadClickListener;
	private IMediaClickListener mediaClickListener;

	public UserMessageAdapter(Activity activity, UserMessageList data) {
		super(activity, data, R.layout.wallpaperdd_item_user_message);
	}

	/**
	 * Loads the thumbnail at index into imageView, shows the video badge when getVideo() is 1, and
	 * makes a click report that index within the whole list; videoIndicate must be non-null.
	 */
	private void bindMediaItem(List<MediaData> mediaList, ImageView imageView, ImageView videoIndicate, int index) {
		// get(index) throws if index is out of range; the switch in convert only passes indexes
		// below the list size.
		if (mediaList == null || mediaList.get(index) == null || imageView == null) {
			return;
		}

		GlideImageLoader.bindImage(mActivity, mediaList.get(index).getThumb(), imageView);

		imageView.setVisibility(View.VISIBLE);
		videoIndicate.setVisibility(mediaList.get(index).getVideo() == 1 ? View.VISIBLE : View.GONE);
		// The lambda captures both index and list, so each thumbnail reports its own position
		// within the same list.
		imageView.setOnClickListener(view -> dispatchMediaClick(index, mediaList, view));
	}

	/**
	 * The raw list is converted to base data items before being handed on; without a listener the
	 * click is ignored.
	 */
	private void dispatchMediaClick(int position, List itemList, View view) {
		if (mediaClickListener != null) {
			mediaClickListener.onMediaClick(mActivity, position, ConvertUtils.convertToBaseDataList(itemList));
		}
	}

	public void setMediaClickListener(IMediaClickListener listener) {
		mediaClickListener = listener;
	}

	public void setUserHeadClickListener(IUserHeadClickListener listener) {
		userHeadClickListener = listener;
	}

	@Override
	protected void convert(ViewHolder holder, final UserMessageData item, final int
			position, List<Object> payloads) {
		if (payloads != null && payloads.size() > 0 && payloads.get(0) != null &&
				StringUtils.equalsIgnoreCase(payloads.get(0).toString(), PAYLOAD_UPDATE_NEW_MESSAGE)) {
			// If the backing data is not a UserMessageList, this update changes nothing.
			if (this.mData instanceof UserMessageList) {
				holder.setVisible(R.id.user_head_dot_view, ((UserMessageList) this.mData).isNewMsg(item.getId()));
			}
		} else {
			super.convert(holder, item, position, payloads);
		}
	}

	@Override
	protected void convert(ViewHolder holder, final UserMessageData item, int position) {
		// A message with no act leaves the row unbound.
		if (item == null || item.getAct() == null) {
			return;
		}
		// The avatar appears only for non-system messages that have a sender.
		if (item.getFrom() != null && !item.getAct().equalsIgnoreCase("system")) {
			CustomAvatarView avatarView = holder.getView(R.id.user_head_iv);
			avatarView.display(mActivity, item.getFrom().getPic(), item.getFrom().getHeadPendant());
			avatarView.setOnClickListener(new UserHeadClickHandler(item.getFrom()));
			avatarView.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.getView(R.id.bottom_line_view).getLayoutParams();
			// Layout params are reassigned only when the margin actually differs, because
			// setLayoutParams requests a new layout on every call.
			if (params != null && params.leftMargin != avatarLeftMargin) {
				params.leftMargin = avatarLeftMargin;
				holder.getView(R.id.bottom_line_view).setLayoutParams(params);
			}
		} else {
			holder.getView(R.id.user_head_iv).setVisibility(View.GONE);
			LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) holder.getView(R.id.bottom_line_view).getLayoutParams();
			if (params2 != null && params2.leftMargin != 0) {
				params2.leftMargin = 0;
				holder.getView(R.id.bottom_line_view).setLayoutParams(params2);
			}
		}

		holder.setText(R.id.date_tv, DateFormatController.getInstance().formatPostDate(item.getDate()));

		// The dot is also set on a full bind, so recycled rows do not keep another message's dot.
		if (this.mData instanceof UserMessageList) {
			holder.setVisible(R.id.user_head_dot_view, ((UserMessageList) this.mData).isNewMsg(item.getId()));
		}
		String userName = "";
		// userName stays empty for system messages or a missing sender, and the name span then
		// covers zero characters.
		if (!item.getAct().equalsIgnoreCase("system") && item.getFrom() != null && item.getFrom().getName() != null) {
			userName = item.getFrom().getName();
		}
		StringBuilder builder = new StringBuilder();
		// The span start skips the four-character prefix; for follow_post from "Ann", the text
		// becomes "你关注的Ann发了一个帖子" and the span covers characters 4 to 7.
		int spanStartPos = 0;
		if (item.getAct().equalsIgnoreCase("follow_post")) {
			builder.append("你关注的");
			spanStartPos = 4;
		}

		if (!item.getAct().equalsIgnoreCase("system")) {
			builder.append(userName);
		}
		// Acts not listed here add no verb phrase. The reply and follow_post phrases have no
		// leading space, unlike the others.
		if (item.getAct().equalsIgnoreCase("follow")) {
			builder.append(" 关注了我");
		} else if (item.getAct().equalsIgnoreCase("up")) {
			builder.append(" 赞了我的");
		} else if (item.getAct().equalsIgnoreCase("diss")) {
			builder.append(" 踩了我的");
		} else if (item.getAct().equalsIgnoreCase("share")) {
			builder.append(" 分享了我的");
		} else if (item.getAct().equalsIgnoreCase("comment")) {
			builder.append(" 评论了我的");
		} else if (item.getAct().equalsIgnoreCase("reply")) {
			builder.append("回复了我的");
		} else if (item.getAct().equalsIgnoreCase("follow_post")) {
			builder.append("发了一个");
		}

		String msg = "";
		List<MediaData> medias = null;
		// The type chooses the noun, the message text and the media list; when its data is
		// missing, msg stays empty and medias stays null, so neither text nor thumbnails show.
		// Video and pic wrap their single item in a one-element list.
		if ("post".equalsIgnoreCase(item.getType())) {
			if ( item.getPostData() != null) {
				builder.append("帖子");
				msg = item.getPostData().getText();
				medias = item.getPostData().getMedia();
			}
		} else if ("video".equalsIgnoreCase(item.getType())) {
			if ( item.getMediaData() != null) {
				builder.append("视频");
				msg = item.getMediaData().getName();
				if (item.getMediaData() != null) {
					medias = new ArrayList<>();
					medias.add(item.getMediaData());
				}
			}
		} else if ("pic".equalsIgnoreCase(item.getType())) {
			if ( item.getMediaData() != null) {
				builder.append("图片");
				msg = item.getMediaData().getName();
				if (item.getMediaData() != null) {
					medias = new ArrayList<>();
					medias.add(item.getMediaData());
				}
			}
		} else if ("comment".equalsIgnoreCase(item.getType())) {
			if ( item.getCommentData() != null) {
				builder.append("评论");
				msg = item.getCommentData().getText();
				medias = item.getCommentData().getMedia();
			}
		}

		// For system messages the title is appended (null becomes empty), and the system text
		// replaces any text chosen from the type.
		if (item.getAct().equalsIgnoreCase("system")) {
			builder.append(ConvertUtils.convertToString(item.getSysTitle(), ""));
			msg = item.getSysText();
		}

		TextView nameTv = holder.getView(R.id.user_name_tv);
		SpannableString spannableString = new SpannableString(builder);
		// The span keeps the sender as given, which may be null, and the listener set at bind
		// time.
		spannableString.setSpan(new UserNameClickSpan(mActivity, userHeadClickListener, item.getFrom()), spanStartPos, spanStartPos + userName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		// A movement method is needed for ClickableSpan taps to reach onClick.
		nameTv.setMovementMethod(ClickSpanTextView.LocalLinkMovementMethod.getInstance());
		nameTv.setText(spannableString);
		if (StringUtils.isEmpty(msg)) {
			holder.setVisible(R.id.text_tv, false);
		} else {
			holder.setVisible(R.id.text_tv, true);
			holder.setText(R.id.text_tv, msg);
		}

		// Both media rows are hidden first, so a row with no media does not keep a recycled row's
		// grid.
		holder.setVisible(R.id.media1_ll, false);
		holder.setVisible(R.id.media2_ll, false);
		if (medias == null || medias.size() == 0) {
			return;
		}
		// All nine frames are hidden before the switch reveals exactly as many as there are items.
		holder.setVisible(R.id.media1_fl, false);
		holder.setVisible(R.id.media2_fl, false);
		holder.setVisible(R.id.media3_fl, false);
		holder.setVisible(R.id.media4_fl, false);
		holder.setVisible(R.id.media5_fl, false);
		holder.setVisible(R.id.media6_fl, false);
		holder.setVisible(R.id.media7_fl, false);
		holder.setVisible(R.id.media8_fl, false);
		holder.setVisible(R.id.media9_fl, false);
		// 从最后一张开始依次向前绑定
		switch (medias.size()) {
			// More than nine items match no case, so the whole grid stays hidden.
			default:
				return;
			// The cases have no breaks, so a list of size N enters at case N and falls through to
			// case 1. For example, size 4 binds indexes 3, 2, 1 and 0 and shows frames 1 to 4.
			case 9:
				{
					bindMediaItem(medias, holder.getView(R.id.media9_iv), holder.getView(R.id.media9_video_iv), 8);
					holder.setVisible(R.id.media9_fl, true);
				}
			case 8:
				{
					bindMediaItem(medias, holder.getView(R.id.media8_iv), holder.getView(R.id.media8_video_iv), 7);
					holder.setVisible(R.id.media8_fl, true);
				}
			case 7:
				{
					bindMediaItem(medias, holder.getView(R.id.media7_iv), holder.getView(R.id.media7_video_iv), 6);
					holder.setVisible(R.id.media7_fl, true);
				}
			case 6:
				{
					bindMediaItem(medias, holder.getView(R.id.media6_iv), holder.getView(R.id.media6_video_iv), 5);
					holder.setVisible(R.id.media6_fl, true);
					// The second row container becomes visible only when there are six or more
					// items.
					holder.setVisible(R.id.media2_ll, true);
				}
			case 5:
				{
					bindMediaItem(medias, holder.getView(R.id.media5_iv), holder.getView(R.id.media5_video_iv), 4);
					holder.setVisible(R.id.media5_fl, true);
				}
			case 4:
				{
					bindMediaItem(medias, holder.getView(R.id.media4_iv), holder.getView(R.id.media4_video_iv), 3);
					holder.setVisible(R.id.media4_fl, true);
				}
			case 3:
				{
					bindMediaItem(medias, holder.getView(R.id.media3_iv), holder.getView(R.id.media3_video_iv), 2);
					holder.setVisible(R.id.media3_fl, true);
				}
			case 2:
				{
					bindMediaItem(medias, holder.getView(R.id.media2_iv), holder.getView(R.id.media2_video_iv), 1);
					holder.setVisible(R.id.media2_fl, true);
				}
			case 1:
				{
					bindMediaItem(medias, holder.getView(R.id.media1_iv), holder.getView(R.id.media1_video_iv), 0);
					holder.setVisible(R.id.media1_fl, true);
				}
				// Reached for every size from 1 to 9, so the first row is always shown when there
				// is media.
				holder.setVisible(R.id.media1_ll, true);
		}
	}

	/**
	 * Holds the activity through a WeakReference, so text kept by a TextView does not keep the
	 * activity strongly reachable. Taps are ignored once the activity is collected or when no
	 * listener was set at bind time. A listener set later does not reach spans already bound.
	 */
	private static class UserNameClickSpan extends ClickableSpan {
		private WeakReference<Activity> activityRef;
		private UserData user;
		private IUserHeadClickListener userHeadClickListener;
		UserNameClickSpan(Activity activity, IUserHeadClickListener listener, UserData user) {
			activityRef = new WeakReference<>(activity);
			this.userHeadClickListener = listener;
			this.user = user;
		}

		@Override
		public void onClick(View view) {
			if (this.userHeadClickListener != null && activityRef.get() != null) {
				this.userHeadClickListener.onUserHeadClick(activityRef.get(), user);
			}
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			// The name is drawn in a fixed blue with no underline, replacing the default link
			// style.
			int theme_blue_color =Color.rgb(81, 171, 233);
			ds.setColor(theme_blue_color);
			ds.setUnderlineText(false);
		}
	}

	/**
	 * An inner class, so it reads the adapter's current listener at click time rather than a copy;
	 * a null user makes the click do nothing.
	 */
	private class UserHeadClickHandler implements View.OnClickListener {
		private UserData user;

		UserHeadClickHandler(UserData user) {
			this.user = user;
		}

		@Override
		public void onClick(View view) {
			if (userHeadClickListener != null && user != null) {
				userHeadClickListener.onUserHeadClick(mActivity, user);
			}
		}
	}
}
