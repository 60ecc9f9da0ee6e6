/*
 * Binds album entries into list rows with author info, counters, medals and a horizontal preview
 * strip, and turns taps into album actions. Row taps, preview taps, the picture tap and the
 * batch-set button all go through loadAlbumThen. It reads the album's cached wallpaper list, keyed
 * by ALBUM_ID_START_ID plus the album id, and runs the action at once if the list already has
 * items; otherwise it sets handleListResult as the list listener, shows a blocking progress dialog
 * and fetches. Each row's preview strip saves its scroll in scrollPositions, keyed by row
 * position, and the position is restored on rebind. After onDestroy, the paths that check
 * mActivity return early.
 */
package com.soldaren.wallpaper.ui.album;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.componentbase.slidevideo.SlideVideoComponent;
import com.soldaren.common.BaseApplication;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.engine.DateFormatController;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.share.ShareMedia;
import com.soldaren.common.statistics.BaseUmengEvent;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.view.PraiseView;
import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.soldaren.common.ui.view.recycler.FixLinearLayoutManager;
import com.soldaren.common.ui.view.recycler.LinearItemDecoration;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.commonres.utils.GlideRequestOptions;
import com.soldaren.commonres.view.CustomAvatarView;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.list.WallpaperList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.list.collect.CollectAlbumList;
import com.soldaren.wallpaper.listeners.CommonMedalClickListener;
import com.soldaren.wallpaper.listeners.CommonPraiseAndDissClickListener;
import com.soldaren.wallpaper.listeners.CommonVipClickListener;
import com.soldaren.wallpaper.listeners.IPraiseAndDissClickListener;
import com.soldaren.wallpaper.listeners.IUserHeadClickListener;
import com.soldaren.wallpaper.listeners.IVipClickListener;
import com.soldaren.wallpaper.manager.CollectManager;
import com.soldaren.wallpaper.model.AlbumData;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.medal.MedalData;
import com.soldaren.wallpaper.ui.detail.WpDetailActivity;
import com.soldaren.wallpaper.ui.main.MainActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtils;
import com.soldaren.wallpaper.utils.SlideLanSongUtils;
import com.soldaren.wallpaper.utils.WallpaperShareUtils;
import com.soldaren.wallpaper.video.batch.BatchSetWallpaperHelper;
import com.soldaren.wallpaper.view.HorizontalRecyclerView;
import com.soldaren.wallpaper.view.popup.ShareBottomPopupWindow;

import java.util.List;

// 套图列表数据适配器
public class AlbumAdapter extends CommonAdapter<BaseData> {
	/**
	 * Payload for an item change: convert(…, payloads) then refreshes only the praise counter and
	 * selection and plays the +1 animation, instead of rebinding the whole row.
	 */
	public static final String PAYLOADS_ADDPRAISENUM = "payloads_addpraisenum";

	private static final String TAG = "AlbumAdapter";
	/**
	 * List kind from the constructor; logAlbumAction compares it with 1002 to decide which
	 * detail-click events to record.
	 */
	private int listType;

	/**
	 * Saved scroll state of each row's preview strip, keyed by the outer adapter position;
	 * onDestroy sets it to null, and HorizontalScrollListener checks for that before writing.
	 */
	private SparseArray<ScrollPosition> scrollPositions;

	private String pageTitle;
	private boolean enabled;
	private IPraiseAndDissClickListener praiseAndDissClickListener;
	private IVipClickListener vipClickListener=null;
	private CommonMedalClickListener medalClickListener;
	private IUserHeadClickListener userHeadClickListener;

	private OnDeleteFavorateListener onDeleteFavorateListener;
	private ProgressDialog loadingDialog;   // 下载套图的时候，显示的进度条
	private boolean favoritePage = false;   // 是否在收藏列表显示

    private boolean showBatchSetButton = true; // 是否显示批量设置按钮

	/**
	 * Index of the first attached preview image and its left edge in pixels, given to
	 * scrollToPositionWithOffset so a rebound row returns to the same partial scroll; for example,
	 * image 3 at offset -40 restores image 3 shifted 40px left.
	 */
	private static class ScrollPosition {
		public int position = 0;
		public int offset = 0;

		public ScrollPosition(int p, int o) {
			position = p;
			offset = o;
		}
	}

	/**
	 * Every row uses wallpaperdd_album_list_item. A VIP click handler is created here, while the
	 * praise, user-head and delete listeners stay null until set, and their click paths skip the
	 * call while null.
	 */
	public AlbumAdapter(Activity activity, int type, MelnodexList<BaseData> dataList, String pageTitle) {
		super(activity, dataList, R.layout.wallpaperdd_album_list_item);
		this.listType = type;
		this.pageTitle = pageTitle;
		scrollPositions = new SparseArray<>();
		vipClickListener = new CommonVipClickListener();
	}

	/**
	 * Dismisses any loading dialog before dropping the activity reference; after this, delayed
	 * animations, list callbacks and detail launches see a null mActivity and return early.
	 */
	public void onDestroy() {
		dismissLoadingDialog();
		mActivity = null;
		scrollPositions = null;
	}

	/**
	 * Turns the praise button into a remove-from-favorites button; nothing turns it back on the
	 * same adapter.
	 */
	public void setFavoritePage() {
		favoritePage = true;
	}

	public void setOnDeleteFavorateListener(OnDeleteFavorateListener onDeleteFavorateListener) {
		this.onDeleteFavorateListener = onDeleteFavorateListener;
	}

	public void setOnItemPraiseAndDissClickListener(IPraiseAndDissClickListener listener) {
		praiseAndDissClickListener = listener;
	}

	public void setOnUserHeadClickListener(IUserHeadClickListener listener) {
		userHeadClickListener = listener;
	}

	@Override
	protected void convert(ViewHolder holder, BaseData data, int position, List<Object> payloads) {
		// Partial rebind only when the first payload equals PAYLOADS_ADDPRAISENUM; an empty list
		// or any other payload falls through to the full bind in the base class.
		if(payloads != null && payloads.size() > 0 && payloads.get(0) != null && payloads.get(0).equals(PAYLOADS_ADDPRAISENUM)) {
			if(!(data instanceof AlbumData))
				return;
			AlbumData albumData = (AlbumData) data;
			final LinearLayout praiseLayout = holder.getView(R.id.praise_ll);
			TextView praiseTv = holder.getView(R.id.praise_tv);

			// Shows the raw cached count here, without the at-least-one floor that the full bind
			// applies.
			praiseTv.setText(ConvertUtils.convertToWCount(albumData.praise));
			boolean hasPraise = CommonPraiseAndDissClickListener.hasPraiseAndDiss(IPraiseAndDissClickListener.TYPE.PRAISE, IPraiseAndDissClickListener.RES.ALBUM, albumData.getDataid());
			praiseLayout.setSelected(hasPraise);

			// 点赞图标上号码增加动画
			if (hasPraise) {
				// The 50ms delay lets the counter update lay out before the floating +1 is placed
				// on praiseLayout; the run checks mActivity because the adapter may be destroyed
				// in the meantime.
				CommonUtils.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (mActivity == null) {
							return;
						}
						PraiseView praiseView = new PraiseView(mActivity);
						praiseView.setText("+1");
						praiseView.setTextColor(ContextCompat.getColor(BaseApplication.getContext(), R.color.wallpaperdd_praise_selected_color));
						praiseView.show(praiseLayout, -CommonUtils.dip2px(10));
					}
				}, 50);
			}
		}else{
			super.convert(holder, data, position, payloads);
		}
	}

	@Override
	protected void convert(ViewHolder holder, BaseData data, int position) {
		// Rows holding other BaseData types keep their inflated layout with nothing bound.
		if (!(data instanceof AlbumData)) {
			return;
		}

		final AlbumData albumData = (AlbumData) data;

		TextView nameTv = holder.getView(R.id.name_tv);
		TextView dateTv = holder.getView(R.id.date_tv);
		CustomAvatarView userPicIv = holder.getView(R.id.user_pic_iv);
		ImageView newIv = holder.getView(R.id.new_iv);
		TextView viewCountTv = holder.getView(R.id.view_count_tv);
		TextView shareTv = holder.getView(R.id.share_tv);
		LinearLayout praiseLayout = holder.getView(R.id.praise_ll);
		TextView praiseTv = holder.getView(R.id.praise_tv);
		TextView descTv = holder.getView(R.id.desc_tv);
		RecyclerView previewRv = holder.getView(R.id.preview_rv);
		TextView pageNumTv = holder.getView(R.id.page_num_tv);

		ImageView userLevelIv = holder.getView(R.id.user_level_iv);

		viewCountTv.setText(ConvertUtils.convertToWCount(albumData.view));
		shareTv.setText(ConvertUtils.convertToWCount(albumData.share));
		// 已点赞时，点赞数至少显示为1，与点赞状态保持一致
		boolean hasPraise = CommonPraiseAndDissClickListener.hasPraiseAndDiss(IPraiseAndDissClickListener.TYPE.PRAISE, IPraiseAndDissClickListener.RES.ALBUM, albumData.getDataid());
		int defaultPraiseNum = hasPraise ? 1 : 0;
		praiseLayout.setVisibility(View.VISIBLE);

		praiseLayout.setSelected(hasPraise);
		// Math.max applies the floor from hasPraise: a cached praise of 0 on an album the user
		// praised shows 1, while a cached 25 stays 25.
		praiseTv.setText(ConvertUtils.convertToWCount(Math.max(albumData.praise, defaultPraiseNum)));
		praiseLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On the favorites page this button asks for confirmation and then removes the
				// album. Elsewhere it passes the current selected state, the album id, the list id
				// and the uploader id to the praise listener, and only does so when that listener
				// is set and the data is a MelnodexList.
				if (favoritePage) {
					new DDAlertDialog.Builder(mActivity)
							.setTitle("提示")
							.setMessage("确定要移除该套图吗？")
							.setLeftButton("确定", dialog -> removeAlbum(albumData, position, dialog))
							.setRightButton("取消", null)
							.show();
				} else {
					if (praiseAndDissClickListener != null && mData != null && mData instanceof MelnodexList) {
						praiseAndDissClickListener.onPraiseAndDissClick(IPraiseAndDissClickListener.TYPE.PRAISE,
								IPraiseAndDissClickListener.RES.ALBUM,
								praiseLayout.isSelected(),
								albumData,
								albumData.getDataid(),
								((MelnodexList) mData).getListID(),
								albumData.suid);
					}
				}
			}
		});

		// Tapping the album picture starts the convert-to-video flow instead of opening details.
		holder.getView(R.id.pic_album_iv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				convertToVideo(albumData, v);
			}
		});

        if (showBatchSetButton) {
            holder.setVisible(R.id.batchSetButton, true);
            holder.getView(R.id.batchSetButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBatchSetClick(albumData, v);
                }
            });
        } else {
            holder.setVisible(R.id.batchSetButton, false);
        }

		// Tapping anywhere else in the row loads the album and opens the detail page at its first
		// image.
		holder.getConvertView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onItemViewClick(albumData, v);
			}
		});

		userPicIv.display(mActivity, albumData.user_pic_url, albumData.headPendant);

		String dateString = DateFormatController.getInstance().formatAlbumDate(albumData.date);
		boolean isAnonymous = false;

		// A non-positive uploader id marks the album as anonymous: only the date is shown, at 14
		// instead of 12, and the intro below is hidden as well.
		if (albumData.suid <= 0) {
			isAnonymous = true;
		}

		if (isAnonymous) {
			userPicIv.setVisibility(View.GONE);
			dateTv.setVisibility(View.VISIBLE);
			nameTv.setVisibility(View.GONE);
			userLevelIv.setVisibility(View.GONE);
			dateTv.setText(dateString);
			dateTv.setTextSize(14);
		} else {
			userPicIv.setVisibility(View.VISIBLE);
			dateTv.setVisibility(View.VISIBLE);
			nameTv.setVisibility(View.VISIBLE);
			dateTv.setText(dateString);
			dateTv.setTextSize(12);

			CommonUtils.setUserName(nameTv, albumData);

			userPicIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onUserHeadClick(albumData, v);
				}
			});

			// 用户等级
			if (!StringUtils.isEmpty(albumData.levelIcon)) {
				userLevelIv.setVisibility(View.VISIBLE);
				GlideImageLoader.bindImage(mActivity, albumData.levelIcon, userLevelIv);
			} else {
				userLevelIv.setVisibility(View.GONE);
			}
		}

		if (isAnonymous || StringUtils.isEmpty(albumData.intro)) {
			descTv.setVisibility(View.GONE);
		} else {
			descTv.setVisibility(View.VISIBLE);
			descTv.setText(albumData.intro.trim());
		}

		// Image count with a P suffix; for example, a count of 12 shows as 12P.
		pageNumTv.setText(String.format("%sP", albumData.count));

		// The "newest" badge appears when the album date and today format to the same string,
		// compared ignoring case.
		String curDate = DateFormatController.getInstance().formatAlbumDate(System.currentTimeMillis());
		DDLog.d(TAG, "curDate = " + curDate + "  oldDate = " + albumData.date);
		// 判断当前日期和图片日期是否一致，如果一致，显示“最新套图”图标
		newIv.setVisibility(StringUtils.equalsIgnoreCase(dateString, curDate) ? View.VISIBLE : View.GONE);

		shareTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onShareClick(albumData, view);
			}
		});

		// Rebinds the preview strip for this row position, restoring its saved scroll.
		bindPreviewList(previewRv, position, albumData);

		ImageView vipIv = holder.getView(R.id.user_vip_iv);
		if (albumData.vip_info != null && albumData.vip_info.isVip()) {
			vipIv.setVisibility(View.VISIBLE);
			vipIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onVipClick(v);
				}
			});
		} else {
			vipIv.setVisibility(View.GONE);
		}


        List<MedalData> wearMedalList = albumData.wear_medal;
		// Shows up to three worn medals and ignores entries past the third. Slots beyond the list
		// size are hidden so a recycled row does not keep an old medal image.
		if(wearMedalList != null && wearMedalList.size() > 0){
			final List<MedalData> list = albumData.wear_medal;
			holder.setVisible(R.id.medal1_iv, true);
			GlideImageLoader.bindImage(mActivity, MedalData.getMedalUrl(list.get(0)), (ImageView) holder.getView(R.id.medal1_iv), GlideRequestOptions.getTransparentOptions());
			if(list.size() == 1){
				holder.setVisible(R.id.medal2_iv, false);
				holder.setVisible(R.id.medal3_iv, false);
			}else if(list.size() == 2){
				holder.setVisible(R.id.medal2_iv, true);
				holder.setVisible(R.id.medal3_iv, false);
				GlideImageLoader.bindImage(mActivity, MedalData.getMedalUrl(list.get(1)), (ImageView) holder.getView(R.id.medal2_iv), GlideRequestOptions.getTransparentOptions());
			}else{
				holder.setVisible(R.id.medal2_iv, true);
				holder.setVisible(R.id.medal3_iv, true);
				GlideImageLoader.bindImage(mActivity, MedalData.getMedalUrl(list.get(1)), (ImageView) holder.getView(R.id.medal2_iv), GlideRequestOptions.getTransparentOptions());
				GlideImageLoader.bindImage(mActivity, MedalData.getMedalUrl(list.get(2)), (ImageView) holder.getView(R.id.medal3_iv), GlideRequestOptions.getTransparentOptions());
			}
			// One medal listener is created lazily and shared by every row and slot.
			if(medalClickListener == null)
				medalClickListener = new CommonMedalClickListener(mActivity);
			holder.setOnClickListener(R.id.medal1_iv, medalClickListener);
			holder.setOnClickListener(R.id.medal2_iv, medalClickListener);
			holder.setOnClickListener(R.id.medal3_iv, medalClickListener);
		}else{
			holder.setVisible(R.id.medal1_iv, false);
			holder.setVisible(R.id.medal2_iv, false);
			holder.setVisible(R.id.medal3_iv, false);
		}
		nameTv.requestLayout();
	}

	/**
	 * A tap on a preview image opens the detail page at that image's index; handleListResult
	 * resets the index to 0 if the loaded list is shorter.
	 */
	private void onAlbumItemClick(AlbumData albumData, AdapterView parent, View view, int position, long itemId) {
		loadAlbumThen(albumData, position, ACTION_OPEN_DETAIL);
	}

	// 图片转视频
	private void convertToVideo(AlbumData albumData, View view) {
		// Refuses while the slide video service is already recording; otherwise it waits for the
		// template check callback and then loads the album for the slide preview.
		if (SlideVideoComponent.Ins.service().isRecording()) {
			ToastUtils.showShort("正在录制其它视频");
			return;
		}
		SlideLanSongUtils.Ins.checkAETempReady(mActivity, new SlideLanSongUtils.AETempReadyListener() {
			@Override
			public void onReady(boolean ready) {
				loadAlbumThen(albumData, 0, ACTION_DETAIL_PAGE);
			}
		});
	}

	// 批量设置
	private void onBatchSetClick(AlbumData albumData, View view) {
		// 获取套图的图片列表后批量设置
		loadAlbumThen(albumData, 0, ACTION_BATCH_SETTING);
	}

	private void onItemViewClick(AlbumData albumData, View view) {
		// 获取套图的图片列表后打开详情
		loadAlbumThen(albumData, 0, ACTION_OPEN_DETAIL);
	}

	/**
	 * Passes the album's user data to the head-click listener; nothing happens when no listener
	 * was set.
	 */
	private void onUserHeadClick(AlbumData albumData, View view) {
		if (userHeadClickListener != null) {
			userHeadClickListener.onUserHeadClick(mActivity, albumData.getUserData());
		}
	}

	private void onShareClick(AlbumData albumData, View view) {
		showShareDialog(albumData);
	}

	private void onVipClick(View view) {
		if (vipClickListener != null) {
			vipClickListener.onVipClick(mActivity);
		}
	}

	// 移除收藏套图的回调
	public interface OnDeleteFavorateListener {
		void onDeleteFavorate(int position, AlbumData albumData);
	}

	/**
	 * Removes the album from the adapter's collected list when the data is one, and from the
	 * persisted collection. The row removal is notified afterwards, so the adapter sees the
	 * shorter data. The delete listener gets the same position the row was bound with.
	 */
	private void removeAlbum(final AlbumData albumData, final int position, DDAlertDialog dialog) {
		if (mData instanceof CollectAlbumList ) {
			((CollectAlbumList)mData).remove(Integer.valueOf(albumData.getDataid()));
		}

		// 从本地保存的套图列表中删除当前套图
		CollectManager.ALBUM.remove(Integer.valueOf(albumData.getDataid()), true);

		notifyDataItemRemoved(position);

		if (onDeleteFavorateListener != null) {
			onDeleteFavorateListener.onDeleteFavorate(position, albumData);
		}

		dialog.dismiss();
	}

	/**
	 * Shares the album's id, first thumbnail link, name and image count to the media picked in the
	 * bottom popup.
	 */
	private void shareToMedia(AlbumData albumData, ShareBottomPopupWindow window, ShareMedia media) {
		WallpaperShareUtils.shareAlbum(mActivity,
				albumData.getDataid(),
				albumData.thumblink1,
				albumData.getName(),
				albumData.getDataid(),
				albumData.count, media);
	}

	/**
	 * Actions that loadAlbumThen runs once the album's wallpaper list is available: open the
	 * detail page, open the slide preview, or batch set.
	 */
	private static final int ACTION_OPEN_DETAIL = 0;
	private static final int ACTION_DETAIL_PAGE = 1;
	private static final int ACTION_BATCH_SETTING = 2;

	/**
	 * Per-row listener on a preview strip. On every scroll-state change it records the strip's
	 * position into scrollPositions. When a scroll settles at either end, it shows a toast and
	 * lets the parent take touches for two seconds.
	 */
	class HorizontalScrollListener extends RecyclerView.OnScrollListener {
		private HorizontalRecyclerView recyclerView;
		/**
		 * True when the latest scroll moved right (dx > 0), toward the end of the strip; it
		 * decides which end the idle check tests.
		 */
		private boolean doPlus = false;
		private boolean enabled = true;
		private int adapterPosition = 0;  // 第几个子item

		/**
		 * 2000ms after an end is reached, turns end detection back on and stops letting the parent
		 * intercept touches.
		 */
		private Handler resetHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				enabled = true;
				if (recyclerView != null) {
					recyclerView.setEnableEndPointParentIntercept(false);
				}
			}
		};

		public HorizontalScrollListener(int position) {
			adapterPosition = position;
		}

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			if (scrollPositions == null) {
				return;
			}

			// The strip reference is taken from the first callback, since the constructor only
			// receives the row position.
			if (recyclerView instanceof HorizontalRecyclerView) {
				this.recyclerView = (HorizontalRecyclerView) recyclerView;
			}

			if (!(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
				return;
			}

			LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

			// The first attached child is normally the leftmost visible image; its left edge is
			// negative when it is partly scrolled off.
			View topView = layoutManager.getChildAt(0); //获取可视的第一个view
			if (topView != null) {
				int topViewPostion = layoutManager.getPosition(topView); //获取该view在列表中的位置
				int lastOffset = topView.getLeft();  //获取可视的第一个view的左边偏移

				scrollPositions.put(adapterPosition, new ScrollPosition(topViewPostion, lastOffset));
				DDLog.d(TAG, "record scroll state：postion = " + adapterPosition + "，topViewPostion = "
						+ topViewPostion + "，lastOffset = " + lastOffset);
			}

			if (newState == RecyclerView.SCROLL_STATE_IDLE && enabled) {
				if (this.recyclerView != null && this.recyclerView.isHorizontalScroll()) {
					int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
					int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();

					int adapterCount = layoutManager.getItemCount();

					// Example with 9 images: scrolling left until image 0 is fully visible shows
					// the first-image toast, and scrolling right until index 8 is fully visible
					// shows the last-image toast. enabled stays false for two seconds, so further
					// idle events in that time do not repeat the toast.
					if ((firstVisibleItem == 0 && !doPlus) || (lastVisibleItem == adapterCount - 1 && doPlus)) {
						ToastUtils.showShort(doPlus ? "已到达最后一张" : "已到达第一张");
						enabled = false;
						this.recyclerView.setEnableEndPointParentIntercept(true);
						// Clearing pending messages restarts the two-second window instead of
						// stacking resets.
						resetHandler.removeCallbacksAndMessages(null);
						resetHandler.sendEmptyMessageDelayed(1, 2000);
					}
				}
			}
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			// Keeps only the sign of the latest horizontal move; a dx of 0 counts as not forward.
			doPlus = dx > 0;
		}
	}

	/**
	 * Logs the action first, even if the list later fails to load. The cached list lives under
	 * ALBUM_ID_START_ID plus the album id; album 42, for example, uses ALBUM_ID_START_ID + 42.
	 */
	private void loadAlbumThen(AlbumData albumData, final int position, final int action) {
		logAlbumAction(action);
		final WallpaperList wallpaperList = (WallpaperList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.ALBUM_ID_START_ID + albumData.getDataid());
		if (wallpaperList.getListSize() > 0) {
			if (action == ACTION_OPEN_DETAIL) {
				openWallpaperDetail(albumData, position);
			} else if (action == ACTION_DETAIL_PAGE) {
				startSlidePreview(albumData);
			} else if (action == ACTION_BATCH_SETTING) {
				batchSetWallpaper(albumData, wallpaperList);
			}
			return;
		}

		// The listener is set on every call, but a fetch and its dialog start only when no
		// retrieval is running, so a second tap during loading does not start another request.
		wallpaperList.setListener((list, result) -> handleListResult(list, result, albumData, position, action));
		if (!wallpaperList.isRetrieving()) {
			showLoadingDialog();
			wallpaperList.retrieveData();
		}
	}

    // 收藏套图
    private void collectAlbum(AlbumData albumData){
        // Does nothing without a praise listener or when the adapter data is not a MelnodexList.
        if (praiseAndDissClickListener != null) {
            if (mData != null && mData instanceof MelnodexList) {
                praiseAndDissClickListener.onPraiseAndDissClick(IPraiseAndDissClickListener.TYPE.PRAISE, IPraiseAndDissClickListener.RES.ALBUM, false, albumData, albumData.getDataid()
                        , ((MelnodexList) mData).getListID(), albumData.suid, false, false, false, false);
                // The album is added to the local collection only after the praise report has gone
                // to the listener.
                CollectManager.ALBUM.add(albumData, true);
            }
        }
    }

    // 批量设置壁纸
    private void batchSetWallpaper(final AlbumData albumData, WallpaperList list) {
        // Batch setting needs the helper owned by the host activity; if the host is neither
        // MainActivity nor AlbumActivity, or has no helper, nothing happens. The two branches
        // differ only in the source label given to the event and the helper. A successful set then
        // collects the album through collectAlbum.
        if(mActivity instanceof MainActivity) {
            BatchSetWallpaperHelper helper = ((MainActivity)mActivity).getBatchSetWallpaperHelper();
            if (null != helper) {
                UmengEvent.logBatchSetBtnClick("套图");
                helper.setOnSetWallpaperListener(new BatchSetWallpaperHelper.OnSetWallpaperListener() {
                    @Override
                    public void onSetWallpaperSuccess() {
                        collectAlbum(albumData);
                    }

                    @Override
                    public void onCollectWallpaperSuccess() {

                    }
                });
                helper.setWallpaper(mActivity, list.getData(), false, "套图");
            }
        }else if(mActivity instanceof AlbumActivity){
            BatchSetWallpaperHelper helper = ((AlbumActivity)mActivity).getBatchSetWallpaperHelper();
            if (null != helper) {
                UmengEvent.logBatchSetBtnClick("首页套图");
                helper.setOnSetWallpaperListener(new BatchSetWallpaperHelper.OnSetWallpaperListener() {
                    @Override
                    public void onSetWallpaperSuccess() {
                        collectAlbum(albumData);
                    }

                    @Override
                    public void onCollectWallpaperSuccess() {

                    }
                });
                helper.setWallpaper(mActivity, list.getData(), false, "首页套图");
            }
        }
    }

	/**
	 * The adapter, layout manager and spacing decoration are created only the first time a strip
	 * is bound; recycled strips reuse them, so the decoration is not added twice.
	 */
	private void bindPreviewList(RecyclerView recyclerView, final int position, final AlbumData albumData) {
		AlbumItemImageAdapter albumItemImageAdapter;
		// 横向预览列表，滚动位置按外层条目位置分别记录
		if (!(recyclerView.getAdapter() instanceof AlbumItemImageAdapter)) {
			albumItemImageAdapter = new AlbumItemImageAdapter(mActivity);
			recyclerView.setLayoutManager(new FixLinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));

			recyclerView.addItemDecoration(new LinearItemDecoration(IMAGE_SPACING, IMAGE_SPACING_PADDING, IMAGE_SPACING_PADDING));
			recyclerView.setAdapter(albumItemImageAdapter);
		} else {
			albumItemImageAdapter = (AlbumItemImageAdapter) recyclerView.getAdapter();
		}

		albumItemImageAdapter.setOnItemClickListener(
				(parent, view, itemPosition, itemId) -> onAlbumItemClick(albumData, parent, view, itemPosition, itemId));

		// Old scroll listeners are removed first; otherwise a recycled strip would keep writing
		// its scroll under the previous row's key.
		recyclerView.clearOnScrollListeners();
		recyclerView.addOnScrollListener(new HorizontalScrollListener(position));

		// Restores the saved scroll for this row, or resets to the first image so a recycled strip
		// does not keep another row's scroll.
		ScrollPosition pos = scrollPositions.get(position);
		if (pos != null) {
			((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(pos.position, pos.offset);
		} else {
			recyclerView.getLayoutManager().scrollToPosition(0);
		}

		albumItemImageAdapter.setData(albumData);
	}

	/**
	 * Gap between preview images and padding at the strip's edges, converted once from 6dp and 8dp
	 * to pixels when the class loads.
	 */
	public static final int IMAGE_SPACING = CommonUtils.dip2px(6);
	public static final int IMAGE_SPACING_PADDING = CommonUtils.dip2px(8);

	private void handleListResult(MelnodexList list, int result, AlbumData albumData, int position, int action) {
		if (mActivity == null || albumData == null) {
			return;
		}
		// Code 31 and any code not handled below return without touching the dialog.
		if (result == 31) {
			return;
		}
		// 1、2 为加载失败；0、32 为加载完成
		if (result == 1 || result == 2) {
			dismissLoadingDialog();

			ToastUtils.showLong("加载套图列表失败，请检查您的网络连接。");
		} else if (result == 0 || result == 32) {
			dismissLoadingDialog();
			// A tapped image index past the end of the loaded list is reset; for example, index 7
			// in a 5-image list opens at 0.
			if (position >= list.getListSize()) {
				position = 0;
			}
			if(action == ACTION_OPEN_DETAIL){
				openWallpaperDetail(albumData, position);
			}else if(action == ACTION_DETAIL_PAGE){
				startSlidePreview(albumData);
			}else if(action == ACTION_BATCH_SETTING){
				batchSetWallpaper(albumData, (WallpaperList) list);
			}
		}
	}

	private void logAlbumAction(int action){

		// Nothing is logged once the activity is cleared or when the data is not a MelnodexList.
		if(mActivity == null || !(mData instanceof MelnodexList))
			return;

		if(action == ACTION_DETAIL_PAGE){
			// 行为统计
			UmengEvent.logAlbumClick("图片转视频");
		}else if(action == ACTION_BATCH_SETTING){
			UmengEvent.logAlbumClick("批量设壁纸");
		}else{
			// Detail opens are logged only for list type 1002 or the user album list; other lists
			// record nothing for this action.
			if(listType == 1002) {
				UmengEvent.logAlbumClick("壁纸详情");
				StatisticsHelper.onEvent(mActivity, "CLICKPIC_IN_LIST_ALBUM");

				BaseUmengEvent.logClickListItem("套图");
				AppDepend.Ins.provideDataManager().logClickListItem("套图").enqueue(null);
			}else if(((MelnodexList) mData).getListID() == WallpaperListManager.LID_USER_ALBUM_LIST){
				UmengEvent.logUserAlbumClick("壁纸详情");

				BaseUmengEvent.logClickListItem("我的套图");
				AppDepend.Ins.provideDataManager().logClickListItem("我的套图").enqueue(null);
			}
		}
	}

	private void showShareDialog(final AlbumData albumData) {
		new ShareBottomPopupWindow.Builder(mActivity).setOnMediaSelectListener(
				(window, media) -> shareToMedia(albumData, window, media)
		).show();
	}

	/**
	 * Creates and shows a dialog only when none is held, so overlapping loads share one dialog.
	 * Back cannot cancel it, and only dismissLoadingDialog closes it.
	 */
	private void showLoadingDialog() {
        if (mActivity == null) {
            return;
        }
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog(mActivity);
			loadingDialog.setCancelable(false);
			loadingDialog.setIndeterminate(false);
			loadingDialog.setTitle("");
			loadingDialog.setMessage("正在获取图片，请稍候...");
			loadingDialog.show();
		}
	}

	/**
	 * Clearing the field lets the next load create and show a new dialog.
	 */
	private void dismissLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	// 进入图片转视频的预览页面
	private void startSlidePreview(AlbumData albumData) {
		if (mActivity == null || albumData == null) {
			return;
		}

		// The source label defaults to unknown and is replaced for list ids 5 and 6 and for the
		// user album list.
		String fromId = "未知";
		if(mData instanceof MelnodexList) {
			int listId = ((MelnodexList)mData).getListID();
			if(listId == 5){
				fromId = "套图";
			}else if(listId == 6){
				fromId = "性感套图";
			}else if(listId == WallpaperListManager.LID_USER_ALBUM_LIST){
				fromId = "用户套图";
			}
		}
		WallpaperList albumWallpaper = (WallpaperList)WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.ALBUM_ID_START_ID + albumData.getDataid());
		// Reads the same cached list that loadAlbumThen checked or filled, and converts it with
		// the argument 9 for the slide service.
		SlideVideoComponent.Ins.service().startSlidePreviewActivity(mActivity, fromId, albumData.getName(), albumData.getDataid(), ConvertUtils.convertToSlideDataList(albumWallpaper, 9));
	}

	// 打开套图壁纸详情页
	private void openWallpaperDetail(AlbumData albumData, int position) {
		if (mActivity == null || albumData == null) {
			return;
		}
		// The detail page gets the offset list id rather than the raw album id, so it opens on the
		// album's cached wallpaper list; desc is the trimmed intro, or null.
		int id = albumData.getDataid() + WallpaperListManager.ALBUM_ID_START_ID;
		String desc = albumData.intro;
		if (desc != null) {
			desc = desc.trim();
		}

		// The click report is queued with a null callback, so its result is not observed.
		AppDepend.Ins.provideDataManager().logAlbumClick(albumData.getDataid()).enqueue(null);

		WpDetailActivity.start(mActivity, id, position, desc);
	}
}
