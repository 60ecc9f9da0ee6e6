/*
 * Shows post search results in a vertical list, wires per-item actions (user head, media, share,
 * comment, praise and diss, favorite), and lets a host select a post's media through an
 * ICategorySearchSelectListener. getList builds a SearchPostList of type "post" from the keyword
 * and operate arguments, and every update forwards each media item of the loaded posts to the
 * listener. initViews attaches listeners to mAdapter and subscribes this fragment to five
 * EventManager events, which onDestroyView unsubscribes. update then patches the praise, diss,
 * comment and share counts of the matching post in place and redraws only that row with a payload.
 * Taps open PostDetailActivity for the tapped post.
 */
package com.soldaren.wallpaper.ui.category;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.MyArrayList;
import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.statistics.BaseUmengEvent;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.adapter.IAdapterNativeAd;
import com.soldaren.common.ui.base.BaseListFragment;
import com.soldaren.common.ui.listener.BottomFragmentSwitchInter;
import com.soldaren.common.ui.view.recycler.LinearItemDecoration;
import com.soldaren.common.utils.ListUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.list.CommentList;
import com.soldaren.wallpaper.list.SearchPostList;
import com.soldaren.wallpaper.listeners.CommonFavorateClickListener;
import com.soldaren.wallpaper.listeners.CommonMediaClickListener;
import com.soldaren.wallpaper.listeners.CommonPostShareClickListener;
import com.soldaren.wallpaper.listeners.CommonPraiseAndDissClickListener;
import com.soldaren.wallpaper.listeners.CommonUserHeadClickListener;
import com.soldaren.wallpaper.model.MediaData;
import com.soldaren.wallpaper.model.PostData;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.ui.category.adapter.CategorySearchPostListAdapter;
import com.soldaren.wallpaper.ui.category.listener.ICategorySearchSelectListener;
import com.soldaren.wallpaper.ui.community.PostDetailActivity;
import com.soldaren.wallpaper.utils.WallpaperShareUtils;

import java.util.ArrayList;

@StatisticsPage("搜索帖子列表")
public class CategorySearchPostListFragment extends BaseListFragment<SearchPostList, CategorySearchPostListAdapter>
		implements BottomFragmentSwitchInter, Observer {
	private static final String KEY_KEYWORD = "key_keyword";
	private static final String KEY_OPERATE = "key_operate";

	/**
	 * These fields start as empty strings, but getList overwrites them with whatever the arguments
	 * hold, which can be null.
	 */
	private String keyword = "";
	private String operate = "";

	private ICategorySearchSelectListener searchSelectListener;

	public static CategorySearchPostListFragment newInstance(String keyword, String operator) {
		Bundle args = new Bundle();
		args.putString(KEY_KEYWORD, keyword);
		args.putString(KEY_OPERATE, operator);

		CategorySearchPostListFragment fragment = new CategorySearchPostListFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected CategorySearchPostListAdapter getAdapter() {
		return new CategorySearchPostListAdapter(mActivity, (MelnodexList) mList);
	}

	@Override
	protected boolean isCanRefresh() {
		return true;
	}

	@Override
	protected boolean isCanLoadMore() {
		return true;
	}

	@Override
	protected void initViews() {
		// Divider height comes from a dimension resource and is cut to whole pixels by the int
		// cast.
		addItemDecoration(new LinearItemDecoration(
				(int) getResources().getDimension(R.dimen.wallpaperdd_list_divider_height)));
		// Each click wrapper keeps the common behavior through super and also logs a search-result
		// click under the posts label.
		mAdapter.setOnUserHeadClickListener(new CommonUserHeadClickListener() {
			@Override
			public void onUserHeadClick(Activity activity, UserData userData) {
				super.onUserHeadClick(activity, userData);

				UmengEvent.logSearchResultListClick("帖子");
			}
		}.setLogPage("搜索帖子列表"));
		mAdapter.setOnItemMediaClickListener(new CommonMediaClickListener() {
			@Override
			public void onMediaClick(Activity activity, int position, ArrayList mediaDataArray) {
				super.onMediaClick(activity, position, mediaDataArray);

				UmengEvent.logSearchResultListClick("帖子");
			}
		}.setLogName("搜索帖子列表"));
		// Without a listener, nothing counts as added or selected and check clicks do nothing.
		// After a check click the adapter redraws its selection marks.
		mAdapter.setCallBack(new CategorySearchPostListAdapter.CallBack() {

			@Override
			public boolean isAdded(int position) {
				return searchSelectListener != null && searchSelectListener.isAdded(position);
			}

			@Override
			public boolean isSelected(int position) {
				return searchSelectListener != null && searchSelectListener.isSelected(position);
			}

			@Override
			public void onCheckClick(MediaData data, int position) {
				if (searchSelectListener != null) {
					searchSelectListener.onCheckClick(data);
					mAdapter.notifySelectStatus();
				}
			}
		});
		mAdapter.setOnItemShareClickListener(new CommonPostShareClickListener());
		mAdapter.setOnItemCommentClickListener(new CommentClickListener());
		mAdapter.setOnItemPraiseAndDissClickListener(new CommonPraiseAndDissClickListener());
		mAdapter.setOnItemFavorateClickListener(new CommonFavorateClickListener());
		setEmptyView(View.inflate(mActivity, R.layout.wallpaperdd_search_empty_page, null));

		// These registrations are matched one to one by the unregistrations in onDestroyView, so
		// the event names must stay in sync in both places.
		EventManager.getInstance().registerEvent("event_post_addpraisenum", this);
		EventManager.getInstance().registerEvent("event_post_adddissnum", this);
		EventManager.getInstance().registerEvent("event_comment_add", this);
		EventManager.getInstance().registerEvent("event_share_success", this);
		EventManager.getInstance().registerEvent("event_update_res_detail", this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventManager.getInstance().unregisterEvent("event_post_addpraisenum", this);
		EventManager.getInstance().unregisterEvent("event_post_adddissnum", this);
		EventManager.getInstance().unregisterEvent("event_comment_add", this);
		EventManager.getInstance().unregisterEvent("event_share_success", this);
		EventManager.getInstance().unregisterEvent("event_update_res_detail", this);
	}

	/**
	 * A comment tap logs the click through two analytics calls plus a server log request enqueued
	 * with a null callback. It then opens the post exactly as an item tap would.
	 */
	private class CommentClickListener implements CategorySearchPostListAdapter.OnItemCommentClickListener {
		@Override
		public void onCommentClick(View v, int position, PostData postData) {
			BaseUmengEvent.logClickListItem("搜索帖子列表");
			UmengEvent.logSearchResultListClick("帖子");
			AppDepend.Ins.provideDataManager().logClickListItem("搜索帖子列表").enqueue(null);

			// No ViewHolder is available here, so null is passed; this class's onItemClick uses
			// only the position.
			onItemClick(v, null, position);
		}
	}

	@Override
	protected void onItemClick(View v, RecyclerView.ViewHolder holder, int position) {
		super.onItemClick(v, holder, position);
		// Only positions inside the loaded data log the click and open the detail screen.
		if (mList != null && mList.getListSize() > position) {
			BaseUmengEvent.logClickListItem("搜索帖子");
			AppDepend.Ins.provideDataManager().logClickListItem("搜索帖子").enqueue(null);

			PostDetailActivity.start(mActivity, mList.getListData(position), 0, CommentList.COMMENT_TYPE.POST);
		}
	}

	@Override
	protected String getFailedText() {
		return getString(R.string.wallpaperdd_search_error_text);
	}

	@Override
	protected IAdapterNativeAd getAdapterNativeAd() {
		return null;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.wallpaperdd_fragment_upload_list;
	}

	@Override
	public void show() {

	}

	@Override
	public void hide() {

	}

	@Override
	public void reClick() {
		// Tapping this tab again scrolls to the top and refreshes.
		scrollToTopRefresh();
	}

	public void setSearchSelectListener(ICategorySearchSelectListener searchSelectListener) {
		this.searchSelectListener = searchSelectListener;
	}

	@Override
	protected SearchPostList getList() {
		Bundle arguments = getArguments();
		if (arguments == null) {
			return null;
		}

		keyword = arguments.getString(KEY_KEYWORD);
		operate = arguments.getString(KEY_OPERATE);

		SearchPostList searchPostList = new SearchPostList(keyword, "post", operate, false);
		searchPostList.setOnListUpdateListener(new SearchPostList.OnListUpdateListener() {
			@Override
			public void onListUpdate(MyArrayList<PostData> dataList) {
				// Selection works on media rather than posts: each non-null media item of each
				// non-null post is reported. For example, two posts with 3 and 0 media give 3
				// onChecked calls, followed by one notifySelectStatus.
				if (!ListUtils.isEmpty(dataList)) {
					for (PostData data : dataList) {
						if (data == null) {
							continue;
						}

						ArrayList<MediaData> medias = data.getMedia();
						if (ListUtils.isEmpty(medias)) {
							continue;
						}

						for (MediaData media : medias) {
							if (media == null) {
								continue;
							}

							if (searchSelectListener != null) {
								searchSelectListener.onChecked(media);
							}
						}
					}

					mAdapter.notifySelectStatus();
				}
			}
		});

		return searchPostList;
	}

	@Override
	public void update(Observable observable, EventInfo info) {
		// Event names are compared ignoring case.
		if (info.getEventName().equalsIgnoreCase("event_post_addpraisenum")) {
			if (mList == null || mAdapter == null) {
				return;
			}

			Bundle bundle = info.getBundle();
			if (bundle == null) {
				return;
			}
			// A missing id reads as -1 and stops handling, so only non-negative post ids are
			// matched.
			int postId = bundle.getInt("key_praiseanddiss_id", -1);
			if (postId < 0) {
				return;
			}
			// Linear scan in which only the first post with this id is updated, because of the
			// break.
			for (int position = 0; position < mList.getListSize(); ++position) {
				PostData postData = mList.getListData(position);
				if (postData != null && postData.getId() == postId) {
					// 取消点赞还是点赞
					final boolean isCancel = bundle.getBoolean("key_praiseanddiss_cancel", false);
					// A cancel subtracts one, otherwise one is added, and the result is clamped at
					// zero: a cancel on a count of 0 gives -1, which is stored as 0.
					final int praiseNum = Math.max(isCancel ? postData.getPraisenum() - 1 : postData.getPraisenum() + 1, 0);
					postData.setPraisenum(praiseNum);
					// The payload lets the adapter rebind only the praise count instead of the
					// whole row.
					mAdapter.notifyDataItemChanged(position, "payloads_addpraisenum");
					break;
				}
			}
		} else if (info.getEventName().equalsIgnoreCase("event_post_adddissnum")) {
			if (mList == null || mAdapter == null) {
				return;
			}

			Bundle bundle = info.getBundle();
			if (bundle == null) {
				return;
			}
			int postId = bundle.getInt("key_praiseanddiss_id", -1);
			if (postId < 0) {
				return;
			}
			for (int position = 0; position < mList.getListSize(); ++position) {
				PostData postData = mList.getListData(position);
				if (postData != null && postData.getId() == postId) {
					// 取消踩还是踩动作
					final boolean isCancel = bundle.getBoolean("key_praiseanddiss_cancel", false);
					// Same rule as for praise: a dissnum of 4 with no cancel becomes 5, and a
					// cancel on 0 stays 0.
					final int dissNum = Math.max(isCancel ? postData.getDissnum() - 1 : postData.getDissnum() + 1, 0);
					postData.setDissnum(dissNum);
					mAdapter.notifyDataItemChanged(position, "payloads_adddissnum");
					break;
				}
			}
		} else if (info.getEventName().equalsIgnoreCase("event_comment_add")) {
			if (info.getBundle() == null) {
				return;
			}
			Bundle bundle = info.getBundle();
			// getInt falls back to 0 when the key is absent, so a missing id matches a post whose
			// id is 0.
			int commentId = bundle.getInt("key_comment_id");
			String type = bundle.getString("key_comment_type");
			if (type == null) {
				return;
			}
			// valueOf needs the exact constant name, and any other string throws
			// IllegalArgumentException. Only post comments change counts here; other comment types
			// are ignored.
			CommentList.COMMENT_TYPE commentType = CommentList.COMMENT_TYPE.valueOf(type);
			if (commentType == CommentList.COMMENT_TYPE.POST) {
				for (int position = 0; position < mList.getListSize(); ++position) {
					PostData postData = mList.getListData(position);
					if (postData != null && postData.getId() == commentId) {
						// 添加评论
						final int commentNum = postData.getCommentnum() + 1;
						postData.setCommentnum(commentNum);
						mAdapter.notifyDataItemChanged(position, "payloads_addcommentnum");
						break;
					}
				}
			}
		}
		else if (info.getEventName().equalsIgnoreCase("event_share_success")) {
			if (info.getBundle() == null) {
				return;
			}
			Bundle bundle = info.getBundle();
			// As with comments, a missing id reads as 0.
			int shareId = bundle.getInt("key_share_id");
			String shareType = bundle.getString("key_share_type");
			if (shareType == null) {
				return;
			}

			// The share type is matched against the post share type string ignoring case; other
			// share types leave the list untouched.
			if (shareType.equalsIgnoreCase(WallpaperShareUtils.EShareType.POST.typeStr())) {
				for (int position = 0; position < mList.getListSize(); ++position) {
					PostData postData = mList.getListData(position);
					if (postData != null && postData.getId() == shareId) {
						// 添加分享数
						final int shareNum = postData.getSharenum() + 1;
						postData.setSharenum(shareNum);
						mAdapter.notifyDataItemChanged(position, "payloads_addsharenum");
						break;
					}
				}
			}
		}
	}
}
