/*
 * Lists original authors in a refreshable, pageable list built on BaseListFragment, which takes
 * its data list from getList() and its adapter from getAdapter(). After the base views are set up,
 * initViews wires the adapter's author-head clicks to OriginListAttentionClick and subscribes to
 * follow-state change events; onDestroyView unsubscribes. When such an event arrives, update()
 * asks the adapter to refresh its attention views. A head click builds a UserData and opens that
 * author's page through CommonUserHeadClickListener.
 */
package com.soldaren.wallpaper.ui.original;

import android.os.Bundle;

import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.statistics.BaseUmengEvent;
import com.soldaren.common.ui.adapter.IAdapterNativeAd;
import com.soldaren.common.ui.base.BaseListFragment;
import com.soldaren.common.ui.listener.BottomFragmentSwitchInter;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.list.OriginAuthorList;
import com.soldaren.wallpaper.listeners.CommonUserHeadClickListener;
import com.soldaren.wallpaper.model.UserAttentionData;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.ui.original.adapter.OriginAuthorRankAdapter;

/**
 * 原创作者列表
 */
public class OriginAuthorListFragment extends BaseListFragment<OriginAuthorList, OriginAuthorRankAdapter> implements BottomFragmentSwitchInter, Observer {
	
	/**
	 * 获取原创作者列表Fragment
	 *
	 * @return OriginAuthorListFragment
	 */
	public static OriginAuthorListFragment newInstance() {
		Bundle args = new Bundle();
		OriginAuthorListFragment fragment = new OriginAuthorListFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	protected OriginAuthorRankAdapter getAdapter() {
		// Built over mList, the base class's list field, so the adapter shows the items the list
		// loads.
		return new OriginAuthorRankAdapter(mActivity, mList);
	}
	
	@Override
	protected OriginAuthorList getList() {
		// The list is created with a fixed numeric id and the key "author", both passed to
		// OriginAuthorList unchanged.
		return new OriginAuthorList(90001, "author");
	}
	
	@Override
	protected IAdapterNativeAd getAdapterNativeAd() {
		// Returning null gives this list no native-ad adapter.
		return null;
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
	protected int getLayoutId() {
		return R.layout.common_base_list;
	}
	
	@Override
	protected void initViews() {
		// addListener runs after super.initViews and uses mAdapter without a null check, so the
		// adapter has to exist by then.
		super.initViews();
		addListener();
	}
	
	/**
	 * Showing or hiding this tab does no work.
	 */
	@Override
	public void show() {
	
	}
	
	@Override
	public void hide() {
	
	}
	
	private void addListener() {
		// 添加作者头像点击监听
		((OriginAuthorRankAdapter) mAdapter).setOnAttentionClickListener(new OriginListAttentionClick());
		// 关注状态变化时，更新关注状态
		EventManager.getInstance().registerEvent("event_user_follow_state_change", this);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Balances the registerEvent in addListener, so a destroyed view no longer receives follow
		// events.
		EventManager.getInstance().unregisterEvent("event_user_follow_state_change", this);
	}
	
	@Override
	public void reClick() {
		// Tapping the current bottom tab again scrolls the list to the top and refreshes it.
		scrollToTopRefresh();
	}
	
	@Override
	public void update(Observable obj, EventInfo arg) {
		// Only the follow-state event with a non-null Bundle triggers a refresh; the name is
		// compared ignoring case, and the Bundle's contents are not read.
		if("event_user_follow_state_change".equalsIgnoreCase(arg.getEventName()) && arg.getBundle() != null) {
			// Skips the refresh when the event arrives while no adapter exists.
			if (mAdapter != null) {
				((OriginAuthorRankAdapter) mAdapter).updateAttentionView();
			}
		}
	}
	
	/**
	 * 作者点击事件回调
	 */
	private class OriginListAttentionClick implements OriginAuthorRankAdapter.OnAttentionClickListener {
		
		@Override
		public void onAuthorHeadClick(int position, UserAttentionData authorData) {
			// A null author is ignored, so nothing is logged and no page opens.
			if (null == authorData) {
				return;
			}
			// 打点-作者列表点击
			UmengEvent.logOriginalAuthorListClick("author_header", authorData.getSuid());
			BaseUmengEvent.logClickListItem("人气作者");
			// 跳转到个人详情页
			UserData userData = new UserData();
			userData.setSuid(authorData.getSuid());
			userData.setName(authorData.getUname());
			userData.setPic(authorData.getPicurl());
			
			CommonUserHeadClickListener headlistener = new CommonUserHeadClickListener();
			// Set before onUserHeadClick so the page name is in place when the click is handled.
			headlistener.setLogPage("人气作者");
			headlistener.onUserHeadClick(mActivity, userData);
		}
	}
}
