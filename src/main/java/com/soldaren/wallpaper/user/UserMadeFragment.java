/*
 * Lists the videos the user has made from the UserMadeList held by WallpaperListManager in a
 * three-column grid, with refresh and load-more turned off. onActivityCreated replays a success
 * update, so onListUpdate sets the UserMadeActivity clear button from the list size. Single
 * deletions and clear() go through that same path. Tapping an item opens the detail screen, except
 * for the first item while the slide video service is recording. The empty view's button either
 * checks templates and opens the video maker or switches the main screen's bottom tab, depending
 * on the app type.
 */
package com.soldaren.wallpaper.user;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.melnodex.componentbase.slidevideo.SlideVideoComponent;
import com.soldaren.common.BaseApplicatoin;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.statistics.BaseUmengEvent;
import com.soldaren.common.ui.adapter.IAdapterNativeAd;
import com.soldaren.common.ui.base.BaseListFragment;
import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.soldaren.common.ui.view.recycler.CommonAdapterGridItemDecoration;
import com.soldaren.common.ui.view.recycler.SafeGridLayoutManager;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.videodesk.ui.home.VideoDeskHomepageFragment;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.adapter.UserMadeAdapter;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.list.UserMadeList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.ui.SlideProxyActivity;
import com.soldaren.wallpaper.ui.detail.old.WallpaperActivity_V2;
import com.soldaren.wallpaper.ui.main.MainActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.SlideLanSongUtils;
import com.soldaren.wallpaper.view.CustomEmptyView;

public class UserMadeFragment extends BaseListFragment<UserMadeList, UserMadeAdapter> {
	public static UserMadeFragment newInstance() {
		Bundle args = new Bundle();
		UserMadeFragment fragment = new UserMadeFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * After confirmation the list is emptied and redrawn. The base class's empty container is
	 * shown directly when the size is 0, and the success update then hides the clear button.
	 */
	public void clear() {
		new DDAlertDialog.Builder(mActivity)
						 .setTitle("确认要删除所有视频吗？")
						 .setLeftButton("确定", (dialog) -> {
							 if (mList != null) {
								 mList.removeAll(true);
							 }
							 if (mAdapter != null) {
								 mAdapter.notifyDataSetChanged();
							 }
							 if (mList != null && mList.getListSize() == 0) {
								 if (mEmptyFl != null) {
									 mEmptyFl.setVisibility(View.VISIBLE);
								 }
							 }

							 onListUpdate(mList, MelnodexList.MESSAGE_SUCCESS_RETRIEVE_DATA);
							 dialog.dismiss();
						 })
						 .setRightButton("取消", null)
						 .show();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.wallpaperdd_base_list;
	}

	@Override
	protected void initViews() {
		super.initViews();
		// Three columns with 1dp spacing.
		setLayoutManager(new SafeGridLayoutManager(mActivity, 3));
		addItemDecoration(new CommonAdapterGridItemDecoration(CommonUtils.dip2px(1), CommonUtils.dip2px(1)));
		CustomEmptyView emptyView = (CustomEmptyView) View.inflate(mActivity, R.layout.wallpaperdd_common_empty_view, null);
		emptyView.setEmptyTip("您还没有制作视频，快去制作吧~");
		emptyView.setEmptyClickListener("去制作", new CreateVideoClickListener());
		setEmptyView(emptyView);
		mAdapter.setOnDeleteClickListener(new DeleteClickListener());
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after super so the views and list exist before the first clear-button update.
		onListUpdate(mList, MelnodexList.MESSAGE_SUCCESS_RETRIEVE_DATA);
	}

	@Override
	protected void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
		super.onItemClick(view, holder, position);
		// While the slide video service is recording, a tap on position 0 is ignored and no
		// logging or navigation happens.
		if (position == 0 && SlideVideoComponent.Ins.service().isRecording()) {
			return;
		}
		String source = "我制作的视频";
		BaseUmengEvent.logClickListItem(source);
		AppDepend.Ins.provideDataManager().logClickListItem(source).enqueue(null);
		if (mList != null) {
			WallpaperActivity_V2.start(mActivity, mList.getListID(), position, null, null, null, false);
		}
	}

	@Override
	protected void onListUpdate(MelnodexList list, int updateType) {
		if (updateType == MelnodexList.MESSAGE_SUCCESS_RETRIEVE_DATA || updateType == MelnodexList.MESSAGE_SUCCESS_RETRIEVE_MORE_DATA) {
			// Size 0 hides the host's clear button and any other size shows it; both branches act
			// only inside UserMadeActivity.
			if (list.getListSize() == 0) {
				if (mActivity instanceof UserMadeActivity) {
					((UserMadeActivity)mActivity).showClearView(false);
				}
			} else {
				if (mActivity instanceof UserMadeActivity) {
					((UserMadeActivity)mActivity).showClearView(true);
				}
			}
		}
		super.onListUpdate(list, updateType);
	}

	@Override
	protected UserMadeAdapter getAdapter() {
		return new UserMadeAdapter(mActivity, mList);
	}

	@Override
	protected UserMadeList getList() {
		return (UserMadeList)WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_MADE_LIST);
	}

	@Override
	protected IAdapterNativeAd getAdapterNativeAd() {
		return null;
	}

	@Override
	protected boolean isCanRefresh() {
		return false;
	}

	@Override
	protected boolean isCanLoadMore() {
		return false;
	}

	/**
	 * Removes one video after a confirm dialog whose left button does the removal.
	 */
	private class DeleteClickListener implements UserMadeAdapter.OnDeleteClickListener {

		@Override
		public void onDeleteClick(int position) {
			new DDAlertDialog.Builder(mActivity)
					.setTitle("确定要移除该视频吗？")
					.setRightButton("取消", null)
					.setLeftButton("确定", (dialog) -> {
						if (mAdapter == null || mList == null) {
							return;
						}

						// The list removal and the adapter notification use the same position. The
						// following success update hides the clear button when the list becomes
						// empty.
						mList.remove(position, true);
						mAdapter.notifyDataItemRemoved(position);
						onListUpdate(mList, MelnodexList.MESSAGE_SUCCESS_RETRIEVE_DATA);
						dialog.dismiss();
					})
					.show();
		}
	}

	private class CreateVideoClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (mActivity == null) {
				return;
			}
			/*
			 * 壁纸版先检查模板是否就绪，再进入视频制作页面
			 * 其它版本切换到主页的视频桌面页签
			 */
			if(BaseApplicatoin.isWallpaperApp()) {
				SlideLanSongUtils.Ins.checkAETempReady(mActivity, new SlideLanSongUtils.AETempReadyListener() {
					@Override
					public void onReady(boolean isReady) {
						// Recording is checked inside the callback, so a recording that starts
						// during the template check still blocks entry with a toast.
						if (SlideVideoComponent.Ins.service().isRecording()) {
							ToastUtils.showShort("正在录制其它视频");
							return;
						}
						if (mActivity == null) {
							return;
						}
						// The host screen is finished first, and mActivity is still used as the
						// context to start SlideProxyActivity.
						mActivity.finish();
						SlideProxyActivity.start(mActivity);
					}
				});
			} else {
				MainActivity mainActivity = MainActivity.getInstance();
				// Without a MainActivity instance the result is null. The host closes only when
				// bottom tab 1 returns a VideoDeskHomepageFragment, and otherwise this screen
				// stays open.
				Fragment fragment = mainActivity != null ? mainActivity.changeBottom(1) : null;
				if (fragment instanceof VideoDeskHomepageFragment) {
					mActivity.finish();
				}
			}
		}
	}
}
