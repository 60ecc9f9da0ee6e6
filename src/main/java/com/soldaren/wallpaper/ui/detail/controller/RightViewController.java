/*
 * Drives the right-hand column of the wallpaper detail screen: the uploader's avatar and follow
 * button, and the praise, diss, comment and download buttons for the current picture or video held
 * in mViewMode. initView binds the views and initListener wires download taps and long presses.
 * updateView then refreshes each section from mViewMode, and update reacts to event-bus
 * notifications so states and counts change without a full refresh. Visibility depends on the page
 * mode and on positive resource and user ids. Praise and diss exclude each other: each handler
 * refuses to act while the other is selected.
 */
package com.soldaren.wallpaper.ui.detail.controller;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.like.LikeButton;
import com.like.OnLikeListener;
import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.commonres.view.CustomAvatarView;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.list.CommentList;
import com.soldaren.wallpaper.listeners.CommonPraiseAndDissClickListener;
import com.soldaren.wallpaper.listeners.CommonUserHeadClickListener;
import com.soldaren.wallpaper.listeners.IPraiseAndDissClickListener;
import com.soldaren.wallpaper.manager.FollowManager;
import com.soldaren.wallpaper.manager.OriginManager;
import com.soldaren.wallpaper.manager.follow.IFollowListener;
import com.soldaren.wallpaper.model.PostData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.ui.community.PostDetailActivity;
import com.soldaren.wallpaper.ui.detail.WpDetailController;
import com.soldaren.wallpaper.ui.detail.WpDetailViewMode;
import com.soldaren.wallpaper.ui.detail.listener.IWpDetailViewListener;
import com.soldaren.wallpaper.ui.detail.view.WpDetailBtnView;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.video.wallpaper.SetWallpaperController;
import com.soldaren.wallpaper.view.dialog.AddTopicDataDialog;

/**
 * All view fields are null until initView runs, which is why the update methods check them before
 * use.
 */
public class RightViewController extends BaseViewController {
	// 关注用户的段落
	private View userHeadLayout;
	private CustomAvatarView avatarView;
	// 关注的按钮
	private View attentionView;
	// 喜欢、不喜欢、评论、下载 按钮的主体
	private View praiseView;//喜欢包含 喜欢按钮 及  文字。
	private LikeButton praiseBtn;//喜欢图案按钮
	private TextView praiseText;//喜欢文字按钮
	/**
	 * Diss, download and comment share one custom button type, whose setDesc carries the count
	 * text and whose selected state marks a diss.
	 */
	private WpDetailBtnView dissView;
	private WpDetailBtnView downView;
	private WpDetailBtnView commentView;

	public RightViewController(Context context, WpDetailViewMode viewMode, IWpDetailViewListener listener) {
        super(context, viewMode, listener);
    }

	@Override
	public void initView(View view) {
		// Must run before initListener and setVisible, which use these views without null checks.
		userHeadLayout = view.findViewById(R.id.user_head_rl);
		avatarView = view.findViewById(R.id.user_head_iv);
		attentionView = view.findViewById(R.id.user_attention_iv);
		praiseView = view.findViewById(R.id.praise_view);
		praiseBtn = view.findViewById(R.id.praise_btn);
		praiseText = view.findViewById(R.id.praise_tv);
		dissView = view.findViewById(R.id.diss_view);
		downView = view.findViewById(R.id.down_view);
		commentView = view.findViewById(R.id.comment_view);
		avatarView.setFilterRepeatURL(true);
	}

	@Override
	public void initListener() {
		// Download taps go through DownloadClickListener, and a long press on the same button
		// opens the admin dialog only for admins.
		downView.setOnClickListener(new DownloadClickListener());
		downView.setOnLongClickListener(new AdminLongClickListener());
	}

	@Override
	public boolean isShowOtherView() {
		// Adds unlock mode to the base class's rule, so the user head can also be shown in that
		// mode.
		return super.isShowOtherView() || (getPageMode() == WpDetailController.PageMode.MODE_UNLOCK);
	}

	@Override
	public void pageChange(WpDetailController.PageMode pageMode) {
		// Only normal and unlock modes show the column; any other mode hides all four buttons and
		// the user head.
		setVisible(pageMode == WpDetailController.PageMode.MODE_NORMAL || pageMode == WpDetailController.PageMode.MODE_UNLOCK);
	}

	@Override
	public void setVisible(boolean show) {
		// Each resource button needs a positive resource id and the head needs a positive user id;
		// for example show=true with resId 0 still hides all four buttons.
		setVisible(dissView, (show && getResId() > 0));
		setVisible(downView, (show && getResId() > 0));
		setVisible(praiseView, (show && getResId() > 0));
		setVisible(commentView, (show && getResId() > 0));
		setVisible(userHeadLayout, (show && getUserId() > 0));
		float alpha = 1.0f;
		boolean clickable = true;
		// In unlock mode the buttons stay visible at half opacity and ignore taps; praiseBtn is
		// disabled on its own as well, since it gets its own like listener rather than
		// praiseView's.
		if (getPageMode() == WpDetailController.PageMode.MODE_UNLOCK) {
			alpha = 0.5f;
			clickable = false;
		}
		setClickEnable(dissView, alpha, clickable);
		setClickEnable(downView, alpha, clickable);
		setClickEnable(praiseView, alpha, clickable);
		setClickEnable(commentView, alpha, clickable);
		praiseBtn.setEnabled(clickable);
	}

	///////////////////////////////////////////////////////////////////////////
	// 用户
	///////////////////////////////////////////////////////////////////////////
	void updateUserHead() {
		// Returns early until the data and views exist.
		if (mViewMode.mCurData == null || userHeadLayout == null || attentionView == null) {
			return;
		}
		final int userId = mViewMode.userId;
		final String userHeadUrl = mViewMode.userPic;
		// A missing user or resource clears both click listeners as well as hiding the views, so a
		// tap cannot act on the previous item's user.
		if (userId <= 0 || mViewMode.resId <= 0) {
			userHeadLayout.setVisibility(View.INVISIBLE);
			userHeadLayout.setOnClickListener(null);
			userHeadLayout.setClickable(false);
			attentionView.setVisibility(View.INVISIBLE);
			attentionView.setClickable(false);
			attentionView.setOnClickListener(null);
			return;
		} else {
			// The click listener is attached even when isShowOtherView is false; only the
			// visibility depends on the page mode.
			if (isShowOtherView()) {
				userHeadLayout.setVisibility(View.VISIBLE);
			}
			userHeadLayout.setOnClickListener(new UserHeadClickListener());
		}

		// With an empty URL the avatar is not redrawn and keeps whatever it showed before.
		if (!StringUtils.isEmpty(userHeadUrl)) {
			avatarView.displayWithBorder(mActivity, userHeadUrl, mViewMode.headPendant);
		}

		// The follow button appears only for another user who is not yet followed; the
		// follow-state event in update toggles it later.
		if (!WallpaperLoginUtils.getInstance().isCurrentUser(userId, null) &&
				!FollowManager.getInstance().isFollowed(userId)) {
			attentionView.setVisibility(View.VISIBLE);
			attentionView.setClickable(true);
			attentionView.setOnClickListener(new FollowClickListener());
		} else {
			attentionView.setVisibility(View.INVISIBLE);
			attentionView.setClickable(false);
			attentionView.setOnClickListener(null);

		}
	}

    ///////////////////////////////////////////////////////////////////////////
    // 下载
    ///////////////////////////////////////////////////////////////////////////
    void updateDownView() {
        if (mViewMode.mCurData == null || downView == null || getResId() <= 0) return;
        downView.setDesc(ConvertUtils.convertToWCount(mViewMode.downNum));
    }

	///////////////////////////////////////////////////////////////////////////
	// 喜欢
	///////////////////////////////////////////////////////////////////////////
	void updatePraiseView() {
		// Needs both praise and diss views, because this method refreshes both.
		if (mViewMode.mCurData == null || praiseView == null || dissView == null || praiseText == null || praiseBtn == null) return;
		final int resId = getResId();
		if (resId <= 0) return;
		final IPraiseAndDissClickListener.RES res;
		// Only pictures and videos have praise records; any other data kind leaves both buttons as
		// they were.
		if (isImageData()) {
			res = IPraiseAndDissClickListener.RES.PIC;
		} else if (isVideoData()) {
			res = IPraiseAndDissClickListener.RES.VIDEO;
		} else {
			return;
		}

		boolean praiseThis = CommonPraiseAndDissClickListener.hasPraiseAndDiss(IPraiseAndDissClickListener.TYPE.PRAISE, res, resId);
		praiseBtn.setLiked(praiseThis);
		praiseText.setSelected(praiseThis);
		// Math.max keeps the count consistent with the selected state: praiseNum 0 with praiseThis
		// true shows 1, while praiseNum 12 shows 12 either way.
		praiseText.setText(ConvertUtils.convertToWCount(Math.max(mViewMode.praiseNum, praiseThis ? 1 : 0)));// 最多也只能是显示是否赞

		// The listener is replaced on every refresh, so it always captures the current res and
		// resId.
		praiseBtn.setOnLikeListener(new OnLikeListener() {
			@Override
			public void liked(LikeButton likeButton) {
				// The third argument is false when liking and true when unliking; onDissClick
				// passes the diss selection in the same position.
				new CommonPraiseAndDissClickListener().onPraiseAndDissClick(IPraiseAndDissClickListener.TYPE.PRAISE, res, false, mViewMode.mCurData, resId, mViewMode.mListId, getUserId());
				if (praiseText != null) {
					praiseText.setSelected(true);
				}
			}

			@Override
			public void unLiked(LikeButton likeButton) {
				new CommonPraiseAndDissClickListener().onPraiseAndDissClick(IPraiseAndDissClickListener.TYPE.PRAISE, res, true, mViewMode.mCurData, resId, mViewMode.mListId, getUserId());
				if (praiseText != null) {
					praiseText.setSelected(false);
				}
			}
			@Override
			public boolean isClick() {
				boolean dissThis = dissView != null && dissView.isSelected();
				if (dissThis) {
					ToastUtils.showShort("您已经踩过了");
				}
				return !dissThis;
			}
		} );

		boolean dissThis = CommonPraiseAndDissClickListener.hasPraiseAndDiss(IPraiseAndDissClickListener.TYPE.DISS, res, resId);
		dissView.setSelected(dissThis);
		// The same floor as for praise: a recorded diss shows at least 1 even when dissNum is 0.
		dissView.setDesc(ConvertUtils.convertToWCount(Math.max(mViewMode.dissNum, dissThis ? 1 : 0)));
		dissView.setOnClickListener((v) ->{
			onDissClick(res, resId, v);
		});
	}

	///////////////////////////////////////////////////////////////////////////
	// 评论
	///////////////////////////////////////////////////////////////////////////
	void updateCommentView() {
		if (mViewMode.mCurData == null || commentView == null || getResId() <= 0) return;
		commentView.setDesc(ConvertUtils.convertToWCount(mViewMode.commentNum));
		commentView.setOnClickListener((v)->{
			openComments(v);
		});
	}

	private void onDissClick(IPraiseAndDissClickListener.RES res, int resId, View v) {
		// A praised item cannot be dissed; the toast says so and nothing is sent.
		if (praiseBtn != null && praiseBtn.isLiked()) {
			ToastUtils.showShort("您已经赞过了");
			return;
		}
		// The scale animation plays only when adding a diss; the selected state is not changed
		// here but by updatePraiseView or the diss event in update.
		if (!dissView.isSelected()) {
			dissView.startScaleAnimation();
		}
		new CommonPraiseAndDissClickListener().onPraiseAndDissClick(IPraiseAndDissClickListener.TYPE.DISS, res, dissView.isSelected(), mViewMode.mCurData, resId, mViewMode.mListId, getUserId());
	}

	private void openComments(View view) {
		// Converts the current item into PostData for the shared post detail screen; the casts
		// rely on isImageData and isVideoData matching the runtime type of mCurData.
		CommentList.COMMENT_TYPE type;
		PostData postData;
		if (isImageData()) {
			type = CommentList.COMMENT_TYPE.PIC;
			postData = ConvertUtils.convertToPostData((WallpaperData) mViewMode.mCurData);
		} else if (isVideoData()) {
			type = CommentList.COMMENT_TYPE.VIDEO;
			postData = ConvertUtils.convertToPostData((VideoData) mViewMode.mCurData);
		} else {
			return;
		}

		PostDetailActivity.start(mActivity, postData, mViewMode.mListId, type, false);
	}

	///////////////////////////////////////////////////////////////////////////
	// 事件订阅
	///////////////////////////////////////////////////////////////////////////

	@Override
	public void update(Observable observable, EventInfo eventInfo) {
		// Events are matched by name ignoring case, and all of them are skipped while no item is
		// loaded.
		if (mViewMode == null || mViewMode.mCurData == null) {
			return;
		}
		if ("event_user_follow_state_change".equalsIgnoreCase(eventInfo.getEventName())) {
			// 关注状态变化，更新那个按钮显示
			if (eventInfo.getBundle() == null) {
				return;
			}
			// A missing key reads as 0, which the curUserId > 0 check never matches.
			int userId = eventInfo.getBundle().getInt("key_follow_change_suid");
			int curUserId = getUserId();
			if (curUserId > 0 && curUserId == userId && attentionView != null) {
				// Follow state is re-read from FollowManager rather than the bundle, so the
				// listener that FollowClickListener removed is set again if the user ends up
				// unfollowed.
				if (FollowManager.getInstance().isFollowed(curUserId)) {
					attentionView.setVisibility(View.INVISIBLE);
					attentionView.setClickable(false);
					attentionView.setOnClickListener(null);
				} else {
					attentionView.setVisibility(View.VISIBLE);
					attentionView.setClickable(true);
					attentionView.setOnClickListener(new FollowClickListener());
				}
			}
		} else if ("event_pic_addpraisenum".equalsIgnoreCase(eventInfo.getEventName()) ||
				"event_video_addpraisenum".equalsIgnoreCase(eventInfo.getEventName())) {
			Bundle bundle = eventInfo.getBundle();
			if (bundle == null) {
				return;
			}
			// A missing id reads as -1, so the event is dropped unless it is for the item on
			// screen.
			int resId = bundle.getInt("key_praiseanddiss_id", -1);
			if (getResId() != resId) return;
			boolean isCancel = bundle.getBoolean("key_praiseanddiss_cancel", false);
			if (praiseText == null || praiseBtn == null) {
				return;
			}
			praiseBtn.setLiked(!isCancel);
			praiseText.setSelected(!isCancel);
			if (isVideoData()) {
				// The count here comes from the data object's praisenum, not mViewMode.praiseNum,
				// and without the Math.max floor used in updatePraiseView.
				praiseText.setText(ConvertUtils.convertToWCount(((VideoData) mViewMode.mCurData).praisenum));
			} else if (isImageData()) {
				praiseText.setText(ConvertUtils.convertToWCount(((WallpaperData) mViewMode.mCurData).praisenum));
			}
		} else if ("event_pic_adddissnum".equalsIgnoreCase(eventInfo.getEventName()) ||
				"event_video_adddissnum".equalsIgnoreCase(eventInfo.getEventName()) ) {
			Bundle bundle = eventInfo.getBundle();
			if (bundle == null) {
				return;
			}
			int resId = eventInfo.getBundle().getInt("key_praiseanddiss_id", -1);
			if (getResId() != resId) return;
			boolean isCancel = bundle.getBoolean("key_praiseanddiss_cancel", false);
			if (dissView != null) {
				dissView.setSelected(!isCancel);
				if (isVideoData()) {
					// As with praise, the diss count is read from the data object's dissnum field.
					dissView.setDesc(ConvertUtils.convertToWCount(((VideoData) mViewMode.mCurData).dissnum));
				} else if (isImageData()){
					dissView.setDesc(ConvertUtils.convertToWCount(((WallpaperData) mViewMode.mCurData).dissnum));
				}
			}
		} else if ("event_comment_add".equalsIgnoreCase(eventInfo.getEventName())) {
			if (eventInfo.getBundle() == null)
				return;
			Bundle bundle = eventInfo.getBundle();
			int commentId = bundle.getInt("key_comment_id");
			String commentType = bundle.getString("key_comment_type");
			if (commentType == null)
				return;

			// valueOf throws IllegalArgumentException for a name that is not a COMMENT_TYPE
			// constant.
			CommentList.COMMENT_TYPE comment_type = CommentList.COMMENT_TYPE.valueOf(commentType);
			// The nested checks pass only when type, data kind and id all agree, VIDEO with video
			// data or PIC with image data; for example a PIC event for a video with the same id is
			// dropped.
			if (comment_type != CommentList.COMMENT_TYPE.VIDEO || !isVideoData() || getResId() != commentId) {
				if (comment_type != CommentList.COMMENT_TYPE.PIC || !isImageData() || getResId() != commentId){
					return;
				}
			}

			if (commentView != null) {
				if (isVideoData()) {
					commentView.setDesc(ConvertUtils.convertToWCount(((VideoData) mViewMode.mCurData).commentnum));
				} else if (isImageData()) {
					commentView.setDesc(ConvertUtils.convertToWCount(((WallpaperData) mViewMode.mCurData).commentnum));
				}
			}
		}
	}


	@Override
	public void updateView() {
		// Each section method returns early on its own missing data or views, so one absent view
		// does not stop the others from refreshing.
		updateUserHead();
		updateCommentView();
		updatePraiseView();
		updateDownView();
	}

	@Override
    public void onDestroy() {
	}

	private class UserHeadClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (isVideoData()) {
				// Opens the uploader's profile from the user data inside the current item, passing
				// the page label through setLogPage.
				new CommonUserHeadClickListener().setLogPage("壁纸详情").onUserHeadClick(mActivity, ((VideoData) mViewMode.mCurData).getUserData());
			} else if (isImageData()) {
				new CommonUserHeadClickListener().setLogPage("壁纸详情").onUserHeadClick(mActivity, ((WallpaperData) mViewMode.mCurData).getUserData());
			}
		}
	}

	private class FollowClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (mActivity == null || attentionView == null) return;
			// onStart removes the listener so repeated taps cannot start a second request while
			// one is running.
			FollowManager.getInstance().clickAction(mActivity, 100, getUserId(), new IFollowListener() {
				@Override
				public void onStart() {
					if (attentionView != null) {
						attentionView.setClickable(false);
						attentionView.setOnClickListener(null);
					}
				}
			});
		}
	}

	private class DownloadClickListener implements View.OnClickListener {
		private void downloadOrCollect(SetWallpaperController controller, int resId, String originUrl) {
			// The item may have changed or the activity closed by the time checkOriginalUrl calls
			// back, so a mismatched resId or a destroyed activity drops the result.
			if (CommonUtils.isDestroy(mActivity) || mViewMode == null
					|| mViewMode.resId != resId) {
				return;
			}
			int listId = mViewMode.mListId;
			if (isVideoData()) {
				VideoData videoData = (VideoData) mViewMode.mCurData;
				// 收藏列表本身不再加入收藏
				if (listId != 999999993) {
					addCollectList(videoData);
				}

				if (controller.hasDownload(videoData)) {
					ToastUtils.showLong("视频已经下载，可以到我的视频桌面中查看");
				} else {
					controller.downloadMedia(mActivity, videoData);
				}
			} else if (isImageData()) {
				WallpaperData wallpaperData = (WallpaperData) mViewMode.mCurData;
				// Pictures follow the same flow, with 999999999 as the list id that skips
				// collecting.
				if (listId != 999999999) {
					addCollectList(wallpaperData);
				}
				if (controller.hasDownload(wallpaperData)) {
					ToastUtils.showLong("图片已经下载，可以到我的图片中查看");
				} else {
					controller.downloadMedia(mActivity, wallpaperData);
				}
			}
		}

		@Override
		public void onClick(final View v) {
			final SetWallpaperController setWallpaperController = getSetWallpaperController();
			// Taps on a hidden button, or when no SetWallpaperController is available, do nothing.
			if (downView == null || downView.getVisibility() != View.VISIBLE || setWallpaperController == null) {
				return;
			}

			if (!isVideoData() && !isImageData()) {
				return;
			}

			// The download itself runs in the callback, whose resId is then checked against the
			// current item in downloadOrCollect.
			OriginManager.getInstance().checkOriginalUrl(mViewMode.mCurData, false, (resId, originUrl)->{
				downloadOrCollect(setWallpaperController, resId, originUrl);
			});
		}
	}

	private class AdminLongClickListener implements View.OnLongClickListener{

		@Override
		public boolean onLongClick(View v) {
			// Admin status is read on each press, and the dialog receives the item that is
			// currently shown.
			boolean isAdmin = WallpaperLoginUtils.getInstance().isAdmin();
			if (isAdmin && mViewMode.mCurData != null) {
				new AddTopicDataDialog(mActivity, mViewMode.mCurData).show();
				return true;
			}

			// Returning false leaves the long press unconsumed when no dialog was shown.
			return false;
		}
	}
}
