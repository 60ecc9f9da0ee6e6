/*
 * Pages one wallpaper list, chosen by the id in its arguments, through AlbumAdapter, with
 * pull-to-refresh, load-more, native ads and dividers. newInstance stores the list id, label and
 * page name; getList reads them back, so mLabel and mPageName stay null until it has run.
 * initViews subscribes to the album praise event and onDestroyView unsubscribes. On that event,
 * update looks for the row whose data id matches and notifies only that row.
 */
package com.soldaren.wallpaper.ui.album;

import android.os.Bundle;

import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.adapter.IAdapterNativeAd;
import com.soldaren.common.ui.base.BaseListFragment;
import com.soldaren.common.ui.listener.BottomFragmentSwitchInter;
import com.soldaren.common.ui.view.recycler.LinearItemDecoration;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ad.nativead.ListNativeAd;
import com.soldaren.wallpaper.list.WallpaperList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.listeners.CommonPraiseAndDissClickListener;
import com.soldaren.wallpaper.listeners.CommonUserHeadClickListener;

@StatisticsPage("${mPageName}")
public class AlbumListFragment extends BaseListFragment<WallpaperList, AlbumAdapter>
    implements BottomFragmentSwitchInter, Observer {

	private static final String KEY_LIST_ID = "key_list_id";
	private static final String KEY_LABEL = "key_label";
	private static final String KEY_PAGE_NAME = "key_page_name";

	private int listId;
	private String mLabel;
	private String mPageName;

	/**
	 * The arguments bundle lets the values be read again after the system recreates the fragment.
	 */
	public static AlbumListFragment newInstance(int listId, String label, String pageName) {
		Bundle args = new Bundle();
		args.putInt(KEY_LIST_ID, listId);
		args.putString(KEY_LABEL, label);
		args.putString(KEY_PAGE_NAME, pageName);
		AlbumListFragment fragment = new AlbumListFragment();
		fragment.setArguments(args);
		return fragment;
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
		return R.layout.wallpaperdd_wallpaper_list_view;
	}

	@Override
	protected IAdapterNativeAd getAdapterNativeAd() {
		return new ListNativeAd(mPageName);
	}

	@Override
	protected void initViews() {
		super.initViews();
		LinearItemDecoration decoration =
				new LinearItemDecoration((int) getResources().getDimension(R.dimen.wallpaperdd_list_divider_height));
		addItemDecoration(decoration);

		// The log page for head clicks carries the list id, so the id from getList is expected to
		// be set by now.
		mAdapter.setOnUserHeadClickListener(new CommonUserHeadClickListener().setLogPage("套图榜单列表" + listId));
		mAdapter.setOnItemPraiseAndDissClickListener(new CommonPraiseAndDissClickListener());

		// Pairs with the unregister call in onDestroyView. Without it, the fragment would go on
		// receiving events after its views are gone.
		EventManager.getInstance().registerEvent("event_album_addpraisenum", this);
	}


	@Override
	public void onDestroyView() {
		// Releases the adapter's own resources before the base class tears down the views.
		if (mAdapter != null) {
			((AlbumAdapter)mAdapter).onDestroy();
		}
		super.onDestroyView();
		EventManager.getInstance().unregisterEvent("event_album_addpraisenum", this);
	}

	@Override
	public void show() {

	}

	@Override
	public void hide() {

	}

	@Override
	public void reClick() {
		// Re-selecting this tab scrolls to the top and refreshes.
		scrollToTopRefresh();
	}

	@Override
	public void update(Observable o, EventInfo arg) {
		if (arg.getEventName().equalsIgnoreCase("event_album_addpraisenum")) { // 套图点赞变化
			if (mList == null) {
				return;
			}
			if (arg.getBundle() == null) {
				return;
			}
			// −1 is the default when the key is absent, so bundles without an id, or with a
			// negative id, are ignored.
			int id = arg.getBundle().getInt("key_praiseanddiss_id", -1);
			if (id < 0) {
				return;
			}
			// Stops at the first row with that data id and notifies it with a payload instead of a
			// full rebind.
			for (int i = 0; i < mList.getListSize(); ++i) {
				if (mList.getListData(i) != null && mList.getListData(i).getDataid() == id) {
					mAdapter.notifyDataItemChanged(i, "payloads_addpraisenum");
					return;
				}
			}
		}
	}

	@Override
	protected WallpaperList getList() {
		if (getArguments() == null) {
			return null;
		}
		// Reads all three arguments here, so later uses of mLabel and mPageName depend on this
		// method having run.
		listId = getArguments().getInt(KEY_LIST_ID);
		mLabel = getArguments().getString(KEY_LABEL);
		mPageName = getArguments().getString(KEY_PAGE_NAME);
		WallpaperList list = (WallpaperList) WallpaperListManager.getInstance().getWallpaperList(listId);
		mList = list;
		return list;
	}

	@Override
	protected AlbumAdapter getAdapter() {
		// Built from mList and mLabel, both of which getList sets.
		return new AlbumAdapter(mActivity, 1002, mList, mLabel);
	}

}
