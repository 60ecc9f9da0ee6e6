/*
 * Feeds a RecyclerView used as a full-screen pager of wallpaper pages, where each position is an
 * image, a video or, when ads are enabled, a draw ad placed by WallpaperDrawAd. Binding only does
 * a light preload: it starts the image load, shows the video thumbnail or empties the ad
 * container. The host activates a page with pageSelect and resets it with pageRelease, passing a
 * view whose tag holds its ViewHolder. One DVideoView serves every video page: selecting any page
 * stops it and detaches it, and selecting a video page moves it into that page's container. The
 * lifecycle methods forward resume, pause and destroy to the player and the ad.
 */
package com.soldaren.wallpaper.ui.detail;

import android.app.Activity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.soldaren.common.ad.EAdSource;
import com.soldaren.common.ad.adutil.IADUtils;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ad.drawad.WallpaperDrawAd;
import com.soldaren.wallpaper.kernel.App;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.ui.detail.view.imageview.DImageView;
import com.soldaren.wallpaper.ui.detail.view.videoplayer.DVideoView;

public class WpDetailRVPagerAdapter extends RecyclerView.Adapter<ViewHolder> implements LifecycleObserver {
	private static final String logTag = WpDetailRVPagerAdapter.class.getSimpleName();

	/**
	 * getItemViewType returns 0 for list data that is neither WallpaperData nor VideoData, and
	 * onCreateViewHolder builds no holder for 0.
	 */
	private static final int VIEW_TYPE_IMAGE = 1; // 图片
	private static final int VIEW_TYPE_VIDEO = 2; // 视频
	private static final int VIEW_TYPE_AD = 3;

	/**
	 * Created once in the constructor and moved from page to page, since a view can sit in only
	 * one parent at a time.
	 */
	private DVideoView videoView;
	private MelnodexList<BaseData> dataList;
	private Context context;
	private WallpaperDrawAd drawAd;
	/**
	 * An adapter position, ad slots included, set by selectPage and read back by reloadCurrentPage
	 * together with currentHolder.
	 */
	private int currentPosition = 0;
	private ViewHolder currentHolder;
	private OnVideoPlayListener videoPlayListener;
	private OnImageLoadListener imageLoadListener;
	private OnSingleClickListener singleClickListener;
	/**
	 * Built lazily by getRequestOptions and then shared by every thumbnail load.
	 */
	private RequestOptions requestOptions;

	/**
	 * With hasAd false, drawAd stays null, so every position maps straight to the same list index.
	 */
	public WpDetailRVPagerAdapter(Activity activity, MelnodexList<BaseData> dataList, boolean hasAd) {
		this.context = activity;
		this.dataList = dataList;
		this.videoView = new DVideoView(activity);
		// videoPlayCallback has a field initializer, which Java runs before this constructor body,
		// so the listener passed here is already built.
		this.videoView.setOnVideoPlayListener(videoPlayCallback);

		if (hasAd) {
			initDrawAds();
		}
	}

	@Override
	public int getItemCount() {
		if (dataList == null) {
			return 0;
		}
		if (drawAd == null) {
			return dataList.getListSize();
		} else {
			// Adds the ad slots to the list size, so 10 items with 2 ads give 12 pages.
			return dataList.getListSize() + drawAd.getAdCount(dataList.getListSize(), 1);
		}
	}

	// 返回某个pos是drawAd，还是dataList的数据，若是dataList，则返回具体什么类型的数据
	@Override
	public int getItemViewType(int position) {
		int viewType = 0;
		if (isAdPos(position)) {
			viewType = VIEW_TYPE_AD;
		} else {
			BaseData data = getListData(position);
			if (data instanceof WallpaperData) {
				viewType = VIEW_TYPE_IMAGE;
			} else if (data instanceof VideoData){
				viewType = VIEW_TYPE_VIDEO;
			}
		}

		return viewType;
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
		ViewHolder holder = null;
		if (i == VIEW_TYPE_IMAGE) {
			holder = ViewHolder.createViewHolder(context, viewGroup, R.layout.wallpaperdd_item_photo_detail_image);
		} else if (i == VIEW_TYPE_VIDEO) {
			holder = ViewHolder.createViewHolder(context, viewGroup, R.layout.wallpaperdd_item_photo_detail_video);
		} else if (i == VIEW_TYPE_AD) {
			holder = ViewHolder.createViewHolder(context, viewGroup, R.layout.wallpaperdd_item_photo_detail_ad);
		}

		return holder;
	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
		// Ad positions yield null data here; preloadPage checks the view type before it checks for
		// null.
		preloadPage(viewHolder, getListData(i), i);
	}

	/**
	 * Nothing happens unless the view's tag is a ViewHolder; position is an adapter position, ad
	 * slots included.
	 */
	public void pageSelect(View view, int position) {
		if (view != null) {
			Object object = view.getTag();
			if (object instanceof ViewHolder) {
				ViewHolder holder = (ViewHolder)object;
				selectPage(holder, getListData(position), position);
			}
		}
	}

	public void pageRelease(View view, int position) {
		if (view != null) {
			Object object = view.getTag();
			if (object instanceof ViewHolder) {
				ViewHolder holder = (ViewHolder)object;
				releasePage(holder, getListData(position), position);
			}
		}
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
	public void resume() {
		if (videoView != null) {
			videoView.onResume();
		}
		if (drawAd != null) {
			drawAd.onResume();
		}
	}

	/**
	 * Unlike resume, pause is not forwarded to the ad.
	 */
	@OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
	public void pause() {
		if (videoView != null) {
			videoView.onPause();
		}
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
	public void destroy() {
		// After this, getItemCount returns 0 and the null checks in playVideo, resume and pause
		// turn them into no-ops.
		dataList = null;
		context = null;
		currentHolder = null;
		currentPosition = 0;
		videoPlayListener = null;
		imageLoadListener = null;
		singleClickListener = null;

		if (videoView != null) {
			videoView.onDestroy();
		}
		videoView = null;

		if (drawAd != null) {
			drawAd.onDestroy();
		}
		drawAd = null;
	}

	/**
	 * Every ad query passes 1 as its second argument; without ads no position is an ad.
	 */
	public boolean isAdPos(int position) {
		if (drawAd != null) {
			return drawAd.isAdPos(position, 1);
		} else {
			return false;
		}
	}

	/**
	 * Returns 0 without ads, so list positions and adapter positions coincide.
	 */
	public int frontAdNumForListPos(int listPosition) {
		if (drawAd != null) {
			return drawAd.frontAdNumForListPos(listPosition, 1);
		} else {
			return 0;
		}
	}

	public void setOnVideoPlayListener(OnVideoPlayListener listener) {
		videoPlayListener = listener;
	}

	public void setOnImageLoadListener(OnImageLoadListener listener) {
		imageLoadListener = listener;
	}

	public void setOnSingleClickListener(OnSingleClickListener onSingleClickListener) {
		singleClickListener = onSingleClickListener;
	}

	/**
	 * The ad check comes first because ad positions carry no list data.
	 */
	private void preloadPage(ViewHolder holder, BaseData data, int position) {
		DDLog.d(logTag, "onPagePreload: position = " + position);

		if (getItemViewType(position) == VIEW_TYPE_AD) {
			preloadAd(holder, position);
			return;
		}

		if (data == null) {
			return;
		}

		if (getItemViewType(position) == VIEW_TYPE_IMAGE) {
			preloadImage(holder, (WallpaperData) data, position, false);
		} else if (getItemViewType(position) == VIEW_TYPE_VIDEO) {
			preloadVideo(holder, (VideoData) data, position);
		}
	}

	/**
	 * Stopping first detaches the shared player from the previously selected page before this page
	 * can claim it.
	 */
	private void selectPage(ViewHolder holder, BaseData data, int position) {
		DDLog.d(logTag, "onPageSelect: position = " + position);
		currentHolder = holder;
		currentPosition = position;
		stopVideo();

		int viewType = getItemViewType(position);
		if (viewType == VIEW_TYPE_AD) {
			selectAd(holder, position);
			return;
		}

		if (data == null) {
			return;
		}

		if (viewType == VIEW_TYPE_IMAGE) {
			selectImage(holder, (WallpaperData) data, position);
		} else if (viewType == VIEW_TYPE_VIDEO) {
			selectVideo(holder, (VideoData) data, position);
		}
	}

	/**
	 * An ad page gets its container emptied, the same as on preload.
	 */
	private void releasePage(ViewHolder holder, BaseData data, int position) {
		DDLog.d(logTag, "onPageRelease: position = " + position);

		int viewType = getItemViewType(position);
		if (viewType == VIEW_TYPE_AD) {
			preloadAd(holder, position);
			return;
		}

		if (data == null) {
			return;
		}

		if (viewType == VIEW_TYPE_IMAGE) {
			releaseImage(holder, (WallpaperData) data, position);
		}

		if (viewType == VIEW_TYPE_VIDEO) {
			releaseVideo(holder, (VideoData) data, position);
		}
	}

	/**
	 * The loading view stays visible until the load fails or succeeds; only success reaches
	 * imageLoadListener, and retry is handed on to DImageView.loadImage.
	 */
	private void preloadImage(ViewHolder holder, WallpaperData wallpaperData, int position, boolean retry) {
		DDLog.d(logTag, "pagePreloadForImage: position = " + position);
		DImageView imageView = (DImageView) holder.getView(R.id.image_iv);
		ImageView loading = (ImageView) holder.getView(R.id.loading_iv);

		Drawable drawable = loading.getDrawable();
		if (drawable instanceof AnimationDrawable) {
			((AnimationDrawable) drawable).start();
		}
		loading.setVisibility(View.VISIBLE);

		imageView.loadImage(wallpaperData, retry, new DImageView.OnImageLoadListener() {
			@Override
			public void onFail(int pos) {
				if (loading != null) {
					loading.setVisibility(View.GONE);
				}
			}

			@Override
			public void onSuccess(int pos) {
				if (loading != null) {
					loading.setVisibility(View.GONE);
				}

				if (imageLoadListener != null) {
					imageLoadListener.onSuccess(pos);
				}
			}

		});
	}

	/**
	 * The listener field is read at click time, so a listener set after selection is still called.
	 */
	private void selectImage(ViewHolder holder, WallpaperData data, int position) {
		DDLog.d(logTag, "pageSelectForImage: position = " + position);
		DImageView imageView = (DImageView) holder.getView(R.id.image_iv);
		imageView.setOnSingleClickListener(view -> {
			if (singleClickListener != null) {
				singleClickListener.onClick();
			}
		});
	}

	/**
	 * A released image page has its zoom reset, so it shows unzoomed when it comes back.
	 */
	private void releaseImage(ViewHolder holder, WallpaperData data, int position) {
		View view = holder.getView(R.id.image_iv);
		if (view instanceof DImageView) {
			((DImageView) view).resetZoom();
		}
	}

	/**
	 * Only the thumbnail cover is shown here; the player is attached when the page is selected.
	 */
	private void preloadVideo(ViewHolder holder, VideoData videoData, int position) {
		DDLog.d(logTag, "pagePreloadForVideo: position = " + position);
		ImageView overImageView = (ImageView) holder.getView(R.id.image_iv);
		overImageView.setVisibility(View.VISIBLE);
		GlideImageLoader.bindImage(context, videoData.thumb_url, overImageView, getRequestOptions());
	}

	/**
	 * Taps on the whole page are forwarded to the host, because the player covers the image view.
	 */
	private void selectVideo(ViewHolder holder, VideoData videoData, int position) {
		DDLog.d(logTag, "pageSelectForVideo: position = " + position);
		holder.getConvertView().setOnClickListener(view -> {
			if (singleClickListener != null) {
				singleClickListener.onClick();
			}
		});

		ImageView overImageView = (ImageView) holder.getView(R.id.image_iv);
		overImageView.setVisibility(View.GONE);
		// Detaching first matters: addView throws IllegalStateException if the player still has a
		// parent.
		ViewGroup videoContainer = (ViewGroup)videoView.getParent();
		if (videoContainer != null) {
			videoContainer.removeView(videoView);
		}

		FrameLayout container = (FrameLayout) holder.getView(R.id.video_container);
		// Index 0 places the player beneath the container's other children.
		container.addView(videoView, 0);
		videoView.loadVideo(videoData);
	}

	/**
	 * Shows the thumbnail again; the player itself is detached by stopVideo on the next selection.
	 */
	private void releaseVideo(ViewHolder holder, VideoData videoData, int position) {
		DDLog.d(logTag, "pageReleaseForVideo: position = " + position);
		View view = holder.getView(R.id.image_iv);
		if (view instanceof ImageView) {
			view.setVisibility(View.VISIBLE);
			GlideImageLoader.bindImage(context, videoData.thumb_url, (ImageView) view, getRequestOptions());
		}
	}

	/**
	 * Emptying the container keeps a recycled holder from showing an earlier ad view.
	 */
	private void preloadAd(ViewHolder holder, int position) {
		DDLog.d(logTag, "pagePreloadForAd: position = " + position);
		FrameLayout container = (FrameLayout) holder.getView(R.id.mContainer);
		container.removeAllViews();
	}

	private void selectAd(ViewHolder holder, int position) {
		DDLog.d(logTag, "pageSelectForAd: position = " + position);
		FrameLayout container = (FrameLayout)holder.getView(R.id.mContainer);
		// The context was stored from an Activity in the constructor, so this cast holds until
		// destroy nulls it.
		drawAd.convert((Activity) context, container, position);
	}

	/**
	 * Sets the ad size and initializes the draw ad once for each ad source that has a utility not
	 * yet initialized.
	 */
	private void initDrawAds() {
		drawAd = new WallpaperDrawAd("壁纸展示页面");
		for (EAdSource source : drawAd.getAdSource()) {
			IADUtils adUtil = drawAd.getADUtil(source);
			if (adUtil != null && !adUtil.hasInitDrawAd()) {
				adUtil.setDrawAdSize(drawAd.getAdSize());
				adUtil.initDrawAd();
			}
		}
	}

	/**
	 * Maps an adapter position to a list index by subtracting the ads placed before it: if one ad
	 * precedes position 7, it returns list item 6.
	 */
	private BaseData getListData(int position) {
		if (dataList == null) {
			return null;
		} else if (drawAd == null) {
			return dataList.getListData(position);
		} else {
			// TODO 检查会不会当总数量过少时，数组越界
			if (isAdPos(position)) {
				return null;
			} else {
				int adFrontNum = drawAd.frontAdNum(position, 1);
				return dataList.getListData(position - adFrontNum);
			}
		}
	}

	/**
	 * Bridges player events to the host listener; with no listener set, canPlay answers true.
	 */
	private DVideoView.OnVideoPlayListener videoPlayCallback = new DVideoView.OnVideoPlayListener() {
		@Override
		public boolean canPlay() {
			if (videoPlayListener == null || videoPlayListener.canPlay()) {
				return true;
			} else {
				return false;
			}
		}

		@Override
		public void onVideoPlay() {
			if (videoPlayListener != null) {
				videoPlayListener.onVideoPlay();
			}
		}

		@Override
		public void onPrepared() {
			if (videoPlayListener != null) {
				videoPlayListener.onPrepared();
			}
		}
	};

	/**
	 * 播放视频
	 */
	public void playVideo() {
		// After destroy, videoView is null, so this does nothing.
		if (videoView != null) {
			videoView.play();
		}
	}

	/**
	 * Stops playback and removes the player from its container, so no page keeps it attached.
	 */
	private void stopVideo() {
		if (videoView != null) {
			videoView.stop();
			ViewGroup videoContainer = (ViewGroup) videoView.getParent();
			if (videoContainer != null) {
				videoContainer.removeView(videoView);
			}
		}
	}

	private RequestOptions getRequestOptions() {
		if (requestOptions == null) {
			// The same loading drawable serves as error, fallback and placeholder image.
			requestOptions = new RequestOptions()
					.error(App.getLoadingDetailDrawable())
					.fallback(App.getLoadingDetailDrawable())
					.placeholder(App.getLoadingDetailDrawable());
		}

		return requestOptions;
	}

	/**
	 * 重新加载当前的页面视图
	 */
	public void reloadCurrentPage() {
		// Repeats the work for the page last passed to selectPage; an ad page has null data and
		// returns here.
		BaseData data = getListData(currentPosition);
		if (data == null) {
			return;
		}

		int viewType = getItemViewType(currentPosition);
		if (viewType == VIEW_TYPE_IMAGE && data instanceof WallpaperData) {
			// Passing retry as true to loadImage marks this as a repeat load.
			preloadImage(currentHolder, (WallpaperData) data, currentPosition, true);
		} else if (viewType == VIEW_TYPE_VIDEO && data instanceof VideoData) {
			// The player is stopped and detached, then attached and loaded again.
			stopVideo();
			selectVideo(currentHolder, (VideoData) data, currentPosition);
		}
	}

	/**
	 * canPlay is consulted through videoPlayCallback, and returning false makes that callback
	 * report false to the player.
	 */
	public interface OnVideoPlayListener {
		void onVideoPlay();
		boolean canPlay();
		void onPrepared();
	}

	public interface OnImageLoadListener {
		void onSuccess(int position);
	}

	public interface OnSingleClickListener {
		void onClick();
	}
}
