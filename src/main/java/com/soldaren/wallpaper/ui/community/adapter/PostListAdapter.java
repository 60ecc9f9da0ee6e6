/*
 * Binds community post cards, picking a layout by media count and filling in the author, counters,
 * tags, follow button, media thumbnails and an inline comment box. When the first payload matches
 * one of the payload strings, only the views tied to that string are rewritten and the method
 * returns; anything else goes to the base class. Click handlers capture the bound post and
 * position and usually forward to a listener set through the setters, so a tap does nothing when
 * that listener is null. PraiseClickListener, RemoveFavorateListener and CommentClickListener read
 * the package-visible fields, and a comment sent from the inline box waits in pendingComment until
 * a comment-count rebind of its post.
 */
package com.soldaren.wallpaper.ui.community.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.engine.DateFormatController;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.view.PraiseView;
import com.soldaren.common.utils.ScreenUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.commonres.view.CustomAvatarView;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.controller.ReportIllegalController;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.listeners.CommonLevelClickListener;
import com.soldaren.wallpaper.listeners.CommonMedalClickListener;
import com.soldaren.wallpaper.listeners.CommonPraiseAndDissClickListener;
import com.soldaren.wallpaper.listeners.CommonVipClickListener;
import com.soldaren.wallpaper.listeners.IFavorateClickListener;
import com.soldaren.wallpaper.listeners.IMediaClickListener;
import com.soldaren.wallpaper.listeners.IPostShareClickListener;
import com.soldaren.wallpaper.listeners.IPraiseAndDissClickListener;
import com.soldaren.wallpaper.listeners.IUserHeadClickListener;
import com.soldaren.wallpaper.listeners.IVipClickListener;
import com.soldaren.wallpaper.model.MediaData;
import com.soldaren.wallpaper.model.PostData;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.model.level.LevelData;
import com.soldaren.wallpaper.model.medal.MedalData;
import com.soldaren.wallpaper.test.AdminUtil;
import com.soldaren.wallpaper.ui.community.dialog.SendCommentDialog;
import com.soldaren.wallpaper.ui.community.view.PostTagsView;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.view.FollowButton;
import com.soldaren.wallpaper.view.dialog.AddTopicDataDialog;
import com.soldaren.wallpaper.view.popup.BottomPopupWindow;
import com.soldaren.wallpaper.view.popup.CensorPopupWindow;

import java.util.List;
import java.util.Locale;

/**
 * Binds posts from a MelnodexList. The view type is the post's media count, which picks one of nine
 * layouts. The PAYLOADS_* strings allow partial rebinds that touch only a few views.
 */
public class PostListAdapter extends CommonAdapter<PostData> {
	/**
	 * Each payload string is compared only with the first payload object. On a match, convert
	 * rewrites that post's views for it and skips the full bind.
	 */
	public static final String PAYLOADS_ADDPRAISENUM      = "payloads_addpraisenum";
	public static final String PAYLOADS_ADDDISSNUM        = "payloads_adddissnum";
	public static final String PAYLOADS_ADDCOMMENTNUM     = "payloads_addcommentnum";
	public static final String PAYLOADS_ADDSHARENUM       = "payloads_addsharenum";
	public static final String PAYLOADS_UPDATE_ATTENTION  = "payloads_update_attention";
	public static final String PAYLOADS_UPDATE_RES_DETAIL = "payloads_update_res_detail";

	/**
	 * On a detail page the inline comment box is hidden, and the follow button is too when
	 * currentUser is also set.
	 */
	private           boolean                       detailPage            = false;
	/**
	 * PraiseClickListener reads this flag. When it is true, tapping praise asks to remove the post
	 * from favorites instead of praising it.
	 */
	boolean                                         favoratePage          = false;
	/**
	 * When true, rejected posts show the censor label.
	 */
	private boolean currentUser = false;
	private IUserHeadClickListener                  userHeadClickListener;
	private IMediaClickListener                     mediaClickListener;
	/**
	 * Package-visible so CommentClickListener can read it at click time. When it is null, comment
	 * taps do nothing.
	 */
	OnItemCommentClickListener                      commentClickListener;
	private IFavorateClickListener 		            favorateClickListener;
	private IPostShareClickListener                 shareClickListener;
	IPraiseAndDissClickListener                     praiseAndDissClickListener;
	OnDeleteFavorateListener                        deleteFavorateListener;
	/**
	 * Created on the first bind that has medals, then shared by every medal icon.
	 */
	private CommonMedalClickListener                medalClickListener;
	private IVipClickListener                       vipClickListener      = null;

	/**
	 * Copied from the list at construction and passed to SendCommentDialog. Praise and diss clicks
	 * instead read the id from mData when tapped.
	 */
	private           int                      listId                = -1;
	/**
	 * Holds the comment text reported by SendCommentDialog and the id of its post. Both wait for a
	 * PAYLOADS_ADDCOMMENTNUM rebind of that post to show the text, which then resets them to ""
	 * and -1.
	 */
	private           String                   pendingComment;
	private           int                      pendingCommentPostId;
	/**
	 * Resource kind used for praise and diss state lookups and for the report log key.
	 * PraiseClickListener also uses it to decide whether to convert the post to media data. It
	 * stays POST unless setRes changes it.
	 */
	IPraiseAndDissClickListener.RES            resType;

	/**
	 * The vip listener is created here and has no setter, so VIP icon taps always reach it.
	 */
	public PostListAdapter(Activity activity, MelnodexList<PostData> data) {
		super(activity, data);
		listId = data.getListID();
		resType = IPraiseAndDissClickListener.RES.POST;
		vipClickListener = new CommonVipClickListener();
	}


	/**
	 * This setter and the others only affect binds that happen afterward; none of them triggers a
	 * rebind.
	 */
	public void setCurrentUser(boolean isCurrentUser){
		currentUser = isCurrentUser;
	}

	public void setDetailPage(boolean detailPage) {
		this.detailPage = detailPage;
	}

	public void setFavoratePage(boolean favoratePage) {
		this.favoratePage = favoratePage;
	}

	public void setOnDeleteFavorateListener(OnDeleteFavorateListener listener){
		deleteFavorateListener = listener;
	}

	public void setOnItemCommentClickListener(OnItemCommentClickListener listener) {
		this.commentClickListener = listener;
	}

	public void setOnItemFavorateClickListener(IFavorateClickListener listener) {
		this.favorateClickListener = listener;
	}

	public void setOnItemMediaClickListener(IMediaClickListener listener) {
		this.mediaClickListener = listener;
	}

	public void setOnItemPraiseAndDissClickListener(IPraiseAndDissClickListener listener) {
		this.praiseAndDissClickListener = listener;
	}

	public void setOnItemShareClickListener(IPostShareClickListener listener) {
		this.shareClickListener = listener;
	}

	public void setOnUserHeadClickListener(IUserHeadClickListener listener) {
		this.userHeadClickListener = listener;
	}

	public void setRes(IPraiseAndDissClickListener.RES res){
		resType = res;
	}

	/**
	 * Rebinds every item with the attention payload, so each follow button is refreshed from its
	 * author's suid and nothing else changes.
	 */
	public void updateAttentionView() {
		notifyItemRangeChanged(0, getItemCount(), PAYLOADS_UPDATE_ATTENTION);
	}

	@Override
	protected void convert(ViewHolder holder, PostData data, int position, List<Object> payloads) {
		// A null post skips both partial and full binding, so the views keep whatever they last
		// showed.
		if (data == null) {
			return;
		}

		// Praise payload: the count and selected state are refreshed from the locally stored
		// praise record. When the post now counts as praised, a floating "+1" is posted 50 ms
		// later at a -10 dp offset, and the runnable skips it if mActivity is null by then.
		if (payloads != null && payloads.size() > 0 && payloads.get(0) != null && payloads.get(0).equals(PAYLOADS_ADDPRAISENUM)) {
			LinearLayout praiseLayout = (LinearLayout) holder.getView(R.id.praise_ll);
			TextView praiseTv = (TextView) holder.getView(R.id.praise_tv);
			praiseTv.setText(ConvertUtils.convertToWCount(data.getPraisenum()));
			boolean praiseState = CommonPraiseAndDissClickListener.hasPraiseAndDiss(IPraiseAndDissClickListener.TYPE.PRAISE, resType, data.getId());
			praiseLayout.setSelected(praiseState);
			if (praiseState) {
				CommonUtils.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (mActivity == null) {
							return;
						}
						PraiseView praiseView = new PraiseView(mActivity);
						praiseView.setText("+1");
						praiseView.setTextColor(ContextCompat.getColor(BaseApplication.getContext(), R.color.wallpaperdd_praise_selected_color));
						praiseView.show(praiseLayout, -CommonUtils.dip2px(10));
					}
				}, 50);
			}
			return;
		}

		// Works the same way as the praise payload, with a fixed color for the "+1".
		if (payloads != null && payloads.size() > 0 && payloads.get(0) != null && payloads.get(0).equals(PAYLOADS_ADDDISSNUM)) {
			LinearLayout dissLayout = (LinearLayout) holder.getView(R.id.diss_ll);
			TextView dissTv = (TextView) holder.getView(R.id.diss_tv);
			dissTv.setText(ConvertUtils.convertToWCount(data.getDissnum()));
			boolean dissState = CommonPraiseAndDissClickListener.hasPraiseAndDiss(IPraiseAndDissClickListener.TYPE.DISS, resType, data.getId());
			dissLayout.setSelected(dissState);
			if (dissState) {
				CommonUtils.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (mActivity == null) {
							return;
						}
						PraiseView praiseView = new PraiseView(mActivity);
						praiseView.setText("+1");
						praiseView.setTextColor(Color.argb(255, 255, 108, 136));
						praiseView.show(dissLayout, -CommonUtils.dip2px(10));
					}
				}, 50);
			}
			return;
		}

		// Comment payload: besides updating the count, it shows the user's just-sent comment in
		// the inline box, but only when pendingCommentPostId matches this post. It then marks the
		// box selected and removes its click listener, until a full bind restores both.
		if (payloads != null && payloads.size() > 0 && payloads.get(0) != null && payloads.get(0).equals(PAYLOADS_ADDCOMMENTNUM)) {
			holder.setText(R.id.comment_tv, ConvertUtils.convertToWCount(data.getCommentnum()));
			if (!StringUtils.isEmpty(pendingComment) && pendingCommentPostId == data.getId()) {
				holder.setText(R.id.comment_content_tv, pendingComment);
				holder.setSelected(R.id.comment_content_tv, true);
				holder.setOnClickListener(R.id.comment_content_tv, null);

				// Cleared so that a later comment payload, for this post or another, does not show
				// the same text again.
				pendingComment = "";
				pendingCommentPostId = -1;
			}
			return;
		}

		if (payloads != null && payloads.size() > 0 && payloads.get(0) != null && payloads.get(0).equals(PAYLOADS_ADDSHARENUM)) {
			holder.setText(R.id.share_tv, ConvertUtils.convertToWCount(data.getSharenum()));
			return;
		}

		// Rewrites all four counters but not the selected states. Unlike the full bind, it shows
		// the raw praise and diss counts without the minimum of 1.
		if (payloads != null && payloads.size() > 0 && payloads.get(0) != null && payloads.get(0).equals(PAYLOADS_UPDATE_RES_DETAIL)) {
			holder.setText(R.id.praise_tv, ConvertUtils.convertToWCount(data.getPraisenum()));
			holder.setText(R.id.diss_tv, ConvertUtils.convertToWCount(data.getDissnum()));
			holder.setText(R.id.comment_tv, ConvertUtils.convertToWCount(data.getCommentnum()));
			holder.setText(R.id.share_tv, ConvertUtils.convertToWCount(data.getSharenum()));
			return;
		}

		if (payloads != null && payloads.size() > 0 && payloads.get(0) != null && payloads.get(0).equals(PAYLOADS_UPDATE_ATTENTION)) {
			FollowButton followButton = (FollowButton) holder.getView(R.id.follow_btn);
			if (data.getUser() != null) {
				followButton.convert(data.getUser().getSuid());
			} else {
				followButton.convert(-1);
			}
			return;
		}

		// No payload, or a payload not matched above, goes to the base class.
		super.convert(holder, data, position, payloads);
	}

	@Override
	protected void convert(ViewHolder holder, PostData data, int position) {
		// The three-image row is sized to two thirds of the screen width, using integer division,
		// minus 1 dp. For example, a 1080 px screen gives 1080/3*2 = 720 px, less 1 dp. Layouts
		// without that view get null here and are not resized.
		View threeLayout = holder.getView(R.id.three_layout_ll);
		if (threeLayout != null) {
			threeLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.getScreenWidth() / 3 * 2 - CommonUtils.dip2px(1)));
		}

		// This check comes after the resize, so even a null post leaves a sized row.
		if (data == null) {
			return;
		}

		ImageView vipIv = (ImageView) holder.getView(R.id.user_vip_iv);
		ImageView levelIv = (ImageView) holder.getView(R.id.user_level_iv);
		// A missing user, or a suid of 0 or less, hides every identity view: avatar, name, VIP,
		// level and all three medals.
		if (data.getUser() == null || data.getUser().getSuid() <= 0) {
			vipIv.setVisibility(View.GONE);
			levelIv.setVisibility(View.GONE);
			holder.setVisible(R.id.head_iv, false);
			holder.setVisible(R.id.username_tv, false);
			holder.setVisible(R.id.medal1_iv, false);
			holder.setVisible(R.id.medal2_iv, false);
			holder.setVisible(R.id.medal3_iv, false);
		} else {
			holder.setVisible(R.id.head_iv, true);
			holder.setVisible(R.id.username_tv, true);
			CommonUtils.setUserName((TextView) holder.getView(R.id.username_tv), data.getUser());
			((CustomAvatarView)holder.getView(R.id.head_iv)).display(mActivity, data.getUser().getPic(), data.getUser().getHeadPendant());

			holder.setOnClickListener(R.id.username_tv, v -> onUsernameClick(data, v));
			holder.setOnClickListener(R.id.head_iv, v -> onHeadClick(data, v));
			LevelData levelData = data.getUser().getLevelInfo();
			if (levelData != null) {
				levelIv.setVisibility(View.VISIBLE);
				GlideImageLoader.bindImage(mActivity, levelData.getLvIcon(), levelIv);
				levelIv.setOnClickListener(new CommonLevelClickListener(mActivity, data.getUser().getSuid()));
			} else {
				levelIv.setVisibility(View.GONE);
			}

			if (data.getUser().isVip()) {
				vipIv.setVisibility(View.VISIBLE);
				vipIv.setOnClickListener(v -> onVipIconClick(v));
			} else {
				vipIv.setVisibility(View.GONE);
			}

			List<MedalData> medalList = data.getUser().getWearMedalList();
			// Up to three worn medals are shown in list order. A longer list still shows only the
			// first three, and all three icons share one listener.
			if (medalList != null && medalList.size() > 0) {
				holder.setVisible(R.id.medal1_iv, true);
				GlideImageLoader.bindImage(mActivity, MedalData.getMedalUrl(medalList.get(0)), (ImageView) holder.getView(R.id.medal1_iv));
				if (medalList.size() == 1) {
					holder.setVisible(R.id.medal2_iv, false);
					holder.setVisible(R.id.medal3_iv, false);
				} else if (medalList.size() == 2) {
					holder.setVisible(R.id.medal2_iv, true);
					holder.setVisible(R.id.medal3_iv, false);
					GlideImageLoader.bindImage(mActivity, MedalData.getMedalUrl(medalList.get(1)), (ImageView) holder.getView(R.id.medal2_iv));
				} else {
					holder.setVisible(R.id.medal2_iv, true);
					holder.setVisible(R.id.medal3_iv, true);
					GlideImageLoader.bindImage(mActivity, MedalData.getMedalUrl(medalList.get(1)), (ImageView) holder.getView(R.id.medal2_iv));
					GlideImageLoader.bindImage(mActivity, MedalData.getMedalUrl(medalList.get(2)), (ImageView) holder.getView(R.id.medal3_iv));
				}

				if (medalClickListener == null) {
					medalClickListener = new CommonMedalClickListener(mActivity);
				}
				holder.setOnClickListener(R.id.medal1_iv, medalClickListener);
				holder.setOnClickListener(R.id.medal2_iv, medalClickListener);
				holder.setOnClickListener(R.id.medal3_iv, medalClickListener);
			} else {
				holder.setVisible(R.id.medal1_iv, false);
				holder.setVisible(R.id.medal2_iv, false);
				holder.setVisible(R.id.medal3_iv, false);
			}
			// Asks the name view to measure again after its text and the badges beside it have
			// changed.
			holder.getView(R.id.username_tv).requestLayout();
		}

		// 时间和原创标志
		String date = DateFormatController.getInstance().formatPostDate(data.getTime());
		// The original marker is added after a middle dot only for original posts; otherwise the
		// date stands alone.
		holder.setText(R.id.date_tv, String.format(Locale.getDefault(), "%1$s%2$s", date, data.isOriginal() ? " · " + "原创" : ""));

		// 文字标签
		if (data.getTempTags() != null && data.getTempTags().size() > 0) {
			holder.setVisible(R.id.tags_view, true);
			((PostTagsView) holder.getView(R.id.tags_view)).setTags(data.getTempTags());
		} else {
			holder.setVisible(R.id.tags_view, false);
		}

		// 文字内容
		TextView contentTv = (TextView) holder.getView(R.id.text_tv);
		if (!StringUtils.isEmpty(data.getText())) {
			contentTv.setVisibility(View.VISIBLE);
			contentTv.setText(data.getText());
		} else {
			contentTv.setVisibility(View.GONE);
		}

		// The settings icon is always hidden on cards. clickSetting opens that popup, and it
		// always uses the first item.
		holder.setVisible(R.id.setting_iv, false);

		// 关注按钮
		if (detailPage && currentUser) {
			holder.setVisible(R.id.follow_btn, false);
		} else {
			holder.setVisible(R.id.follow_btn, true);
			FollowButton followButton = (FollowButton) holder.getView(R.id.follow_btn);
			if (data.getUser() != null) {
				followButton.convert(data.getUser().getSuid());
			} else {
				followButton.convert(-1);
			}
			followButton.setOnClickListener(v -> {
				UserData user = data.getUser();
				if (user != null) {
					followButton.clickAction(user.getName(), user.getPic());
				}
			});
		}

		// 浏览数量
		holder.setText(R.id.view_count_tv, ConvertUtils.convertToWCount(data.getViewnum()));

		// 分享数量和分享按钮
		holder.setText(R.id.share_tv, ConvertUtils.convertToWCount(data.getSharenum()));
		holder.setOnClickListener(R.id.share_tv, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (shareClickListener != null) {
					shareClickListener.onShareClick(mActivity, position, data);
				}
			}
		});

		// 点赞和踩数量
		LinearLayout praiseLayout = (LinearLayout) holder.getView(R.id.praise_ll);
		TextView praiseTv = (TextView) holder.getView(R.id.praise_tv);
		boolean praiseState = CommonPraiseAndDissClickListener.hasPraiseAndDiss(IPraiseAndDissClickListener.TYPE.PRAISE, resType, data.getId());
		praiseLayout.setSelected(praiseState);
		// Math.max keeps a praised post from showing zero. With praisenum 0 and a stored praise, 1
		// is passed for display; an unpraised post shows its count unchanged.
		praiseTv.setText(ConvertUtils.convertToWCount(Math.max(data.getPraisenum(), praiseState ? 1 : 0)));

		LinearLayout dissLayout = (LinearLayout) holder.getView(R.id.diss_ll);
		TextView dissTv = (TextView) holder.getView(R.id.diss_tv);
		boolean dissState = CommonPraiseAndDissClickListener.hasPraiseAndDiss(IPraiseAndDissClickListener.TYPE.DISS, resType, data.getId());
		dissLayout.setSelected(dissState);
		dissTv.setText(ConvertUtils.convertToWCount(Math.max(data.getDissnum(), dissState ? 1 : 0)));

		// 点赞和踩的监听器
		praiseLayout.setOnClickListener(new PraiseClickListener(this, position, data, praiseLayout));
		dissLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Diss is refused while the praise layout is selected. Otherwise the diss layout's
				// current selected state is passed along with the post itself, not a converted
				// copy.
				if (praiseLayout.isSelected()) {
					return;
				}
				// The list id comes from mData, so a list that is not a MelnodexList gets no diss
				// handling.
				if (praiseAndDissClickListener == null || mData == null || !(mData instanceof MelnodexList)) {
					return;
				}
				int logWallpaperResSuid = -1;
				if (data.getUser() != null) {
					logWallpaperResSuid = data.getUser().getSuid();
				}
				praiseAndDissClickListener.onPraiseAndDissClick(IPraiseAndDissClickListener.TYPE.DISS, resType, dissLayout.isSelected(),
						data, data.getId(), ((MelnodexList) mData).getListID(), logWallpaperResSuid);
			}
		});

		// The censor label appears only on the current user's cards, and only for status 1 or 2.
		// It is underlined and opens the censor popup.
		if(currentUser) {
			if(data.getCensor_status()==1 || data.getCensor_status()==2){
				holder.setVisible(R.id.censor_tv,true);
				holder.setText(R.id.censor_tv,"审核拒绝");
				TextView textView = (TextView) holder.getView(R.id.censor_tv);
				textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				holder.setOnClickListener(R.id.censor_tv,(v)->onCensorClick(v));

			}else holder.setVisible(R.id.censor_tv,false);
		}else{
			holder.setVisible(R.id.censor_tv,false);
		}
		// 图片
		switch (getRealItemViewType(position)) {
			case 9:
				bindMediaImage(data, (ImageView)holder.getView(R.id.img9_iv), (ImageView)holder.getView(R.id.img9_video_iv), position, 8);
			case 8:
				bindMediaImage(data, (ImageView)holder.getView(R.id.img8_iv), (ImageView)holder.getView(R.id.img8_video_iv), position, 7);
			case 7:
				bindMediaImage(data, (ImageView)holder.getView(R.id.img7_iv), (ImageView)holder.getView(R.id.img7_video_iv), position, 6);
			case 6:
				bindMediaImage(data, (ImageView)holder.getView(R.id.img6_iv), (ImageView)holder.getView(R.id.img6_video_iv), position, 5);
			case 5:
				bindMediaImage(data, (ImageView)holder.getView(R.id.img5_iv), (ImageView)holder.getView(R.id.img5_video_iv), position, 4);
			case 4:
				bindMediaImage(data, (ImageView)holder.getView(R.id.img4_iv), (ImageView)holder.getView(R.id.img4_video_iv), position, 3);
			case 3:
				bindMediaImage(data, (ImageView)holder.getView(R.id.img3_iv), (ImageView)holder.getView(R.id.img3_video_iv), position, 2);
			case 2:
				bindMediaImage(data, (ImageView)holder.getView(R.id.img2_iv), (ImageView)holder.getView(R.id.img2_video_iv), position, 1);
			case 1:
				bindMediaImage(data, (ImageView)holder.getView(R.id.img1_iv), (ImageView)holder.getView(R.id.img1_video_iv), position, 0);
				break;
			default:
				break;
		}

		// 评论数量和评论按钮
		holder.setText(R.id.comment_tv, ConvertUtils.convertToWCount(data.getCommentnum()));
		// The listener field is read when the view is tapped, so a listener set after binding
		// still gets the tap. The position passed is the one captured at bind time.
		holder.setOnClickListener(R.id.comment_tv, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (commentClickListener != null) {
					commentClickListener.onCommentClick(v, position, data);
				}
			}
		});

		// Each full bind resets the inline box to its placeholder text and unselected state,
		// undoing what a comment payload left on a recycled view.
		if (!detailPage) { // 卡片详情页不显示评论框
			holder.setVisible(R.id.comment_content_ll, true);
			holder.setSelected(R.id.comment_content_tv, false);
			holder.setText(R.id.comment_content_tv, "   快来抢热评吧~");
			GlideImageLoader.bindCircleImage(mActivity, WallpaperLoginUtils.getInstance().getUserPicUrl(),
					(ImageView)holder.getView(R.id.comment_author_iv), R.drawable.common_icon_default_avatar_circle);

			holder.setOnClickListener(R.id.comment_content_tv, new View.OnClickListener() {
				private void setPendingComment(String comment, int postId) {
					pendingComment = comment;
					pendingCommentPostId = postId;
				}

				@Override
				public void onClick(View v) {
					// The dialog receives this adapter's listId. Its send callback only records
					// the comment; nothing is redrawn here.
					new SendCommentDialog.Builder(mActivity)
							.setPostData(data, listId)
							.setOnSendCommentListener((comment, postId) -> setPendingComment(comment, postId))
							.show();
				}
			});
		} else {
			holder.setVisible(R.id.comment_content_ll, false);
		}

		// The comment root view is hidden on every full bind.
		holder.setVisible(R.id.comment_root_view, false);
	}

	/**
	 * Returns without touching the views when the post has fewer than imageIndex+1 media, for
	 * example index 3 with only two media.
	 */
	private void bindMediaImage(PostData data, ImageView imageIv, ImageView videoIv, int position, int imageIndex) {
		if (data == null || data.getMedia() == null || data.getMedia().size() <= imageIndex) {
			return;
		}

		MediaData mediaData = (MediaData) data.getMedia().get(imageIndex);
		videoIv.setVisibility(mediaData.getVideo() == 1 ? View.VISIBLE : View.GONE);
		GlideImageLoader.bindImage(mActivity, mediaData.getThumb(), imageIv);
		imageIv.setOnClickListener(v -> onMediaItemClick(data, imageIndex, v));

		// Long-press is wired only for video media. For images it is cleared, so a recycled view
		// does not keep the previous item's handler.
		if (mediaData.getVideo() == 1) {
			imageIv.setOnLongClickListener(v -> onAdminMediaLongClick(mediaData, data, v));
		} else {
			imageIv.setOnLongClickListener(null);
		}
	}

	/**
	 * Consumes the long-press only for a logged-in admin. Otherwise it returns false and the press
	 * is not consumed.
	 */
	private boolean onAdminMediaLongClick(MediaData mediaData, PostData postData, View v) {
		if (WallpaperLoginUtils.getInstance().isLogin() && WallpaperLoginUtils.getInstance().isAdmin()) {
			AdminUtil.dataAddToList(mActivity, mediaData, postData.getText());
			return true;
		}
		return false;
	}

	/**
	 * The position forwarded to the listener is the media index, not the list position. Media user
	 * data is filled in first, and a "view" log is sent with the author's suid, or -1 when there
	 * is no author.
	 */
	private void onMediaItemClick(PostData data, int position, View v) {
		if (data.getMedia() == null) {
			return;
		}

		data.setMediaUserData();

		int wallpaperSuid = -1;
		if (data.getUser() != null) {
			wallpaperSuid = data.getUser().getSuid();
		}
		AppDepend.Ins.provideDataManager().logPost(data.getId(), wallpaperSuid, "view").enqueue(null);
		if (mediaClickListener != null) {
			mediaClickListener.onMediaClick(mActivity, position, data.getMedia());
		}
	}

	private void onUsernameClick(PostData data, View v) {
		if (userHeadClickListener != null) {
			userHeadClickListener.onUserHeadClick(mActivity, data.getUser());
		}
	}

	private void onHeadClick(PostData data, View v) {
		if (userHeadClickListener != null) {
			userHeadClickListener.onUserHeadClick(mActivity, data.getUser());
		}
	}

	private void onVipIconClick(View v) {
		if (vipClickListener != null) {
			vipClickListener.onVipClick(mActivity);
		}
	}

	private void onCensorClick(View v) {
		CensorPopupWindow.show(mActivity);
	}

	/**
	 * Always opens the popup for the item at index 0, whichever view is passed in.
	 */
	public void clickSetting(View view) {
		PostData data = getListData(0);
		showSettingPopup(view, 0, data);
	}
	private void onReportMenuClick(PostData data, BottomPopupWindow bottomPopupWindow, View v) {
		showReportPopup(data, v);
		bottomPopupWindow.dismiss();
	}

	private void onAddAlbumMenuClick(PostData data, BottomPopupWindow bottomPopupWindow, View v) {
		AdminUtil.postAddToAlbum(mActivity, data);
		bottomPopupWindow.dismiss();
	}

	private void onAddTopicMenuClick(PostData data, BottomPopupWindow bottomPopupWindow, View v) {
		AddTopicDataDialog dialog = new AddTopicDataDialog(mActivity, data);
		dialog.show();
		bottomPopupWindow.dismiss();
	}

	private void showReportPopup(PostData data, View view) {
		// No popup appears for a post without media, even though a report only sends the post id.
		if (mActivity == null || data == null || data.getMedia() == null || data.getMedia().size() == 0) {
			return;
		}

		View root = View.inflate(mActivity, R.layout.wallpaperdd_report_popup, null);
		BottomPopupWindow bottomPopupWindow = new BottomPopupWindow.Builder(mActivity)
				.setContentView(root)
				.build();
		bottomPopupWindow.show();

		TextView eroticismTv = root.findViewById(R.id.eroticism_tv);
		TextView politicsTv = root.findViewById(R.id.politics_tv);
		TextView vulgarTv = root.findViewById(R.id.vulgar_tv);
		TextView rubbishTv = root.findViewById(R.id.rubbish_tv);

		// Type 0 is preselected, so submitting without choosing reports type 0.
		eroticismTv.setSelected(true);
		// A one-element array, so the inner listener can change the chosen type.
		final int[] selectedType = {0};
		View.OnClickListener listener;
		listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the option that is already selected does nothing. Any other tap clears
				// all four options and selects the tapped one.
				if (v.isSelected()) {
					return;
				}
				eroticismTv.setSelected(false);
				politicsTv.setSelected(false);
				vulgarTv.setSelected(false);
				rubbishTv.setSelected(false);
				v.setSelected(true);
				switch (v.getId()) {
					case R.id.eroticism_tv:
						selectedType[0] = 0;
						break;
					case R.id.politics_tv:
						selectedType[0] = 1;
						break;
					case R.id.vulgar_tv:
						selectedType[0] = 2;
						break;
					case R.id.rubbish_tv:
						selectedType[0] = 3;
						break;
					default:
						break;
				}
			}
		};
		eroticismTv.setOnClickListener(listener);
		politicsTv.setOnClickListener(listener);
		vulgarTv.setOnClickListener(listener);
		rubbishTv.setOnClickListener(listener);

		root.findViewById(R.id.submit_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String logKey = "illegal";
				// PIC and VIDEO keep the generic key, while POST and COMMENT get their own. Any
				// other type skips the report but still closes the popup.
				switch (resType) {
					case POST:
						logKey = "illegal_post";
						break;
					case PIC:
					case VIDEO:
						break;
					case COMMENT:
						logKey = "illegal_cmt";
						break;
					default:
						logKey = null;
						break;
				}

				if (logKey != null) {
					// When reportIllegal returns false, the already-reported message is shown.
					if (ReportIllegalController.reportIllegal(logKey, data.getId(), selectedType[0])) {
						ToastUtils.showShort("举报完成");
					} else {
						ToastUtils.showShort("您已经举报过这个帖子");
					}
				}
				bottomPopupWindow.dismiss();
			}
		});
	}

	private void showSettingPopup(View view, int position, PostData data) {
		// Fast repeated taps are ignored before anything is inflated.
		if (CommonUtils.isFastClick()) {
			return;
		}
		if (mActivity == null) {
			return;
		}

		View root = View.inflate(mActivity, R.layout.wallpaperdd_post_setting_popup, null);
		BottomPopupWindow bottomPopupWindow = new BottomPopupWindow.Builder(mActivity)
				.setContentView(root)
				.build();

		TextView addAlbumTv = root.findViewById(R.id.add_album_tv);
		TextView addTopicTv = root.findViewById(R.id.add_topic_tv);
		// The album and topic entries are shown only to a logged-in admin.
		if (WallpaperLoginUtils.getInstance().isLogin() && WallpaperLoginUtils.getInstance().isAdmin()) {
			addAlbumTv.setVisibility(View.VISIBLE);
			addTopicTv.setVisibility(View.VISIBLE);
		} else {
			addAlbumTv.setVisibility(View.GONE);
			addTopicTv.setVisibility(View.GONE);
		}

		root.findViewById(R.id.report_tv).setOnClickListener(v -> onReportMenuClick(data, bottomPopupWindow, v));
		root.findViewById(R.id.cancel_tv).setOnClickListener(v -> {
			bottomPopupWindow.dismiss();
		});
		addAlbumTv.setOnClickListener(v -> onAddAlbumMenuClick(data, bottomPopupWindow, v));
		addTopicTv.setOnClickListener(v -> onAddTopicMenuClick(data, bottomPopupWindow, v));

		bottomPopupWindow.show();
	}

	@Override
	protected int getRealLayoutId(int viewType) {
		// Starts from the one-image layout, so view types 0, 1 and anything above 9 all use it.
		int id = R.layout.wallpaperdd_item_upload_list1;
		switch (viewType) {
			case 2:
				id = R.layout.wallpaperdd_item_upload_list2;
				break;
			case 3:
				id = R.layout.wallpaperdd_item_upload_list3;
				break;
			case 4:
				id = R.layout.wallpaperdd_item_upload_list4;
				break;
			case 5:
				id = R.layout.wallpaperdd_item_upload_list5;
				break;
			case 6:
				id = R.layout.wallpaperdd_item_upload_list6;
				break;
			case 7:
				id = R.layout.wallpaperdd_item_upload_list7;
				break;
			case 8:
				id = R.layout.wallpaperdd_item_upload_list8;
				break;
			case 9:
				id = R.layout.wallpaperdd_item_upload_list9;
				break;
			default:
				break;
		}
		return id;
	}

	@Override
	protected int getRealItemViewType(int position) {
		// The view type is the raw media count, or 0 when the post or its media list is null.
		PostData data = mData.getListData(position);
		if (data != null && data.getMedia() != null) {
			return data.getMedia().size();
		}
		return 0;
	}

	public interface OnItemCommentClickListener {
		void onCommentClick(View view, int position, PostData data);
	}

	public interface OnDeleteFavorateListener{
		void onDeleteFavorate(int position,PostData data);
	}
}
