/*
 * Lists the current user's new-follower messages as a refreshable, paged list that comes from
 * WallpaperListManager, with the "follow" kind and list type 0. When a load that is not a clean
 * one comes from the network, it clears the follow new-message flag and sends
 * "event_user_message_changed" with type 100, so the message center can update its red dot. It
 * also observes "event_user_follow_state_change" to refresh follow buttons, registered in
 * initViews and unregistered in onDestroyView. Clicking a "follow" item clears its new mark and
 * opens the sender's detail page.
 */
package com.soldaren.wallpaper.user;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.statistics.BaseUmengEvent;
import com.soldaren.common.ui.adapter.IAdapterNativeAd;
import com.soldaren.common.ui.base.BaseListFragment;
import com.soldaren.common.ui.listener.BottomFragmentSwitchInter;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.adapter.UserMessageFollowAdapter;
import com.soldaren.wallpaper.list.UserMessageList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.manager.MessageManager;
import com.soldaren.wallpaper.model.UserMessageData;
import com.soldaren.wallpaper.view.NoEndLoadMoreView;

/**
 * Opened by the message center for its "新增粉丝" page.
 */
public class UserMessageFollowFragment extends BaseListFragment<UserMessageList, UserMessageFollowAdapter> implements
	BottomFragmentSwitchInter, Observer {
	private static final String KEY_USER_ID_ARG = "key_user_id";
	private static final String KEY_PAGE_PATH_ARG = "key_page_path";

	private String pagePath;
	private int listType;
	private String messageKind = "";

	/**
	 * The user id picks which list to load and the page path is used as the label for item-click
	 * statistics.
	 */
	public static UserMessageFollowFragment newInstance(int userId, String pagePath) {
		Bundle args = new Bundle();
		args.putInt(KEY_USER_ID_ARG, userId);
		args.putString(KEY_PAGE_PATH_ARG, pagePath);
		UserMessageFollowFragment fragment = new UserMessageFollowFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected void initViews() {
		super.initViews();
		setLoadMoreView(new NoEndLoadMoreView());
		// Paired with the unregister call in onDestroyView.
		EventManager.getInstance().registerEvent("event_user_follow_state_change", this);
	}
    
    @Override
	protected void onActivityCreatedRetrieveData() {
		if (MessageManager.getInstance().hasNewMessage(100)) {
			onRefresh();
		}
		else {
			super.onActivityCreatedRetrieveData();
		}
    }

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventManager.getInstance().unregisterEvent("event_user_follow_state_change", this);
	}

	@Override
	protected void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
		super.onItemClick(view, holder, position);
		UserMessageData listData = mList.getListData(position);
		if (mList == null || listData == null || listData.getAct() == null) {
			return;
		}
		BaseUmengEvent.logClickListItem(pagePath);
		if (listData.getAct().equalsIgnoreCase("follow")) {
			removeNewMessage(listData.getId());
			if (listData.getFrom() != null) {
				UserDetailActivity.start(mActivity, listData.getFrom());
			}
		}
	}

	/**
	 * Does nothing when the list has not been created.
	 */
	private void removeNewMessage(int msgId) {
    	if (mList == null) {
    		return;
		}

		mList.removeNewMsg(msgId);
	}

	@Override
	protected UserMessageFollowAdapter getAdapter() {
		return new UserMessageFollowAdapter(mActivity, mList);
	}

	@Override
	protected UserMessageList getList() {
		if (getArguments() == null) {
			return null;
		}
		int userId = getArguments().getInt(KEY_USER_ID_ARG);
		pagePath = getArguments().getString(KEY_PAGE_PATH_ARG);
		listType = 0;
		messageKind = "follow";
		UserMessageList list = WallpaperListManager.getInstance().getUserMessageList(userId, listType, messageKind);
		return list;
	}

	@Override
	protected IAdapterNativeAd getAdapterNativeAd() {
		return null;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.wallpaperdd_fragment_user_message;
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
	protected void onSuccessRetrieveData(boolean clean) {
		super.onSuccessRetrieveData(clean);
		if (!clean && mList.isFromNet()) {
			markFollowMessagesRead();
		}
	}

	/**
	 * Type 100 is the same value checked in onActivityCreatedRetrieveData, and the message center
	 * uses it to find the matching grid item.
	 */
	private void markFollowMessagesRead() {
		MessageManager.getInstance().clearFollowNewMessage();
		Bundle bundle = new Bundle();
		bundle.putInt("key_user_message_changed", 100);
		EventManager.getInstance().sendEvent("event_user_message_changed", bundle);
	}

	@Override
	public void reClick() {
		scrollToTopRefresh();
	}

	@Override
	public void show() {

	}

	@Override
	public void hide() {

	}

	@Override
	public void update(Observable o, EventInfo arg) {
		if ("event_user_follow_state_change".equalsIgnoreCase(arg.getEventName())) {
			Bundle bundle = arg.getBundle();
			if (bundle == null) {
				return;
			}

			if (mAdapter != null) {
				mAdapter.updateAttentionView();
			}
		}
	}
}
