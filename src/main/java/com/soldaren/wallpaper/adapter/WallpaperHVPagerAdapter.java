/*
 * Binds a paged list of wallpapers, where each page is either a still image or a video, and drives
 * each page through preload, select and destroy callbacks from the base pager adapter.
 * getItemViewType picks the layout and the handler from the runtime class of the item at that
 * position. Preloading a video page sets its source, a poster image and its playback and error
 * listeners. Selecting the page then only shows the spinner and starts playback, so video pages
 * need their preload before their select. The root view's tag and the background view's tag
 * remember what a page last bound, so repeated callbacks skip work already done.
 */
package com.soldaren.wallpaper.adapter;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.soldaren.common.MediaCacheServer;
import com.soldaren.common.download.DownloadManager;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.view.hvviewpager.ListHVPagerAdapter;
import com.soldaren.common.utils.FastBlurUtils;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.App;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ImageLoaderUtils;
import com.soldaren.wallpaper.view.VideoTextureView;

import java.io.File;

/**
 * 类名称：壁纸（图片/视频）列表的Adapter。
 */
public class WallpaperHVPagerAdapter extends ListHVPagerAdapter<BaseData> {
	private static final String TAG = "WallpaperHVPagerAdapter";

	private OnLoadingFinishListener loadingFinishListener;
	private OnPageChangedListener pageChangedListener;
	private OnPagePreloadListener pagePreloadListener;

	/**
	 * These two codes serve both as layout selectors in getLayoutId and as branch keys in the
	 * three page callbacks; an item of any other class falls back to the base view type and gets
	 * the image layout but no handler.
	 */
	private static final int TYPE_IMAGE = 1;
	private static final int TYPE_VIDEO = 2;

	/**
	 * Passed to FastBlurUtils for the background behind a playing video.
	 */
	private static final int BLUR_RADIUS = 8;
	private static final int BLUR_SCALE = 1;

	public WallpaperHVPagerAdapter(Activity activity, MelnodexList<BaseData> list){
		super(activity, list);
	}

	@Override
	protected int getLayoutId(int viewType){
		if(viewType == TYPE_VIDEO){
			return R.layout.wallpaperdd_item_wallpaper_video;
		} else {
			return R.layout.wallpaperdd_item_wallpaper_image;
		}
	}

	@Override
	protected void onPagePreload(final ViewHolder viewHolder, BaseData listData, int position) {
		// The listener is told before the null check, so positions with no data are still
		// reported.
		if (null != pagePreloadListener) {
			pagePreloadListener.onPagePreload(position);
		}

		if (listData == null) {
			return;
		}

		if (getItemViewType(position) == TYPE_IMAGE) {
			WallpaperData wallpaperData = (WallpaperData) listData;
			preloadImage(viewHolder, wallpaperData, position);
		} else if (getItemViewType(position) == TYPE_VIDEO) {
			VideoData videoData = (VideoData)listData;
			preloadVideo(viewHolder, videoData, position);
		}
	}

	@Override
	protected void onPageSelect(final ViewHolder viewHolder, BaseData listData, int position) {
		if (null != pageChangedListener) {
			pageChangedListener.onPageChanged(position);
		}

		if (listData == null) {
			return;
		}

		if (getItemViewType(position) == TYPE_IMAGE) {
			WallpaperData wallpaperData = (WallpaperData) listData;
			selectImage(viewHolder, wallpaperData, position);
		} else if (getItemViewType(position) == TYPE_VIDEO) {
			VideoData videoData = (VideoData)listData;
			playVideo(viewHolder, videoData, position);
		}
	}

	@Override
	protected void onPageDestroy(ViewHolder viewHolder, BaseData listData, int position) {
		super.onPageDestroy(viewHolder, listData, position);
		
		if (listData == null) {
			return;
		}

		if (getItemViewType(position) == TYPE_IMAGE) {
			WallpaperData wallpaperData = (WallpaperData) listData;
			releaseImage(viewHolder, wallpaperData, position);
		} else if (getItemViewType(position) == TYPE_VIDEO) {
			VideoData videoData = (VideoData)listData;
			releaseVideo(viewHolder, videoData, position);
		}
	}

	@Override
	protected int getItemViewType(int position) {
		// An item that is neither class returns the base type, which matches neither constant, so
		// the page callbacks do nothing for it.
		if (mData.getListData(position) instanceof WallpaperData) {
			return TYPE_IMAGE;
		} else if (mData.getListData(position) instanceof VideoData) {
			return TYPE_VIDEO;
		} else {
			return super.getItemViewType(position);
		}
	}

	public void destory() {
	}

	public void setOnLoadingFinishListener(OnLoadingFinishListener loadingFinishListener) {
		this.loadingFinishListener = loadingFinishListener;
	}

	public void setOnPageChangedListener(OnPageChangedListener pageChangedListener) {
		this.pageChangedListener = pageChangedListener;
	}

	public void setOnPagePreloadListener(OnPagePreloadListener pagePreloadListener) {
		this.pagePreloadListener = pagePreloadListener;
	}

	/**
	 * 把处理后的背景图给到image视图
	 * @param imageView 需要更新的视图
	 * @param localDrawable 原始本地的drawable
	 */
	private void blurBackground(ImageView imageView, Drawable localDrawable) {
		// Only bitmaps can be blurred; other drawables such as vector or color drawables are left
		// as they are.
		if(!(localDrawable instanceof BitmapDrawable)){
			return;
		}

		// The shared loading placeholder is never blurred, so the background waits until a real
		// thumbnail is shown.
		if (localDrawable == App.mLoadingDrawable) {
			return;
		}

		// The tag holds the hashCode of the drawable last blurred into this view, so a second call
		// with the same thumbnail returns early instead of blurring again.
		if (imageView.getTag() != null && (int)imageView.getTag() == localDrawable.hashCode()) {
			return;
		}

		BitmapDrawable bd = (BitmapDrawable) localDrawable;
		// The tag is written only once the async blur has produced a bitmap; a null result leaves
		// both the view and its tag as they were.
		FastBlurUtils.doBlurAsync(bd.getBitmap(), BLUR_RADIUS, BLUR_SCALE, bitmap -> {
			if (bitmap == null) {
				return;
			}
			imageView.setImageBitmap(bitmap);
			imageView.setTag(localDrawable.hashCode());
		});
	}

	private void selectImage(final ViewHolder holder, WallpaperData imageData, int position) {

	}

	private void releaseImage(final ViewHolder holder, WallpaperData imageData, int position) {
	}

	private void preloadImage(final ViewHolder holder, WallpaperData imageData, int position) {
		// isSameTag is true once the full image for this url is bound to the view, so a page
		// preloaded again keeps its current picture.
		if (!ImageLoaderUtils.isSameTag(imageData.url, (ImageView) holder.getView(R.id.pic_iv))) {
			// 还没加载好，则先加载一个缩略图展示，再加载高清图
			DDLog.e(TAG, "pagePreloadForImage: isSameTag  " + position);
			// The local file or cached thumbnail is shown first so the page is not blank while the
			// full-size url loads over it.
			loadImage((ImageView) holder.getView(R.id.pic_iv), imageData.thumblink, imageData.localPath);
			ImageLoaderUtils.displayListImage(imageData.url, (ImageView) holder.getView(R.id.pic_iv), ImageLoaderUtils.getOptions());
		}
	}

	/**
	 * 播放视频
	 *
	 * @param holder
	 * @param videoData
	 * @param position
	 */
	private void playVideo(final ViewHolder holder, VideoData videoData, int position) {
		// The spinner is hidden again by the onPlaying callback set in preloadVideo; if that
		// preload never ran, nothing here hides it.
		holder.setVisible(R.id.loading_pb, true);	// 显示加载圈
		VideoTextureView textureView = ((VideoTextureView)holder.getView(R.id.texture_view));
		textureView.start();
	}

	private void releaseVideo(final ViewHolder holder, VideoData videoData, int position) {
	}

	/**
	 * 预加载视频内容，不要播放；已加载过同一视频时停止播放
	 * @param holder
	 * @param videoData
	 * @param position
	 */
	private void preloadVideo(final ViewHolder holder, VideoData videoData, int position) {
		final ImageView picView = (ImageView)holder.getView(R.id.pic_iv);
		final VideoTextureView textureView = (VideoTextureView)holder.getView(R.id.texture_view);

		// Each preload resets the page to show the poster with no spinner, whether or not the
		// video is rebound below.
		picView.setVisibility(View.VISIBLE);
		holder.setVisible(R.id.loading_pb, false);

		// The root view's tag holds the dataid last bound to this page. For example, if the tag is
		// 42 and the item is again 42, playback is stopped and the existing setup is kept; if the
		// item is 57, the poster, url and listeners are rebound.
		if (holder.getConvertView().getTag() == null || (int)holder.getConvertView().getTag() != videoData.getDataid()) {
			// 还没加载好，则先加载一个缩略图展示
			boolean result = loadImage((ImageView) holder.getView(R.id.pic_iv), videoData.thumb_url, null);
			if (!result) {
				// 没有找到缓存，直接加载缩略图
				ImageLoaderUtils.displayListImage(videoData.thumb_url, (ImageView) holder.getView(R.id.pic_iv), ImageLoaderUtils.getOptions());
			}
			// The background first gets the unblurred poster; it is replaced with a blurred copy
			// once playback starts.
			holder.setImageDrawable(R.id.bg_iv, picView.getDrawable());
			textureView.setUrl(getPlayUrl(videoData));
			textureView.setOnPlayingListener(new VideoTextureView.OnPlayingListener() {
				@Override
				public void onPlaying(String url) {
					// Once frames are playing, the poster is hidden so the video shows through,
					// and the poster is blurred into the background view.
					blurBackground((ImageView) holder.getView(R.id.bg_iv), picView.getDrawable());
					picView.setVisibility(View.GONE);
					holder.setVisible(R.id.loading_pb, false);
				}
			});
			textureView.setOnErrorListener(new VideoTextureView.OnErrorListener() {
				@Override
				public void onError(String url, String errMsg) {
					ToastUtils.showShort("出现错误，该视频无法播放，请重新下载 " + url);
					// Only items with a positive dataid have a downloaded file and download record
					// to remove, so a later attempt fetches the video again.
					if (videoData.getDataid() > 0 && FileUtils.fileExists(videoData.path)) {
						// 清除缓存文件和缓存信息
						FileUtils.deleteFile(new File(videoData.path));
						DownloadManager.getInstance().deleteDownload(
								CommonUtils.generateDatabaseDownCacheKey(videoData.url, videoData.getDataid()));
					}
				}
			});
			// Set last, after the url and listeners, so a later preload of the same dataid takes
			// the stop branch.
			holder.getConvertView().setTag(videoData.getDataid());
		} else {
			// Stopping here leaves the url and listeners in place for the next playVideo on this
			// page.
			textureView.stop();
		}
	}


	/**
	 * 返回视频的播放地址<br/>
	 * 1. 对于动态壁纸，直接使用网络链接<br/>
	 * 2. 对于非动态视频壁纸： <br/>
	 *    a. 先检查本地是否有视频文件，有视频文件，则直接使用本地文件 <br/>
	 *    b. 本地文件没有，若有preview url，返回preview url的代理地址<br/>
	 *    c. 否则返回当前url的代理地址 <br/>
 	 */
	private String getPlayUrl(VideoData videoData) {
		// The derived path is stored on the data object, so the fileExists check in the error
		// listener looks at the same file.
		if (videoData.path == null) {
			videoData.path = CommonUtils.getVideoFilePath(videoData.url);
		}

		// A dataid of zero is not negative, so it takes the local file and proxy path like any
		// positive id.
		if (videoData.getDataid() < 0) {
			// 动态壁纸，直接使用网络链接
			return videoData.url;
		} else {
			if (FileUtils.fileExists(videoData.path)) {
				// 本地已经有文件，则直接用本地文件
				return videoData.path;
			} else {
				if (!StringUtils.isEmpty(videoData.preview_url)) {
					// preview_url 不为空，返回其代理地址
					return MediaCacheServer.getProxyUrl(videoData.preview_url);
				} else {
					// preview_url为空，返回当前url的代理地址
					return MediaCacheServer.getProxyUrl(videoData.url);
				}
			}
		}
	}

	/**
	 * 加载缓存图，如果没有对应缓存图，则显示默认加载图
	 *
	 * @return true: 说明使用了本地图或缓存位图
	 * false: 说明没有缓存位图
	 */
	private boolean loadImage(ImageView imageView, String url, String localPath) {
		// A non-empty local path is trusted without checking that the file exists, and true is
		// returned straight away.
		if (!StringUtils.isEmpty(localPath)) {
			ImageLoaderUtils.displayListImage(localPath, imageView);
			return true;
		}

		Drawable drawable = null;
		File bgFile = ImageLoaderUtils.findInCache(url);
		if (bgFile != null) {
			// createFromPath returns null when the file cannot be decoded, so an unreadable cache
			// file is handled like a cache miss.
			drawable = Drawable.createFromPath(bgFile.getAbsolutePath());
		}

		if (drawable == null) {
			imageView.setImageDrawable(App.mLoadingDrawable);
			return false;
		}

		imageView.setImageDrawable(drawable);
		return true;
	}

	public interface OnLoadingFinishListener {
		/**
		 * 通知界面加载圈结束，并进行动画展示
		 *
		 * @param position 需要展示动画的viewPager中的position
		 */
		void onLoadingFinish(int position);
	}

	public interface OnPageChangedListener {
		void onPageChanged(int position);
	}

	public interface OnPagePreloadListener {
		void onPagePreload(int position);
	}
	
}
