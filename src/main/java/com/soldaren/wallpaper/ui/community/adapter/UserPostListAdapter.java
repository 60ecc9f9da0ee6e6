/*
 * Binds each post of a user's post list into a row whose layout depends on how many media items
 * the post has (one to nine image slots), and fills in its date, tags, text, counts, review
 * status, owner settings and a hot-comment line. Clicks on praise, diss, share and media are
 * passed to listeners set through the setters. Deleting a post runs a network call, reloads the
 * list and removes that post's entries from the stored upload path. The payload overload of
 * convert refreshes only the parts named by the first payload. It also places a comment typed in
 * the comment dialog into the hot-comment line once a comment-count payload arrives for that post.
 */
package com.soldaren.wallpaper.ui.community.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.engine.DateFormatController;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.view.PraiseView;
import com.soldaren.common.ui.view.popup.CenterPopupWindow;
import com.soldaren.common.utils.ScreenUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.list.UserPostList;
import com.soldaren.wallpaper.listeners.CommonPraiseAndDissClickListener;
import com.soldaren.wallpaper.listeners.IMediaClickListener;
import com.soldaren.wallpaper.listeners.IPostShareClickListener;
import com.soldaren.wallpaper.listeners.IPraiseAndDissClickListener;
import com.soldaren.wallpaper.model.MediaData;
import com.soldaren.wallpaper.model.PostData;
import com.soldaren.wallpaper.ui.community.dialog.SendCommentDialog;
import com.soldaren.wallpaper.ui.community.view.PostTagsView;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.view.popup.BottomPopupWindow;
import com.soldaren.wallpaper.view.popup.CensorPopupWindow;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Adapter over PostData items; mData is the list passed to the constructor and is read again in
 * the click handlers and the delete callback.
 */
public class UserPostListAdapter extends CommonAdapter<PostData> {
	/**
	 * Payload tags handed to partial rebinds; the payload form of convert matches the first
	 * payload against these to choose what to refresh.
	 */
	public static final String PAYLOADS_ADDPRAISENUM = "payloads_addpraisenum";
	public static final String PAYLOADS_ADDDISSNUM = "payloads_adddissnum";
	public static final String PAYLOADS_ADDCOMMENTNUM = "payloads_addcommentnum";
	public static final String PAYLOADS_ADDSHARENUM = "payloads_addsharenum";
	public static final String PAYLOADS_UPDATE_RES_DETAIL = "payloads_update_res_detail";
	/**
	 * Private, so only code in this class can request the rebind that resets counts, listeners and
	 * media together.
	 */
	private static final String PAYLOADS_DELETE = "payload_delete";
	/**
	 * Copied from the list in the constructor and given to the comment dialog together with the
	 * post.
	 */
	private int listId = -1;   //记录当前数据源的listid
	private boolean manageMode; // 后台管理模式
	private boolean showComment; // 是否显示评论
	/**
	 * Set by the comment dialog callback and used up by the first comment-count payload for the
	 * matching post id; it is then reset to an empty string and -1.
	 */
	private String pendingComment; // 记录尚未提交到后台的一条评论
	private int pendingCommentPostId; // 记录尚未提交到后台的一条评论的post id
	private IPraiseAndDissClickListener praiseAndDissClickListener;
	private IPostShareClickListener shareClickListener;
	private OnItemDeleteClickListener deleteClickListener;
	private IMediaClickListener mediaClickListener;
	
	/**
	 * Comments start shown; manageMode hides the hot-comment area and turns on the review-status
	 * label.
	 */
	public UserPostListAdapter(Activity activity, UserPostList postList, boolean manageMode){
		super(activity, postList);
		this.listId = postList.getListID();
		this.manageMode = manageMode;
		this.showComment = true;
	}

	/**
	 * Full bind of one row; holder views are reused between rows, so every branch below sets both
	 * the shown and the hidden state.
	 */
	@Override
	protected void convert(ViewHolder holder, final PostData postData, final int position) {
		// Only some layouts contain this block; its height is two thirds of the screen width minus
		// 1dp, e.g. a 1080px width gives 1080 / 3 * 2 = 720px before the 1dp is subtracted.
		View threeLayout = holder.getView(R.id.three_layout_ll);
		if(threeLayout != null) {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ScreenUtils.getScreenWidth() / 3 * 2 - CommonUtils.dip2px(1.0F)
			);
			threeLayout.setLayoutParams(layoutParams);
		}

		// The size fix above runs before this check, so a null item still gets a correctly sized
		// row.
		if (postData == null) {
			return;
		}

		if(postData.isOriginal()) {
			holder.setVisible(R.id.origin_logo_tv, true);
		}
		else {
			holder.setVisible(R.id.origin_logo_tv, false);
		}

		holder.setText(R.id.date_tv, DateFormatController.getInstance().formatPostDate(postData.getTime()));

		//设置tag
		if ((postData.getTempTags() != null) && (postData.getTempTags().size() > 0)){
			holder.setVisible(R.id.tags_view, true);
			PostTagsView tagsView = (PostTagsView) holder.getView(R.id.tags_view);
			tagsView.setTags(postData.getTempTags());
		}
		else {
			holder.setVisible(R.id.tags_view, false);
		}
		//设置文字
		bindTextOrHide((TextView) holder.getView(R.id.text_tv), postData.getText());
		//绑定查看、分享数量

		holder.setText(R.id.view_count_tv, ConvertUtils.convertToWCount(postData.getViewnum()));
		holder.setText(R.id.share_tv, ConvertUtils.convertToWCount(postData.getSharenum()));
		// The listener is rebuilt on every bind so it holds the current position and post.
		holder.setOnClickListener(R.id.share_tv, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (shareClickListener != null) {
					shareClickListener.onShareClick(mActivity, position, postData);
				}
			}
		});

		////////////////点赞and踩//////////////////
		final LinearLayout praiseLayout = (LinearLayout) holder.getView(R.id.praise_ll);
		TextView praiseTv = (TextView) holder.getView(R.id.praise_tv);
		int praiseNum = CommonPraiseAndDissClickListener.hasPraiseAndDiss(IPraiseAndDissClickListener.TYPE.PRAISE,
				IPraiseAndDissClickListener.RES.POST, postData.getId()) ? 1 : 0;
		praiseLayout.setSelected(praiseNum != 0);
		// The count shown is at least 1 when the post is recorded locally as praised, e.g. a
		// server count of 0 with a local praise shows 1, while a server count of 5 still shows 5.
		praiseTv.setText(ConvertUtils.convertToWCount(Math.max(postData.getPraisenum(), praiseNum)));
		// The current selected state is passed so the listener can tell a new praise from an undo;
		// nothing is sent unless mData is a MelnodexList, whose list id goes with the call, and
		// the author uid is -1 when the post has no user.
		praiseLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (praiseAndDissClickListener != null && mData != null && mData instanceof MelnodexList) {
					int uid = postData.getUser() != null ? postData.getUser().getSuid() : -1;
					praiseAndDissClickListener.onPraiseAndDissClick(IPraiseAndDissClickListener.TYPE.PRAISE,
							IPraiseAndDissClickListener.RES.POST,
							praiseLayout.isSelected(),
							postData,
							postData.getId(),
							((MelnodexList) mData).getListID(),
							uid);
				}
			}
		});
		// Same rules as the praise block, using the diss counter and the local diss record.
		final LinearLayout dissLayout = (LinearLayout) holder.getView(R.id.diss_ll);
		TextView dissTv = (TextView) holder.getView(R.id.diss_tv);
		int dissNum = CommonPraiseAndDissClickListener.hasPraiseAndDiss(IPraiseAndDissClickListener.TYPE.DISS,
				IPraiseAndDissClickListener.RES.POST, postData.getId()) ? 1 : 0;
		dissLayout.setSelected(dissNum != 0);
		dissTv.setText(ConvertUtils.convertToWCount(Math.max(postData.getDissnum(), dissNum)));
		dissLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (praiseAndDissClickListener != null && mData != null && mData instanceof MelnodexList) {
					int uid = postData.getUser() != null ? postData.getUser().getSuid() : -1;
					praiseAndDissClickListener.onPraiseAndDissClick(IPraiseAndDissClickListener.TYPE.DISS,
							IPraiseAndDissClickListener.RES.POST,
							dissLayout.isSelected(),
							postData,
							postData.getId(),
							((MelnodexList) mData).getListID(),
							uid);
				}
			}
		});

		////////////////审核//////////////////

		if(this.manageMode) {
			// Status 1 shows rejected, 2 shows that some resources failed review, 3 shows under
			// review; 0 and any other value hide the label and leave the tip null.
			String tip = null;
			switch (postData.getCensor_status()) {
				case 0:
				default:
					holder.setVisible(R.id.censor_tv, false);
					break;
				case 1:
					holder.setVisible(R.id.censor_tv, true);
					tip = "审核拒绝";
					break;
				case 2:
					holder.setVisible(R.id.censor_tv, true);
					tip = "部分资源审核未通过";
					break;
				case 3:
					holder.setVisible(R.id.censor_tv, true);
					tip = "审核中";
					break;
			}
			holder.setText(R.id.censor_tv, tip);
			TextView tv = (TextView) holder.getView(R.id.censor_tv);
			tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
			// Rejected or partly rejected posts open the censor popup; any other status opens the
			// info popup.
			if(postData.getCensor_status() == 1 || postData.getCensor_status() == 2) {
				holder.setOnClickListener(R.id.censor_tv, (v -> showCensorPopup(v)));
			}
			else {
				holder.setOnClickListener(R.id.censor_tv, (v -> showCensorInfo(v)));
			}
		}
		else {
			holder.setVisible(R.id.censor_tv, false);
		}

		/////////////////用户//////////////////
		int localUid = AppDepend.Ins.provideDataManager().getUserServerId();
		String localUtoken = AppDepend.Ins.provideDataManager().getUserToken();
		if(postData.getUser() != null && localUid > 0 && ConvertUtils.convertToInt(postData.getUser().getSuid(), 0) == localUid) {
			holder.setVisible(R.id.setting_iv, true);
		}
		else if(postData.getUser() != null && !StringUtils.isEmpty(localUtoken)
		 && localUtoken.equalsIgnoreCase(postData.getUser().getUtoken())) {
			holder.setVisible(R.id.setting_iv, true);
		}
		else {
			holder.setVisible(R.id.setting_iv, false);
		}
		// Set even when the icon is hidden, because the icon can be shown again when this view is
		// reused.
		holder.setOnClickListener(R.id.setting_iv, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPostSettingPopup(v, position, postData);
			}
		});

		// The cases fall through on purpose: the view type is the media count, so a post with 3
		// items enters at case 3 and binds indexes 2, 1 and 0 into img3, img2 and img1; counts
		// above 9 match no case and bind nothing.
		switch (getRealItemViewType(position)) {
			case 9:
				bindMediaImage(postData, (ImageView) holder.getView(R.id.img9_iv), (ImageView) holder.getView(R.id.img9_video_iv), position, 8);
			case 8:
				bindMediaImage(postData, (ImageView) holder.getView(R.id.img8_iv), (ImageView) holder.getView(R.id.img8_video_iv), position, 7);
			case 7:
				bindMediaImage(postData, (ImageView) holder.getView(R.id.img7_iv), (ImageView) holder.getView(R.id.img7_video_iv), position, 6);
			case 6:
				bindMediaImage(postData, (ImageView) holder.getView(R.id.img6_iv), (ImageView) holder.getView(R.id.img6_video_iv), position, 5);
			case 5:
				bindMediaImage(postData, (ImageView) holder.getView(R.id.img5_iv), (ImageView) holder.getView(R.id.img5_video_iv), position, 4);
			case 4:
				bindMediaImage(postData, (ImageView) holder.getView(R.id.img4_iv), (ImageView) holder.getView(R.id.img4_video_iv), position, 3);
			case 3:
				bindMediaImage(postData, (ImageView) holder.getView(R.id.img3_iv), (ImageView) holder.getView(R.id.img3_video_iv), position, 2);
			case 2:
				bindMediaImage(postData, (ImageView) holder.getView(R.id.img2_iv), (ImageView) holder.getView(R.id.img2_video_iv), position, 1);
			case 1:
				bindMediaImage(postData, (ImageView) holder.getView(R.id.img1_iv), (ImageView) holder.getView(R.id.img1_video_iv), position, 0);
			case 0:
				break;
		}

		/////////////评论/////////////////
		holder.setText(R.id.comment_tv, ConvertUtils.convertToWCount(postData.getCommentnum()));
		// The comment count opens the comment click handler created for this position and post.
		holder.setOnClickListener(R.id.comment_tv, new CommentClickListener(this, position, postData));
		//热评，管理模式下不显示
		if(!this.manageMode){
			// Hot-comment line shown only outside manage mode, with a placeholder and the
			// signed-in user's avatar.
			holder.setVisible(R.id.comment_content_ll, true);
			// Reset because a reused view may still be selected from a pending comment shown on
			// another post.
			holder.setSelected(R.id.comment_content_tv, false);
			holder.setText(R.id.comment_content_tv,"   快来抢热评吧~~");
			GlideImageLoader.bindCircleImage(this.mActivity, WallpaperLoginUtils.getInstance().getUserPicUrl(),
					(ImageView) holder.getView(R.id.comment_author_iv),R.drawable.common_icon_default_avatar_circle);
			holder.setOnClickListener(R.id.comment_content_tv, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SendCommentDialog.Builder dialogBuilder = new SendCommentDialog.Builder(mActivity);
					//设置PostData，供API上传
					dialogBuilder.setPostData(postData,listId);
					//设置回调
					dialogBuilder.setOnSendCommentListener((text, posterid) -> {
						// The text is only stored here; it is shown when a comment-count payload
						// for this post id reaches the payload form of convert.
						setPendingComment(text, posterid);
					});
					dialogBuilder.show();
				}
			});
		} else {
			holder.setVisible(R.id.comment_content_ll, false);
		}
		// Always hidden by this bind.
		holder.setVisible(R.id.comment_root_view, false);
	}

	/**
	 * Shows a blocking progress dialog and asks the server to delete the post; the dialog cannot
	 * be cancelled, so the user waits for the result.
	 */
	private void deletePost(int position, PostData postData) {
		if (mActivity == null) {
			return;
		}

		final ProgressDialog progressDialog = new ProgressDialog(mActivity);
		progressDialog.setMessage("删除中...");
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

		AppDepend.Ins.provideDataManager().deletePoster(postData.getId()).enqueue(
			new HttpCallback<String>() {
				@Override
				public void onSuccess(ApiResponse<String> response) {
					// Returns before dismissing when the activity is gone; the failure path
					// dismisses first and checks afterwards.
					if (mActivity == null) {
						return;
					}
					progressDialog.dismiss();
					ToastUtils.showShort("删除成功！");

					if (deleteClickListener != null) {
						deleteClickListener.onDeleteClick();
					}

					// Only a UserPostList can be reloaded here; other list types just get the
					// listener call and the upload-path cleanup.
					if (mData instanceof UserPostList) {
						((UserPostList)mData).forceRetrieveData();
					}

					// Runs after the reload is requested, so the stored path no longer lists the
					// deleted post.
					clearUploadPath(postData);
				}

				@Override
				public void onFail(String errMsg, int errType) {
					progressDialog.dismiss();
					if (mActivity == null) {
						return;
					}
					ToastUtils.showShort("删除失败！");
				}
			}
		);
	}
	/**
	 * Removes every '#'-started segment that names this post in the stored upload path, then saves
	 * the result.
	 */
	private void clearUploadPath(PostData postData) {
		if (postData == null) {
			return;
		}
		String uploadPath = AppDepend.Ins.provideDataManager().getUploadPath();
		String newUploadPath = "";
		try {
			// The lookahead stops a match on a longer id: with id 12, "#a?pid=12#b?pid=123"
			// becomes "#b?pid=123", because "pid=12" followed by "3" fails the check.
			Pattern uploadPathPattern = Pattern.compile("#[^#]*?pid=" + postData.getId() + "(?![0-9])");
			Matcher m = uploadPathPattern.matcher(uploadPath);
			newUploadPath = m.replaceAll("");
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		// Saved even when the regex threw, in which case newUploadPath is still the empty string.
		AppDepend.Ins.provideDataManager().setUploadPath(newUploadPath);
	}

	private void showCensorPopup(View anchor) {
		CensorPopupWindow.show(this.mActivity);
	}

	private void showCensorInfo(View anchor) {
		showCensorInfoPopup();
	}

	/**
	 * The popup is two thirds of the screen width and nine twentieths of its height, e.g.
	 * 1080x1920 gives 720x864.
	 */
	private void showCensorInfoPopup() {
		View itemView = View.inflate(mActivity, R.layout.wallpaperdd_popup_post_censor, null);
		int width = ScreenUtils.getScreenWidth() * 2 / 3;
		int height = ScreenUtils.getScreenHeight() * 9 / 20;
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
		itemView.setLayoutParams(params);
		CenterPopupWindow popupWindow = new CenterPopupWindow.Builder(mActivity)
				.setContentView(itemView)
				.setFocusable(true)
				.setOutsideTouchable(false)
				.setTouchable(true)
				.build();
		// Outside touches do not close it, so the close button is the way to dismiss it.
		itemView.findViewById(R.id.close_tv).setOnClickListener((v -> popupWindow.dismiss()));
		popupWindow.show();
	}

	/**
	 * Bottom sheet with cancel and delete; delete starts the request and closes the sheet at once,
	 * leaving progress to the dialog in deletePost.
	 */
	private void showPostSettingPopup(View anchor, final int position, final PostData postData) {
		if (mActivity == null) {
			return;
		}
		View itemView = View.inflate(mActivity, R.layout.wallpaperdd_user_post_setting_popup, null);
		final BottomPopupWindow popupWindow = new BottomPopupWindow.Builder(mActivity)
				.setContentView(itemView)
				.build();
		popupWindow.show();
		itemView.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		itemView.findViewById(R.id.delete_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deletePost(position, postData);
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * Hides the view with GONE when the text is empty so it takes no space in the row.
	 */
	private void bindTextOrHide(TextView view, String text) {
		if (!StringUtils.isEmpty(text)) {
			view.setVisibility(View.VISIBLE);
			view.setText(text);
		}
		else {
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * Binds the media item at index into one slot if the post has that many items; otherwise the
	 * slot is left as it was.
	 */
	private void bindMediaImage(PostData postData, ImageView imageView, ImageView videoIcon, int position, int index) {
		if (postData != null) {
			if (postData.getMedia() != null && postData.getMedia().size() > index) {
				final MediaData media = postData.getMedia().get(index);
				// Only a video flag of exactly 1 shows the play icon.
				if(media.getVideo() == 1) {
					videoIcon.setVisibility(View.VISIBLE);
				}
				else {
					videoIcon.setVisibility(View.GONE);
				}
				GlideImageLoader.bindImage(mActivity, media.getThumb(), imageView);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Original posts still under review (status 3) only show a toast and do
						// not open the viewer.
						if((postData.isOriginal()) && (postData.getCensor_status() == 3)) {
							ToastUtils.showShort("原创内容正在审核中...");
							return;
						}
						if(postData.getMedia() == null) {
							return;
						}
						// 局部设置 PostData 的mediaUserData
						postData.setMediaUserData();
						// setMediaUserData runs first, so the listener gets the media list after
						// the post has updated it, along with the tapped index.
						if(mediaClickListener != null) {
							mediaClickListener.onMediaClick(mActivity, index, postData.getMedia());
						}
					}
				});
			}
		}
	}

	/**
	 * Maps the media count to its layout; 0 and any count outside 1 to 9 use the single-image
	 * layout.
	 */
	@Override
	protected int getRealLayoutId(int viewType) {
		switch (viewType) {
			default:
			case 1:
				return R.layout.wallpaperdd_item_user_post_list1;
			case 2:
				return R.layout.wallpaperdd_item_user_post_list2;
			case 3:
				return R.layout.wallpaperdd_item_user_post_list3;
			case 4:
				return R.layout.wallpaperdd_item_user_post_list4;
			case 5:
				return R.layout.wallpaperdd_item_user_post_list5;
			case 6:
				return R.layout.wallpaperdd_item_user_post_list6;
			case 7:
				return R.layout.wallpaperdd_item_user_post_list7;
			case 8:
				return R.layout.wallpaperdd_item_user_post_list8;
			case 9:
				return R.layout.wallpaperdd_item_user_post_list9;
		}
	}

	/**
	 * View type is the media count, so each count gets its own layout and the matching number of
	 * image slots; a null post or media list gives 0.
	 */
	@Override
	protected int getRealItemViewType(int position) {
		PostData postData = mData.getListData(position);
		if (postData != null && postData.getMedia() != null) {
			return postData.getMedia().size();
		}

		return 0;
	}

	/**
	 * Stored by its setter and read by no other code in this class.
	 */
	OnItemCommentClickListener commentClickListener;
	public void setOnItemCommentClickListener(OnItemCommentClickListener onItemCommentClickListener) {
		this.commentClickListener = onItemCommentClickListener;
	}
	public interface OnItemCommentClickListener {
		public void onCommentClick(View view, int position, PostData postData);
	}

	/**
	 * Called after a successful delete, before the list reload is requested.
	 */
	public void setOnItemDeleteClickListener(OnItemDeleteClickListener onItemDeleteClickListener) {
		this.deleteClickListener = onItemDeleteClickListener;
	}
	public interface OnItemDeleteClickListener {
		public void onDeleteClick();
	}

	public void setOnItemMediaClickListener(IMediaClickListener onItemMediaClickListener) {
		this.mediaClickListener = onItemMediaClickListener;
	}

	public void setOnItemPraiseAndDissClickListener(IPraiseAndDissClickListener praiseAndDissClickListener) {
		this.praiseAndDissClickListener = praiseAndDissClickListener;
	}

	public void setOnItemShareClickListener(IPostShareClickListener shareClickListener) {
		this.shareClickListener = shareClickListener;
	}

	/**
	 * Stored only; the binds above do not read this flag.
	 */
	public void setShowComment(boolean isShowComment) {
		this.showComment = isShowComment;
	}

	/**
	 * Partial rebind that checks only the first payload; an empty list or an unmatched tag falls
	 * back to the full bind through the superclass.
	 */
	@Override
	protected void convert(ViewHolder holder, PostData item, int position, List<Object> payloads) {
		// The delete tag is compared without case; this branch resets the counts to the raw server
		// numbers and rebuilds the listeners and media so they hold the current position and item.
		if (payloads != null && payloads.size() > 0 && payloads.get(0) != null && StringUtils.equalsIgnoreCase(payloads.get(0).toString(), PAYLOADS_DELETE)) {
			final LinearLayout praiseLayout = (LinearLayout) holder.getView(R.id.praise_ll);
			TextView praiseTv = (TextView) holder.getView(R.id.praise_tv);

			// Unlike the full bind, the local praise record does not raise the count here.
			int praiseNum = item.getPraisenum();
			praiseTv.setText(ConvertUtils.convertToWCount(praiseNum));

			boolean selected = CommonPraiseAndDissClickListener.hasPraiseAndDiss(IPraiseAndDissClickListener.TYPE.PRAISE,
					IPraiseAndDissClickListener.RES.POST, item.getId());
			praiseLayout.setSelected(selected);

			praiseLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (praiseAndDissClickListener != null && mData != null && mData instanceof MelnodexList) {
						int uid = item.getUser() != null ? item.getUser().getSuid() : -1;
						praiseAndDissClickListener.onPraiseAndDissClick(IPraiseAndDissClickListener.TYPE.PRAISE,
								IPraiseAndDissClickListener.RES.POST,
								praiseLayout.isSelected(),
								item,
								item.getId(),
								((MelnodexList) mData).getListID(),
								uid);
					}
				}
			});

			final LinearLayout dissLayout = (LinearLayout) holder.getView(R.id.diss_ll);
			TextView dissTv = (TextView) holder.getView(R.id.diss_tv);

			int dissNum = item.getDissnum();
			dissTv.setText(ConvertUtils.convertToWCount(dissNum));

			selected = CommonPraiseAndDissClickListener.hasPraiseAndDiss(IPraiseAndDissClickListener.TYPE.DISS,
					IPraiseAndDissClickListener.RES.POST, item.getId());
			dissLayout.setSelected(selected);

			dissLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (praiseAndDissClickListener != null && mData != null && mData instanceof MelnodexList) {
						int uid = item.getUser() != null ? item.getUser().getSuid() : -1;
						praiseAndDissClickListener.onPraiseAndDissClick(IPraiseAndDissClickListener.TYPE.DISS,
								IPraiseAndDissClickListener.RES.POST,
								dissLayout.isSelected(),
								item,
								item.getId(),
								((MelnodexList) mData).getListID(),
								uid);
					}
				}
			});

			holder.setOnClickListener(R.id.setting_iv, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPostSettingPopup(v, position, item);
				}
			});

			holder.setOnClickListener(R.id.share_tv, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (shareClickListener != null) {
						shareClickListener.onShareClick(mActivity, position, item);
					}
				}
			});

			// Same fall-through as the full bind: the media count picks the first slot and each
			// lower slot is bound after it.
			switch (getRealItemViewType(position)) {
				case 9:
					bindMediaImage(item, (ImageView) holder.getView(R.id.img9_iv), (ImageView) holder.getView(R.id.img9_video_iv), position, 8);
				case 8:
					bindMediaImage(item, (ImageView) holder.getView(R.id.img8_iv), (ImageView) holder.getView(R.id.img8_video_iv), position, 7);
				case 7:
					bindMediaImage(item, (ImageView) holder.getView(R.id.img7_iv), (ImageView) holder.getView(R.id.img7_video_iv), position, 6);
				case 6:
					bindMediaImage(item, (ImageView) holder.getView(R.id.img6_iv), (ImageView) holder.getView(R.id.img6_video_iv), position, 5);
				case 5:
					bindMediaImage(item, (ImageView) holder.getView(R.id.img5_iv), (ImageView) holder.getView(R.id.img5_video_iv), position, 4);
				case 4:
					bindMediaImage(item, (ImageView) holder.getView(R.id.img4_iv), (ImageView) holder.getView(R.id.img4_video_iv), position, 3);
				case 3:
					bindMediaImage(item, (ImageView) holder.getView(R.id.img3_iv), (ImageView) holder.getView(R.id.img3_video_iv), position, 2);
				case 2:
					bindMediaImage(item, (ImageView) holder.getView(R.id.img2_iv), (ImageView) holder.getView(R.id.img2_video_iv), position, 1);
				case 1:
					bindMediaImage(item, (ImageView) holder.getView(R.id.img1_iv), (ImageView) holder.getView(R.id.img1_video_iv), position, 0);
			}
		}
		else if (payloads != null && payloads.size() > 0 && payloads.get(0) != null && StringUtils.equalsIgnoreCase(payloads.get(0).toString(), PAYLOADS_ADDPRAISENUM)) {
			final LinearLayout praiseLayout = (LinearLayout) holder.getView(R.id.praise_ll);
			TextView praiseTv = (TextView) holder.getView(R.id.praise_tv);

			int praiseNum = item.getPraisenum();
			praiseTv.setText(ConvertUtils.convertToWCount(praiseNum));

			boolean selected = CommonPraiseAndDissClickListener.hasPraiseAndDiss(IPraiseAndDissClickListener.TYPE.PRAISE,
					IPraiseAndDissClickListener.RES.POST, item.getId());
			praiseLayout.setSelected(selected);

			// The floating "+1" appears only when the post is now recorded as praised, so an undo
			// only updates the count and the selected state.
			if (selected) {
				CommonUtils.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (mActivity == null) {
							return;
						}
						PraiseView praiseView = new PraiseView(mActivity);
						praiseView.setText("+1");
						praiseView.setTextColor(ContextCompat.getColor(BaseApplication.getContext(), R.color.wallpaperdd_praise_selected_color));
						// Posted 50ms later and skipped if the activity is gone, then floated from
						// the praise layout with an offset of minus 10dp.
						praiseView.show(praiseLayout, -CommonUtils.dip2px(10.0F));
					}
				}, 50L);
			}
		}
		else if (payloads != null && payloads.size() > 0 && payloads.get(0) != null && StringUtils.equalsIgnoreCase(payloads.get(0).toString(), PAYLOADS_ADDDISSNUM)) {
			final LinearLayout dissLayout = (LinearLayout) holder.getView(R.id.diss_ll);
			TextView dissTv = (TextView) holder.getView(R.id.diss_tv);

			int dissNum = item.getDissnum();
			dissTv.setText(ConvertUtils.convertToWCount(dissNum));

			boolean selected = CommonPraiseAndDissClickListener.hasPraiseAndDiss(IPraiseAndDissClickListener.TYPE.DISS,
					IPraiseAndDissClickListener.RES.POST, item.getId());
			dissLayout.setSelected(selected);

			if (selected) {
				CommonUtils.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (mActivity == null) {
							return;
						}
						PraiseView dissView = new PraiseView(mActivity);
						dissView.setText("+1");
						// Diss uses a fixed ARGB colour instead of the praise colour resource.
						dissView.setTextColor(Color.argb(255, 255, 108, 136));
						dissView.show(dissLayout, -CommonUtils.dip2px(10.0F));
					}
				}, 50L);
			}
		}
		else if (payloads != null && payloads.size() > 0 && payloads.get(0) != null && payloads.get(0).equals(PAYLOADS_ADDCOMMENTNUM)) {
			// This and the next two tags use equals, so unlike the tags above their case must
			// match.
			holder.setText(R.id.comment_tv, ConvertUtils.convertToWCount(item.getCommentnum()));
			// The pending comment is shown only on the post it was written for, e.g. a comment
			// typed on post 42 waits until a comment payload arrives for item 42.
			if(!StringUtils.isEmpty(pendingComment) && pendingCommentPostId == item.getId()) {
				holder.setText(R.id.comment_content_tv, pendingComment);
				//将热评置为选中状态
				holder.setSelected(R.id.comment_content_tv, true);
				// Removing the listener stops the dialog reopening over the comment just shown;
				// pending state is cleared so another row cannot show it again.
				holder.setOnClickListener(R.id.comment_content_tv, null);
				pendingComment = "";
				pendingCommentPostId = -1;
			}
			return;
		}
		else if (payloads != null && payloads.size() > 0 && payloads.get(0) != null && payloads.get(0).equals(PAYLOADS_ADDSHARENUM)) {
			holder.setText(R.id.share_tv, ConvertUtils.convertToWCount(item.getSharenum()));
			return;
		}
		else if (payloads != null && payloads.size() > 0 && payloads.get(0) != null && payloads.get(0).equals(PAYLOADS_UPDATE_RES_DETAIL)) {
			// Refreshes all four counters from the item without touching selected states or
			// listeners.
			holder.setText(R.id.praise_tv, ConvertUtils.convertToWCount(item.getPraisenum()));
			holder.setText(R.id.diss_tv, ConvertUtils.convertToWCount(item.getDissnum()));
			holder.setText(R.id.comment_tv, ConvertUtils.convertToWCount(item.getCommentnum()));
			holder.setText(R.id.share_tv, ConvertUtils.convertToWCount(item.getSharenum()));
			return;
		}
		else {
			// No known tag in the first payload, so the superclass handles the bind.
			super.convert(holder, item, position, payloads);
		}
	}
	/**
	 * Called from the comment dialog callback; the text waits here until the matching
	 * comment-count payload arrives.
	 */
	private void setPendingComment(String text, int posterid) {
		pendingComment = text;
		pendingCommentPostId = posterid;
	}
}
