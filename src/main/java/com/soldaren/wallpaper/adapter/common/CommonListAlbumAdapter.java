/*
 * Binds album rows in a vlayout list: each row shows view, share and praise counts, author or date
 * details, a "new" marker and a horizontal strip of preview images. A click on the row, on a
 * preview image or on the cover picture goes to onAlbumClick. If the album's image list already
 * has items, onAlbumClick opens the detail screen or starts the slide preview at once. Otherwise
 * it starts loading that list behind a progress dialog and finishes in handleAlbumLoaded. The
 * horizontal scroll position of each row's strip is saved in scrollStates under the row position
 * and restored when the row is bound again.
 */
package com.soldaren.wallpaper.adapter.common;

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

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.LayoutHelper;
import com.melnodex.componentbase.slidevideo.SlideVideoComponent;
import com.soldaren.common.BaseApplication;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.engine.DateFormatController;
import com.soldaren.commonres.view.CustomAvatarView;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.share.ShareMedia;
import com.soldaren.common.statistics.BaseUmengEvent;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.ui.adapter.AdapterData;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.view.PraiseView;
import com.soldaren.common.ui.view.recycler.FixLinearLayoutManager;
import com.soldaren.common.ui.view.recycler.LinearItemDecoration;
import com.soldaren.common.ui.vlayout.CommonVLAdapter;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.list.WallpaperList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.listeners.CommonPraiseAndDissClickListener;
import com.soldaren.wallpaper.listeners.IPraiseAndDissClickListener;
import com.soldaren.wallpaper.listeners.IUserHeadClickListener;
import com.soldaren.wallpaper.model.AlbumData;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.ui.album.AlbumAdapter;
import com.soldaren.wallpaper.ui.album.AlbumItemImageAdapter;
import com.soldaren.wallpaper.ui.detail.WpDetailActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtils;
import com.soldaren.wallpaper.utils.SlideLanSongUtils;
import com.soldaren.wallpaper.utils.WallpaperShareUtils;
import com.soldaren.wallpaper.view.HorizontalRecyclerView;
import com.soldaren.wallpaper.view.popup.ShareBottomPopupWindow;

import java.util.List;

/**
 * 展示套图的公共列表
 */
public class CommonListAlbumAdapter extends CommonVLAdapter<BaseData> {
	private static final String TAG = "CommonListAlbumAdapter";

	/**
	 * Where a preview strip was scrolled to: the strip position of its first attached child and
	 * that child's left edge in pixels, fed back through scrollToPositionWithOffset.
	 */
	class ScrollPosition {
		public int position;
		public int offset;
		public ScrollPosition(int position, int offset) {
			this.position = position;
			this.offset = offset;
		}
	};

	/**
	 * Attached to one row's preview strip. It saves the strip's scroll position on every scroll
	 * state change. When the strip comes to rest at either end, it shows a toast and lets the
	 * parent take touches for two seconds.
	 */
	class AlbumScrollListener extends RecyclerView.OnScrollListener {
		private HorizontalRecyclerView scrollView;
		/**
		 * Set from the dx of the latest onScrolled call and used to tell which end was reached.
		 */
		private boolean scrolledForward = false;
		private int position;
		/**
		 * Cleared during the two-second window after an end is reached, so further idle states at
		 * that end show no new toast.
		 */
		private boolean interceptEnabled = true;

		/**
		 * Runs on the main looper; the delayed message turns edge handling back on and stops the
		 * parent from intercepting.
		 */
		private Handler resetHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				interceptEnabled = true;
				if (scrollView != null) {
					scrollView.setEnableEndPointParentIntercept(false);
				}
			}
		};

		/**
		 * postion is the outer row position, used as the key into scrollStates.
		 */
		public AlbumScrollListener(int postion) {
			this.position = postion;
		}

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			// scrollStates is nulled by onDestroy, after which nothing more is recorded.
			if (scrollStates == null) {
				return;
			}

			if (recyclerView instanceof HorizontalRecyclerView) {
				scrollView = (HorizontalRecyclerView) recyclerView;
			}

			if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
				LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
				View topView = layoutManager.getChildAt(0);    //获取可视的第一个view
				if (topView != null) {
					//获取该view的左侧偏移量
					int lastOffset = topView.getLeft();
					//得到该View的数组位置
					int topViewPostion = layoutManager.getPosition(topView);
					// Overwritten on every state change, so the latest one wins; for example, a
					// first child at strip position 3 with left -40 stores ScrollPosition(3, -40)
					// under this row's key.
					scrollStates.put(position, new ScrollPosition(topViewPostion, lastOffset));
					DDLog.d(TAG, "record scroll state：postion = " + position
							+ "，topViewPostion = " + topViewPostion
							+ "，lastOffset = " + lastOffset);
				}

				if (newState == RecyclerView.SCROLL_STATE_IDLE && interceptEnabled) {
					if (scrollView != null && scrollView.isHorizontalScroll()) {
						int firstPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
						int lastPosition = layoutManager.findLastCompletelyVisibleItemPosition();
						int totalCount = layoutManager.getItemCount();
						// Example with 9 images: lastPosition 8 equals 9 - 1 and the last move had
						// dx > 0, so the "last" toast shows; firstPosition 0 after a backward move
						// shows the "first" toast.
						if ((firstPosition == 0 && !scrolledForward) || (lastPosition == totalCount - 1 && scrolledForward)) {
							ToastUtils.showShort(scrolledForward ? "已到达最后一张" : "已到达第一张");

							// 到达边界后暂时交给父布局拦截，2秒后恢复
							interceptEnabled = false;
							scrollView.setEnableEndPointParentIntercept(true);
							// Pending resets are dropped first, so only one reset runs, 2000 ms
							// after the latest edge hit.
							resetHandler.removeCallbacksAndMessages(null);
							resetHandler.sendEmptyMessageDelayed(1, 2000);
						}
					}
				}
			}
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			// Only horizontal movement counts; a dx of 0 is treated as not forward.
			scrolledForward = dx > 0;
		}
	}

	/**
	 * Sent by payloadsAddPraiseNum and matched in the payload convert to refresh just the praise
	 * area.
	 */
	private static final String PAYLOAD_ADD_PRAISE_NUM = "payloads_addpraisenum";
	/**
	 * Click types carried through onAlbumClick: TYPE_ALBUM opens the detail screen, TYPE_MEDIA
	 * starts the slide preview.
	 */
	private static final int TYPE_ALBUM = 0;
	private static final int TYPE_MEDIA = 1;

	/**
	 * Read only by logAlbumClick2, where the value 1002 selects the general album statistics.
	 */
	private int pageType;
	private String title;
	// 点赞的事件监听
	private IPraiseAndDissClickListener praiseListener;
	private IUserHeadClickListener userHeadClickListener;
	// 等待框，转圈等待
	private ProgressDialog loadingDialog;

	private SparseArray<ScrollPosition> scrollStates = new SparseArray<>();

	public CommonListAlbumAdapter(Activity activity, LayoutHelper layoutHelper, int cardSpanSize, int viewTypeItem,
								  @NonNull AdapterData<BaseData> data) {
		super(activity, layoutHelper, R.layout.wallpaperdd_album_list_item, cardSpanSize, viewTypeItem, data);
	}

	/**
	 * After this, the scroll listeners stop saving positions.
	 */
	public void onDestroy() {
		scrollStates = null;
	}

	/**
	 * Rebinds the row with the praise payload, so only the count and selected state change, plus
	 * the +1 animation.
	 */
	public void payloadsAddPraiseNum(int position) {
		notifyItemChanged(position, PAYLOAD_ADD_PRAISE_NUM);
	}

	public void setOnItemPraiseAndDissClickListener(IPraiseAndDissClickListener listener) {
		this.praiseListener = listener;
	}

	public void setOnUserHeadClickListener(IUserHeadClickListener listener) {
		this.userHeadClickListener = listener;
	}

	@Override
	protected void convert(final ViewHolder holder, BaseData baseData, int postion) {
		// Rows that are not AlbumData are left as they are.
		if(!(baseData instanceof AlbumData)) {
			return;
		}

		final AlbumData element = (AlbumData) baseData;
		TextView nameTv = holder.getView(R.id.name_tv);
		TextView dateTv = holder.getView(R.id.date_tv);
		CustomAvatarView userImgView = holder.getView(R.id.user_pic_iv);
		ImageView iconNewView = holder.getView(R.id.new_iv);
		TextView viewTv = holder.getView(R.id.view_count_tv);
		TextView shareTv = holder.getView(R.id.share_tv);
		LinearLayout praiseLayout = holder.getView(R.id.praise_ll);
		TextView praiseTv = holder.getView(R.id.praise_tv);
		TextView descTv = holder.getView(R.id.desc_tv);
		RecyclerView listView = holder.getView(R.id.preview_rv);
		TextView pageTv = holder.getView(R.id.page_num_tv);

		viewTv.setText(ConvertUtils.convertToWCount(element.view));
		shareTv.setText(ConvertUtils.convertToWCount(element.share));

		boolean isPraise = CommonPraiseAndDissClickListener.hasPraiseAndDiss(IPraiseAndDissClickListener.TYPE.PRAISE,
				IPraiseAndDissClickListener.RES.ALBUM, element.getDataid());

		praiseLayout.setVisibility(View.VISIBLE);
		praiseLayout.setSelected(isPraise);
		// The count shown is at least 1 when the praise is recorded locally; for example, praise 0
		// and isPraise true shows the converted value of 1.
		praiseTv.setText(ConvertUtils.convertToWCount(Math.max(element.praise, isPraise ? 1 : 0)));
		praiseLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The list ID is required by the listener, so a click does nothing unless the data
				// is a MelnodexList. The current selected state tells the listener whether this
				// click adds or removes the praise.
				if(praiseListener != null
						&& mData != null && mData instanceof MelnodexList) {
					praiseListener.onPraiseAndDissClick(IPraiseAndDissClickListener.TYPE.PRAISE,
							IPraiseAndDissClickListener.RES.ALBUM,
							praiseLayout.isSelected(),
							element,
							element.getDataid(),
							((MelnodexList) mData).getListID(),
							element.suid);
				}
			}
		});

		// The cover picture takes the slide-video path, while a tap anywhere else on the row opens
		// the detail screen at image 0.
		holder.getView(R.id.pic_album_iv).setOnClickListener(view -> onPicClick(element, view));
		holder.getConvertView().setOnClickListener(view -> onItemClick2(element, view));

		// The default avatar is set first, so a recycled row with no URL does not keep the
		// previous user's picture.
		userImgView.display(mActivity, R.drawable.common_icon_default_avatar_square, null);
		if(!StringUtils.isEmpty(element.user_pic_url)) {
			userImgView.display(mActivity, element.user_pic_url, null);
		}
		boolean metaVisible = false;
		String dateString = DateFormatController.getInstance().formatAlbumDate(element.date);
		// With no author id, only the date is shown, at the larger size.
		if(element.suid <= 0) {
			userImgView.setVisibility(View.GONE);
			dateTv.setVisibility(View.VISIBLE);
			nameTv.setVisibility(View.GONE);
			dateTv.setText(dateString);
			dateTv.setTextSize(14);
		} else {
			metaVisible = true;
			userImgView.setVisibility(View.VISIBLE);
			dateTv.setVisibility(View.VISIBLE);
			nameTv.setVisibility(View.VISIBLE);
			dateTv.setText(dateString);
			// 显示用户名时，日期文字小2号
			dateTv.setTextSize(12);
			nameTv.setText(element.uname);
			userImgView.setOnClickListener(view -> onHeadClick(element, view));
		}

		// The description appears only when the author details are shown.
		if (metaVisible && !StringUtils.isEmpty(element.intro)) {
			descTv.setVisibility(View.VISIBLE);
			descTv.setText(element.intro.trim());
		} else {
			descTv.setVisibility(View.GONE);
		}

		// For example, a count of 12 shows "12P".
		pageTv.setText(String.format("%sP", element.count));

		// 如果显示的日期和当前日期相同，则显示new标记
		String currentDateString = DateFormatController.getInstance().formatAlbumDate(System.currentTimeMillis());
		DDLog.d(TAG, "curDate = " + currentDateString + "  oldDate = " + element.date);
		// The check compares formatted strings, so how close "today" must be depends on
		// formatAlbumDate.
		iconNewView.setVisibility(StringUtils.equalsIgnoreCase(dateString, currentDateString) ? View.VISIBLE : View.GONE);
		// 分享
		shareTv.setOnClickListener(view -> onShareClick(element, view));

		// Must be called on every bind, because the strip is recycled along with the row.
		bindPreviewList(listView, postion, element);
	}

	@Override
	protected void convert(final ViewHolder holder, BaseData element, int index, List<Object> paylaods) {
		// Only the first payload is examined; any other payload falls through to a full rebind by
		// super.
		if(paylaods != null && paylaods.size() > 0
				&& paylaods.get(0) != null && paylaods.get(0).equals(PAYLOAD_ADD_PRAISE_NUM)) {
			if(!(element instanceof AlbumData)) {
				return;
			}

			final AlbumData albumData = (AlbumData) element;
			LinearLayout praiseLayout = holder.getView(R.id.praise_ll);
			TextView praiseTv = holder.getView(R.id.praise_tv);

			// 更新赞的数量和增加特效
			praiseTv.setText(ConvertUtils.convertToWCount(albumData.praise));
			boolean isPraise = CommonPraiseAndDissClickListener.hasPraiseAndDiss(IPraiseAndDissClickListener.TYPE.PRAISE,
					IPraiseAndDissClickListener.RES.ALBUM, albumData.getDataid());
			praiseLayout.setSelected(isPraise);
			// The +1 appears only when the item is now praised. It is posted after 50 ms and drawn
			// 10 dp above the praise layout.
			if(isPraise) {
				// +1特效
				CommonUtils.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (mActivity == null) {
							return;
						}
						PraiseView addView = new PraiseView(mActivity);
						addView.setText("+1");
						addView.setTextColor(ContextCompat.getColor(BaseApplication.getContext(),
								R.color.wallpaperdd_praise_selected_color));
						addView.show(praiseLayout, -CommonUtils.dip2px(10));
					}
				}, 50);
			}
		} else {
			super.convert(holder, element, index, paylaods);
		}
	}

	/**
	 * A tap on the row opens the album at its first image.
	 */
	private void onItemClick2(AlbumData albumData, View view) {
		onAlbumClick(albumData, 0, TYPE_ALBUM);
	}

	private void onShareClick(AlbumData element, View view) {
		showShareMenu(element);
	}

	private void onHeadClick(AlbumData element, View view) {
		if (userHeadClickListener != null) {
			userHeadClickListener.onUserHeadClick(mActivity, element.getUserData());
		}
	}

	private void onPicClick(AlbumData albumData, View view) {
		// No slide preview starts while the slide-video service reports a recording in progress.
		if (SlideVideoComponent.Ins.service().isRecording()) {
			ToastUtils.showShort("正在录制其它视频");
			return;
		}

		// The album is opened only once the template check calls back; isNewInstall is not used.
		SlideLanSongUtils.Ins.checkAETempReady(mActivity, new SlideLanSongUtils.AETempReadyListener() {
			@Override
			public void onReady(boolean isNewInstall) {
				onAlbumClick(albumData, 0, TYPE_MEDIA);
			}
		});
	}

	private void showShareMenu(AlbumData albumData) {
		ShareBottomPopupWindow.Builder builder = new ShareBottomPopupWindow.Builder(mActivity);
		builder.setOnMediaSelectListener((popup, media) -> shareAlbum(albumData, popup, media))
				.show();
	}

	private void shareAlbum(AlbumData albumData, ShareBottomPopupWindow popWindow, ShareMedia media){
		// The album id is passed in two argument positions.
		WallpaperShareUtils.shareAlbum(mActivity, albumData.getDataid(), albumData.thumblink1, albumData.getName(),
				albumData.getDataid(), albumData.count, media);
	}

	//处理列表加载完成
	private void handleAlbumLoaded(MelnodexList list, int result, AlbumData albumData, int index, int clickType){
		// The listener can fire after the screen is gone; without an activity nothing is shown.
		if(mActivity == null || albumData == null) {
			return;
		}

		if (result == MelnodexList.MESSAGE_BEGIN_LOAD_LIST) {
			return;
		}

		// Both first-page and more-data failures close the dialog and show a network error toast.
		// Result codes that are neither success nor failure are ignored.
		if (result == MelnodexList.MESSAGE_FAIL_RETRIEVE_DATA || result == MelnodexList.MESSAGE_FAIL_RETRIEVE_MORE_DATA) {
			//加载套图列表失败
			dismissLoadingDialog();
			ToastUtils.showLong("加载套图列表失败，请检查您的网络连接。");
		} else if (result != MelnodexList.MESSAGE_SUCCESS_RETRIEVE_DATA && result != MelnodexList.MESSAGE_SUCCESS_RETRIEVE_MORE_DATA) {
			//其它情况
		} else {
			// 加载成功
			dismissLoadingDialog();
			// A start index past the loaded list falls back to 0; for example, index 5 with 3
			// loaded images opens image 0.
			if (index >= list.getListSize()) {
				index = 0;
			}
			// 打开套图详情界面
			if(clickType == TYPE_ALBUM) {
				openAlbumDetail(albumData, index);
			}

			// 播放套图
			if(clickType == TYPE_MEDIA) {
				startSlidePreview(albumData);
			}
		}
	}

	// 套图的点击统计
	private void logAlbumClick2(int clickType) {
		// Nothing is logged unless the data is a MelnodexList. The pageType branch is tested before
		// the list-ID branch.
		if(mActivity == null || !(mData instanceof MelnodexList)) {
			return;
		}

		// A slide-video click is logged on its own, whatever pageType is. The user-album
		// statistics fire only when pageType is not 1002.
		if(clickType == TYPE_MEDIA) {
			// 图片转视频
			UmengEvent.logAlbumClick("图片转视频");
		} else if(pageType == 1002) {
			UmengEvent.logAlbumClick("壁纸详情");
			StatisticsHelper.onEvent(mActivity, "CLICKPIC_IN_LIST_ALBUM");
			BaseUmengEvent.logClickListItem("套图");
			// Sent with no callback; the result is not handled.
			AppDepend.Ins.provideDataManager().logClickListItem("套图").enqueue(null);
		} else if (((MelnodexList)mData).getListID() == WallpaperListManager.LID_USER_ALBUM_LIST) {
			UmengEvent.logUserAlbumClick("壁纸详情");
			BaseUmengEvent.logClickListItem("我的套图");
			AppDepend.Ins.provideDataManager().logClickListItem("我的套图").enqueue(null);
		}
	}

	// 显示加载框
	private void showLoadingDialog() {
		if (mActivity == null) {
			return;
		}

		// A new dialog is built and shown only when none is held. It cannot be cancelled, so it
		// stays up until dismissLoadingDialog.
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog(mActivity);
			loadingDialog.setCancelable(false);
			loadingDialog.setIndeterminate(false);
			loadingDialog.setTitle("");
			loadingDialog.setMessage("正在获取图片，请稍候...");
			loadingDialog.show();
		}
	}

	private void startSlidePreview(AlbumData albumData) {
		if (mActivity == null || albumData == null) {
			return;
		}

		// The statistics page label comes from the list ID and stays "未知" for other lists or data
		// that is not a MelnodexList.
		String pageName = "未知";
		if (mData instanceof MelnodexList) {
			int listId = ((MelnodexList) mData).getListID();
			if(listId == 5) {
				pageName = "套图";
			} else if(listId == 6) {
				pageName = "性感套图";
			} else if(listId == WallpaperListManager.LID_USER_ALBUM_LIST) {
				pageName = "用户套图";
			}
		}

		// 套图图片列表的ID为 800000000 + 套图ID
		WallpaperList wallpaperList = (WallpaperList) WallpaperListManager.getInstance().getWallpaperList(
				albumData.getDataid() + WallpaperListManager.ALBUM_ID_START_ID);

		// Uses the same image-list ID as onAlbumClick, so the list passed here is the one that was
		// just checked or loaded.
		SlideVideoComponent.Ins.service().startSlidePreviewActivity(mActivity,
				pageName,
				albumData.getName(),
				albumData.getDataid(),
				ConvertUtils.convertToSlideDataList(wallpaperList, 9));
	}

	private void dismissLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			// Nulling lets the next showLoadingDialog build a fresh dialog.
			loadingDialog = null;
		}
	}

	/**
	 * Matches the list listener callback and forwards the result together with the click context
	 * captured in the lambda.
	 */
	private void onListRetrieved(AlbumData albumData, int index, int clickType, MelnodexList list, int result) {
		handleAlbumLoaded(list, result, albumData, index, clickType);
	}

	private void openAlbumDetail(AlbumData albumData, int index) {
		if (mActivity == null || albumData == null) {
			return;
		}

		// Also the ID of the album's image list in WallpaperListManager, which the detail screen
		// receives.
		int resType = albumData.getDataid() + WallpaperListManager.ALBUM_ID_START_ID;
		String desc = albumData.intro == null ? null : albumData.intro.trim();

		AppDepend.Ins.provideDataManager().logAlbumClick(albumData.getDataid()).enqueue(null);

		WpDetailActivity.start(mActivity, resType, index, desc);
	}

	/**
	 * Logs the click before anything is loaded.
	 */
	private void onAlbumClick(AlbumData albumData, int index, int clickType) {
		logAlbumClick2(clickType);

		WallpaperList wpList = (WallpaperList) WallpaperListManager.getInstance().getWallpaperList(albumData.getDataid() + WallpaperListManager.ALBUM_ID_START_ID);

		// Items already loaded are used at once, with no dialog.
		if (wpList.getListSize() > 0) {
			if(clickType == TYPE_ALBUM) {
				// 打开套图详情界面
				openAlbumDetail(albumData, index);
			}

			if(clickType == TYPE_MEDIA) {
				// 播放套图
				startSlidePreview(albumData);
			}
		} else {
			// The listener is replaced even while a load is running, so the latest click decides
			// what opens when the result arrives. The dialog and retrieval start only when no load
			// is in progress.
			wpList.setListener((list, result) -> onListRetrieved(albumData, index, clickType, list, result));
			if (!wpList.isRetrieving()) {
				showLoadingDialog();
				wpList.retrieveData();
			}
		}
	}

	/**
	 * On the first bind of a strip, this creates the adapter, a horizontal layout manager and the
	 * spacing decoration. Recycled strips reuse them, so the decoration is not added twice.
	 */
	private void bindPreviewList(RecyclerView listView, int postion,  AlbumData data) {
		// 设置图片展示列表
		AlbumItemImageAdapter imgAdapter;
		if (!(listView.getAdapter() instanceof AlbumItemImageAdapter)) {
			imgAdapter = new AlbumItemImageAdapter(mActivity);
			//设置布局管理器
			FixLinearLayoutManager layoutManager=new FixLinearLayoutManager(mActivity, FixLinearLayoutManager.HORIZONTAL, false);
			listView.setLayoutManager(layoutManager);

			LinearItemDecoration dividerItemDecoration = new LinearItemDecoration(AlbumAdapter.IMAGE_SPACING,AlbumAdapter.IMAGE_SPACING_PADDING,AlbumAdapter.IMAGE_SPACING_PADDING);
			listView.addItemDecoration(dividerItemDecoration);
			listView.setAdapter(imgAdapter);
		} else {
			imgAdapter = (AlbumItemImageAdapter) listView.getAdapter();
		}

		// The click listener is reset on every bind so it points at this row's album.
		imgAdapter.setOnItemClickListener((parent, view, pos, id) -> onPreviewItemClick(data, parent, view, pos, id));

		// Old listeners are removed so a recycled strip does not keep saving into the previous
		// row's key.
		listView.clearOnScrollListeners();
		listView.addOnScrollListener(new AlbumScrollListener(postion));

		// The saved position is restored, or the strip is reset to 0, so a recycled strip does not
		// keep another album's offset.
		ScrollPosition scrollData = scrollStates.get(postion);
		if (scrollData != null) {
			((LinearLayoutManager) listView.getLayoutManager()).scrollToPositionWithOffset(scrollData.position, scrollData.offset);
		} else {
			listView.getLayoutManager().scrollToPosition(0);
		}

		imgAdapter.setData(data);
	}

	/**
	 * The tapped preview index becomes the starting image on the detail screen.
	 */
	private void onPreviewItemClick(AlbumData albumData, AdapterView adapterView, View view, int i, long l) {
		onAlbumClick(albumData, i, TYPE_ALBUM);
	}
}
