/*
 * Shows one comment as a fixed header above the list of replies to it, and lets the user send a
 * reply with text and optional picked media. getList reads the fragment arguments into fields such
 * as comment, which getAdapter, initViews and the send path then read. A send runs a chain of
 * checks, uploads the media through BCSUpload, reports the comment in its reportToServer callback,
 * and inserts the result at the top of the list on the UI thread. Praise, diss and count updates
 * arrive as EventManager events handled in update(), including one that onRefresh triggers itself
 * through CommentUpdateCallback.
 */
package com.soldaren.wallpaper.ui.community;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.ui.adapter.IAdapterNativeAd;
import com.soldaren.common.ui.adapter.SimpleLoadMoreView;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.base.BaseListFragment;
import com.soldaren.common.ui.view.PraiseView;
import com.soldaren.common.ui.view.recycler.FixLinearLayoutManager;
import com.soldaren.common.ui.view.recycler.LinearItemDecoration;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.adapter.SendCommentMediaAdatper;
import com.soldaren.wallpaper.data.api.BCSUpload;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.Constant;
import com.soldaren.wallpaper.kernel.ServerConfig;
import com.soldaren.wallpaper.list.CommentList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.listeners.CommonMediaClickListener;
import com.soldaren.wallpaper.listeners.CommonPraiseAndDissClickListener;
import com.soldaren.wallpaper.listeners.CommonUserHeadClickListener;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.CommentData;
import com.soldaren.wallpaper.model.CommentReplyeeData;
import com.soldaren.wallpaper.model.MediaData;
import com.soldaren.wallpaper.model.PostData;
import com.soldaren.wallpaper.model.SendCommentResponseData_Temp;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.ui.community.adapter.PostDetailCommentAdapter;
import com.soldaren.wallpaper.ui.local.LocalDataActivity;
import com.soldaren.wallpaper.ui.local.LocalDataOption;
import com.soldaren.wallpaper.user.UserLoginActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件描述：评价页面
 * 1.页面显示
 * 2.事件处理
 * 3.上传服务器
 *
 */
public class CommentDetailFragment extends BaseListFragment<CommentList, PostDetailCommentAdapter> implements Observer {
	private static final String TAG = "CommentDetailFragment";

	/**
	 * newInstance writes these argument keys and getList reads them back, so both sides must keep
	 * using the same constants.
	 */
	private static final String KEY_LIST_ID = "key_list_id";
	private static final String KEY_COMMENT_TYPE = "key_comment_type";
	private static final String KEY_POST_ID = "key_post_id";
	private static final String KEY_POST_SUID = "key_post_suid";
	private static final String KEY_COMMENT_DATA = "key_comment_data";
	private static final String KEY_LOOK_AT_SOURCE = "key_look_at_source";

	/**
	 * onActivityResult matches this request code to pick up the media chosen on the
	 * LocalDataActivity page.
	 */
	private static final int REQUEST_SELECT_MEDIA = 101;

	/**
	 * Created in initMediaList and handed to mediaAdapter, so removing or clearing items here and
	 * then notifying the adapter keeps the media strip in step; the click listeners return early
	 * while it is still null.
	 */
	private ArrayList<BaseData> selectedMedia; // 选择的图片

	/**
	 * commentType and postId, both filled in getList, choose which detail request
	 * LookAtSourceClickListener sends.
	 */
	private CommentList.COMMENT_TYPE commentType;
	private int listId;  // 列表ID
	private int postId;// 帖子ID
	private int postSuid;
	/**
	 * Set only in getList; it supplies the header, the id of the reply list, and the parent id of
	 * every reply sent from this page.
	 */
	private CommentData comment; // 当前查看的评论

	/**
	 * Stays true until the first real load result arrives; onBeginLoadList uses it to show the
	 * loading UI only once, and onListUpdate uses it for the one-time cache fallback.
	 */
	private boolean isFirstLoad = true; // 是否第一次加载数据

	private EditText commentEditText; // 评论输入框
	private LinearLayout commentSendLayout; // 底部发送视图
	private RecyclerView mediaRecyclerView; // 选择图片列表
	private SendCommentMediaAdatper mediaAdapter; // 选择图片适配器
	private ProgressDialog sendingDialog; // 发送中对话框
	private ProgressDialog loadingDialog; // 加载中对话框

	/**
	 * Starts as comment, is replaced by a tapped list item in onItemClick, and is reset by a
	 * header tap; only when it differs from comment does the report carry reply_cmtid and
	 * reply_suid.
	 */
	private CommentData replyTarget; // 要回复的目标对象（即在那一条下回复）
	private boolean lookAtSource = false;

	/**
	 * Reset in initViews and incremented once for each report the server accepts.
	 */
	private int sentCount; // 在该页面，总的发送数量

	@Override
	protected int getLayoutId() {
		return R.layout.wallpaperdd_fragment_comment_detail;
	}

	@Override
	protected void initViews() {
		// comment is only set in getList, so the replyTarget copy below is null unless getList ran
		// before this method.
		super.initViews();
		isFirstLoad = true;
		sentCount = 0;

		// 默认的回复目标为当前的comment
		replyTarget = comment;

		// 添加评论Header
		View headerView = createHeaderView();
		if (headerView != null) {
			// The header becomes adapter header 0, and both update and updateHeaderCounts later
			// look up its praise and diss views through getHeaderView(0).
			mAdapter.addHeaderView(headerView);
			// 点击Header回复对应的comment
			headerView.setOnClickListener(new HeaderReplyClickListener());
		}

		// 设置加载失败的提示信息
		TextView textView = mListFailedView.findViewById(R.id.text_tv);
		textView.setText("评论详情加载失败，点击重试");

		setLoadMoreView(new SimpleLoadMoreView() {
			@Override
			public int getLayoutId() {
				return R.layout.common_no_end_load_more_view;
			}
		});

		// 设置内容区背景色
		mAdapter.setContentViewBackGroudColor(Color.rgb(245, 246, 247));

		// item为空的情况
		mAdapter.setEmptyView(R.layout.wallpaperdd_comment_detail_empty_default);

		// 设置最热评论和最新评论的标识号
		mAdapter.setHotGroupPos(-1);
		// Both group positions are set to -1 here, the same values createHeaderView gives the
		// header's own adapter.
		mAdapter.setNewGroupPos(-1);

		addItemDecoration(new CommentDetailItemDecoration());

		// 初始化评论编辑框
		commentEditText = mView.findViewById(R.id.comment_et);
		commentSendLayout = mView.findViewById(R.id.comment_send_ll);

		// 初始化回复图片列表
		mediaRecyclerView = mView.findViewById(R.id.comment_send_media_rv);
		// Must follow the mediaRecyclerView lookup, because initMediaList sets that view's layout
		// manager and adapter and also creates selectedMedia, which the send and picker listeners
		// check.
		initMediaList();

		// 监听“选择图片”事件
		View selectMediaView = mView.findViewById(R.id.select_pic_iv);
		selectMediaView.setOnClickListener(new SelectMediaClickListener());

		// 监听“发送”按钮事件
		View sendView = mView.findViewById(R.id.comment_send_tv);
		sendView.setOnClickListener(new SendCommentClickListener());

		// 用户头像点击事件
		mAdapter.setOnUserHeadClickListener(new CommonUserHeadClickListener().
				setLogPage("评论详情"));

		// Item点赞事件
		mAdapter.setOnItemPraiseAndDissClickListener(new CommonPraiseAndDissClickListener());

		// Item回复点击事件
		mAdapter.setOnItemCommentClickListener(new ListCommentClickListener());

		// Item媒体点击事件
		mAdapter.setOnItemMediaClickListener(new CommonMediaClickListener().
				setLogName("评论详情评论图片/视频"));

		// The three registrations here are undone in onDestroyView, and update() receives all
		// three events.
		EventManager.getInstance().registerEvent("event_comment_addpraisenum", this);
		EventManager.getInstance().registerEvent("event_comment_adddissnum", this);
		EventManager.getInstance().registerEvent("event_update_res_detail", this);
	}

	@Override
	protected void onActivityCreatedRetrieveData() {
		// Resetting the flag before refreshing lets the first result of this load go through the
		// cache fallback in onListUpdate again.
		isFirstLoad = true;
		startRefreshing();
	}

	@Override
	protected void onListUpdate(MelnodexList list, int retcode) {
		super.onListUpdate(list, retcode);

		// The input bar copies the list's visibility, so it only shows while the list itself is
		// shown.
		if (commentSendLayout != null) {
			commentSendLayout.setVisibility(mListRv.getVisibility());
		}

		if (isFirstLoad) {
			if (mListFailedView.getVisibility() == View.VISIBLE) {
				// The flag is cleared before the nested onListUpdate call below, so that call
				// skips this block and cannot recurse a second time. When the load failed with an
				// empty list, cached data is read first and then shown by re-running the update
				// with retcode 0.
				isFirstLoad = false;
				if(list.getListSize() == 0){
					mList.readCache();
				}
				// 用缓存数据再刷新一次
				onListUpdate(list, 0);
				if (mList.getListSize() > 0) {
					// 滚过Header，直接显示评论列表
					((LinearLayoutManager) mLayoutManager).scrollToPositionWithOffset(1, 0);
				}
			}
			// The load-started update comes before the result, so only a result ends the first
			// load.
			if (retcode != MelnodexList.MESSAGE_BEGIN_LOAD_LIST) {
				isFirstLoad = false;
			}
		}
	}

	@Override
	protected void onSuccessRetrieveDataForListEmpty() {
		// With no replies the list stays visible and the empty frame is hidden, so the header
		// comment is still shown.
		mListRv.setVisibility(View.VISIBLE);
		mEmptyFl.setVisibility(View.GONE);
	}

	@Override
	protected void onBeginLoadList() {
		// Only the first load shows the base class's loading UI; later refreshes and load-more
		// calls skip it.
		if (isFirstLoad) {
			super.onBeginLoadList();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A successful pick replaces the media adapter's data with the key_select_datas list, then
		// redraws every item with the itemdecoration payload so the spacing and index decorations
		// match the new items.
		switch (requestCode) {
			case REQUEST_SELECT_MEDIA:
				if (resultCode == Activity.RESULT_OK) {
					if (data != null) {
						ArrayList selectDatas = data.getParcelableArrayListExtra("key_select_datas");
						mediaAdapter.setData(selectDatas);
						mediaAdapter.notifyItemRangeChanged(0, mediaAdapter.getItemCount(), "payloads_update_itemdecoration");
					}
				}
				break;
		}
	}

	@Override
	public void onDestroyView() {
		// The sending dialog is dismissed and dropped, so showSendingDialog will build a new one
		// against the current activity; the event unregistrations mirror the registrations in
		// initViews.
		super.onDestroyView();
		dismissSendingDialog();
		sendingDialog = null;
		EventManager.getInstance().unregisterEvent("event_comment_addpraisenum", this);
		EventManager.getInstance().unregisterEvent("event_comment_adddissnum", this);
		EventManager.getInstance().unregisterEvent("event_update_res_detail", this);
		BCSUpload.getInstance().onDestroy();
	}

	// 回复条目
	@Override
	protected void onItemClick(View view, RecyclerView.ViewHolder holder ,int pos) {
		// 列表的情况下，被回复的评论指定为点击的条目对应的评论
		super.onItemClick(view, holder , pos);

		// Positions at or past the data size are ignored. A valid tap makes that item the reply
		// target, names its author in the input hint and opens the keyboard.
		if (pos >= mList.getListSize()) {
			return;
		}
		final CommentData targetComment = mList.getListData(pos);
		if (targetComment == null) {
			return;
		}
		replyTarget = targetComment;

		// 弹出键盘，方便用户输入
		if (commentEditText != null && targetComment.getUser() != null) {
			commentEditText.setHint("回复 " + targetComment.getUser().getName() + "：");
		}
		CommonUtils.showSoftKeyboard(commentEditText, mActivity);
	}

	/**
	 * For praise or diss events that match the viewed comment while the header exists, the count
	 * is changed in place by one and clamped at zero; for example, praisenum 0 with a cancel gives
	 * -1, which is stored as 0. For other ids, only the first list item with that id is rebound
	 * with a payload. The res-detail event instead overwrites the header counts with the values
	 * from the server.
	 */
	@Override
	public void update(Observable o, EventInfo arg) {
		// 收到点赞数更新的事件，刷新UI
		if (mList == null || mAdapter == null || comment == null) {
			return;
		}

		if (arg.getBundle() == null) {
			return;
		}

		// Praise and diss events without a non-negative id are dropped.
		int id = arg.getBundle().getInt("key_praiseanddiss_id", -1);
		// event_update_res_detail bundles carry no key_praiseanddiss_id, so they reach here with
		// id -1 and must be let through by name.
		if (id < 0 && !arg.getEventName().equalsIgnoreCase("event_update_res_detail")) {
			return;
		}

		// 更新点赞数
		boolean isToCancel;
		if (arg.getEventName().equalsIgnoreCase("event_comment_addpraisenum")) {
			// header更新数量
			if (id == comment.getId() && mAdapter.getHeaderView(0) != null) {
				isToCancel = arg.getBundle().getBoolean("key_praiseanddiss_cancel", false);

				int praisenum = comment.getPraisenum();
				if (isToCancel) {
					--praisenum;
				} else {
					++praisenum;
				}
				comment.setPraisenum(Math.max(praisenum, 0));
				TextView praiseView = (TextView) mAdapter.getHeaderView(0).findViewById(R.id.praise_tv);
				if (praiseView != null) {
					praiseView.setText(ConvertUtils.convertToWCount(comment.getPraisenum()));
				}

				// 点赞图标切换及动画效果
				LinearLayout praiseLayout = (LinearLayout) mAdapter.getHeaderView(0).findViewById(R.id.praise_ll);
				if (praiseLayout != null) {
					// The layout is selected on an add and cleared on a cancel, and only an add
					// plays the floating "+1".
					praiseLayout.setSelected(!isToCancel);
					if (isToCancel == false) {
						PraiseView view = new PraiseView(mActivity);
						view.setText("+1");
						view.show(praiseLayout, -CommonUtils.dip2px(10));
					}
				}
			} else {

				// list更新数量
				for (int i = 0; i < mList.getListSize(); ++i) {
					CommentData commentData = ((CommentList) mList).getListData(i);
					if (commentData == null) {
						continue;
					}

					if (commentData.getId() == id) {
						mAdapter.notifyDataItemChanged(i, "payloads_addpraisenum");
						break;
					}
				}
			}
		} else if (arg.getEventName().equalsIgnoreCase("event_comment_adddissnum")) {

			// header更新数量
			if (id == comment.getId() && mAdapter.getHeaderView(0) != null) {
				isToCancel = arg.getBundle().getBoolean("key_praiseanddiss_cancel", false);

				int dissnum = comment.getDissnum();
				if (isToCancel) {
					--dissnum;
				} else {
					++dissnum;
				}
				comment.setDissnum(Math.max(dissnum, 0));
				TextView dissView = (TextView) mAdapter.getHeaderView(0).findViewById(R.id.diss_tv);
				if (dissView != null) {
					dissView.setText(ConvertUtils.convertToWCount(comment.getDissnum()));
				}

				LinearLayout dissLayout = (LinearLayout) mAdapter.getHeaderView(0).findViewById(R.id.diss_ll);
				if (dissLayout != null) {
					dissLayout.setSelected(!isToCancel);
					if (isToCancel == false) {
						PraiseView view = new PraiseView(mActivity);
						view.setText("+1");
						view.setTextColor(Color.argb(0xFF, 0XFF, 0X6C, 0X88));
						view.show(dissLayout, -CommonUtils.dip2px(10));
					}
				}
			} else { // list更新数量
				for (int i = 0; i < mList.getListSize(); ++i) {
					CommentData commentData = ((CommentList) mList).getListData(i);
					if (commentData == null) {
						continue;
					}

					if (commentData.getId() == id) {
						mAdapter.notifyDataItemChanged(i, "payloads_adddissnum");
						break;
					}
				}
			}
		} else if (arg.getEventName().equalsIgnoreCase("event_update_res_detail")) {

			// 新增评论事件
			if (arg.getBundle() == null) {
				return;
			}
			Bundle bundle = arg.getBundle();
			int listId = bundle.getInt("key_list_id", -1);
			// Only bundles carrying the list id that CommentUpdateCallback and the send path put
			// in are handled.
			if (listId != 999999984) { // 不是我关注的列表，忽略
				return;
			}
			String commentTypeString = bundle.getString("key_comment_type", null);
			if (commentTypeString == null) {
				return;
			}
			// Enum valueOf throws IllegalArgumentException for a name that matches no constant.
			CommentList.COMMENT_TYPE commentType = CommentList.COMMENT_TYPE.valueOf(commentTypeString);
			if (commentType != CommentList.COMMENT_TYPE.COMMENT) { // 不是评论回复
				return;
			}

			// 得到评论数据
			CommentData newComment = bundle.getParcelable("key_data");
			if (newComment == null) {
				return;
			}

			// 更新点赞数和踩数
			updateHeaderCounts(newComment.getPraisenum(), newComment.getDissnum());
		}
	}

	/**
	 * Each count is stored and shown only when its header text view exists, so a header missing
	 * one view leaves that count unchanged.
	 */
	void updateHeaderCounts(int praiseNum, int dissNum) {
		if (comment != null && mAdapter != null && mAdapter.getHeaderView(0) != null) {
			TextView tv = mAdapter.getHeaderView(0).findViewById(R.id.praise_tv);
			if (tv != null) {
				comment.setPraisenum(praiseNum);
				tv.setText(ConvertUtils.convertToWCount(comment.getPraisenum()));
			}

			tv = mAdapter.getHeaderView(0).findViewById(R.id.diss_tv);
			if (tv != null) {
				comment.setDissnum(dissNum);
				tv.setText(ConvertUtils.convertToWCount(comment.getDissnum()));
			}
		}
	}

	@Override
	protected void onRefresh() {
		super.onRefresh();
		// The callback is a static class with no fragment reference, so the fresh counts come back
		// only through the event handled in update().
		if (comment != null) {
			// 更新当前的评论数，获取不到直接忽略
			AppDepend.Ins.provideDataManager()
					.getCommentResDetail(String.valueOf(comment.getId()))
					.enqueue(new CommentUpdateCallback());
		}
	}

	// 获取当前评论的更新信息
	private static class CommentUpdateCallback implements HttpCallback<CommentData> {

		/**
		 * The reply goes out as event_update_res_detail with the COMMENT type and a fixed list id,
		 * which update() checks before using key_data; onFail does nothing, so the header keeps
		 * its old counts.
		 */
		@Override
		public void onSuccess(ApiResponse<CommentData> response) {
			Bundle bundle = new Bundle();
			bundle.putInt("key_list_id", 999999984);
			bundle.putString("key_comment_type", CommentList.COMMENT_TYPE.COMMENT.name());
			bundle.putParcelable("key_data", response.getData());
			EventManager.getInstance().sendEvent("event_update_res_detail", bundle);
		}

		@Override
		public void onFail(String msg, int errorCode) {

		}
	}

	//---------------------------- 内部类------------------------------------------------------------------------------
	// 选择媒体
	private class SelectMediaClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The current selection goes to the picker page, and the new selection returns through
			// onActivityResult under REQUEST_SELECT_MEDIA.
			if (selectedMedia == null) {
				return;
			}

			LocalDataOption option = new LocalDataOption();
			option.setPageType(LocalDataOption.EPageType.SELECT)
					.setDataType(252)
					.setSelectDatas(selectedMedia);
			LocalDataActivity.startForResult(CommentDetailFragment.this, REQUEST_SELECT_MEDIA, option);
		}
	}

	// 删除图片
	private class DeleteMediaClickListener implements BaseQuickAdapter.OnItemChildClickListener {

		@Override
		public void onItemChildClick(BaseQuickAdapter adapterQuick, View view, int pos) {
			// Only the delete_iv child is handled. After the removal, items from pos onward are
			// rebound with the index payload so their numbering redraws; for example, removing pos
			// 0 of 3 leaves 2 items and rebinds positions 0 and 1.
			if (view.getId() == R.id.delete_iv) {
				if (mediaAdapter != null && selectedMedia != null) {
					mediaAdapter.notifyItemRemoved(pos);
					selectedMedia.remove(pos);
					if (pos < selectedMedia.size()) {
						// 要通知后面的位置更新序号，ItemDecoration根据序号绘制
						mediaAdapter.notifyItemRangeChanged(pos, selectedMedia.size() - pos, "payloads_update_index");
					}
				}
			}
		}
	}

	// 发送评论
	private class SendCommentClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The checks run in order: send rate, empty input, repeated text, login, phone
			// binding. Any check that fails stops the send before the dialog is shown or anything
			// is uploaded.
			if (mActivity == null || commentEditText == null || selectedMedia == null) {
				return;
			}

			// 限制评论的时间间隔
			final long lastTime = AppDepend.Ins.provideDataManager().getLastCommentTime();
			final long now = System.currentTimeMillis();
			// The interval comes from the comment_interval config value in seconds, 20 by default,
			// times 1000 ms; for example, a tap 15000 ms after the last send is under 20000 and is
			// refused.
			if (now - lastTime < ConvertUtils.convertToInt(ServerConfig.getInstance().getConfig("comment_interval"), 20) * 1000) {
				ToastUtils.showShort(ConvertUtils.convertToString(ServerConfig.getInstance().getConfig("comment_interval_text"),
						"您评论的太快了，休息一下在评论吧"));
				return;
			}

			// 提交前判断评论的有效性
			if (StringUtils.isEmpty(commentEditText.getText().toString())
					&& selectedMedia.size() == 0) {
				ToastUtils.showShort("您还没有输入评论哦");
				return;
			}

			if (StringUtils.checkCommentRepeat(Constant.COMMENTS, commentEditText.getText().toString())) {
				ToastUtils.showShort("不能发送重复评论");
				return;
			}

			// 未登录时先去登录
			if (!WallpaperLoginUtils.getInstance().isLogin()) {
				UserLoginActivity.start(mActivity);
				return;
			}

			// 绑定手机号
			if (WallpaperLoginUtils.getInstance().bindPhone("phone_verify_comment_enable", mActivity)) {
				return;
			}

			showSendingDialog();
			// 在该评论下，回复一条带图(也可以不带图)的新评论
			BCSUpload.getInstance().setListener(new BCSUpload.UploadListener() {

				@Override
				public void onUploadBegin() {
					if (sendingDialog != null) {
						sendingDialog.setMessage("正在发送(0%)...");
					}
				}

				@Override
				public void onUploadProgress(long uploadedSize, long totalSize) {
					if (sendingDialog != null) {
						// Multiplying before dividing keeps the integer percentage from dropping
						// to 0; for example, 300 of 1200 bytes gives 30000 / 1200 = 25.
						long percent = uploadedSize * 100 / totalSize;
						sendingDialog.setMessage("正在发送(" + percent + "%)...");
					}
				}

				@Override
				public void onOneSuccess(int index, int totalSuccess) {
				}

				@Override
				public void onAllSuccess() {
					// 记录最后评论的时间，防止太频繁提交评论
					AppDepend.Ins.provideDataManager().setLastCommentTime(now);
				}

				@Override
				public void onUploadFailed(int errorCode, Object extra) {
					if (mActivity == null) {
						return;
					}
					String hint = "发送失败！";

					// Code 1001 keeps the generic hint, 1003 uses extra only when it is non-empty,
					// and any code not listed prefers extra before falling back to the apology
					// text.
					switch (errorCode) {
						case 1000:
							hint = "发送失败！文件未找到";
							break;
						case 1001:
							break;
						case 1002:
							hint = "发送失败！网络错误";
							break;
						case 1003: {
							String extraHint = ConvertUtils.convertToString(extra, "");
							if (!StringUtils.isEmpty(extraHint)) hint = extraHint;
							break;
						}
						default:
							// 其他错误优先用返回的提示
							hint = ConvertUtils.convertToString(extra,"");
							if (StringUtils.isEmpty(hint)) hint = "很抱歉，发送失败了，请稍后重试。";
							break;
					}
					ToastUtils.showShort(hint);
					dismissSendingDialog();
				}
			});

			BCSUpload.getInstance()
					.putObjects(selectedMedia, null, new BCSUpload.ReportToServerCallback() {

						@Override
						public BCSUpload.ReportResult reportToServer(JSONObject voice_list) {
							// The upload's voice_list JSON gains any reply fields and is sent with
							// a synchronous execute(); the list and views are only touched inside
							// runOnUiThread.
							if (comment == null || commentEditText == null) {
								dismissSendingDialog();
								return new BCSUpload.ReportResult(false, null);
							}

							try {
								// Reply fields are added only when the target has a positive id
								// other than the viewed comment's, so a reply to the header is
								// sent as a plain reply to comment.
								if (replyTarget != null && replyTarget.getId() > 0 && replyTarget.getId() != comment.getId()) {
									voice_list.put("reply_cmtid", replyTarget.getId());
									if (replyTarget.getUser() != null && replyTarget.getUser().getSuid() > 0) {
										voice_list.put("reply_suid", replyTarget.getUser().getSuid());
									}
								}
							} catch (JSONException e) {
								DDLog.e(TAG, "reportToServer: " + e.getMessage());
							}

							// 上报到服务器
							ApiResponse<SendCommentResponseData_Temp> response = AppDepend.Ins.provideDataManager().
									reportComment(voice_list, CommentList.COMMENT_TYPE.COMMENT,
											comment.getId(),
											comment.getUser() == null ? -1 : comment.getUser().getSuid(),
											commentEditText.getText().toString()).execute();

							if (!response.isSucceed()) {
								dismissSendingDialog();
								// A refused report returns the server prompt in the ReportResult
								// and closes the dialog.
								return new BCSUpload.ReportResult(false, response.getPrompt());
							} else {
								final SendCommentResponseData_Temp sentData = response.getData();
								sentCount++;
								CommonUtils.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// 添加到评论列表
										mList.addData(0, buildSentComment(sentData));
										dismissSendingDialog();
										// 刷新界面
										if (mAdapter != null) {
											mAdapter.notifyDataItemInserted(0);
											if (mAdapter.getItemCount() > 1) {
												mAdapter.notifyItemRangeChanged(1, mAdapter.getItemCount());
											}
										}
										if (commentEditText != null) {
											commentEditText.setText("");
										}
										CommonUtils.closeSoftKeyboard(mActivity);
										if (selectedMedia != null && mediaAdapter != null) {
											selectedMedia.clear();
											mediaAdapter.notifyDataSetChanged();
										}

										// 新增评论后，发送更新回复数量的事件信息
										Bundle bundle = new Bundle();
										bundle.putString("key_comment_type", CommentList.COMMENT_TYPE.COMMENT.name());
										bundle.putInt("key_comment_id", comment.getId());
										bundle.putInt("key_list_id", 999999984);
										// The event carries the parent comment id and list id so
										// other pages can update that comment's reply count.
										EventManager.getInstance().sendEvent("event_comment_add", bundle);
									}
								});
								return new BCSUpload.ReportResult(true, null);
							}
						}
					});
		}
	}

	// 根据服务端返回生成新评论数据
	private CommentData buildSentComment(SendCommentResponseData_Temp sendData) {
		// A null response gives an empty CommentData. Otherwise the i-th media id from the server
		// is written into the i-th selected item, and items that are neither WallpaperData nor
		// VideoData are left out. All counters start at zero, and to_comment describes the viewed
		// comment together with its first media item. Unlike the report, replyee is set for any
		// non-null target, even when that target is the viewed comment.
		CommentData newComment = new CommentData();
		if (sendData == null) {
			return newComment;
		}

		newComment.setId(sendData.getId());
		newComment.setUser(WallpaperLoginUtils.getInstance().getUserData());
		if(replyTarget != null){
			CommentReplyeeData commentReplyeeData = new CommentReplyeeData();
			if (replyTarget.getUser() != null){
				commentReplyeeData.setSuid(replyTarget.getUser().getSuid());
				commentReplyeeData.setName(replyTarget.getUser().getName());
			}
			commentReplyeeData.setCmtid(replyTarget.getId());
			newComment.setReplyee(commentReplyeeData);
		}

		newComment.setText(commentEditText.getText().toString());
		ArrayList<MediaData> media = new ArrayList<>();
		if (selectedMedia != null && selectedMedia.size() > 0) {
			for (int i = 0; i < selectedMedia.size(); ++i) {
				BaseData data = selectedMedia.get(i);
				MediaData mediaData = null;

				if (sendData.getMedia() != null && sendData.getMedia().size() > i) {
					// 服务端的返回值
					data.setDataid(sendData.getMedia().get(i));
				}

				if (data instanceof WallpaperData) {
					WallpaperData wallpaperData = (WallpaperData) data;
					mediaData = wallpaperData.convertToMediaData();
				} else if (data instanceof VideoData) {
					VideoData videoData = (VideoData) data;
					mediaData = videoData.convertToMediaData();
				}

				if (mediaData != null) {
					media.add(mediaData);
				}
			}
		}

		newComment.setMedia(media);
		newComment.setTime(sendData.getTime());
		newComment.setPraisenum(0);
		newComment.setDissnum(0);
		newComment.setCommentnum(0);
		newComment.setSharenum(0);
		newComment.setViewnum(0);
		newComment.setReply(null);
		newComment.setDev(CommonUtils.getDeviceName());

		// 被回复的评论信息
		MediaData commentMedia = null;
		if (comment.getMedia() != null && comment.getMedia().size() > 0) {
			commentMedia = comment.getMedia().get(0);
		}
		newComment.setTo_comment(ConvertUtils.convertToCommentToData(CommentList.COMMENT_TYPE.COMMENT,
				comment.getText(), comment.getId(), comment.getUser(), commentMedia));

		return newComment;
	}

	// 创建一个待回复的评论view
	private View createHeaderView() {

		// 这里为comment创建个列表
		CommentList subList = new CommentList(CommentList.COMMENT_TYPE.COMMENT, 0, false);

		// 反射设置下List中的值，设置为comment对应的数据
		MyArrayList datas = new MyArrayList();
		// The header is built as a one-item CommentList holding comment, bound by hand at position
		// 0 through its own PostDetailCommentAdapter, and returned as that holder's view.
		datas.add(comment);

		// The list's data is set by reflection on the mData field of CommentList's superclass; any
		// failure is logged and returns null, and initViews then adds no header.
		Class superClass = CommentList.class.getSuperclass();
		try {
			Field mDatas = superClass.getDeclaredField("mData");
			mDatas.setAccessible(true);
			mDatas.set(subList, datas);
		} catch (Exception e) {
			DDLog.e(TAG, "createCommentView: " + e.getMessage());
			return null;
		}

		PostDetailCommentAdapter adapter = new PostDetailCommentAdapter(mActivity, subList, -1);
		adapter.setNewGroupPos(-1);
		adapter.setHotGroupPos(-1);
		adapter.setShowCommentPreview(false);// 去掉下方预览

		adapter.setLookAtSource(lookAtSource);

		// The holder is created with the view type of position 0 and uses the fragment root as its
		// parent.
		ViewHolder holder = adapter.onCreateViewHolder((ViewGroup) mView,adapter.getItemViewType(0));
		adapter.onBindViewHolder(holder, 0, null);

		// 设置用户头像点击事件
		adapter.setOnUserHeadClickListener(new CommonUserHeadClickListener().
				setLogPage("评论详情"));

		// 媒体点击事件
		adapter.setOnItemMediaClickListener(new CommonMediaClickListener().
				setLogName("帖子详情评论图片/视频"));

		// 点赞事件
		adapter.setOnItemPraiseAndDissClickListener(new CommonPraiseAndDissClickListener());

		adapter.setOnItemCommentClickListener(new HeaderCommentClickListener());

		// 监听查看源信息
		adapter.setOnLookAtSourceClickListener(new LookAtSourceClickListener());

		return holder.getConvertView();
	}

	/**
	 * 初始化媒体列表的相关属性
	 */
	private void initMediaList() {
		// 初始化数据集
		selectedMedia = new ArrayList<>();
		// The ItemTouchHelper gives the media strip drag-to-reorder, a tap on an item opens it as
		// a preview at that position, and each child delete click goes through
		// DeleteMediaClickListener.
		mediaAdapter = new SendCommentMediaAdatper(selectedMedia);
		mediaAdapter.setOnItemChildClickListener(new DeleteMediaClickListener());
		mediaAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
				// 点击事件，显示大图
				CommonMediaClickListener clickListener = new CommonMediaClickListener();
				clickListener.onMediaClick(mActivity, position, selectedMedia);
			}
		});

		ItemDragAndSwipeCallback mItemDragAndSwipeCallback = new ItemDragAndSwipeCallback(mediaAdapter);
		ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(mItemDragAndSwipeCallback);

		mediaRecyclerView.setLayoutManager(new FixLinearLayoutManager(mActivity, FixLinearLayoutManager.HORIZONTAL, false));
		// The same 6dp gap is passed for both spacing values of the horizontal strip.
		int spaceSize = (int) DensityUtils.dp2px(6);
		mediaRecyclerView.addItemDecoration(new LinearItemDecoration(FixLinearLayoutManager.HORIZONTAL, spaceSize, spaceSize));
		mediaAdapter.enableDragItem(mItemTouchHelper);
		mItemTouchHelper.attachToRecyclerView(mediaRecyclerView);
		mediaRecyclerView.setAdapter(mediaAdapter);
	}

	// 加载中对话框显示
	private void showFetchingDialog() {
		// The dialog is built once and reused; it cannot be cancelled by back or outside touches,
		// and is shown only if not already showing.
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog(mActivity);
			loadingDialog.setMessage("正在获取资源，请稍后...");
			loadingDialog.setCancelable(false);
			loadingDialog.setCanceledOnTouchOutside(false);
		}

		if (loadingDialog.isShowing() == false) {
			loadingDialog.show();
		}
	}

	// 加载中对话框取消
	protected void dismissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	// 发送中对话框显示
	private void showSendingDialog() {
		// Built lazily because onDestroyView clears this field; it cannot be cancelled, so only
		// dismissSendingDialog closes it.
		if (sendingDialog == null) {
			sendingDialog = new ProgressDialog(mActivity);
			sendingDialog.setMessage("正在发送...");
			sendingDialog.setCancelable(false);
			sendingDialog.setCanceledOnTouchOutside(false);
		}

		if (sendingDialog.isShowing() == false) {
			sendingDialog.show();
		}
	}

	// 发送中对话框取消
	private void dismissSendingDialog() {
		if (sendingDialog != null && sendingDialog.isShowing()) {
			sendingDialog.dismiss();
		}
	}

	/**
	 * 创建详情页面
	 *
	 * @param listId 点击来源列表
	 * @param postId 评论所属的帖子（或视频/图片/评论）ID
	 * @param comment 查看的评论
	 * @param commentType 表示查看的评论类型，比如是在帖子中，或者在视频中查看
	 */
	public static CommentDetailFragment newInstance(int listId,
									CommentList.COMMENT_TYPE commentType,
									 int postId, int postSuid, CommentData comment,
									 boolean lookAtSource) {
		// commentType is stored by name and parsed back with valueOf in getList, so a null
		// commentType throws NullPointerException here.
		Bundle bundle = new Bundle();
		bundle.putParcelable(KEY_COMMENT_DATA, comment);
		bundle.putInt(KEY_POST_ID, postId);
		bundle.putInt(KEY_POST_SUID, postSuid);
		bundle.putString(KEY_COMMENT_TYPE, commentType.name());
		bundle.putInt(KEY_LIST_ID, listId);
		bundle.putBoolean(KEY_LOOK_AT_SOURCE, lookAtSource);

		CommentDetailFragment fragment = new CommentDetailFragment();
		fragment.setArguments(bundle);
		return fragment;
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
	protected PostDetailCommentAdapter getAdapter() {
		// The comment id is handed to the adapter that draws the reply list.
		return new PostDetailCommentAdapter(mActivity, mList, comment.getId());
	}

	@Override
	protected CommentList getList() {
		// Without arguments it returns null before reading any field. Otherwise it fills the
		// fields from the arguments and asks WallpaperListManager for the COMMENT list keyed by
		// this comment's id, whatever the stored commentType is; postSuid defaults to -1.
		if (getArguments() == null) {
			return null;
		}

		comment = getArguments().getParcelable(KEY_COMMENT_DATA);
		listId = getArguments().getInt(KEY_LIST_ID);
		commentType = CommentList.COMMENT_TYPE.valueOf(getArguments().getString(KEY_COMMENT_TYPE));
		postId = getArguments().getInt(KEY_POST_ID);
		postSuid = getArguments().getInt(KEY_POST_SUID, -1);
		lookAtSource = getArguments().getBoolean(KEY_LOOK_AT_SOURCE, false);

		return WallpaperListManager.getInstance().getCommentList(CommentList.COMMENT_TYPE.COMMENT, comment.getId());
	}

	// 列表条目的回复点击，不做处理
	private class ListCommentClickListener implements PostDetailCommentAdapter.OnItemCommentClickListener {

		/**
		 * Reply icon taps on list items do nothing; tapping the item itself goes through
		 * onItemClick.
		 */
		@Override
		public void onCommentClick(View v, int position, CommentData commentData) {

		}
	}

	// Header的回复点击，不做处理
	private class HeaderCommentClickListener implements PostDetailCommentAdapter.OnItemCommentClickListener {

		@Override
		public void onCommentClick(View v, int position, CommentData commentData) {

		}
	}

	// 点击Header，回复当前评论
	private class HeaderReplyClickListener implements View.OnClickListener {

		/**
		 * Makes the viewed comment the reply target again and puts back the generic input hint.
		 */
		@Override
		public void onClick(View v) {
			if (comment == null || mActivity == null) {
				return;
			}

			replyTarget = comment;

			// 弹出键盘，方便用户输入
			if (commentEditText != null && comment.getUser() != null) {
				commentEditText.setHint("吐槽什么尽管来吧");
			}
			CommonUtils.showSoftKeyboard(commentEditText, mActivity);

		}
	}

	// 查看源回调
	private class LookAtSourceClickListener implements PostDetailCommentAdapter.OnLookAtSourceClickListener {

		@Override
		public void onLookAtSourceClick(int position) {
			// Each known type shows the fetching dialog and sends its detail request for postId;
			// any other type does nothing and shows no dialog.
			if (commentType == CommentList.COMMENT_TYPE.POST) {
				showFetchingDialog();
				AppDepend.Ins.provideDataManager().getPostResDetail(String.valueOf(postId)).enqueue(new PostDetailCallback());
			} else if (commentType == CommentList.COMMENT_TYPE.VIDEO) {
				showFetchingDialog();
				AppDepend.Ins.provideDataManager().getVideoResDetail(String.valueOf(postId)).enqueue(new MediaDetailCallback());
			} else if (commentType == CommentList.COMMENT_TYPE.PIC) {
				showFetchingDialog();
				AppDepend.Ins.provideDataManager().getPicResDetail(String.valueOf(postId)).enqueue(new MediaDetailCallback());
			} else if (commentType == CommentList.COMMENT_TYPE.COMMENT) {
				showFetchingDialog();
				AppDepend.Ins.provideDataManager().getCommentResDetail(String.valueOf(postId)).enqueue(new CommentDetailCallback());
			}
		}
	}

	private class PostDetailCallback implements HttpCallback<PostData> {

		@Override
		public void onSuccess(ApiResponse<PostData> response) {
			// The dialog is dismissed before the activity check, so it closes even when the page
			// is already gone.
			dismissLoadingDialog();
			if (mActivity == null) {
				return;
			}

			PostDetailActivity.start(mActivity, response.getData(), listId, CommentList.COMMENT_TYPE.POST);
		}

		@Override
		public void onFail(String msg, int errorCode) {
			dismissLoadingDialog();
			if (StringUtils.isEmpty(msg)) {
				ToastUtils.showShort("打开页面失败");
			} else {
				ToastUtils.showShort(msg);
			}
		}
	}

	private class MediaDetailCallback implements HttpCallback<MediaData> {

		@Override
		public void onSuccess(ApiResponse<MediaData> response) {
			dismissLoadingDialog();
			if (mActivity == null) {
				return;
			}

			// A media item whose video value is 1 opens as VIDEO; any other value opens as PIC.
			PostDetailActivity.start(mActivity, ConvertUtils.convertToPostData(response.getData()),
									 listId, response.getData().getVideo() == 1 ? CommentList.COMMENT_TYPE.VIDEO : CommentList.COMMENT_TYPE.PIC);
		}

		@Override
		public void onFail(String msg, int errorCode) {
			dismissLoadingDialog();
			if (StringUtils.isEmpty(msg)) {
				ToastUtils.showShort("打开页面失败");
			} else {
				ToastUtils.showShort(msg);
			}
		}
	}

	private class CommentDetailCallback implements HttpCallback<CommentData> {

		@Override
		public void onSuccess(ApiResponse<CommentData> response) {
			dismissLoadingDialog();
			if (mActivity == null || mList == null) {
				return;
			}

			CommentData data = response.getData();
			// The first non-null link among to_post, to_video, to_pic and to_comment decides the
			// type, id and author suid; with none, the type stays null and both ids stay -1. The
			// text id is parsed with 0 as the fallback.
			int to_post_id = -1;
			int to_post_suid = -1;
			CommentList.COMMENT_TYPE comment_type = null;
			if (data.getTo_post() != null) {
				to_post_id = ConvertUtils.convertToInt(data.getTo_post().getTo_post_id(), 0);
				to_post_suid = data.getTo_post().getUser() == null ? -1 : data.getTo_post().getUser().getSuid();
				comment_type = CommentList.COMMENT_TYPE.POST;
			} else if (data.getTo_video() != null) {
				to_post_id = ConvertUtils.convertToInt(data.getTo_video().getTo_video_id(), 0);
				to_post_suid = data.getTo_video().getUser() == null ? -1 : data.getTo_video().getUser().getSuid();
				comment_type = CommentList.COMMENT_TYPE.VIDEO;
			} else if(data.getTo_pic() != null) {
				to_post_id = ConvertUtils.convertToInt(data.getTo_pic().getTo_pic_id(), 0);
				to_post_suid = data.getTo_pic().getUser() == null ? -1 : data.getTo_pic().getUser().getSuid();
				comment_type = CommentList.COMMENT_TYPE.PIC;
			} else if (data.getTo_comment() != null) {
				to_post_id = ConvertUtils.convertToInt(data.getTo_comment().getTo_comment_id(), 0);
				to_post_suid = data.getTo_comment().getUser() == null ? -1 : data.getTo_comment().getUser().getSuid();
				comment_type = CommentList.COMMENT_TYPE.COMMENT;
			}

			// 打开评论（在帖子/视频中回复的评论）的详情
			CommentDetailActivity.start(mActivity, listId, comment_type,
										to_post_id, to_post_suid,
										data, true);
		}

		@Override
		public void onFail(String msg, int errorCode) {
			dismissLoadingDialog();
			// Failure messages containing "删除" are shown as they are; every other failure,
			// including a null message, shows the generic text.
			if (msg != null && msg.contains("删除")) {
				ToastUtils.showShort(msg);
			} else {
				ToastUtils.showShort("打开页面失败");
			}
		}
	}
}
