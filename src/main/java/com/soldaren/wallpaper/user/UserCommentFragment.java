/*
 * Lists the comments one user has written, for the user id given in the fragment arguments. The
 * base list fragment handles refresh and load-more over a list taken from WallpaperListManager.
 * Tapping a comment logs the click, then fetches whatever the comment was left on: a post, video,
 * picture or another comment. A shared loading dialog stays up until one of three callbacks closes
 * it and opens the post or comment detail screen. Deleting asks for confirmation, calls the delete
 * API with its own dialog, and on success removes the item and refreshes the rows.
 */
package com.soldaren.wallpaper.user;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.statistics.BaseUmengEvent;
import com.soldaren.common.ui.adapter.IAdapterNativeAd;
import com.soldaren.common.ui.adapter.SimpleLoadMoreView;
import com.soldaren.common.ui.base.BaseListFragment;
import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.adapter.UserCommentAdapter;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.list.CommentList;
import com.soldaren.wallpaper.list.UserCommentList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.listeners.CommonUserHeadClickListener;
import com.soldaren.wallpaper.model.CommentData;
import com.soldaren.wallpaper.model.MediaData;
import com.soldaren.wallpaper.model.PostData;
import com.soldaren.wallpaper.ui.community.CommentDetailActivity;
import com.soldaren.wallpaper.ui.community.PostDetailActivity;
import com.soldaren.wallpaper.utils.ConvertUtils;

/**
 * 用户评论Fragment
 */
public class UserCommentFragment extends BaseListFragment<UserCommentList, UserCommentAdapter> {
	/**
	 * Argument key written by newInstance and read by getList.
	 */
	private static final String KEY_SERVER_USERID = "key_server_userid";

	private ProgressDialog progressDialog;

	/**
	 * The id is stored in the fragment arguments rather than a field, so the framework keeps it
	 * when it recreates the fragment.
	 */
	public static UserCommentFragment newInstance(int serverUserId) {
		Bundle bundle = new Bundle();
		bundle.putInt(KEY_SERVER_USERID, serverUserId);
		final UserCommentFragment fragment = new UserCommentFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.wallpaperdd_fragment_user_comment;
	}

	@Override
	protected boolean isCanLoadMore() {
		return true;
	}

	@Override
	protected boolean isCanRefresh() {
		return true;
	}

	@Override
	protected IAdapterNativeAd getAdapterNativeAd() {
		return null;
	}

	@Override
	protected void initViews() {
		super.initViews();
		setLoadMoreView(new SimpleLoadMoreView(){
			@Override
			public int getLayoutId() {
				return R.layout.common_no_end_load_more_view;
			}
		});

		mAdapter.setOnDeleteClickListener(new DeleteClickListener());
		mAdapter.setOnUserHeadClickListener(new CommonUserHeadClickListener());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The loading dialog is closed together with the view, so it does not outlive the
		// fragment's window.
		dismissLoadingDialog2();
	}

	@Override
	protected void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
		super.onItemClick(view, viewHolder, position);

		BaseUmengEvent.logClickListItem("用户评论");
		AppDepend.Ins.provideDataManager().logClickListItem("用户评论").enqueue(null);

		final CommentData commentData = mList.getListData(position);
		// A null entry returns here, after the click is logged but before any dialog is shown.
		if (commentData == null) {
			return;
		}
		// Targets are checked in a fixed order: post, video, picture, comment. The first non-null
		// one wins, and if all are null nothing opens. Video and picture share
		// MediaDetailCallback, which picks the type from the response.
		if (commentData.getTo_post() != null) {
			// 帖子评论
			showLoadingDialog2();
			final String post_id = commentData.getTo_post().getTo_post_id();
			AppDepend.Ins.provideDataManager()
					.getPostResDetail(post_id)
					.enqueue(new PostDetailCallback());
		} else if (commentData.getTo_video() != null) {
			// 视频评论
			showLoadingDialog2();
			final String media_id = commentData.getTo_video().getTo_video_id();
			AppDepend.Ins.provideDataManager()
					.getVideoResDetail(media_id)
					.enqueue(new MediaDetailCallback());
		} else if (commentData.getTo_pic() != null) {
			// 图片评论
			showLoadingDialog2();
			final String media_id = commentData.getTo_pic().getTo_pic_id();
			AppDepend.Ins.provideDataManager()
					.getPicResDetail(media_id)
					.enqueue(new MediaDetailCallback());
		} else if (commentData.getTo_comment() != null) {
			// 留言评论
			showLoadingDialog2();
			final String comment_id = commentData.getTo_comment().getTo_comment_id();
			AppDepend.Ins.provideDataManager()
					.getCommentResDetail(comment_id)
					.enqueue(new CommentDetailCallback());
		}
	}

	@Override
	protected UserCommentAdapter getAdapter() {
		return new UserCommentAdapter(mActivity, mList);
	}

	@Override
	protected UserCommentList getList() {
		// Without arguments there is no user id, so no list is returned.
		if (getArguments() == null) {
			return null;
		}
		final int userId = getArguments().getInt(KEY_SERVER_USERID);
		return WallpaperListManager.getInstance().getUserCommentList(userId);
	}

	/**
	 * Also nulls the field, so the next showLoadingDialog2 builds a new dialog.
	 */
	private void dismissLoadingDialog2() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	private void showLoadingDialog2() {
		if (mActivity == null) {
			return;
		}
		// show() sits inside the null check, so a second tap while a fetch is pending keeps the
		// existing dialog and does not show it again.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(mActivity);
			progressDialog.setCancelable(false);
			progressDialog.setIndeterminate(false);
			progressDialog.setTitle("");
			progressDialog.setMessage("正在获取资源，请稍候...");
			progressDialog.show();
		}
	}

	private class DeleteClickListener implements UserCommentAdapter.OnDeleteClickListener {
		@Override
		public void onDeleteClick(final int position, final CommentData commentData) {
			if (commentData == null || mList == null || mAdapter == null) {
				return;
			}

			new DDAlertDialog.Builder(mActivity)
					.setTitle("提示")
					.setMessage("确认要删除该评论吗？")
					.setLeftButton("确定", new DDAlertDialog.OnClickListener() {
						@Override
						public void onClick(DDAlertDialog dialog) {
							// A local dialog, separate from the progressDialog field, so deleting
							// does not disturb the loading dialog used by item clicks.
							final ProgressDialog pd = new ProgressDialog(mActivity);
							pd.setMessage("删除中...");
							pd.setCancelable(false);
							pd.setCanceledOnTouchOutside(false);
							pd.show();
							AppDepend.Ins.provideDataManager().deleteComment(commentData.getId())
									.enqueue(new HttpCallback<String>() {
								@Override
								public void onSuccess(ApiResponse<String> response) {
									if (mAdapter == null || mList == null) {
										return;
									}
									pd.dismiss();
									ToastUtils.showShort("删除成功！");

									// The data is removed first, then the removed row is notified.
									// Every row is then rebound with the delete payload, and the
									// decoration payload is sent only when items remain. Example:
									// with three items, deleting position 1 removes row 1, then
									// rebinds rows 0 to 1.
									mList.deleteData(commentData);
									mAdapter.notifyDataItemRemoved(position);
									mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount(),
											"payloads_delete_data");
									if (mAdapter.getItemCount() > 0) {
										mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount(),
												"payloads_notify_item_decoration");
									}
								}

								@Override
								public void onFail(String errMsg, int errCode) {
									pd.dismiss();

									if (mAdapter == null) {
										return;
									}

									ToastUtils.showShort("删除失败！");
								}
							});

							// The confirm dialog closes as soon as the request is queued; the
							// HttpCallback handles the outcome.
							dialog.dismiss();
						}
					}).setRightButton("取消", null)
					.show();
		}
	}

	// Media来源评论详情回调
	private class MediaDetailCallback implements HttpCallback<MediaData> {
		@Override
		public void onSuccess(ApiResponse<MediaData> response) {
			dismissLoadingDialog2();
			if (mActivity == null) {
				return;
			}
			// Media is converted to PostData for PostDetailActivity; a video flag of 1 selects
			// VIDEO, any other value PIC.
			final PostData postData = ConvertUtils.convertToPostData(response.getData());
			final CommentList.COMMENT_TYPE commentType;
			if (response.getData().getVideo() == 1) {
				// 视频
				commentType = CommentList.COMMENT_TYPE.VIDEO;
			} else {
				// 图片
				commentType = CommentList.COMMENT_TYPE.PIC;
			}
			PostDetailActivity.start(mActivity, postData, WallpaperListManager.LID_USER_COMMENT_LIST, commentType);
		}

		@Override
		public void onFail(String errMsg, int errCode) {
			dismissLoadingDialog2();
			// An empty server message is replaced by a generic "打开页面失败".
			if (StringUtils.isEmpty(errMsg)) {
				ToastUtils.showShort("打开页面失败");
			} else {
				ToastUtils.showShort(errMsg);
			}
		}
	}

	// 帖子评论详情回调
	private class PostDetailCallback implements HttpCallback<PostData> {

		@Override
		public void onSuccess(ApiResponse<PostData> response) {
			dismissLoadingDialog2();
			if (mActivity == null) {
				return;
			}
			PostDetailActivity.start(mActivity, response.getData(), WallpaperListManager.LID_USER_COMMENT_LIST, CommentList.COMMENT_TYPE.POST);
		}

		@Override
		public void onFail(String errMsg, int errCode) {
			dismissLoadingDialog2();
			if (StringUtils.isEmpty(errMsg)) {
				ToastUtils.showShort("打开页面失败");
			} else {
				ToastUtils.showShort(errMsg);
			}
		}
	}

	// 留言评论，打开详情页面
	private class CommentDetailCallback implements HttpCallback<CommentData> {

		@Override
		public void onSuccess(ApiResponse<CommentData> response) {
			dismissLoadingDialog2();

			if (mActivity == null) {
				return;
			}

			final CommentData commentData = response.getData();

			// These defaults (-1, -1, null) are passed unchanged when none of the four targets
			// exists. The id string is converted with 0 as the fallback, and suid stays -1 when
			// the target has no user.
			int post_id = -1;
			int suid = -1;
			CommentList.COMMENT_TYPE commentType = null;
			if (commentData.getTo_post() != null) {
				post_id = ConvertUtils.convertToInt(commentData.getTo_post().getTo_post_id(),0);
				if (commentData.getTo_post().getUser() != null) {
					suid = commentData.getTo_post().getUser().getSuid();
				}

				commentType = CommentList.COMMENT_TYPE.POST;

			} else if (commentData.getTo_video() != null) {
				post_id = ConvertUtils.convertToInt(commentData.getTo_video().getTo_video_id(),0);
				if (commentData.getTo_video().getUser() != null) {
					suid = commentData.getTo_video().getUser().getSuid();
				}

				commentType = CommentList.COMMENT_TYPE.VIDEO;

			} else if (commentData.getTo_pic() != null) {
				post_id = ConvertUtils.convertToInt(commentData.getTo_pic().getTo_pic_id(),0);
				if (commentData.getTo_pic().getUser() != null) {
					suid = commentData.getTo_pic().getUser().getSuid();
				}

				commentType = CommentList.COMMENT_TYPE.PIC;

			} else if (commentData.getTo_comment() != null) {
				post_id = ConvertUtils.convertToInt(commentData.getTo_comment().getTo_comment_id(),0);
				if (commentData.getTo_comment().getUser() != null) {
					suid = commentData.getTo_comment().getUser().getSuid();
				}

				commentType = CommentList.COMMENT_TYPE.COMMENT;

			}

			CommentDetailActivity.start(mActivity,
					WallpaperListManager.LID_USER_COMMENT_LIST,
					commentType,
					post_id,
					suid,
					commentData, true);
		}

		@Override
		public void onFail(String errMsg, int errCode) {
			dismissLoadingDialog2();
			// Only messages containing "删除" are shown as they are; every other failure, including
			// a null message, shows the generic text.
			if(errMsg != null && errMsg.contains("删除")) {
				ToastUtils.showShort(errMsg);
			} else {
				ToastUtils.showShort("打开页面失败");
			}
		}
	}
}
