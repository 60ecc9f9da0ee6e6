/*
 * Shows one user's message list and opens the item behind each message. getList reads the
 * arguments written by newInstance, maps the message type to a list mode and action, and gets the
 * list from WallpaperListManager; the fields it sets are later read by initViews and the click
 * handlers. On start the list is refreshed from the network if MessageManager reports new
 * messages, otherwise the cached list is used, and a non-empty network result clears that type's
 * new-message counter. Clicking a post, video, pic or comment message fetches its detail behind a
 * progress dialog; the matching callback closes the dialog, unmarks the message and opens the
 * detail screen.
 */
package com.soldaren.wallpaper.user;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.statistics.BaseUmengEvent;
import com.soldaren.common.ui.adapter.IAdapterNativeAd;
import com.soldaren.common.ui.base.BaseListFragment;
import com.soldaren.common.ui.listener.BottomFragmentSwitchInter;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.adapter.UserMessageAdapter;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.list.CommentList;
import com.soldaren.wallpaper.list.UserMessageList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.listeners.CommonMediaClickListener;
import com.soldaren.wallpaper.listeners.CommonUserHeadClickListener;
import com.soldaren.wallpaper.manager.MessageManager;
import com.soldaren.wallpaper.model.CommentData;
import com.soldaren.wallpaper.model.MediaData;
import com.soldaren.wallpaper.model.PostData;
import com.soldaren.wallpaper.model.UserMessageData;
import com.soldaren.wallpaper.ui.community.CommentDetailActivity;
import com.soldaren.wallpaper.ui.community.PostDetailActivity;
import com.soldaren.wallpaper.ui.main.CommunityHomeFragment;
import com.soldaren.wallpaper.ui.main.MainActivity;
import com.soldaren.wallpaper.ui.webview.WebViewActivity;
import com.soldaren.wallpaper.utils.ConvertUtils;
import com.soldaren.wallpaper.view.CustomEmptyView;
import com.soldaren.wallpaper.view.NoEndLoadMoreView;

/**
 * 用户消息列表页
 * 处理"关注消息"、"收到的赞"、"评论我的"、"分享我的"等列表
 */
public class UserMessageFragment extends BaseListFragment<UserMessageList, UserMessageAdapter> implements BottomFragmentSwitchInter {
	/**
	 * Bundle keys shared by newInstance, which writes them, and getList, which reads them back.
	 */
	private static final String KEY_USER_ID = "key_user_id";
	private static final String KEY_MESSAGE_TYPE = "key_message_type";
	private static final String KEY_PAGE_PATH = "key_page_path";

	/**
	 * Type code taken from the arguments; getList maps 100 to 105 onto listMode and messageAction,
	 * and it is passed to MessageManager when checking and clearing new messages.
	 */
	private int messageType;
	/**
	 * Mode handed to WallpaperListManager: 0 for types 100 to 103, 2 for 104, 1 for 105, and left
	 * at 0 for any other type; initViews adds the follow empty view only for 1.
	 */
	private int listMode;
	/**
	 * Only types 100 to 103 assign an action, so it stays empty for 104, 105 and unknown types.
	 */
	private String messageAction = "";
	private String pagePath;

	/**
	 * At most one dialog at a time: showProgressDialog creates it and dismissProgressDialog nulls
	 * it, so the next request builds a fresh one.
	 */
	private ProgressDialog progressDialog;

	/**
	 * 清除新消息
	 */
	private void clearNewMessage() {
		// Only the four counted types reset a counter; for 104, 105 or any other value no counter
		// is touched, but the event below is still sent.
		switch (messageType) {
			case 100:
				MessageManager.getInstance().clearFollowNewMessage();
				break;
			case 101:
				MessageManager.getInstance().clearPraiseNewMessage();
				break;
			case 102:
				MessageManager.getInstance().clearCmtNewMessage();
				break;
			case 103:
				MessageManager.getInstance().clearShareNewMessage();
				break;
			default:
				break;
		}

		// Listeners of event_user_message_changed learn which type changed, e.g. clearing type 101
		// sends key_user_message_changed = 101.
		Bundle bundle = new Bundle();
		bundle.putInt("key_user_message_changed", messageType);
		EventManager.getInstance().sendEvent("event_user_message_changed", bundle);
	}


	private void dismissProgressDialog() {
		// Does nothing when no dialog exists, so the callbacks and onDestroyView can all call it
		// without checking first.
		if(progressDialog != null) {
			if(progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = null;
		}
	}

	private void removeNewMessage(int messageId) {
		// A null list is ignored, so click handlers and callbacks can call this unconditionally.
		if(mList == null) {
			return;
		}
		mList.removeNewMsg(messageId);
	}

	private void showProgressDialog() {
		// Without a host activity no dialog can be built; the detail request still goes out, just
		// with no progress indicator.
		if(mActivity == null) {
			return;
		}
		// Reusing an existing dialog keeps rapid taps from stacking several; setCancelable(false)
		// keeps it up until a callback dismisses it.
		if(progressDialog == null) {
			progressDialog = new ProgressDialog(mActivity);
			progressDialog.setCancelable(false);
			progressDialog.setIndeterminate(false);
			progressDialog.setTitle("");
			progressDialog.setMessage("正在获取资源，请稍候...");
			progressDialog.show();
		}
	}

	/**
	 * 获取一个新的该类的对象
	 * @param messageType    	-- 该列表的消息类型
	 * @param userId                -- 列表所属的用户id
	 * @param pagePath              -- 统计用的页面路径
	 * @return                  -- 一个新的Fragment
	 */
	public static UserMessageFragment newInstance(int messageType, int userId, String pagePath) {
		// No fields are set here; getList copies the values back out of the arguments, which
		// Android keeps across fragment recreation.
		Bundle arg = new Bundle();
		arg.putInt(KEY_USER_ID, userId);
		arg.putInt(KEY_MESSAGE_TYPE, messageType);
		arg.putString(KEY_PAGE_PATH, pagePath);
		UserMessageFragment fragment = new UserMessageFragment();
		fragment.setArguments(arg);
		return fragment;
	}

	@Override
	protected void initViews() {
		super.initViews();

		// pagePath is the value getList read from the arguments, and both listeners tag their logs
		// with it.
		mAdapter.setUserHeadClickListener(new CommonUserHeadClickListener().setLogPage(pagePath));
		mAdapter.setMediaClickListener(new CommonMediaClickListener().setLogName(pagePath));
		setLoadMoreView(new NoEndLoadMoreView());

		// listMode is set by getList, so it must already have run; until then it is 0 and no empty
		// view is installed.
		if(listMode == 1) {
			// 如果是关注列表
			CustomEmptyView emptyView = (CustomEmptyView) View.inflate(mActivity, R.layout.wallpaperdd_common_empty_view, null);
			emptyView.setEmptyTip("您还没有关注任何人哦");
			emptyView.setEmptyClickListener("去关注", new GoToCommunityClickListener());
			setEmptyView(emptyView);
		}
	}

	@Override
	protected void onActivityCreatedRetrieveData() {
		// Checked before any load, so a pending new message forces a network fetch, and a
		// non-empty result then clears the counter in onSuccessRetrieveData.
		if(MessageManager.getInstance().hasNewMessage(messageType)) {
			// 如果有新消息，请求最新的列表
			onRefresh();
		} else {
			// 否则就读缓存列表。
			super.onActivityCreatedRetrieveData();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Closes a dialog still open from an unfinished detail request so it does not outlive the
		// view.
		dismissProgressDialog();
	}

	@Override
	protected void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
		super.onItemClick(view, holder, position);
		UserMessageData data = mList.getListData(position);
		if(mList == null || data == null || data.getAct() == null) return;

		// Logged once for every click on a valid item, before any branch is chosen.
		BaseUmengEvent.logClickListItem(pagePath);

		// 跳转到对应的页面
		if (data.getAct().equalsIgnoreCase("system")) {
			// 系统消息，有链接时打开网页，否则提示标题
			removeNewMessage(data.getId());
			// Every row from 0 to the list size is notified with the payload so the adapter can
			// redraw the cleared mark.
			if (mAdapter != null) {
				mAdapter.notifyDataItemRangeChanged(0, mList.getListSize(), "payload_update_new_message");
			}

			if (!StringUtils.isEmpty(data.getSysUrl())) {
				WebViewActivity.start(mActivity, data.getSysUrl(), "系统消息", false);
			} else {
				ToastUtils.showShort(data.getSysTitle());
			}

			return;
		}
		if (data.getAct().equalsIgnoreCase("follow")) {
			// 点击关注消息跳转到关注者的详情页
			removeNewMessage(data.getId());
			if (mAdapter != null) {
				mAdapter.notifyDataItemRangeChanged(0, mList.getListSize(), "payload_update_new_message");
			}

			if (data.getFrom() != null) {
				UserDetailActivity.start(mActivity, data.getFrom());
			}

			return;
		}

		// Types match case-insensitively and each needs its data object; a message matching no
		// branch does nothing. These messages are unmarked only after their detail loads, so a
		// failed fetch leaves the mark in place.
		if("post".equalsIgnoreCase(data.getType()) && data.getPostData() != null) {
			// 资源消息，点击跳转到PostDetailActivity
			showProgressDialog();
			// The callback keeps the message id rather than the position, because removeNewMsg
			// looks the message up by id.
			AppDepend.Ins.provideDataManager().getPostResDetail(String.valueOf(data.getPostData().getId())).enqueue(new PostDetailCallback(data.getId()));
		} else if("video".equalsIgnoreCase(data.getType()) && data.getMediaData() != null) {
			showProgressDialog();
			// Video and pic both use MediaDetailCallback, which picks the comment type from the
			// returned video flag.
			AppDepend.Ins.provideDataManager().getVideoResDetail(String.valueOf(data.getMediaData().getId())).enqueue(new MediaDetailCallback(data.getId()));
		} else if("pic".equalsIgnoreCase(data.getType()) && data.getMediaData() != null) {
			showProgressDialog();
			AppDepend.Ins.provideDataManager().getPicResDetail(String.valueOf(data.getMediaData().getId())).enqueue(new MediaDetailCallback(data.getId()));
		} else if("comment".equalsIgnoreCase(data.getType()) && data.getCommentData() != null) {
			showProgressDialog();
			AppDepend.Ins.provideDataManager().getCommentResDetail(String.valueOf(data.getCommentData().getId())).enqueue(new CommentDetailCallback(data.getId()));
		}
	}

	@Override
	protected void onSuccessRetrieveData(boolean empty) {
		super.onSuccessRetrieveData(empty);
		// 只有拉取到最新数据时才重置新消息
		if(!empty && mList.isFromNet()) {
			// A cache load or an empty result keeps the counter, so the next open still sees new
			// messages and refreshes from the network.
			clearNewMessage();
		}
	}

	@Override
	protected UserMessageAdapter getAdapter() {
		return new UserMessageAdapter(mActivity, mList);
	}

	@Override
	protected UserMessageList getList() {
		if(getArguments() == null) {
			return null;
		}

		// 根据参数得到需要显示的列表类型
		int userId = getArguments().getInt(KEY_USER_ID);
		// These fields are read later by initViews and the click handlers, so this method must run
		// before them.
		messageType = getArguments().getInt(KEY_MESSAGE_TYPE);
		pagePath = getArguments().getString(KEY_PAGE_PATH);
		// For example, type 102 gives mode 0 with action comment, while type 105 gives mode 1 and
		// keeps an empty action.
		switch (messageType) {
			case 100:
				listMode = 0;
				messageAction = "follow";
				break;
			case 101:
				listMode = 0;
				messageAction = "praise";
				break;
			case 102:
				listMode = 0;
				messageAction = "comment";
				break;
			case 103:
				listMode = 0;
				messageAction = "share";
				break;
			case 104:
				listMode = 2;
				break;
			case 105:
				listMode = 1;
				break;
			default:
				break;
		}

		// The list is obtained from WallpaperListManager by user id, mode and action rather than
		// created here.
		return WallpaperListManager.getInstance().getUserMessageList(userId, listMode, messageAction);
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
		// 没有信息流广告
		return null;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.wallpaperdd_fragment_user_message;
	}

	@Override
	public void hide() {

	}

	@Override
	public void show() {

	}

	@Override
	public void reClick() {
		// A repeated selection scrolls to the top and refreshes the list.
		scrollToTopRefresh();
	}

	/**
	 * Empty-view action for list mode 1: it moves the main screen to another bottom section and,
	 * if that returns a CommunityHomeFragment, changes its tab.
	 */
	private class GoToCommunityClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// 切换到社区栏目的对应标签
			Fragment newBottomFragment = null;
			MainActivity mainActivity = MainActivity.getInstance();
			// With no MainActivity instance the fragment stays null and the tab switch is skipped,
			// but a non-main host activity is still finished.
			if (mainActivity != null) {
				newBottomFragment = mainActivity.changeBottom(4);
			}

			if (newBottomFragment instanceof CommunityHomeFragment) {
				((CommunityHomeFragment) newBottomFragment).changeTab(76000);
			}

			// 退出该页面，如果不是主页面
			if (mActivity != null && !(mActivity instanceof MainActivity)) {
				mActivity.finish();
			}
		}
	}

	/**
	 * Once a comment's detail arrives, its target decides the comment type and ids passed to
	 * CommentDetailActivity.
	 */
	private class CommentDetailCallback implements HttpCallback<CommentData> {
		private int messageId;

		public CommentDetailCallback(int messageId) {
			this.messageId = messageId;
		}

		@Override
		public void onSuccess(ApiResponse<CommentData> response) {
			dismissProgressDialog();

			if(mActivity != null && mList != null) {
				CommentData commentData = response.getData();

				// These defaults remain if the comment has no known target: both ids stay -1 and
				// the type stays null.
				int postId = -1;
				int fromId = -1;
				CommentList.COMMENT_TYPE type = null;

				// Targets are tried in the order post, video, pic, comment, and the first non-null
				// one wins. The id string is converted with 0 as the fallback, so an unparsable id
				// gives 0, not -1. fromId stays -1 when the target has no user.
				if (commentData.getTo_post() != null) {
					postId = ConvertUtils.convertToInt(commentData.getTo_post().getTo_post_id(), 0);
					if (commentData.getTo_post().getUser() != null) {
						fromId = commentData.getTo_post().getUser().getSuid();
					}
					type = CommentList.COMMENT_TYPE.POST;
				}
				else if (commentData.getTo_video() != null) {
					postId = ConvertUtils.convertToInt(commentData.getTo_video().getTo_video_id(), 0);
					if (commentData.getTo_video().getUser() != null) {
						fromId = commentData.getTo_video().getUser().getSuid();
					}
					type = CommentList.COMMENT_TYPE.VIDEO;
				}
				else if (commentData.getTo_pic() != null) {
					postId = ConvertUtils.convertToInt(commentData.getTo_pic().getTo_pic_id(), 0);
					if (commentData.getTo_pic().getUser() != null) {
						fromId = commentData.getTo_pic().getUser().getSuid();
					}
					type = CommentList.COMMENT_TYPE.PIC;
				}
				else if (commentData.getTo_comment() != null) {
					postId = ConvertUtils.convertToInt(commentData.getTo_comment().getTo_comment_id(), 0);
					if (commentData.getTo_comment().getUser() != null) {
						fromId = commentData.getTo_comment().getUser().getSuid();
					}
					type = CommentList.COMMENT_TYPE.COMMENT;
				}

				// 更新新消息显示
				removeNewMessage(messageId);
				if (mAdapter != null) {
					mAdapter.notifyDataItemRangeChanged(0, mList.getListSize(), "payload_update_new_message");
				}

				CommentDetailActivity.start(mActivity, WallpaperListManager.LID_USER_MESSAGE_LIST, type,
						postId, fromId, commentData, true);
			}
		}

		@Override
		public void onFail(String error, int errCode) {
			dismissProgressDialog();
			// Only a server message containing 删除 is shown as-is; any other error, or none, gets
			// the generic text.
			if(error != null && error.contains("删除")) {
				ToastUtils.showShort(error);
			} else {
				ToastUtils.showShort("打开页面失败");
			}
		}
	}

	/**
	 * Serves both video and pic messages, converting the media to PostData before opening
	 * PostDetailActivity.
	 */
	private class MediaDetailCallback implements HttpCallback<MediaData> {
		private int messageId;

		public MediaDetailCallback(int messageId) {
			this.messageId = messageId;
		}

		@Override
		public void onSuccess(ApiResponse<MediaData> response) {
			dismissProgressDialog();
			if(mActivity != null && mList != null) {
				// 更新新消息显示
				removeNewMessage(messageId);
				if (mAdapter != null) {
					mAdapter.notifyDataItemRangeChanged(0, mList.getListSize(), "payload_update_new_message");
				}

				// A video flag of 1 opens with COMMENT_TYPE.VIDEO; any other value, e.g. 0, opens
				// with PIC.
				PostDetailActivity.start(mActivity, ConvertUtils.convertToPostData(response.getData()),
						WallpaperListManager.LID_USER_MESSAGE_LIST,
						(response.getData().getVideo() == 1) ? CommentList.COMMENT_TYPE.VIDEO : CommentList.COMMENT_TYPE.PIC);
			}
		}

		@Override
		public void onFail(String error, int errCode) {
			dismissProgressDialog();
			// Unlike the comment callback, any non-empty server message is shown as it is.
			if(StringUtils.isEmpty(error)) {
				ToastUtils.showShort("打开页面失败");
			} else {
				ToastUtils.showShort(error);
			}
		}
	}

	/**
	 * For post messages the returned PostData is passed straight through with COMMENT_TYPE.POST.
	 */
	private class PostDetailCallback implements HttpCallback<PostData> {
		private int messageId;

		public PostDetailCallback(int messageId) {
			this.messageId = messageId;
		}

		@Override
		public void onSuccess(ApiResponse<PostData> response) {
			dismissProgressDialog();
			// If the fragment has lost its activity or list, the dialog is still dismissed, but
			// the message is neither unmarked nor opened.
			if(mActivity != null && mList != null) {
				// 更新新消息显示
				removeNewMessage(messageId);
				if (mAdapter != null) {
					mAdapter.notifyDataItemRangeChanged(0, mList.getListSize(), "payload_update_new_message");
				}

				PostDetailActivity.start(mActivity, response.getData(), WallpaperListManager.LID_USER_MESSAGE_LIST, CommentList.COMMENT_TYPE.POST);
			}
		}

		@Override
		public void onFail(String error, int errCode) {
			dismissProgressDialog();
			if(StringUtils.isEmpty(error)) {
				ToastUtils.showShort("打开页面失败");
			} else {
				ToastUtils.showShort(error);
			}
		}
	}
}
