/*
 * Displays the detail of one post, picture, video or comment as list headers (an ad, then the post
 * itself rendered by PostListAdapter) above its paged comment list, and lets the user write and
 * send a text or media comment. getList reads the fragment arguments into postData, listId,
 * commentType and isSexy; initViews builds the headers and registers for event-bus events.
 * onRefresh asks the server for fresh counts, and the callbacks return the result as an
 * "event_update_res_detail" event, which update applies to the header. Sending goes through
 * BCSUpload: the media is uploaded, the comment is reported, and then it is inserted at position 0
 * and announced with "event_comment_add". postData is one shared object whose counts are changed
 * in place by every event handler.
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

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.soldaren.common.BaseApplication;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.statistics.BaseUmengEvent;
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
import com.soldaren.wallpaper.ad.nativead.PostDetailNativeAd;
import com.soldaren.wallpaper.adapter.SendCommentMediaAdatper;
import com.soldaren.wallpaper.data.api.BCSUpload;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.Constant;
import com.soldaren.wallpaper.kernel.ServerConfig;
import com.soldaren.wallpaper.list.CommentList;
import com.soldaren.wallpaper.list.PostDetailCommentListWrapper;
import com.soldaren.wallpaper.list.PostList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.listeners.CommonFavorateClickListener;
import com.soldaren.wallpaper.listeners.CommonMediaClickListener;
import com.soldaren.wallpaper.listeners.CommonPostShareClickListener;
import com.soldaren.wallpaper.listeners.CommonPraiseAndDissClickListener;
import com.soldaren.wallpaper.listeners.CommonUserHeadClickListener;
import com.soldaren.wallpaper.listeners.IPraiseAndDissClickListener;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.CommentData;
import com.soldaren.wallpaper.model.MediaData;
import com.soldaren.wallpaper.model.PostData;
import com.soldaren.wallpaper.model.SendCommentResponseData_Temp;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.ui.community.adapter.PostDetailCommentAdapter;
import com.soldaren.wallpaper.ui.community.adapter.PostListAdapter;
import com.soldaren.wallpaper.ui.local.LocalDataActivity;
import com.soldaren.wallpaper.ui.local.LocalDataOption;
import com.soldaren.wallpaper.user.UserLoginActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.utils.WallpaperShareUtils;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

public class PostDetailFragment extends BaseListFragment<PostDetailCommentListWrapper, PostDetailCommentAdapter> implements Observer {
	private static final String TAG = "PostDetailFragment";
	private static final String KEY_LIST_ID = "key_list_id";
	private static final String KEY_COMMENT_TYPE = "key_comment_type";
	private static final String KEY_SEXY = "key_sexy";
	private static final String KEY_POST_DATA = "key_post_data";

	private static final int REQUEST_CODE_SELECT_MEDIA = 101;

	/**
	 * The resource shown in the post header. Its praise, diss, comment and share counts are edited
	 * in place by update and updateHeaderCounts, so the header text and this object stay in step.
	 */
	private PostData postData;
	private int listId;
	private CommentList.COMMENT_TYPE commentType;
	private boolean isSexy;
	/**
	 * Set to true at the start of each first load. onBeginLoadList and onListUpdate use it to
	 * treat the first load differently from later refreshes and load-mores.
	 */
	private boolean firstLoad = true;

	/**
	 * Holder and adapter for the single post header. Kept so that follow-state events can rebind
	 * the header with a payload, and cleared in onDestroyView.
	 */
	private ViewHolder postViewHolder;
	private PostListAdapter postListAdapter;

	private EditText commentEdit;
	private LinearLayout commentSendLayout;
	private RecyclerView sendMediaRecycler;

	private ProgressDialog progressDialog;

	private SendCommentMediaAdatper sendMediaAdapter;
	/**
	 * Media the user has picked for the comment being written. The same list backs
	 * sendMediaAdapter, is passed to BCSUpload for upload, and is read by buildCommentData after a
	 * send.
	 */
	private ArrayList<BaseData> selectedMediaList;

	/**
	 * The comment type is stored by its enum name and rebuilt with valueOf in getList, so the name
	 * written here must be a COMMENT_TYPE constant.
	 */
	public static PostDetailFragment newInstance(PostData postData, int listId, CommentList.COMMENT_TYPE type, boolean isSexy) {
		Bundle args = new Bundle();
		args.putParcelable(KEY_POST_DATA, postData);
		args.putInt(KEY_LIST_ID, listId);
		args.putString(KEY_COMMENT_TYPE, type.name());
		args.putBoolean(KEY_SEXY, isSexy);
		PostDetailFragment fragment = new PostDetailFragment();
		fragment.setArguments(args);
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
	protected int getLayoutId() {
		return R.layout.wallpaperdd_fragment_post_detail;
	}

	@Override
	protected IAdapterNativeAd getAdapterNativeAd() {
		return null;
	}

	@Override
	protected void initViews() {
		super.initViews();

		// Reset here as well as in onActivityCreatedRetrieveData, so a recreated view starts again
		// in first-load mode.
		firstLoad = true;

		// 初始化广告
		View adView = createAdView();
		if (adView != null) {
			mAdapter.addHeaderView(adView);
		}

		// 初始化帖子信息
		View postView = createPostHeaderView();
		if (postView != null) {
			mAdapter.addHeaderView(postView);
		}

		// The retry text on the failure view depends on the resource type. Types that have no case
		// keep the layout's default text.
		TextView textTv = mListFailedView.findViewById(R.id.text_tv);
		switch (commentType) {
			case POST:
				textTv.setText("帖子详情加载失败，点击重试");
				break;
			case PIC:
				textTv.setText("图片详情加载失败，点击重试");
				break;
			case VIDEO:
				textTv.setText("视频详情加载失败，点击重试");
				break;
			case COMMENT:
				textTv.setText("评论详情加载失败，点击重试");
				break;
		}

		// Replaces the base load-more footer with a layout of its own.
		setLoadMoreView(new SimpleLoadMoreView() {
			@Override
			public int getLayoutId() {
				return R.layout.common_no_end_load_more_view;
			}
		});
		mAdapter.setEmptyView(R.layout.wallpaperdd_comment_list_empty_default);
		addItemDecoration(new PostDetailItemDecoration(mList));
		// No hot-comment group at first (-1), and the new-comment group starts at item 0. When a
		// hot list arrives, these become 0 and the hot list's size. For example, 3 hot comments
		// put the new group at 3.
		mAdapter.setHotGroupPos(-1);
		mAdapter.setNewGroupPos(0);

		commentEdit = mView.findViewById(R.id.comment_et);
		commentSendLayout = mView.findViewById(R.id.comment_send_ll);
		sendMediaRecycler = mView.findViewById(R.id.comment_send_media_rv);
		initSendMediaList();

		mView.findViewById(R.id.select_pic_iv).setOnClickListener(new SelectPicClickListener());
		mView.findViewById(R.id.comment_send_tv).setOnClickListener(new SendCommentClickListener());

		mAdapter.setOnUserHeadClickListener(new CommonUserHeadClickListener().setLogPage("帖子详情列表"));
		mAdapter.setOnItemPraiseAndDissClickListener(new CommonPraiseAndDissClickListener());
		mAdapter.setOnItemCommentClickListener(new CommentItemClickListener());
		mAdapter.setOnItemMediaClickListener(new CommonMediaClickListener().setLogName("帖子详情评论图片/视频"));

		// Every name registered here is unregistered in onDestroyView. Adding an event means
		// adding it to both lists and handling it in update.
		EventManager.getInstance().registerEvent("event_post_addpraisenum", this);
		EventManager.getInstance().registerEvent("event_post_adddissnum", this);
		EventManager.getInstance().registerEvent("event_video_addpraisenum", this);
		EventManager.getInstance().registerEvent("event_video_adddissnum", this);
		EventManager.getInstance().registerEvent("event_pic_addpraisenum", this);
		EventManager.getInstance().registerEvent("event_pic_adddissnum", this);
		EventManager.getInstance().registerEvent("event_comment_addpraisenum", this);
		EventManager.getInstance().registerEvent("event_comment_adddissnum", this);
		EventManager.getInstance().registerEvent("event_comment_add", this);
		EventManager.getInstance().registerEvent("event_share_success", this);
		EventManager.getInstance().registerEvent("event_update_res_detail", this);
		EventManager.getInstance().registerEvent("event_user_follow_state_change", this);
	}

	private View createAdView() {
		// The ad container is inflated with no parent and becomes the first header. The post
		// header is added after it, so the post header is always the last header.
		ViewGroup adViewGroup = (ViewGroup) View.inflate(mActivity, R.layout.wallpaperdd_post_detail_ad_container_view, null);
		// 添加一个广告
		new PostDetailNativeAd("帖子详情").convert(mActivity, adViewGroup, 0);

		return adViewGroup;
	}

	private View createPostHeaderView() {
		// 构造list
		MelnodexList<PostData> tempList = new PostList(listId, false);
		MyArrayList<PostData> postDataList = new MyArrayList<>();
		postDataList.add(postData);
		tempList.setData(postDataList);

		// 初始化PostAdapter
		postListAdapter = new PostListAdapter(mActivity, tempList);
		postListAdapter.setDetailPage(true);
		postListAdapter.setCurrentUser(postData != null && WallpaperLoginUtils.getInstance().isCurrentUser(postData.getUser()));

		// Tapping the comment button on the post header only opens the keyboard on the bottom
		// comment box.
		postListAdapter.setOnItemCommentClickListener((view, position, data) -> showCommentKeyboard(view, position, data));
		IPraiseAndDissClickListener.RES res;
		switch (commentType) {
			case PIC:
				res = IPraiseAndDissClickListener.RES.PIC;
				break;
			case COMMENT:
				res = IPraiseAndDissClickListener.RES.COMMENT;
				break;
			case VIDEO:
				res = IPraiseAndDissClickListener.RES.VIDEO;
				break;
			case POST:
			default:
				res = IPraiseAndDissClickListener.RES.POST;
				break;
		}
		postListAdapter.setRes(res);

		// 创建帖子ViewHolder
		postViewHolder = postListAdapter.onCreateViewHolder((ViewGroup) mView, postListAdapter.getItemViewType(0));
		postListAdapter.onBindViewHolder(postViewHolder, 0, null);

		// 初始化帖子点击事件
		postListAdapter.setOnUserHeadClickListener(new CommonUserHeadClickListener().setLogPage("帖子详情列表"));
		postListAdapter.setOnItemMediaClickListener(new CommonMediaClickListener() {
			@Override
			public void onMediaClick(Activity activity, int i, ArrayList list) {
				super.onMediaClick(activity, i, list);

				// Opening the post's media also logs a "view" for the post. The author id falls
				// back to -1 when the post has no user.
				int suid = postData.getUser() != null ? postData.getUser().getSuid() : -1;
				AppDepend.Ins.provideDataManager().logPost(postData.getId(), suid, "view").enqueue(null);
			}
		}.setLogName("帖子详情"));

		// 初始化点赞点踩监听器
		postListAdapter.setOnItemPraiseAndDissClickListener(new CommonPraiseAndDissClickListener());
		// 初始化分享点击事件
		postListAdapter.setOnItemShareClickListener(new CommonPostShareClickListener().setRes(res).setPicLogParams(0, listId));
		// 初始化收藏点击事件
		postListAdapter.setOnItemFavorateClickListener(new CommonFavorateClickListener());

		View postView = postViewHolder.getConvertView();
		return postView;
	}

	@Override
	protected void onItemClick(View view, RecyclerView.ViewHolder vh, int pos) {
		super.onItemClick(view, vh, pos);
		// Ignores taps when the fragment is detached, when there is no data at that position, or
		// when the post is missing.
		if (mActivity == null || mList.getListData(pos) == null || postData == null) {
			return;
		}

		// COMMENT has no case, so comment-detail pages open the comment without logging a list
		// click.
		String logEventName = null;
		switch (commentType) {
			case POST:
				logEventName = "帖子详情";
				break;
			case PIC:
				logEventName = "图片详情";
				break;
			case VIDEO:
				logEventName = "视频详情";
				break;
		}
		if (logEventName != null) {
			BaseUmengEvent.logClickListItem(logEventName);
			AppDepend.Ins.provideDataManager().logClickListItem(logEventName).enqueue(null);
		}

		int postId = -1;
		if (postData != null) {
			postId = postData.getId();
		}

		int suid = -1;
		if (postData != null && postData.getUser() != null) {
			suid = postData.getUser().getSuid();
		}

		// The tapped item is cast to CommentData, because every item in this fragment's list is a
		// comment. postId and suid stay -1 when unknown.
		CommentDetailActivity.start(mActivity, listId, commentType, postId, suid, (CommentData) mList.getListData(pos), false);
	}

	@Override
	protected PostDetailCommentListWrapper getList() {
		if (getArguments() == null) {
			return null;
		}
		// These fields are filled from the arguments here, and initViews, createPostHeaderView and
		// onRefresh all read them.
		postData = getArguments().getParcelable(KEY_POST_DATA);
		listId = getArguments().getInt(KEY_LIST_ID);
		commentType = CommentList.COMMENT_TYPE.valueOf(getArguments().getString(KEY_COMMENT_TYPE));
		isSexy = getArguments().getBoolean(KEY_SEXY);

		// The wrapped comment list comes from the shared list manager and is keyed by resource
		// type and post id, so other screens showing the same resource use the same list.
		return new PostDetailCommentListWrapper(WallpaperListManager.getInstance().getCommentList(commentType, postData.getId()));
	}

	@Override
	protected PostDetailCommentAdapter getAdapter() {
		return new PostDetailCommentAdapter(mActivity, mList, -1);
	}

	@Override
	protected void onActivityCreatedRetrieveData() {
		// Each time the activity is created, a refresh runs in first-load mode.
		firstLoad = true;
		startRefreshing();
	}

	@Override
	protected void onBeginLoadList() {
		// Only the first load runs the base class's begin-load handling. Later refreshes and
		// load-mores skip it, so the list already on screen is left as it is while they run.
		if (firstLoad) {
			super.onBeginLoadList();
		}
	}

	// 帖子详情请求成功后，通过事件通知更新
	private static class PostResDetailCallback implements HttpCallback<PostData> {
		/**
		 * Only the list id is kept. The callback holds no reference to the fragment and reaches it
		 * only through the event bus, so any fragment showing this list id will apply the result.
		 */
		private int listId;

		public PostResDetailCallback(int listId) {
			this.listId = listId;
		}

		/**
		 * Published under the same key names that update reads back: key_list_id, key_comment_type
		 * and key_data.
		 */
		@Override
		public void onSuccess(ApiResponse<PostData> response) {
			Bundle bundle = new Bundle();
			bundle.putInt("key_list_id", listId);
			bundle.putString("key_comment_type", CommentList.COMMENT_TYPE.POST.name());
			bundle.putParcelable("key_data", response.getData());
			EventManager.getInstance().sendEvent("event_update_res_detail", bundle);
		}

		@Override
		public void onFail(String msg, int failCode) {

		}
	}

	/**
	 * Shared by the picture and video detail requests. The resource type is taken from the
	 * response itself, not from the request.
	 */
	private static class MediaResDetailCallback implements HttpCallback<MediaData> {
		private int listId;

		public MediaResDetailCallback(int listId) {
			this.listId = listId;
		}

		@Override
		public void onSuccess(ApiResponse<MediaData> response) {
			Bundle bundle = new Bundle();
			bundle.putInt("key_list_id", listId);
			// A video flag of 1 marks the data as VIDEO; any other value marks it as PIC.
			bundle.putString("key_comment_type",
					response.getData().getVideo() == 1 ? CommentList.COMMENT_TYPE.VIDEO.name() : CommentList.COMMENT_TYPE.PIC.name());
			bundle.putParcelable("key_data", response.getData());
			EventManager.getInstance().sendEvent("event_update_res_detail", bundle);
		}

		@Override
		public void onFail(String msg, int failCode) {

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The upload helper is a singleton, and its listener was set by this fragment's send
		// action, so it is released when the fragment is destroyed.
		BCSUpload.getInstance().onDestroy();
	}

	@Override
	public void onDestroyView() {
		// The wrapper's cleanup runs before the base class tears the view down.
		if (mList != null) {
			((PostDetailCommentListWrapper) mList).onDestory();
		}
		super.onDestroyView();
		dismissProgressDialog();
		progressDialog = null;
		postViewHolder = null;
		postListAdapter = null;

		// Mirrors the twelve registrations in initViews.
		EventManager.getInstance().unregisterEvent("event_post_addpraisenum", this);
		EventManager.getInstance().unregisterEvent("event_post_adddissnum", this);
		EventManager.getInstance().unregisterEvent("event_video_addpraisenum", this);
		EventManager.getInstance().unregisterEvent("event_video_adddissnum", this);
		EventManager.getInstance().unregisterEvent("event_pic_addpraisenum", this);
		EventManager.getInstance().unregisterEvent("event_pic_adddissnum", this);
		EventManager.getInstance().unregisterEvent("event_comment_addpraisenum", this);
		EventManager.getInstance().unregisterEvent("event_comment_adddissnum", this);
		EventManager.getInstance().unregisterEvent("event_comment_add", this);
		EventManager.getInstance().unregisterEvent("event_share_success", this);
		EventManager.getInstance().unregisterEvent("event_update_res_detail", this);
		EventManager.getInstance().unregisterEvent("event_user_follow_state_change", this);
	}

	@Override
	protected void onRefresh() {
		// Besides reloading comments through super, POST, VIDEO and PIC pages request fresh
		// counts. The reply arrives later through update. A COMMENT page sends no detail request.
		if (commentType == CommentList.COMMENT_TYPE.POST && postData != null) {
			AppDepend.Ins.provideDataManager().getPostResDetail(String.valueOf(postData.getId())).enqueue(new PostResDetailCallback(listId));
		} else if (commentType == CommentList.COMMENT_TYPE.VIDEO && postData != null) {
			AppDepend.Ins.provideDataManager().getVideoResDetail(String.valueOf(postData.getId())).enqueue(new MediaResDetailCallback(listId));
		} else if (commentType == CommentList.COMMENT_TYPE.PIC && postData != null) {
			AppDepend.Ins.provideDataManager().getPicResDetail(String.valueOf(postData.getId())).enqueue(new MediaResDetailCallback(listId));
		}
		super.onRefresh();
	}

	// 监听一些事件，包括评论中点赞、帖子点赞、评论数增加等
	@Override
	public void update(Observable observable, EventInfo eventInfo) {
		// Praise events count only when their resource kind matches this page's type and their id
		// matches postData. Praise and diss are handled apart from the comment, share, update and
		// follow branches below, so both chains are checked for each event.
		if ((eventInfo.getEventName().equalsIgnoreCase("event_post_addpraisenum") && commentType == CommentList.COMMENT_TYPE.POST)
				|| (eventInfo.getEventName().equalsIgnoreCase("event_video_addpraisenum") && commentType == CommentList.COMMENT_TYPE.VIDEO)
				|| (eventInfo.getEventName().equalsIgnoreCase("event_pic_addpraisenum") && commentType == CommentList.COMMENT_TYPE.PIC)) {
			// 帖子点赞数变化
			if (eventInfo.getBundle() == null) {
				return;
			} else {
				boolean isCancel = eventInfo.getBundle().getBoolean("key_praiseanddiss_cancel", false);
				int id = eventInfo.getBundle().getInt("key_praiseanddiss_id", -1);
				// Ids of 0 or below, including the default -1 when the id is missing, are ignored.
				if (postData == null || id <= 0 || id != postData.getId()) {
					return;
				}
				if (mAdapter.getHeaderView(0) != null) {
					// The post header is the last header, so its index is the header count minus
					// one.
					int headerPos =  mAdapter.getHeadersCount() - 1;
					TextView tv = mAdapter.getHeaderView(headerPos).findViewById(R.id.praise_tv);
					if (tv != null) {
						int num = postData.getPraisenum();
						if (isCancel) {
							num --;
						} else {
							num ++;
						}
						// A cancel lowers the count and anything else raises it, with a floor of
						// zero. For example, a cancel with praisenum 0 gives -1, which is stored
						// as 0.
						postData.setPraisenum(Math.max(num, 0));
						tv.setText(ConvertUtils.convertToWCount(postData.getPraisenum()));
					}

					LinearLayout layout = mAdapter.getHeaderView(headerPos).findViewById(R.id.praise_ll);
					if (layout != null) {
						// The selected state follows the event, and the floating "+1" appears only
						// for a new praise, not for a cancel.
						layout.setSelected(!isCancel);
						if (!isCancel) {
							PraiseView praiseFloat = new PraiseView(mActivity);
							praiseFloat.setText("+1");
							praiseFloat.setTextColor(ContextCompat.getColor(BaseApplication.getContext(), R.color.wallpaperdd_praise_selected_color));
							praiseFloat.show(layout, -CommonUtils.dip2px(10));
						}
					}
				}
			}
		} else if ((eventInfo.getEventName().equalsIgnoreCase("event_post_adddissnum") && commentType == CommentList.COMMENT_TYPE.POST)
				|| (eventInfo.getEventName().equalsIgnoreCase("event_video_adddissnum") && commentType == CommentList.COMMENT_TYPE.VIDEO)
				|| (eventInfo.getEventName().equalsIgnoreCase("event_pic_adddissnum") && commentType == CommentList.COMMENT_TYPE.PIC)) {
			// 帖子点踩数变化
			if (eventInfo.getBundle() == null) {
				return;
			} else {
				boolean isCancel = eventInfo.getBundle().getBoolean("key_praiseanddiss_cancel", false);
				int id = eventInfo.getBundle().getInt("key_praiseanddiss_id", -1);
				if (postData == null || id <= 0 || id != postData.getId()) {
					return;
				}
				if (mAdapter.getHeaderView(0) != null) {
					int headerPos = mAdapter.getHeadersCount() - 1;
					TextView tv = mAdapter.getHeaderView(headerPos).findViewById(R.id.diss_tv);
					if (tv != null) {
						int num = postData.getDissnum();
						if (isCancel) {
							num --;
						} else {
							num ++;
						}
						postData.setDissnum(Math.max(num, 0));
						tv.setText(ConvertUtils.convertToWCount(postData.getDissnum()));
					}

					LinearLayout layout = mAdapter.getHeaderView(headerPos).findViewById(R.id.diss_ll);
					if (layout != null) {
						layout.setSelected(!isCancel);
						if (!isCancel) {
							PraiseView praiseFloat = new PraiseView(mActivity);
							praiseFloat.setText("+1");
							praiseFloat.setTextColor(Color.argb(255, 255, 108, 136));
							praiseFloat.show(layout, -CommonUtils.dip2px(10));
						}
					}
				}
			}
		}

		if (eventInfo.getEventName().equalsIgnoreCase("event_comment_addpraisenum")) {
			// 评论点赞数增加
			if (mList == null || mAdapter == null) {
				return;
			}
			if (eventInfo.getBundle() == null) {
				return;
			} else {
				int id = eventInfo.getBundle().getInt("key_praiseanddiss_id", -1);
				// Only negative ids are skipped here, so an id of 0 would still be searched for.
				if (id < 0) {
					return;
				}
				// 找到该commentData，然后刷新对应条目
				for (int i =0; i < mList.getListSize(); i ++) {
					CommentData cmtData = (CommentData) (mList.getListData(i));
					if (cmtData != null && cmtData.getId() == id) {
						mAdapter.notifyDataItemChanged(i, "payloads_addpraisenum");
						// One comment can appear both in the hot group and again later in the
						// list, so the search goes on after a match in the hot range and stops
						// after the first match past it. With 3 hot comments and the id at 1 and
						// 5, items 1 and 5 are refreshed, then the loop ends.
						if (i >= mList.getHotCommentSize()) {
							break;
						}
					}
				}
			}
		} else if (eventInfo.getEventName().equalsIgnoreCase("event_comment_adddissnum")) {
			// 评论点踩数增加
			if (mList == null || mAdapter == null) {
				return;
			}
			if (eventInfo.getBundle() == null) {
				return;
			} else {
				int id = eventInfo.getBundle().getInt("key_praiseanddiss_id", -1);
				if (id < 0) {
					return;
				}

				// 找到该commentData，然后刷新对应条目
				for (int i = 0; i < mList.getListSize(); i ++) {
					CommentData cmtData = (CommentData) (mList.getListData(i));
					if (cmtData != null && cmtData.getId() == id) {
						mAdapter.notifyDataItemChanged(i, "payloads_adddissnum");
						if (i >= mList.getHotCommentSize()) {
							break;
						}
					}
				}
			}
		} else if (eventInfo.getEventName().equalsIgnoreCase("event_comment_add")) {
			// 评论增加
			if (eventInfo.getBundle() == null) {
				return;
			} else {
				Bundle bundle = eventInfo.getBundle();
				// Here key_comment_id carries the id of the commented resource, which is the post
				// id that the send path puts under this key.
				int resId = bundle.getInt("key_comment_id");
				CommentList.COMMENT_TYPE type = CommentList.COMMENT_TYPE.valueOf(bundle.getString("key_comment_type"));

				// The type check comes before the id check, because post, picture and video ids
				// are matched only within their own type.
				if (type != commentType) {
					return;
				}

				if (postData == null || resId != postData.getId()) {
					return;
				}

				if (mAdapter.getHeaderView(0) != null) {
					TextView tv = mAdapter.getHeaderView(mAdapter.getHeadersCount() - 1).findViewById(R.id.comment_tv);
					if (tv != null) {
						// The header count goes up by exactly one for each event, including the
						// event this fragment sends itself after its own comment succeeds.
						postData.setCommentnum(postData.getCommentnum() + 1);
						tv.setText(ConvertUtils.convertToWCount(postData.getCommentnum()));
					}
				}
			}
		} else if (eventInfo.getEventName().equalsIgnoreCase("event_share_success")) {
			// 分享成功
			if (eventInfo.getBundle() == null) {
				return;
			}
			Bundle bundle = eventInfo.getBundle();
			int resId = bundle.getInt("key_share_id");
			String type = bundle.getString("key_share_type");
			if (type == null) {
				return;
			}
			// The empty branch means "matched": the share type must belong to this page's resource
			// kind, or the event is ignored.
			if ((type.equalsIgnoreCase(WallpaperShareUtils.EShareType.POST.typeStr()) && commentType == CommentList.COMMENT_TYPE.POST)
					|| (type.equalsIgnoreCase(WallpaperShareUtils.EShareType.VIDEO.typeStr()) && commentType == CommentList.COMMENT_TYPE.VIDEO)
					|| (type.equalsIgnoreCase(WallpaperShareUtils.EShareType.PIC.typeStr()) && commentType == CommentList.COMMENT_TYPE.PIC)) {

			} else {
				return;
			}

			if (postData == null || resId != postData.getId()) {
				return;
			}

			if (mAdapter.getHeaderView(0) != null) {
				TextView tv = mAdapter.getHeaderView(mAdapter.getHeadersCount() - 1).findViewById(R.id.share_tv);
				if (tv != null) {
					postData.setSharenum(postData.getSharenum() + 1);
					tv.setText(ConvertUtils.convertToWCount(postData.getSharenum()));
				}
			}
		} else if (eventInfo.getEventName().equalsIgnoreCase("event_update_res_detail")) {
			// 信息更新，主要是评论列表的信息、分享数、评论数等
			if (eventInfo.getBundle() == null) {
				return;
			}

			Bundle bundle = eventInfo.getBundle();
			int updateListId = bundle.getInt("key_list_id", -1);
			// This fixed list id marks an update for a comment resource, whatever this fragment's
			// own listId is. Matching comments are refreshed with a payload instead of being
			// replaced.
			if (updateListId == 999999984) {
				// 评论类型资源的详情更新
				String commentTypeStr = bundle.getString("key_comment_type", null);
				if (commentTypeStr == null) {
					return;
				}
				CommentList.COMMENT_TYPE commentType = CommentList.COMMENT_TYPE.valueOf(commentTypeStr);
				if (commentType != CommentList.COMMENT_TYPE.COMMENT) {
					return;
				}

				CommentData data = bundle.getParcelable("key_data");
				if (data == null) {
					return;
				}

				// The hot and new groups are scanned in the same way as in the praise handler
				// above.
				for (int i = 0; i < mList.getListSize(); i ++) {
					if (mList.getListData(i) != null && mList.getListData(i).getId() == data.getId()) {
						// 更新第i个的评论回复信息
						mAdapter.notifyDataItemChanged(i, "payloads_update_res_detail");
						if (i >= mList.getHotCommentSize()) {
							break;
						}
					}
				}
			} else if (updateListId == listId) {
				String commentTypeStr = bundle.getString("key_comment_type", null);
				if (commentTypeStr == null) {
					return;
				}
				CommentList.COMMENT_TYPE commentType = CommentList.COMMENT_TYPE.valueOf(commentTypeStr);
				// The local commentType hides the field, so the field is named through this.
				if (commentType != this.commentType) {
					return;
				}

				if (commentType == CommentList.COMMENT_TYPE.POST) {
					PostData postData = bundle.getParcelable("key_data");
					if (postData == null) {
						return;
					}

					// 更新header(第0个）帖子的帖子详细信息
					updateHeaderCounts(postData.getPraisenum(), postData.getDissnum(), postData.getCommentnum(), postData.getSharenum());
				} else if (commentType == CommentList.COMMENT_TYPE.VIDEO || commentType == CommentList.COMMENT_TYPE.PIC) {
					MediaData mediaData = bundle.getParcelable("key_data");
					if (mediaData == null) {
						return;
					}

					// 更新header(第0个）帖子的帖子详细信息
					updateHeaderCounts(mediaData.getPraise(), mediaData.getDiss(), mediaData.getComment(), mediaData.getShare());

					// 更新评论列表
					if (mediaData.getHotcmt() != null && mediaData.getHotcmt().size() > 0) {
						if (mList != null && mAdapter != null) {
							((PostDetailCommentListWrapper) mList).setCommentHotList(mediaData.getHotcmt());
							// 更新 mAdapter, 重新设置 mAdapter 的 hot pos, new pos
							mAdapter.setHotGroupPos(0);
							// After the hot comments are swapped in, the hot group starts at 0 and
							// the new group starts right after them. For example, 2 hot comments
							// put the new group at 2.
							mAdapter.setNewGroupPos(mediaData.getHotcmt().size());
							mAdapter.notifyDataSetChanged();
						}
					}
				} else {
					return;
				}
			} else {
				return;
			}
		} else if ("event_user_follow_state_change".equalsIgnoreCase(eventInfo.getEventName())) {
			// 刷新关注状态
			if (eventInfo.getBundle() == null) {
				return;
			}

			// Rebinds only the follow button of the post header, using the adapter's named
			// payload.
			if (postListAdapter != null && postViewHolder != null) {
				postListAdapter.onBindViewHolder(postViewHolder, 0, Collections.singletonList("payloads_update_attention"));
			}
		}
	}

	@Override
	protected void onSuccessRetrieveDataForListEmpty() {
		// 评论列表为空，显示空布局
		mListRv.setVisibility(View.VISIBLE);
		// The RecyclerView stays visible so the ad and post headers, and the adapter's empty view
		// set in initViews, remain on screen.
		mEmptyFl.setVisibility(View.GONE);
	}

	@Override
	protected void onListUpdate(MelnodexList list, int status) {
		super.onListUpdate(list, status);

		// The comment box at the bottom is shown or hidden together with the list.
		if (commentSendLayout != null) {
			commentSendLayout.setVisibility(mListRv.getVisibility());
		}

		if (firstLoad) {
			// When the first load ends on the failure view, cached comments are read if the list
			// is empty, and the update runs again with status 0. firstLoad is cleared first, so
			// that inner call does not enter this branch again.
			if (mListFailedView.getVisibility() == View.VISIBLE) {
				firstLoad = false;
				if (list.getListSize() == 0) {
					mList.readCache();
				}
				onListUpdate(list, 0);
				// With the ad header at position 0, position 1 is the post header, which is
				// scrolled to the top.
				if (mList.getListSize() > 0) {
					((LinearLayoutManager) mLayoutManager).scrollToPositionWithOffset(1, 0);
				}
			}
			// The load-started update comes before the result, so only a result ends the first
			// load.
			if (status != MelnodexList.MESSAGE_BEGIN_LOAD_LIST) {
				firstLoad = false;
			}
		}
	}

	private void initSendMediaList() {
		selectedMediaList = new ArrayList<>();
		sendMediaAdapter = new SendCommentMediaAdatper(selectedMediaList);
		sendMediaAdapter.setOnItemChildClickListener(new DeleteChildClickListener());
		sendMediaAdapter.setOnItemClickListener(new MediaItemClickListener());
		// The drag callback lets the user reorder the picked media by dragging. Because
		// selectedMediaList backs the adapter, that order is the upload order.
		ItemDragAndSwipeCallback itemDragAndSwipeCallback = new ItemDragAndSwipeCallback(sendMediaAdapter);
		ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemDragAndSwipeCallback);
		sendMediaRecycler.setLayoutManager(new FixLinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
		int space = (int) DensityUtils.dp2px(6);
		sendMediaRecycler.addItemDecoration(new LinearItemDecoration(0, space, space));
		sendMediaAdapter.enableDragItem(itemTouchHelper);

		// The touch helper is attached before the adapter is set. Drag was enabled on the adapter
		// with this same helper.
		itemTouchHelper.attachToRecyclerView(sendMediaRecycler);
		sendMediaRecycler.setAdapter(sendMediaAdapter);
	}

	private class SendCommentClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Checks run in order: resource kind, rate limit, empty input, duplicate text, login,
			// phone binding. The first check that fails shows its message or screen and ends the
			// send.
			if (mActivity == null || commentEdit == null || selectedMediaList == null) {
				return;
			}

			// Pictures and videos flagged sexy cannot be commented on, and neither can resources
			// with a media item of category 28. Posts and comments skip both checks.
			if (commentType == CommentList.COMMENT_TYPE.PIC || commentType == CommentList.COMMENT_TYPE.VIDEO) {
				if (isSexy) {
					if (commentType == CommentList.COMMENT_TYPE.PIC) {
						ToastUtils.showShort("该图片不允许评论");
					} else {
						ToastUtils.showShort("该视频不允许评论");
					}
					return;
				}

				if (postData != null && postData.getMedia() != null) {
					for (MediaData item : postData.getMedia()) {
						if (item != null && item.getCategory() == 28) {
							if (commentType == CommentList.COMMENT_TYPE.PIC) {
								ToastUtils.showShort("该图片不允许评论");
							} else {
								ToastUtils.showShort("该视频不允许评论");
							}
							return;
						}
					}
				}
			}

			// The rate limit reads its interval in seconds from server config, with a default of
			// 20. For example, a comment 10 s after the last one gives 10000 ms < 20000 ms and is
			// refused.
			long lastTime = AppDepend.Ins.provideDataManager().getLastCommentTime();
			long currentTime = System.currentTimeMillis();
			long duration = currentTime - lastTime;
			if (duration < ConvertUtils.convertToInt(ServerConfig.getInstance().getConfig("comment_interval"), 20) * 1000) {
				ToastUtils.showShort(ConvertUtils.convertToString(ServerConfig.getInstance().getConfig("comment_interval_text"), "您评论的太快了，休息一下在评论吧"));
				return;
			}

			// A comment needs text or at least one media item. A media-only comment with empty
			// text is allowed.
			if (StringUtils.isEmpty(commentEdit.getText().toString()) && selectedMediaList.size() == 0) {
				ToastUtils.showShort("您还没有输入评论哦");
				return;
			}

			// The text is compared against Constant.COMMENTS, and a send that matches is refused.
			if (StringUtils.checkCommentRepeat(Constant.COMMENTS, commentEdit.getText().toString())) {
				ToastUtils.showShort("不能发送重复评论");
				return;
			}

			if (!WallpaperLoginUtils.getInstance().isLogin()) {
				UserLoginActivity.start(mActivity);
				return;
			}

			// A true result from bindPhone stops the send here.
			if (WallpaperLoginUtils.getInstance().bindPhone("phone_verify_comment_enable", mActivity)) {
				return;
			}

			// The dialog cannot be cancelled, so it stays up until an upload failure, a report
			// failure or the success path closes it.
			showSendingDialog();

			// The listener is set on the shared upload singleton before each send, replacing
			// whatever was set before.
			BCSUpload.getInstance().setListener(new BCSUpload.UploadListener() {
				@Override
				public void onUploadBegin() {
					if (progressDialog != null) {
						progressDialog.setMessage("正在发送(0%)...");
					}
				}

				@Override
				public void onUploadProgress(long currentSize, long totalSize) {
					if (progressDialog != null) {
						// Progress is computed as a whole percent. For example, 300 of 1200 bytes
						// gives 30.
						long uploadedSize = currentSize * 100 / totalSize;
						progressDialog.setMessage("正在发送(" + uploadedSize + "%)...");
					}
				}

				@Override
				public void onOneSuccess(int index, int total) {
					// do nothing
				}

				@Override
				public void onAllSuccess() {
					// The send time taken when the button was pressed, not the time of success,
					// becomes the start of the next rate-limit interval.
					AppDepend.Ins.provideDataManager().setLastCommentTime(currentTime);
				}

				@Override
				public void onUploadFailed(int reason, Object obj) {
					if (mActivity == null) {
						return;
					}

					String failReason = "发送失败！";
					// Codes 1000 and 1002 have fixed messages, and 1001 keeps the generic one.
					// 1003 uses the text from obj if there is any, and other codes use obj's text
					// or a generic retry message.
					switch (reason) {
						case 1000:
							failReason = "发送失败！文件未找到";
							break;
						case 1001:
							break;
						case 1002:
							failReason = "发送失败！网络错误";
							break;
						case 1003:
							String tmp = ConvertUtils.convertToString(obj, "");
							if (!StringUtils.isEmpty(tmp)) {
								failReason = tmp;
							}
							break;
						default:
							failReason = ConvertUtils.convertToString(obj, "");
							if (StringUtils.isEmpty(failReason)) {
								failReason = "很抱歉，发送失败了，请稍后重试。";
							}
							break;
					}
					ToastUtils.showShort(failReason);
					dismissProgressDialog();
				}
			});
			// The selected media is uploaded first. reportToServer then receives the upload result
			// JSON and sends the comment, and its ReportResult tells the uploader whether the
			// whole send succeeded.
			BCSUpload.getInstance().putObjects(selectedMediaList, null, new BCSUpload.ReportToServerCallback() {
				@Override
				public BCSUpload.ReportResult reportToServer(JSONObject resultJson) {
					// If the fragment has lost its post, type or text box by now, the dialog is
					// closed and the send is reported as failed.
					if (postData == null || commentType == null || commentEdit == null) {
						dismissProgressDialog();
						return new BCSUpload.ReportResult(false, null);
					}
					int suid = -1;
					if (postData.getUser() != null) {
						suid = postData.getUser().getSuid();
					}
					// The report is sent with execute, and its response is checked here before
					// reportToServer returns.
					ApiResponse<SendCommentResponseData_Temp> response = AppDepend.Ins.provideDataManager().reportComment(resultJson,
							commentType, postData.getId(), suid, commentEdit.getText().toString()).execute();
					// On failure, the server's prompt is passed back as the failure reason.
					if (!response.isSucceed()) {
						dismissProgressDialog();
						String failReason = response.getPrompt();
						return new BCSUpload.ReportResult(false, failReason);
					} else {
						int postId = postData.getId();
						// List, adapter and view changes are posted to the main thread through
						// runOnUiThread.
						CommonUtils.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								((PostDetailCommentListWrapper) mList).addData(0, buildCommentData(response.getData()));
								dismissProgressDialog();
								if (mAdapter != null) {
									// Inserting at 0 adds the new comment to the wrapped list.
									// When hot comments exist, the hot group stays at 0 and the
									// new group starts after them, which brings the new comment to
									// the top of the new group.
									if (mList.getHotCommentSize() > 0) {
										// 存在热评时重新设置分组位置
										mAdapter.setHotGroupPos(0);
										mAdapter.setNewGroupPos(mList.getHotCommentSize());
									}
									mAdapter.notifyDataSetChanged();
								}

								// The text box and media list are cleared only after
								// buildCommentData has read them.
								if (commentEdit != null) {
									commentEdit.setText("");
								}
								CommonUtils.closeSoftKeyboard(mActivity);
								if (selectedMediaList != null && sendMediaAdapter != null) {
									selectedMediaList.clear();
									sendMediaAdapter.notifyDataSetChanged();
								}

								// The post id goes under key_comment_id, and the new comment goes
								// along as a preview. This same fragment receives the event too
								// and raises its own comment count by one.
								Bundle bundle = new Bundle();
								bundle.putString("key_comment_type", commentType.name());
								bundle.putInt("key_comment_id", postId);
								bundle.putInt("key_list_id", listId);
								if (mList != null && mList.getListData(0) != null) {
									bundle.putParcelable("key_comment_preview_data", mList.getListData(0));
								}
								EventManager.getInstance().sendEvent("event_comment_add", bundle);
							}
						});
						// Success is returned to the uploader at once, while the list update runs
						// later on the main thread.
						return new BCSUpload.ReportResult(true, null);
					}
				}
			});
		}
	}

	private void showCommentKeyboard(View view, int position, PostData data) {
		// The view, position and data arguments are not used. The keyboard always opens on the
		// bottom comment box.
		CommonUtils.showSoftKeyboard(commentEdit, mActivity);
	}

	private class CommentItemClickListener implements PostDetailCommentAdapter.OnItemCommentClickListener {
		@Override
		public void onCommentClick(View view, int position, CommentData data) {
			// A tap on a comment's comment button is treated like a tap on the whole item, with no
			// view holder.
			PostDetailFragment.this.onItemClick(view, null, position);
		}
	}

	private void showSendingDialog() {
		// The dialog is created once and then reused for later sends, until onDestroyView sets it
		// to null.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(mActivity);
			progressDialog.setMessage("正在发送...");
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
		}

		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	private void dismissProgressDialog() {
		// Safe to call when no dialog was ever created.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	private CommentData buildCommentData(SendCommentResponseData_Temp data) {
		CommentData commentData = new CommentData();
		// Without response data the comment is left empty: no id, text or media.
		if (data == null) {
			return commentData;
		}
		commentData.setId(data.getId());
		commentData.setUser(WallpaperLoginUtils.getInstance().getUserData());
		commentData.setText(commentEdit.getText().toString());
		ArrayList<MediaData> mediaDataList = new ArrayList<>();
		if (selectedMediaList != null && selectedMediaList.size() > 0) {
			for (int i = 0; i < selectedMediaList.size(); i ++) {
				BaseData baseData = selectedMediaList.get(i);

				// Media ids from the server are matched to the selected items by position. For
				// example, with 2 items and only 1 returned id, only the first item gets a data
				// id.
				if (data.getMedia() != null && data.getMedia().size() > i) {
					baseData.setDataid(data.getMedia().get(i));
				}

				MediaData mediaData = null;
				// Only wallpaper and video entries become media. Any other BaseData in the
				// selection is left out of the comment.
				if (baseData instanceof WallpaperData) {
					mediaData = ((WallpaperData) baseData).convertToMediaData();
				} else if (baseData instanceof VideoData) {
					mediaData = ((VideoData) baseData).convertToMediaData();
				}
				if (mediaData != null) {
					mediaDataList.add(mediaData);
				}
			}
		}
		commentData.setMedia(mediaDataList);
		commentData.setTime(data.getTime());
		commentData.setPraisenum(0);
		commentData.setDissnum(0);
		commentData.setCommentnum(0);
		commentData.setSharenum(0);
		commentData.setViewnum(0);
		commentData.setTotal_reply(0);
		commentData.setReply(null);
		commentData.setDev(CommonUtils.getDeviceName());
		// Counts start at zero and the device name is filled in. The link back to the commented
		// resource needs postData.
		if (postData == null) {
			return commentData;
		}
		// The link goes in the slot for this page's type, and the post's first media item, if any,
		// is the preview. A COMMENT page sets no link.
		switch (commentType) {
			case POST:
				commentData.setTo_post(ConvertUtils.convertToCommentToData(commentType, postData.getText(), postData.getId(), postData.getUser(),
						postData.getMedia() != null && postData.getMedia().size() > 0 ? postData.getMedia().get(0) : null));
				break;
			case VIDEO:
				commentData.setTo_video(ConvertUtils.convertToCommentToData(commentType, postData.getText(), postData.getId(), postData.getUser(),
						postData.getMedia() != null && postData.getMedia().size() > 0 ? postData.getMedia().get(0) : null));
				break;
			case PIC:
				commentData.setTo_pic(ConvertUtils.convertToCommentToData(commentType, postData.getText(), postData.getId(), postData.getUser(),
						postData.getMedia() != null && postData.getMedia().size() > 0 ? postData.getMedia().get(0) : null));
				break;
		}
		return commentData;
	}

	private class MediaItemClickListener implements BaseQuickAdapter.OnItemClickListener {
		@Override
		public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
			new CommonMediaClickListener().onMediaClick(mActivity, position, selectedMediaList);
		}
	}

	private class DeleteChildClickListener implements BaseQuickAdapter.OnItemChildClickListener {
		@Override
		public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
			// Only taps on the delete icon remove an item. Other child views are ignored.
			if (view.getId() == R.id.delete_iv) {
				if (sendMediaAdapter != null && selectedMediaList != null) {
					// The removal is announced before the item is taken out of the list. The items
					// after it are then rebound with a payload to update their index. For example,
					// deleting item 0 of 3 leaves 2 and rebinds range (0, 2).
					sendMediaAdapter.notifyItemRemoved(position);
					selectedMediaList.remove(position);
					if (position < selectedMediaList.size()) {
						sendMediaAdapter.notifyItemRangeChanged(position, selectedMediaList.size() - position, "payloads_update_index");
					}
				}
			}
		}
	}

	private class SelectPicClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (selectedMediaList == null) {
				return;
			}

			// The picker opens in select mode with the current selection, so items already picked
			// show as chosen.
			LocalDataOption option = new LocalDataOption().setPageType(LocalDataOption.EPageType.SELECT)
					.setDataType(252)
					.setSelectDatas(selectedMediaList);
			LocalDataActivity.startForResult(PostDetailFragment.this, REQUEST_CODE_SELECT_MEDIA, option);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for the media request is handled. A cancelled pick keeps the previous
		// selection.
		if (requestCode == REQUEST_CODE_SELECT_MEDIA && resultCode == Activity.RESULT_OK) {
			if (data == null) {
				return;
			}

			ArrayList<BaseData> result = data.getParcelableArrayListExtra("key_select_datas");
			// The adapter takes the picker's full result as its new data, and every item is then
			// rebound with a payload so item spacing is recomputed.
			sendMediaAdapter.setData(result);
			sendMediaAdapter.notifyItemRangeChanged(0, sendMediaAdapter.getItemCount(), "payloads_update_itemdecoration");
		}
	}

	/**
	 * Writes absolute values into postData and the post header (the last header). Each count is
	 * written only if its text view exists.
	 */
	private void updateHeaderCounts(int praiseNum, int dissNum, int commentNum, int shareNum) {
		// If there is no first header, there is no post header to update, so nothing is written,
		// not even to postData.
		if (postData == null || mAdapter == null || mAdapter.getHeaderView(0) == null) {
			return;
		}

		// The last header is the post header, because it is added after the ad header in
		// initViews.
		View header = mAdapter.getHeaderView(mAdapter.getHeadersCount() - 1);
		TextView tv = header.findViewById(R.id.praise_tv);
		TextView diss = header.findViewById(R.id.diss_tv);
		TextView comment = header.findViewById(R.id.comment_tv);
		TextView share = header.findViewById(R.id.share_tv);
		if (tv != null) {
			postData.setPraisenum(praiseNum);
			tv.setText(ConvertUtils.convertToWCount(postData.getPraisenum()));
		}
		if (diss != null) {
			postData.setDissnum(dissNum);
			diss.setText(ConvertUtils.convertToWCount(postData.getDissnum()));
		}
		if (comment != null) {
			postData.setCommentnum(commentNum);
			comment.setText(ConvertUtils.convertToWCount(postData.getCommentnum()));
		}
		if (share != null) {
			postData.setSharenum(shareNum);
			share.setText(ConvertUtils.convertToWCount(postData.getSharenum()));
		}
	}

	public void clickSetting(View v) {
		// Forwarded to the post adapter. Does nothing after onDestroyView has cleared it.
		if (postListAdapter != null) {
			postListAdapter.clickSetting(v);
		}
	}
}
