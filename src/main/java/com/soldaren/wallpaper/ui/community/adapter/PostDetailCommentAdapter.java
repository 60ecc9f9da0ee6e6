/*
 * Binds each comment row of a post detail list: a "hot" or "all comments" group header at two
 * configurable positions, the author's avatar, VIP badge and level icon, the date, the text,
 * praise and diss counters, up to nine media thumbnails, an optional "view source" link and an
 * optional nested preview of replies. Replies to another comment get a prefix with the replyee's
 * name, colored and clickable. The payload overload of convert handles partial updates: three
 * string payloads refresh only the counters and may play a "+1" animation, while anything else
 * goes to the base class. Clicks go to listeners held in fields, and those fields are read when
 * the click happens, so a listener set after binding still takes effect.
 */
package com.soldaren.wallpaper.ui.community.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.engine.DateFormatController;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.view.PraiseView;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.commonres.view.CustomAvatarView;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.listeners.CommonLevelClickListener;
import com.soldaren.wallpaper.listeners.CommonPraiseAndDissClickListener;
import com.soldaren.wallpaper.listeners.CommonVipClickListener;
import com.soldaren.wallpaper.listeners.IMediaClickListener;
import com.soldaren.wallpaper.listeners.IPraiseAndDissClickListener;
import com.soldaren.wallpaper.listeners.IUserHeadClickListener;
import com.soldaren.wallpaper.listeners.IVipClickListener;
import com.soldaren.wallpaper.model.CommentData;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.model.level.LevelData;
import com.soldaren.wallpaper.user.UserDetailActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtils;
import com.soldaren.wallpaper.view.ClickSpanTextView;
import com.soldaren.wallpaper.view.ListLinearLayout;

import java.util.List;

public class PostDetailCommentAdapter extends CommonAdapter<CommentData> {
	private IUserHeadClickListener userHeadClickListener;
	private IMediaClickListener mediaClickListener;
	private OnItemCommentClickListener itemCommentClickListener;
	private IPraiseAndDissClickListener praiseAndDissClickListener;
	private OnLookAtSourceClickListener lookAtSourceClickListener;
	/**
	 * Set to a CommonVipClickListener in the constructor and never replaced here, so
	 * handleVipClick always has a target.
	 */
	private IVipClickListener vipClickListener = null;

	/**
	 * Partial-update keys: convert with payloads compares only the first payload against these
	 * with equals.
	 */
	public static final String PAYLOADS_UPDATE_RES_DETAIL = "payloads_update_res_detail";
	public static final String PAYLOADS_ADDPRAISENUM = "payloads_addpraisenum";
	public static final String PAYLOADS_ADDDISSNUM = "payloads_adddissnum";

	/**
	 * Adapter positions that get a group header; hot is checked first, so if both hold the same
	 * position the "hot" header wins.
	 */
	private int hotGroupPos = 0;
	private int newGroupPos = 1;

	private boolean showCommentPreview = true;
	/**
	 * Must be positive for any reply prefix to appear; when it is 0 every comment shows its plain
	 * text.
	 */
	private int replyCmtId;//从消息跳转过来的话，需要跳过自己
	/**
	 * Starts as opaque white and is applied to the row's root view on every full bind.
	 */
	private int backgroundColor;

	private boolean lookAtSource = false; // 是否显示“查看原文”

	public PostDetailCommentAdapter(Activity activity, MelnodexList<CommentData> data, int replyCmtId) {
		super(activity, data, R.layout.wallpaperdd_item_post_detail_comment);
		this.replyCmtId = replyCmtId;
		backgroundColor = Color.rgb(255, 255, 255);
		vipClickListener = new CommonVipClickListener();
	}
	public void setContentViewBackGroudColor(int color){
		this.backgroundColor = color;
	}

	public void setHotGroupPos(int pos){
		this.hotGroupPos = pos;
	}

	public void setLookAtSource(boolean lookAt) {
		this.lookAtSource = lookAt;
	}

	public void setNewGroupPos(int pos){
		this.newGroupPos = pos;
	}

	public interface OnItemCommentClickListener {
		void onCommentClick(View v, int position, CommentData comment);
	}

	public interface OnLookAtSourceClickListener {
		void onLookAtSourceClick(int position);
	}

	public void setOnItemCommentClickListener(OnItemCommentClickListener listener) {
		itemCommentClickListener = listener;
	}

	public void setOnUserHeadClickListener(IUserHeadClickListener listener) { userHeadClickListener = listener; }

	public void setOnItemMediaClickListener(IMediaClickListener listener) {
		mediaClickListener = listener;
	}

	public void setOnItemPraiseAndDissClickListener(IPraiseAndDissClickListener listener) {
		this.praiseAndDissClickListener = listener;
	}

	public void setOnLookAtSourceClickListener(OnLookAtSourceClickListener listener) {
		this.lookAtSourceClickListener = listener;
	}

	public void setShowCommentPreview(boolean show){
		this.showCommentPreview = show;
	}

	@Override
	protected void convert(ViewHolder holder, CommentData data, int position, List<Object> payloads) {
		// Only the first payload is inspected; an unknown or null first payload falls through to
		// the full bind at the end.
		if (payloads != null && payloads.size() > 0
				&& payloads.get(0) != null && payloads.get(0).equals(PAYLOADS_ADDPRAISENUM)) {
			final LinearLayout praise_ll = (LinearLayout) holder.getView(R.id.praise_ll);
			TextView praise_tv = (TextView) holder.getView(R.id.praise_tv);
			// Counter text goes through convertToWCount in every path, so partial and full binds
			// format numbers the same way.
			praise_tv.setText(ConvertUtils.convertToWCount(data.getPraisenum()));
			//赞赏或反对过的tag
			boolean isCommentPraised = CommonPraiseAndDissClickListener.hasPraiseAndDiss(IPraiseAndDissClickListener.TYPE.PRAISE, IPraiseAndDissClickListener.RES.COMMENT, data.getId());
			praise_ll.setSelected(isCommentPraised);

			// The "+1" animation plays only when the local praise record for this comment is
			// present. It is posted 50 ms later and skipped if mActivity is gone by then.
			if (isCommentPraised) {
				CommonUtils.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(mActivity == null) {
							return;
						}
						PraiseView praiseView = new PraiseView(mActivity);
						praiseView.setText("+1");
						// The negative dip offset places the floating "+1" relative to the praise
						// container.
						praiseView.show(praise_ll, -CommonUtils.dip2px(10));
					}
				}, 50);
			}
			return;
		}else if (payloads != null && payloads.size() > 0
				&& payloads.get(0) != null && payloads.get(0).equals(PAYLOADS_ADDDISSNUM)) {
			final LinearLayout diss_ll = (LinearLayout) holder.getView(R.id.diss_ll);
			TextView diss_tv = (TextView) holder.getView(R.id.diss_tv);
			diss_tv.setText(ConvertUtils.convertToWCount(data.getDissnum()));
			//赞赏或反对过的tag
			boolean isCommentDiss = CommonPraiseAndDissClickListener.hasPraiseAndDiss(IPraiseAndDissClickListener.TYPE.DISS, IPraiseAndDissClickListener.RES.COMMENT, data.getId());
			diss_ll.setSelected(isCommentDiss);
			if(isCommentDiss) {
				CommonUtils.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(mActivity == null) {
							return;
						}
						PraiseView praiseView = new PraiseView(mActivity);
						praiseView.setText("+1");
						// Unlike the praise animation, the diss "+1" is drawn in a pink ARGB
						// color.
						praiseView.setTextColor(Color.argb(255,255,108,136));
						praiseView.show(diss_ll, -CommonUtils.dip2px(10));
					}
				}, 50);
			}
			return;
		}else if (payloads != null && payloads.size() > 0
				&& payloads.get(0) != null && payloads.get(0).equals(PAYLOADS_UPDATE_RES_DETAIL)) {
			// Refreshes both counters from the model but leaves the selected states alone and
			// plays no animation.
			TextView tv = (TextView) holder.getView(R.id.praise_tv);
			tv.setText(ConvertUtils.convertToWCount(data.getPraisenum()));

			tv = (TextView) holder.getView(R.id.diss_tv);
			tv.setText(ConvertUtils.convertToWCount(data.getDissnum()));

			return;
		}
		super.convert(holder, data, position, payloads);
	}

	@Override
	protected void convert(ViewHolder holder, final CommentData comment, final int position) {
		//是否有分组
		if(hotGroupPos == position){
			holder.setVisible(R.id.group_tv,true);
			holder.setText(R.id.group_tv,"最热评论");
			holder.setVisible(R.id.hot_tag_iv,true);
		}else if(newGroupPos == position){
			holder.setVisible(R.id.group_tv,true);
			holder.setText(R.id.group_tv,"所有评论");
			holder.setVisible(R.id.hot_tag_iv,false);
		}else {
			holder.setVisible(R.id.group_tv,false);
			holder.setVisible(R.id.hot_tag_iv,false);
		}
		holder.getConvertView().setBackgroundColor(backgroundColor);

		// A null comment stops after the header and background are set; the rest of the row is
		// left as it was.
		if (comment == null)
			return;
		// Fetched before the user check because both branches below set its visibility.
		final ImageView userLevelIv = holder.getView(R.id.user_level_iv);
		if (comment.getUser() != null) {
			CommonUtils.setUserName((TextView) holder.getView(R.id.username_tv), comment.getUser());
			CustomAvatarView headView = holder.getView(R.id.head_iv);
			headView.setVisibility(View.VISIBLE);
			headView.display(mActivity, comment.getUser().getPic(), comment.getUser().getHeadPendant());
			headView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (userHeadClickListener != null) {
						userHeadClickListener.onUserHeadClick(mActivity, comment.getUser());
					}
				}
			});

			if(comment.getUser().isVip()){
				holder.setVisible(R.id.user_vip_iv, true);
				// The lambda ignores which comment it belongs to; handleVipClick only needs the
				// activity.
				holder.setOnClickListener(R.id.user_vip_iv, v-> handleVipClick(v));
			}else {
				holder.setVisible(R.id.user_vip_iv, false);
			}

			final LevelData levelData = comment.getUser().getLevelInfo();
			if (levelData != null) {
				userLevelIv.setVisibility(View.VISIBLE);
				GlideImageLoader.bindImage(mActivity,levelData.getLvIcon(),userLevelIv);
				// The level click listener is built from the author's suid each time the row is
				// bound.
				userLevelIv.setOnClickListener(new CommonLevelClickListener(mActivity, comment.getUser().getSuid()));
			}else{
				userLevelIv.setVisibility(View.GONE);
			}
		} else {
			// With no user, name, avatar, VIP badge and level icon are all cleared, so a recycled
			// row shows no previous author.
			holder.setText(R.id.username_tv, "");
			holder.setVisible(R.id.head_iv, false);
			holder.setVisible(R.id.user_vip_iv, false);
			userLevelIv.setVisibility(View.GONE);
		}

		holder.setText(R.id.date_tv, DateFormatController.getInstance().formatPostDate(comment.getTime()));
		final TextView textTv = (TextView) holder.getView(R.id.text_tv);
		//如果是回复某个人的评论，则被回复人的名字着色，而且可点击
		if(replyCmtId > 0 && comment.getReplyee() != null && comment.getReplyee().getCmtid() > 0 && comment.getReplyee().getCmtid()!= replyCmtId) {
			textTv.setVisibility(View.VISIBLE);
			StringBuilder sbAll = new StringBuilder();
			sbAll.append("回复");

			if(comment.getReplyee()!=null) {
				sbAll.append(comment.getReplyee().getName());
			}

			sbAll.append("：");

			if(!StringUtils.isEmpty(comment.getText())) {
				sbAll.append(comment.getText());
			}

			// The text is "回复" + name + "：" + text, so the name begins at char index 2.
			SpannableString spStr = new SpannableString(sbAll.toString());

			//着色显示用户名字，可点击进入该用户的页面
			if (comment.getReplyee() != null && comment.getReplyee().getName() != null && comment.getReplyee().getName().length() > 0) {
				UserNameSpan nameSpan = new UserNameSpan(comment.getReplyee().getSuid(), comment.getReplyee().getName());
				// The span covers only the name: for a name "abc" the range is [2, 5), which
				// leaves the colon unstyled. An empty or null name gets no span.
				spStr.setSpan(nameSpan, 2, comment.getReplyee().getName().length() + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				spStr.setSpan(new ForegroundColorSpan(Color.rgb(0x51, 0xab, 0xe9)),2,comment.getReplyee().getName().length() + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}
			textTv.setText(spStr);
			// Without a link movement method the ClickableSpan would not receive taps.
			textTv.setMovementMethod(ClickSpanTextView.LocalLinkMovementMethod.getInstance());
		} else if (!StringUtils.isEmpty(comment.getText())) {
			textTv.setVisibility(View.VISIBLE);
			textTv.setText(comment.getText());
		} else {
			textTv.setVisibility(View.GONE);
		}

		final LinearLayout praise_ll = holder.getView(R.id.praise_ll);
		final TextView praise_tv = holder.getView(R.id.praise_tv);

		//赞赏过的tag
		boolean isCommentPraised = CommonPraiseAndDissClickListener.hasPraiseAndDiss(IPraiseAndDissClickListener.TYPE.PRAISE, IPraiseAndDissClickListener.RES.COMMENT, comment.getId());
		praise_ll.setSelected(isCommentPraised);
		// Math.max keeps the shown count at least 1 when a local praise record exists; a server
		// count of 0 with a local praise shows 1, and a count of 12 stays 12.
		praise_tv.setText(ConvertUtils.convertToWCount(Math.max(comment.getPraisenum(), isCommentPraised ? 1 : 0)));
		final LinearLayout diss_ll = holder.getView(R.id.diss_ll);
		final TextView diss_tv = holder.getView(R.id.diss_tv);
		//反对过的tag
		boolean isCommentDiss = CommonPraiseAndDissClickListener.hasPraiseAndDiss(IPraiseAndDissClickListener.TYPE.DISS, IPraiseAndDissClickListener.RES.COMMENT, comment.getId());
		diss_ll.setSelected(isCommentDiss);
		diss_tv.setText(ConvertUtils.convertToWCount(Math.max(comment.getDissnum(), isCommentDiss ? 1 : 0)));

		praise_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Praise and diss exclude each other: a praise tap is ignored while diss is
				// selected, and the diss handler below mirrors this.
				if (diss_ll != null && diss_ll.isSelected())
					return;
				// The list id comes from mData, so the click is only forwarded when the data is a
				// MelnodexList. A comment without a user sends -1 as the suid.
				if (praiseAndDissClickListener != null && mData != null && mData instanceof MelnodexList) {
					// Sends the container's current selected state along with the comment, its id,
					// the list id and the author's suid.
					praiseAndDissClickListener.onPraiseAndDissClick(IPraiseAndDissClickListener.TYPE.PRAISE, IPraiseAndDissClickListener.RES.COMMENT, praise_ll.isSelected(), comment, comment.getId(), ((MelnodexList) mData).getListID(), comment.getUser() != null ? comment.getUser().getSuid() : -1);
				}
			}
		});
		diss_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (praise_ll != null && praise_ll.isSelected())
					return;
				if (praiseAndDissClickListener != null && mData != null && mData instanceof MelnodexList) {
					praiseAndDissClickListener.onPraiseAndDissClick(IPraiseAndDissClickListener.TYPE.DISS, IPraiseAndDissClickListener.RES.COMMENT, diss_ll.isSelected(), comment, comment.getId(),  ((MelnodexList) mData).getListID(), comment.getUser() != null ? comment.getUser().getSuid() : -1);
				}
			}
		});

		// 是否显示“查看原文”
		TextView lookAtSourceTv = (TextView)holder.getView(R.id.look_at_source_tv);
		// The click reports the position captured when the row was bound, not a position looked up
		// at click time.
		if (lookAtSource) {
			lookAtSourceTv.setVisibility(View.VISIBLE);
			lookAtSourceTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (lookAtSourceClickListener != null) {
						lookAtSourceClickListener.onLookAtSourceClick(position);
					}
				}
			});
		} else {
			lookAtSourceTv.setVisibility(View.GONE);
		}

		//处理bindMedia image
		final View mMediaRow1Ll = holder.getView(R.id.media_row1_ll);
		final View mMediaRow2Ll = holder.getView(R.id.media_row2_ll);
		final View mMediaRow3Ll = holder.getView(R.id.media_row3_ll);

		// All three rows and all nine cells are hidden first, because the switch below only ever
		// makes views visible.
		mMediaRow1Ll.setVisibility(View.GONE);
		mMediaRow2Ll.setVisibility(View.GONE);
		mMediaRow3Ll.setVisibility(View.GONE);

		holder.getView(R.id.media9_fl).setVisibility(View.GONE);
		holder.getView(R.id.media8_fl).setVisibility(View.GONE);
		holder.getView(R.id.media7_fl).setVisibility(View.GONE);

		holder.getView(R.id.media6_fl).setVisibility(View.GONE);
		holder.getView(R.id.media5_fl).setVisibility(View.GONE);
		holder.getView(R.id.media4_fl).setVisibility(View.GONE);

		holder.getView(R.id.media3_fl).setVisibility(View.GONE);
		holder.getView(R.id.media2_fl).setVisibility(View.GONE);
		holder.getView(R.id.media1_fl).setVisibility(View.GONE);

		if (comment.getMedia() != null && comment.getMedia().size() > 0) {
			// Cases fall through without break down to case 1. A size of 5 binds indices 4 to 0,
			// shows cells media5 to media1, and shows rows 2 and 1. Sizes 7 to 9 also open row 3,
			// sizes 4 to 6 open row 2, and any size shows row 1. A size above 9 matches no case,
			// so no media is shown.
			switch (comment.getMedia().size()) {
				case 9:
					bindMediaThumb(comment, 8, holder.getView(R.id.media9_iv), holder.getView(R.id.media9_video_iv));
					holder.getView(R.id.media9_fl).setVisibility(View.VISIBLE);
				case 8:
					bindMediaThumb(comment, 7, holder.getView(R.id.media8_iv), holder.getView(R.id.media8_video_iv));
					holder.getView(R.id.media8_fl).setVisibility(View.VISIBLE);
				case 7:
					bindMediaThumb(comment, 6, holder.getView(R.id.media7_iv), holder.getView(R.id.media7_video_iv));
					holder.getView(R.id.media7_fl).setVisibility(View.VISIBLE);
					mMediaRow3Ll.setVisibility(View.VISIBLE);
				case 6:
					bindMediaThumb(comment, 5, holder.getView(R.id.media6_iv), holder.getView(R.id.media6_video_iv));
					holder.getView(R.id.media6_fl).setVisibility(View.VISIBLE);
				case 5:
					bindMediaThumb(comment, 4, holder.getView(R.id.media5_iv), holder.getView(R.id.media5_video_iv));
					holder.getView(R.id.media5_fl).setVisibility(View.VISIBLE);
				case 4:
					bindMediaThumb(comment, 3, holder.getView(R.id.media4_iv), holder.getView(R.id.media4_video_iv));
					holder.getView(R.id.media4_fl).setVisibility(View.VISIBLE);
					mMediaRow2Ll.setVisibility(View.VISIBLE);
				case 3:
					bindMediaThumb(comment, 2, holder.getView(R.id.media3_iv), holder.getView(R.id.media3_video_iv));
					holder.getView(R.id.media3_fl).setVisibility(View.VISIBLE);
				case 2:
					bindMediaThumb(comment, 1, holder.getView(R.id.media2_iv), holder.getView(R.id.media2_video_iv));
					holder.getView(R.id.media2_fl).setVisibility(View.VISIBLE);
				case 1:
					bindMediaThumb(comment, 0, holder.getView(R.id.media1_iv), holder.getView(R.id.media1_video_iv));
					holder.getView(R.id.media1_fl).setVisibility(View.VISIBLE);
					mMediaRow1Ll.setVisibility(View.VISIBLE);
					break;
			}
		}

		// The reply preview is hidden if previews are turned off or the comment has no replies.
		if (!showCommentPreview || comment.getReply() == null || comment.getReply().size() == 0) {
			holder.setVisible(R.id.comment_ll,false);
		}else {
			holder.setVisible(R.id.comment_ll,true);
			holder.setOnClickListener(R.id.comment_ll, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(itemCommentClickListener != null){
						itemCommentClickListener.onCommentClick(v,position,comment);
					}
				}
			});
			ListLinearLayout commentLl = holder.getView(R.id.comment_ll);
			// An existing inner adapter is reused and cast to PostDetailHotCommentAdaper, the only
			// type this method installs. When its count equals the reply count plus one, only the
			// first reply-count items are refreshed; otherwise the whole list is.
			if (commentLl.getAdapter() != null) {
				if (commentLl.getAdapter().getCount() == (comment.getReply().size() + 1)) {
					((PostDetailHotCommentAdaper) (commentLl.getAdapter())).setCommentData(comment);
					commentLl.notifyItemRangeChanged(0, comment.getReply().size());
				} else {
					((PostDetailHotCommentAdaper) (commentLl.getAdapter())).setCommentData(comment);
					commentLl.notifyDataSetChanged();
				}
			} else {
				// The first bind of this row creates the inner adapter from the comment.
				commentLl.setAdapter(new PostDetailHotCommentAdaper(mActivity, comment));
			}
		}
	}

	/**
	 * Passes only the activity, so every VIP badge click behaves the same whatever the comment.
	 */
	private void handleVipClick(View v) {
		if(vipClickListener != null){
			vipClickListener.onVipClick(mActivity);
		}
	}

	/**
	 * The index is zero-based into the comment's media list. A missing list, a short list or a
	 * null entry returns without binding, and the cell stays as the caller set it.
	 */
	private void bindMediaThumb(final CommentData comment, final int index, ImageView iv, View videoIv) {
		if (comment == null || comment.getMedia() == null || comment.getMedia().size() <= index ||
				comment.getMedia().get(index) == null) {
			return;
		}
		//处理视频 video icon
		videoIv.setVisibility(comment.getMedia().get(index).getVideo() == 1 ? View.VISIBLE : View.GONE);

		GlideImageLoader.bindImage(mActivity, comment.getMedia().get(index).getThumb(), iv);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Media is checked again at click time because the comment object can change after
				// binding.
				if (comment.getMedia() == null) {
					return;
				}

				// Called before the listener receives the media list; the listener is given the
				// tapped index and the whole list.
				comment.setMediaUserData();

				if (mediaClickListener != null && comment.getMedia() != null) {
					mediaClickListener.onMediaClick(mActivity, index, comment.getMedia());
				}
			}
		});
	}

	/**
	 * Opens the replyee's user page with a UserData that holds only suid and name. A tap does
	 * nothing unless the activity exists, suid is positive and name is non-null.
	 */
	private class UserNameSpan extends ClickableSpan {
		private int suid;
		private String name;

		public UserNameSpan(int suid, String name) {
			this.suid = suid;
			this.name = name;
		}

		@Override
		public void onClick(View widget) {
			if(mActivity != null && suid > 0 && name != null) {
				UserData data = new UserData();
				data.setSuid(suid);
				data.setName(name);
				UserDetailActivity.start(mActivity, data);
			}
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// Uses the same blue as the ForegroundColorSpan on the name and turns off the
			// underline a ClickableSpan draws by default.
			super.updateDrawState(ds);
			ds.setColor(Color.rgb(0x51, 0xab, 0xe9));
			ds.setUnderlineText(false);
		}
	}
}
