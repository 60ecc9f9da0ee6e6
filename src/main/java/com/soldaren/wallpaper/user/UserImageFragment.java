/*
 * Lists the user's saved images from the UserImageList held by WallpaperListManager in a
 * two-column grid, with refresh and load-more turned off. Nothing is fetched:
 * onActivityCreatedRetrieveData replays a success update on the existing list. Every success
 * update passes through onListUpdate, which shows or hides the host activity's clear button by
 * list size. Each item's settings button opens a bottom popup to add the image to the auto-change
 * list or remove it, and clear() empties the whole list after confirmation. Tapping an item opens
 * the detail screen with this list's id and the tapped position.
 */
package com.soldaren.wallpaper.user;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.soldaren.common.download.DownloadManager;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.statistics.BaseUmengEvent;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.ui.adapter.IAdapterNativeAd;
import com.soldaren.common.ui.base.BaseListFragment;
import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.soldaren.common.ui.view.recycler.CommonAdapterGridItemDecoration;
import com.soldaren.common.ui.view.recycler.SafeGridLayoutManager;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.adapter.UserImageAdapter;
import com.soldaren.wallpaper.controller.origin.OriginManager;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.list.AutoChangeImageList;
import com.soldaren.wallpaper.list.UserImageList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.listeners.CommonUserHeadClickListener;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.ui.detail.old.WallpaperActivity_V2;
import com.soldaren.wallpaper.ui.main.ImageHomeFragment;
import com.soldaren.wallpaper.ui.main.MainActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.view.CustomEmptyView;
import com.soldaren.wallpaper.view.popup.BottomPopupWindow;

public class UserImageFragment extends BaseListFragment<UserImageList, UserImageAdapter> {
	/**
	 * UserImageActivity constructs this fragment with new, so the empty arguments bundle is the
	 * only difference from that path.
	 */
	public static UserImageFragment newInstance() {
		Bundle args = new Bundle();
		UserImageFragment fragment = new UserImageFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Asks for confirmation, and the left button does the work. After the list is emptied,
	 * DownloadManager.stopAll halts every download it runs, not only this list's, and the success
	 * update then hides the clear button before the grid is redrawn.
	 */
	public void clear() {
		new DDAlertDialog.Builder(mActivity)
				.setTitle("提示")
				.setMessage("确认要删除所有收藏图片吗？")
				.setLeftButton("确定", (dialog) -> {
					if (mList != null) {
						mList.removeAll();
					}
					DownloadManager.getInstance().stopAll();
					onListUpdate(mList, MelnodexList.MESSAGE_SUCCESS_RETRIEVE_DATA);
					mAdapter.notifyDataSetChanged();
					dialog.dismiss();
				})
				.setRightButton("取消", null)
				.show();
	}

	@Override
	protected void initViews() {
		super.initViews();
		// Two columns with 1dp spacing on both axes.
		setLayoutManager(new SafeGridLayoutManager(mActivity, 2));
		addItemDecoration(new CommonAdapterGridItemDecoration(CommonUtils.dip2px(1), CommonUtils.dip2px(1)));
		CustomEmptyView emptyView = (CustomEmptyView) View.inflate(mActivity, R.layout.wallpaperdd_common_empty_view, null);
		emptyView.setEmptyTip("您还没有收藏图片，快去挑选吧~");
		// Acts only when a MainActivity instance exists: it brings the main screen forward,
		// switches its bottom tab to index 2, and calls changeTab(20000) when that tab is an
		// ImageHomeFragment.
		emptyView.setEmptyClickListener("去挑选", (v) -> {
			if (mActivity == null) {
				return;
			}

			MainActivity mainActivity = MainActivity.getInstance();
			if (mainActivity != null) {
				MainActivity.start(mActivity, null);
				Fragment fragment = mainActivity.changeBottom(2);
				if (fragment instanceof ImageHomeFragment) {
					((ImageHomeFragment) fragment).changeTab(20000);
				}
			}
		});
		setEmptyView(emptyView);
		// Per-item settings taps from the adapter go to SettingClickListener, which holds the add
		// and delete popup logic.
		mAdapter.setOnSettingClickListener(new SettingClickListener());
		mAdapter.setOnUserHeadClickListener(new CommonUserHeadClickListener().setLogPage("我的图片列表"));
	}

	@Override
	protected void onActivityCreatedRetrieveData() {
		// No data load happens here; replaying a success message on the held list drives the base
		// list display and the clear-button state.
		onListUpdate(mList, MelnodexList.MESSAGE_SUCCESS_RETRIEVE_DATA);
	}

	@Override
	public void onDestroyView() {
		// The adapter is released before the base class tears the views down.
		mAdapter.onDestory();
		super.onDestroyView();
	}

	@Override
	protected void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
		super.onItemClick(view, holder, position);
		/*
		 * 记录点击列表的事件
		 */
		StatisticsHelper.onEvent(mActivity, "CLICKPIC_IN_LIST_MINE");

		String source = "我的图片";
		BaseUmengEvent.logClickListItem(source);
		// The click is recorded three times: a named event, a list-item event with this source,
		// and a data-manager request enqueued with no callback.
		AppDepend.Ins.provideDataManager().logClickListItem(source).enqueue(null);

		if (mList != null) {
			// The detail screen gets the list id and position, so it pages through this same list
			// starting at the tapped item.
			WallpaperActivity_V2.start(mActivity, mList.getListID(), position, null, null, null, false);
		}
	}

	@Override
	protected void onListUpdate(MelnodexList list, int updateType) {
		// Only successful retrieve messages refresh the clear button; every other update type goes
		// straight to the base class.
		if (updateType == MelnodexList.MESSAGE_SUCCESS_RETRIEVE_DATA || updateType == MelnodexList.MESSAGE_SUCCESS_RETRIEVE_MORE_DATA) {
			updateClearView();
		}

		super.onListUpdate(list, updateType);
	}

	@Override
	public void onResume() {
		super.onResume();

		if (mAdapter != null && mList != null && mList.getListSize() > 0) {
			// Rebinding every item with the download-status payload lets the adapter show download
			// changes made while this screen was hidden.
			mAdapter.notifyDataItemRangeChanged(0, mList.getListSize(), "payload_download_status");
		}
	}

	private void updateClearView() {
		if (mList == null) {
			return;
		}

		// An empty list hides the clear button and one or more items show it. For example,
		// removing the last image leaves size 0, so the button disappears. Both branches act only
		// when the host is UserImageActivity.
		if (mList.getListSize() < 1) {
			if (mActivity instanceof UserImageActivity) {
				((UserImageActivity)mActivity).showClearView(false);
			}
		} else {
			if (mActivity instanceof UserImageActivity) {
				((UserImageActivity)mActivity).showClearView(true);
			}
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.wallpaperdd_base_list;
	}

	@Override
	protected UserImageAdapter getAdapter() {
		return new UserImageAdapter(mActivity, mList);
	}

	@Override
	protected UserImageList getList() {
		// The list comes from WallpaperListManager by id, and the same list id is passed to the
		// detail screen on item click.
		return (UserImageList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_IMAGE_LIST);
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
	 * Handles the settings popup for one item: add to the auto-change list, delete, or cancel.
	 * Each action dismisses the popup.
	 */
	private class SettingClickListener implements UserImageAdapter.OnSettingClickListener {

		@Override
		public void onSettingClick(int position, WallpaperData data) {
			if (CommonUtils.isFastClick()) {
				return;
			}
			View popupView = View.inflate(mActivity, R.layout.wallpaperdd_userlivewallpaper_settings_dialog, null);
			BottomPopupWindow popupWindow = new BottomPopupWindow.Builder(mActivity)
					.setContentView(popupView)
					.build();
			popupView.findViewById(R.id.add_current_tv).setOnClickListener((v_add) -> {
				if (mActivity == null) {
					return;
				}

				// Original items are gated. A logged-out user is always blocked on them. A
				// logged-in user is blocked only when the item is not unlocked and was uploaded by
				// someone else, so an author adding their own original passes without unlocking.
				if (!WallpaperLoginUtils.getInstance().isLogin()) {
					// 如果用户没有登录，提示对于原创文件要先解锁
					if (data.original) {
						ToastUtils.showShort("原创资源需要先解锁哟~");
						popupWindow.dismiss();
						return;
					}
				} else {
					// 如果用户登录了，
					// 则只有未解锁原创，并且自己不是原创作者时，才提示先解锁
					if (data.original
						&& !OriginManager.getInstance().isUnLocked(data.getDataid())
						&& data.suid != WallpaperLoginUtils.getInstance().getUserId()) {
						ToastUtils.showShort("原创资源需要先解锁哟~");
						popupWindow.dismiss();
						return;
					}
				}

				/*
				 * 判断是否已经下载过，如果是，则可以添加图片；否则，给出提示
				 */
				if (StringUtils.isEmpty(data.localPath)) {
					data.localPath = CommonUtils.getImageFilePath(data.url);
				}

				// The file must actually be on disk; a path alone is not enough to add it.
				if (!FileUtils.fileExists(data.localPath)) {
					ToastUtils.showShort("下载后才能添加到当前使用哦~");
					popupWindow.dismiss();
					return;
				}

				AutoChangeImageList autoChangeImageList =
						(AutoChangeImageList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_AUTO_CHANGE_IMAGE_LIST);
				// An index of 0 or more means the item is already in the auto-change list, so
				// duplicates are refused.
				if (autoChangeImageList.indexOf(data) >= 0) {
					ToastUtils.showShort("已经添加到了当前使用");
					popupWindow.dismiss();
					return;
				}

				autoChangeImageList.addData(data);
				ToastUtils.showShort("添加到当前使用成功");
				popupWindow.dismiss();
			});

			// Deleting asks for confirmation in a dialog, and the popup is dismissed as soon as
			// that dialog is shown.
			popupView.findViewById(R.id.delete_tv).setOnClickListener((v) -> {
				if (mActivity == null || data == null) {
					return;
				}
				new DDAlertDialog.Builder(mActivity)
						.setTitle("提示")
						.setMessage("确认要移除该图片吗？")
						.setLeftButton("确定", (dialog) -> {
							if (mList == null) {
								return;
							}
							mList.removeById(data.getDataid());
							// Downloads are cancelled only for ids above 0, using a cache key
							// built from the url and the id.
							if (data.getDataid() > 0) {
								String cacheKey = CommonUtils.generateDatabaseDownCacheKey(data.url, data.getDataid());
								DownloadManager.getInstance().cancelDownload(cacheKey);
							}
							// The success update runs before the adapter removal, so the clear
							// button hides when the last image goes. The removed row is the
							// position captured when the popup opened.
							onListUpdate(mList, MelnodexList.MESSAGE_SUCCESS_RETRIEVE_DATA);
							if (mAdapter != null) {
								mAdapter.notifyDataItemRemoved(position);
							}

							dialog.dismiss();
						})
						.setRightButton("取消", null)
						.show();
				popupWindow.dismiss();
			});

			popupView.findViewById(R.id.cancel_tv).setOnClickListener((v_cancel) -> {
				popupWindow.dismiss();
			});

			popupWindow.show();
		}
	}
}
