/*
 * Shows one of four personal media lists (supported originals, collected images, collected videos
 * or user-made videos) in a three-column grid. getList reads the list type from the fragment
 * arguments and picks the shared list and its title. initViews then builds the grid, the empty
 * view and multi-select, hooks up the adapter callback, and registers for two events that
 * onDestroyView unregisters. A tap opens the detail screen, and a long press opens a bottom popup
 * to delete, download, or add or remove the item from the matching auto-change list. Batch
 * deletion goes through MultiSelectManage and the batch bar, and the hosting screen drives it
 * through onEditBtnClick, exitEditMode and OnEditModeChangeListener.
 */
package com.soldaren.wallpaper.user.collect;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melnodex.componentbase.slidevideo.SlideVideoComponent;
import com.soldaren.common.download.DownloadManager;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.statistics.BaseUmengEvent;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.ui.adapter.IAdapterNativeAd;
import com.soldaren.common.ui.base.BaseListFragment;
import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.soldaren.common.ui.view.recycler.CommonAdapterGridItemDecoration;
import com.soldaren.common.ui.view.recycler.FixGridLayoutManager;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.list.AutoChangeImageList;
import com.soldaren.wallpaper.list.AutoChangeLiveWallpaperList;
import com.soldaren.wallpaper.list.BaseAutoChangeList;
import com.soldaren.wallpaper.list.IAutoChangeList;
import com.soldaren.wallpaper.list.UserMadeList;
import com.soldaren.wallpaper.list.WallpaperList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.manager.CollectManager;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.ui.SlideProxyActivity;
import com.soldaren.wallpaper.ui.detail.WpDetailActivity;
import com.soldaren.wallpaper.ui.main.ImageHomeFragment;
import com.soldaren.wallpaper.ui.main.MainActivity;
import com.soldaren.wallpaper.ui.main.VideoHomeFragment;
import com.soldaren.wallpaper.ui.original.OriginActivity;
import com.soldaren.wallpaper.user.mulitselect.MultiSelectManage;
import com.soldaren.wallpaper.user.mulitselect.MultiSelectView;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.SlideLanSongUtils;
import com.soldaren.wallpaper.view.CustomEmptyView;
import com.soldaren.wallpaper.view.popup.BottomPopupWindow;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class UserMediaFragment extends BaseListFragment<MelnodexList, UserMediaAdapter> implements Observer {

	/**
	 * Bundle key for the list type, written by newInstance and read back in getList.
	 */
	private static final String LIST_TYPE_KEY = "key_list_type";

	/**
	 * getList maps each list type to a list id and title, and any value not listed here falls
	 * through to the user-made list.
	 */
	public static final int LIST_TYPE_ORIGIN = 101;
	public static final int LIST_TYPE_IMAGE = 102;
	public static final int LIST_TYPE_VIDEO = 103;
	public static final int LIST_TYPE_MADE = 104;

	/**
	 * Source-only marker for list-type ints; it is dropped at compile time and adds no runtime
	 * check.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface ListType {
	}

	/**
	 * Holds the image default until getList overwrites it from the arguments, and nearly every
	 * branch in this class reads it.
	 */
	@ListType
	private int listType = LIST_TYPE_IMAGE;

	/**
	 * Found in initMultiSelect, visible only while edit mode is on, and cleared in onDestroyView.
	 */
	private MultiSelectView batchSelectView;

	/**
	 * Set in getList and sent with every item-click log.
	 */
	private String listTitle;

	/**
	 * Created only when mList is a WallpaperList and nulled in onDestroyView, which is why every
	 * use is null-checked.
	 */
	private MultiSelectManage multiSelectManage;

	/**
	 * Routes the adapter's tap, long press, add-to-current and edit-mode tap events back into this
	 * fragment.
	 */
	private final UserMediaAdapter.CallBack callBack = new UserMediaAdapter.CallBack() {
		@Override
		public void onClick(BaseData data, UserMediaAdapter.TempData tempData, int position) {

			// Only the image and origin lists log an extra statistics event; every list type sends
			// the two title logs below.
			if (listType == LIST_TYPE_IMAGE) {
				StatisticsHelper.onEvent(mActivity, "CLICKPIC_IN_LIST_MINE");
			} else if (listType == LIST_TYPE_ORIGIN) {
				StatisticsHelper.onEvent(mActivity, "EVENT_CLICK_MY_SUPPORT_ORIGIN_LIST");
			}

			BaseUmengEvent.logClickListItem(listTitle);
			// Reports the same click to the data manager; the null callback means nothing here
			// handles the reply.
			AppDepend.Ins.provideDataManager().logClickListItem(listTitle).enqueue(null);

			// Detail is opened by list id and position, so it reads the same shared list this grid
			// shows.
			if (mList != null) {
				WpDetailActivity.start(mActivity, mList.getListID(), position);
			}
		}

		@Override
		public void onLongClick(BaseData data, UserMediaAdapter.TempData tempData, int position) {
			// A new popup is inflated on each long press, so its listeners capture this item's
			// data and position.
			View view = View.inflate(mActivity, R.layout.wallpaperdd_userlivewallpaper_settings_dialog, null);
			BottomPopupWindow dialog = new BottomPopupWindow.Builder(mActivity)
					.setContentView(view)
					.build();
			final TextView deleteTv = view.findViewById(R.id.delete_tv);
			// The origin list offers no delete; for the others, the popup is dismissed right after
			// the confirm dialog opens.
			if (listType == LIST_TYPE_ORIGIN) {
				deleteTv.setVisibility(View.GONE);
			} else {
				deleteTv.setVisibility(View.VISIBLE);
				deleteTv.setOnClickListener(v -> {
					showDeleteConfirm(data, position);
					dialog.dismiss();
				});
			}
			TextView addCurrentTv = view.findViewById(R.id.add_current_tv);
			// Checked once when the popup is built, so the label and the click action both use
			// this snapshot of the file state.
			boolean needDown = !FileUtils.fileExists(tempData.localPath);
			// Videos map to the live-wallpaper auto-change list and images to the image one; any
			// other data leaves this null and hides the row.
			IAutoChangeList autoChangeList = null;
			if (data instanceof VideoData) {
				autoChangeList = (AutoChangeLiveWallpaperList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_AUTO_CHANGE_LIVE_WALLPAPER_LIST);
			} else if (data instanceof WallpaperData) {
				autoChangeList = (AutoChangeImageList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_AUTO_CHANGE_IMAGE_LIST);
			}
			if (autoChangeList != null) {
				addCurrentTv.setVisibility(View.VISIBLE);
				boolean inCurrentUse = autoChangeList.indexOf(data) >= 0;
				// The label is chosen in this order: a missing file gives the download label
				// whatever the membership; an existing file already in the list gives the cancel
				// label; otherwise the add label.
				addCurrentTv.setText(needDown ? "下载" : inCurrentUse ? "取消当前使用" : "添加到当前使用");
				addCurrentTv.setOnClickListener(v -> {
					dialog.dismiss();
					// Checks run in the same order as the label, so the action always matches the
					// text the user saw.
					if (needDown) {
						if (mAdapter != null) {
							mAdapter.downMedia(data, position);
						}
					} else {
						if (inCurrentUse) {
							removeCurrentUse(data, position);
						} else {
							addCurrentUse(data, tempData, position);
						}
					}
				});
			} else {
				addCurrentTv.setVisibility(View.GONE);
			}
			view.findViewById(R.id.cancel_tv).setOnClickListener(v -> dialog.dismiss());
			dialog.show();
		}

		@Override
		public void onAddCurrentUse(BaseData data, UserMediaAdapter.TempData tempData, int position) {
			// Runs the same file and duplicate checks as the popup path.
			addCurrentUse(data, tempData, position);
		}

		@Override
		public void onEditModeClick(BaseData data, UserMediaAdapter.TempData tempData, int position) {
			if (multiSelectManage != null && data != null) {
				// Selection is keyed by data id, not by adapter position.
				multiSelectManage.itemSelect(data.getDataid());
			}
		}
	};


	/**
	 * The type is stored in the arguments Bundle so it is still there when the fragment is
	 * recreated.
	 */
	public static UserMediaFragment newInstance(@ListType int listType) {
		Bundle args = new Bundle();
		args.putInt(LIST_TYPE_KEY, listType);
		UserMediaFragment fragment = new UserMediaFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected boolean isCanRefresh() {
		// Pull-to-refresh is off but load-more is on; each loaded page also reaches multi-select
		// through onSuccessRetrieveData.
		return false;
	}

	@Override
	protected boolean isCanLoadMore() {
		return true;
	}

	@Override
	protected IAdapterNativeAd getAdapterNativeAd() {
		return null;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.wallpaperdd_fragment_user_collect;
	}

	@Override
	protected MelnodexList getList() {
		// Sets listType and listTitle as side effects. If the key is missing, getInt returns 0,
		// which matches no branch, so the user-made list is used.
		Bundle bundle = getArguments();
		if (bundle != null) {
			listType = bundle.getInt(LIST_TYPE_KEY);
		}
		int listId;
		if (listType == LIST_TYPE_ORIGIN) {
			listId = WallpaperListManager.LID_USER_SUPPORT_ORIGIN_LIST;
			listTitle = "我支持的原创";
		} else if (listType == LIST_TYPE_VIDEO) {
			listId = WallpaperListManager.LID_USER_LIVEWALLPAPER_LIST;
			listTitle = "我的视频桌面";
		} else if (listType == LIST_TYPE_IMAGE) {
			listId = WallpaperListManager.LID_USER_IMAGE_LIST;
			listTitle = "我的图片";
		} else {
			listId = WallpaperListManager.LID_USER_MADE_LIST;
			listTitle = "我制作的视频";
		}
		return WallpaperListManager.getInstance().getWallpaperList(listId);
	}

	@Override
	protected void initViews() {
		super.initViews();
		// 12dp horizontal padding, three columns and 6dp gaps between items.
		int padding = (int) DensityUtils.dp2px(12);
		mListRv.setPadding(padding, 0, padding, 0);
		setLayoutManager(new FixGridLayoutManager(mActivity, 3));
		addItemDecoration(new CommonAdapterGridItemDecoration(CommonUtils.dip2px(6), CommonUtils.dip2px(6)));
		// Only the made and origin lists get a blank 10dp header above the grid.
		if (listType == LIST_TYPE_MADE || listType == LIST_TYPE_ORIGIN) {
			View v = new View(mActivity);
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) DensityUtils.dp2px(10f));
			v.setLayoutParams(layoutParams);
			mAdapter.addHeaderView(v);
		}
		// initMultiSelect needs mList and mAdapter to exist already, because it may attach a
		// listener to the adapter.
		initEmptyView();
		initMultiSelect();
		mAdapter.setCallBack(callBack);

		// update() redraws on these two events; both are unregistered again in onDestroyView.
		EventManager.getInstance().registerEvent("event_pic_addpraisenum", this);
		EventManager.getInstance().registerEvent("event_video_addpraisenum", this);
	}

	private void addCurrentUse(BaseData data,
							   UserMediaAdapter.TempData tempData, int position) {
		// Adds the item to the matching auto-change list only if its local file exists and it is
		// not already in that list. An early return skips the adapter notify below.
		if (data == null || tempData == null) {
			return;
		}
		if (!FileUtils.fileExists(tempData.localPath)) {
			ToastUtils.showShort("下载后才能添加到当前使用哦~");
			return;
		}
		if (data instanceof VideoData) {
			BaseAutoChangeList list = (AutoChangeLiveWallpaperList) WallpaperListManager
					.getInstance().getWallpaperList(WallpaperListManager.LID_AUTO_CHANGE_LIVE_WALLPAPER_LIST);
			// The indexOf check keeps the auto-change list free of duplicates.
			if (list.indexOf(data) >= 0) {
				ToastUtils.showShort("已经添加到了当前使用");
				return;
			}
			list.addData(data);
			ToastUtils.showShort("添加到当前使用成功");
		} else if (data instanceof WallpaperData) {
			BaseAutoChangeList list = (AutoChangeImageList) WallpaperListManager
					.getInstance().getWallpaperList(WallpaperListManager.LID_AUTO_CHANGE_IMAGE_LIST);
			if (list.indexOf(data) >= 0) {
				ToastUtils.showShort("已经添加到了当前使用");
				return;
			}
			list.addData(data);
			ToastUtils.showShort("添加到当前使用成功");
		}
		// Also runs for data that is neither type, in which case no list changed.
		if (mAdapter != null) {
			mAdapter.notifyCurrentUseStatus( position);
		}
	}

	private void removeCurrentUse(BaseData data, int position) {
		// Unlike addCurrentUse, no file or membership check runs before removal.
		if (data == null) {
			return;
		}
		if (data instanceof VideoData) {
			BaseAutoChangeList list = (AutoChangeLiveWallpaperList) WallpaperListManager
					.getInstance().getWallpaperList(WallpaperListManager.LID_AUTO_CHANGE_LIVE_WALLPAPER_LIST);
			list.removeData(data);
			ToastUtils.showShort("已取消当前使用");
		} else if (data instanceof WallpaperData) {
			BaseAutoChangeList list = (AutoChangeImageList) WallpaperListManager
					.getInstance().getWallpaperList(WallpaperListManager.LID_AUTO_CHANGE_IMAGE_LIST);
			list.removeData(data);
			ToastUtils.showShort("已取消当前使用");
		}
		if (mAdapter != null) {
			mAdapter.notifyCurrentUseStatus( position);
		}
	}

	private void initEmptyView() {
		// The empty-view tip text depends on the list type; the button reads "go make" only for
		// the made list and "go pick" otherwise.
		CustomEmptyView emptyView = (CustomEmptyView) View.inflate(mActivity, R.layout.wallpaperdd_common_empty_view, null);
		if (listType == LIST_TYPE_ORIGIN) {
			emptyView.setEmptyTip("您还没有支持过原创哦，去看看吧~");
		} else if (listType == LIST_TYPE_VIDEO) {
			emptyView.setEmptyTip("您还没有收藏视频哦，快去挑选吧~");
		} else if (listType == LIST_TYPE_IMAGE) {
			emptyView.setEmptyTip("您还没有收藏图片哦，快去挑选吧~");
		} else {
			emptyView.setEmptyTip("您还没有制作视频，快去制作吧~");
		}
		emptyView.setEmptyClickListener(listType == LIST_TYPE_MADE ? "去制作" : "去挑选", this::onEmptyViewClick);
		setEmptyView(emptyView);
	}

	private void onEmptyViewClick(View view) {
		// Does nothing once the activity is destroyed.
		if (!ActivityUtils.isDestroy(mActivity)) {
			if (listType == LIST_TYPE_ORIGIN) {
				// The origin list opens the origin screen and finishes this one.
				OriginActivity.start(mActivity);
				mActivity.finish();
			} else if (listType == LIST_TYPE_VIDEO) {
				// Works only when a MainActivity instance exists: it brings that activity forward,
				// then switches its bottom tab and inner tab with fixed codes.
				MainActivity instance = MainActivity.getInstance();
				if (instance != null) {
					MainActivity.start(mActivity, null);
					Fragment fragment = instance.changeBottom(1);
					if (fragment instanceof VideoHomeFragment) {
						((VideoHomeFragment) fragment).changeTab(30000);
					}
				}
			} else if (listType == LIST_TYPE_IMAGE) {
				MainActivity instance = MainActivity.getInstance();
				if (instance != null) {
					MainActivity.start(mActivity, null);
					Fragment fragment = instance.changeBottom(2);
					if (fragment instanceof ImageHomeFragment) {
						((ImageHomeFragment) fragment).changeTab(20000);
					}
				}
			} else if (listType == LIST_TYPE_MADE) {
				// The made list waits for the template-ready callback, and refuses to go on if
				// another recording is in progress.
				SlideLanSongUtils.Ins.checkAETempReady(mActivity, new SlideLanSongUtils.AETempReadyListener() {
					@Override
					public void onReady(boolean ready) {
						if (SlideVideoComponent.Ins.service().isRecording()) {
							ToastUtils.showShort("正在录制其它视频");
							return;
						}
						if (mActivity == null) {
							return;
						}
						mActivity.finish();
						SlideProxyActivity.start(mActivity);
					}
				});
			}
		}
	}

	private void initMultiSelect() {
		batchSelectView = mView.findViewById(R.id.batch_select_view);
		// The batch-bar callbacks are always set, but with no manager both buttons do nothing.
		batchSelectView.setCallBack(new MultiSelectView.BatchSelectCallBack() {
			@Override
			public void onDeleteClick() {
				if (multiSelectManage != null) {
					// Read here only to choose the dialog text; deleteSelected checks it again
					// when it runs.
					boolean allSelect = multiSelectManage.isAllSelect();
					new DDAlertDialog.Builder(mActivity)
							.setTitle("提示")
							.setMessage(allSelect ? "确定要全部删除吗？" : "确定要删除吗？")
							.setLeftButton("确定", dialog -> confirmDelete(dialog))
							.setRightButton("取消", null)
							.show();
				}
			}

			@Override
			public void onSelectClick() {
				if (multiSelectManage != null) {
					multiSelectManage.switchAllSelect();
				}
			}
		});
		// Multi-select exists only for WallpaperList-backed lists; for any other list, edit mode
		// can never open.
		if (mList instanceof WallpaperList) {
			multiSelectManage = new MultiSelectManage((WallpaperList) mList);
			multiSelectManage.setOnEditListener(new MultiSelectManage.OnEditListener() {
				@Override
				public void onEditMode(boolean openMode) {
					// Opening or closing edit mode shows or hides the bar, redraws the selection
					// marks and tells the outer listener.
					if (batchSelectView != null) {
						batchSelectView.setVisibility(openMode ? View.VISIBLE : View.GONE);
					}
					if (mAdapter != null) {
						mAdapter.notifySelectStatus();
					}
					if (editModeChangeListener != null) {
						editModeChangeListener.onEditModeChange(openMode);
					}
				}

				@Override
				public void onSelectUpdate(boolean allSelect, int selectCount, int itemCount) {
					if (batchSelectView != null) {
						batchSelectView.updateView(allSelect, selectCount, itemCount);
					}
					if (mAdapter != null) {
						mAdapter.notifySelectStatus();
					}
				}
			});
			// The adapter asks this on each bind; both answers are false once the manager is gone.
			mAdapter.setEditSelectListener(new UserMediaAdapter.EditSelectListener() {
				@Override
				public boolean isEditMode() {
					return multiSelectManage != null && multiSelectManage.isEditMode();
				}

				@Override
				public boolean isSelected(int position) {
					return multiSelectManage != null && multiSelectManage.isSelected(position);
				}
			});
		}
	}

	private void confirmDelete(DDAlertDialog dialog) {
		// Deletes first, then closes the dialog.
		deleteSelected();
		dialog.dismiss();
	}

	@SuppressLint("NotifyDataSetChanged")
	private void deleteSelected() {
		if (multiSelectManage != null) {
			if (listType == LIST_TYPE_IMAGE) {
				if (multiSelectManage.isAllSelect()) {
					CollectManager.PIC.clear(true);
				} else {
					CollectManager.PIC.remove(multiSelectManage.getSelectedList(), true);
				}
			} else if (listType == LIST_TYPE_VIDEO) {
				if (multiSelectManage.isAllSelect()) {
					CollectManager.VIDEO.clear(true);
				} else {
					CollectManager.VIDEO.remove(multiSelectManage.getSelectedList(), true);
				}
			} else if (listType == LIST_TYPE_MADE && mList instanceof UserMadeList) {
				if (multiSelectManage.isAllSelect()) {
					((UserMadeList) mList).removeAll();
				} else {
					if (mList != null && mList.getData() != null) {
						// Walking backwards means a removal cannot shift indexes not yet visited.
						// For example, with 5 items, removing index 3 leaves indexes 0 to 2
						// unchanged.
						for (int i = mList.getListSize() - 1; i >= 0; i--) {
							BaseData item = (BaseData) mList.getListData(i);
							if (!multiSelectManage.isSelected(item.getDataid())) {
								continue;
							}
							((UserMadeList) mList).removeById(item.getDataid());
						}
					}
				}
			}
			// A full redraw, then leaving edit mode, then rerunning the base success handling so
			// the list state is rechecked.
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
			multiSelectManage.exitEditMode();
			onListUpdate(mList, MelnodexList.MESSAGE_SUCCESS_RETRIEVE_DATA);
		}
	}

	/**
	 * A positive data id marks a collected item: it is removed from the collection and its pending
	 * download is cancelled by a key built from url and id. An id of 0 or less is treated as
	 * user-made and removed by position.
	 */
	private void deleteItem(BaseData data, int position, DDAlertDialog dialog) {
		if (data instanceof WallpaperData) {
			if (data.getDataid() > 0) {
				// 收藏数据移除
				CollectManager.PIC.remove(data.getDataid(), true);
				// 下载队列清除
				String key = CommonUtils.generateDatabaseDownCacheKey(((WallpaperData) data).url, data.getDataid());
				DownloadManager.getInstance().cancelDownload(key);
			} else {
				// 自制数据移除
				if (mList instanceof UserMadeList) {
					((UserMadeList) mList).remove(position);
				}
			}
			// The list update runs before the item-removed notify.
			onListUpdate(mList, MelnodexList.MESSAGE_SUCCESS_RETRIEVE_DATA);
			if (mAdapter != null) {
				mAdapter.notifyDataItemRemoved(position);
			}
		} else if (data instanceof VideoData) {
			if (data.getDataid() > 0) {
				// 收藏数据移除
				CollectManager.VIDEO.remove(data.getDataid(), true);
				// 下载队列清除
				String key = CommonUtils.generateDatabaseDownCacheKey(((VideoData) data).url, data.getDataid());
				DownloadManager.getInstance().cancelDownload(key);
			} else {
				// 自制数据移除
				if (mList instanceof UserMadeList) {
					((UserMadeList) mList).remove(position);
				}
			}
			onListUpdate(mList, MelnodexList.MESSAGE_SUCCESS_RETRIEVE_DATA);
			if (mAdapter != null) {
				mAdapter.notifyDataItemRemoved(position);
			}
		}
		// The dialog is closed even when the data is neither type.
		dialog.dismiss();
	}

	private void showDeleteConfirm(BaseData data, int position) {
		// A null item shows no dialog at all.
		if (data == null) {
			return;
		}
		new DDAlertDialog.Builder(mActivity)
				.setTitle("提示")
				.setMessage("确认要移除吗？")
				.setLeftButton("确定", dialog -> deleteItem(data, position, dialog))
				.setRightButton("取消", null)
				.show();
	}

	/**
	 * Returns whether edit mode was actually closed, so the caller can tell if anything was
	 * consumed.
	 */
	public boolean exitEditMode() {
		if (multiSelectManage != null && multiSelectManage.isEditMode()) {
			multiSelectManage.exitEditMode();
			return true;
		}
		return false;
	}

	/**
	 * Lets the hosting screen react when edit mode opens or closes.
	 */
	public interface OnEditModeChangeListener {
		void onEditModeChange(boolean openMode);
	}

	private OnEditModeChangeListener editModeChangeListener;

	public void setOnEditModeChangeListener(OnEditModeChangeListener listener) {
		editModeChangeListener = listener;
	}

	/**
	 * A public hook to redraw download state; onResume does the same thing.
	 */
	public void notifyDownloadStatus() {
		if (mAdapter != null) {
			mAdapter.notifyDownloadStatus();
		}
	}

	public void onEditBtnClick() {
		// Enters or leaves edit mode with an item count: the collection size for images and
		// videos, the list size for made lists. The origin list never switches.
		if (multiSelectManage != null) {
			if (listType == LIST_TYPE_VIDEO) {
				multiSelectManage.switchEditMode(CollectManager.VIDEO.getSize());
			} else if (listType == LIST_TYPE_IMAGE) {
				multiSelectManage.switchEditMode(CollectManager.PIC.getSize());
			} else if (listType == LIST_TYPE_MADE && mList instanceof UserMadeList) {
				multiSelectManage.switchEditMode(mList.getListSize());
			}
		}
	}

	@Override
	protected UserMediaAdapter getAdapter() {
		// Relies on getList having already set mList and listType.
		return new UserMediaAdapter(mActivity, mList, listType);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mAdapter != null) {
			mAdapter.notifyDownloadStatus();
		}
	}

	@Override
	protected void onSuccessRetrieveData(boolean first) {
		// The manager learns about the new page before the base class handles it.
		if (multiSelectManage != null) {
			multiSelectManage.loadMoreData();
		}
		super.onSuccessRetrieveData(first);
	}

	@Override
	public void onDestroyView() {
		// The adapter and the manager are torn down before super. Nulling the manager turns later
		// callbacks that check it into no-ops.
		if (mAdapter != null) {
			mAdapter.onDestroy();
		}
		if (multiSelectManage != null) {
			multiSelectManage.onDestroy();
			multiSelectManage = null;
		}
		super.onDestroyView();
		batchSelectView = null;

		EventManager.getInstance().unregisterEvent("event_pic_addpraisenum", this);
		EventManager.getInstance().unregisterEvent("event_video_addpraisenum", this);
	}

	@SuppressLint("NotifyDataSetChanged")
	@Override
	public void update(Observable o, EventInfo arg) {
		// Only the image and video lists react, and only to the two registered events. Each one
		// triggers a full redraw and a list update.
		if (arg == null) {
			return;
		}
		if (listType != LIST_TYPE_IMAGE && listType != LIST_TYPE_VIDEO) {
			return;
		}

		if ("event_pic_addpraisenum".equalsIgnoreCase(arg.getEventName()) ||
				"event_video_addpraisenum".equalsIgnoreCase(arg.getEventName())) {
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
				onListUpdate(mList, MelnodexList.MESSAGE_SUCCESS_RETRIEVE_DATA);
			}
		}
	}
}
