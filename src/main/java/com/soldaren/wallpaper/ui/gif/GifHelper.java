/*
 * Shows a GIF from a remote URL in a GifImageView, using a file cache on external storage that is
 * keyed by a hash of the URL. The URL overload first tries the cached file, then shows a cached
 * thumbnail if one exists, and otherwise starts one background download per URL. The static
 * memoryCache maps each in-flight URL to a ProgressViews record that holds weak references to the
 * views that should show its progress. Download callbacks are posted to the main-thread handler,
 * look up that record, and change the views only while the image view's tag still equals the URL.
 * The File overload decodes and sizes the drawable and reports a view event.
 */
package com.soldaren.wallpaper.ui.gif;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.common.log.DDLog;
import com.soldaren.common.net.HttpRequest;
import com.soldaren.common.net.IDownSoftListener;
import com.soldaren.common.statistics.BaseUmengEvent;
import com.soldaren.common.ui.view.DownloadProgressView;
import com.soldaren.common.utils.CacheUtils;
import com.soldaren.wallpaper.data.file.cache.DirManager;
import com.soldaren.wallpaper.data.file.cache.EExternalFileDir;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.utils.ConvertUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class GifHelper {
	/**
	 * Keyed by URL. An entry exists only while that URL's download is running, and the finish,
	 * failure and cancel callbacks remove it. The map is created lazily, so it stays null until
	 * the URL overload first gets past its cache checks.
	 */
	public static ConcurrentHashMap<String , ProgressViews> memoryCache;
	/**
	 * Every download callback posts its work here, so the map lookups and view changes run on the
	 * main thread.
	 */
	public static Handler handler = new Handler(Looper.getMainLooper());	//用于更新UI使用
	private static final String logTag = "GifHelper";

	/**
	 * The views may be reused for other items, so the URL is stored as the image view's tag, and
	 * later callbacks compare against it before changing anything. All three views start hidden,
	 * and whichever path succeeds reveals them. displayWidth is passed on to the File overload,
	 * where a value below 1 means the GIF's own width.
	 */
	public static void displayImage(int gifID,
									final String url,
									final String thumbUrl,
									final int displayWidth,
									final GifImageView gifImageView,
									final DownloadProgressView progressWheel,
									final TextView tvState )
	{
		// A null url or image view stops before any view is touched. progressWheel and tvState are
		// used below without a null check, so callers must pass non-null views.
		if(gifImageView == null || url == null){
			return;
		}

		//首先给GIFimageview设置tag ,结合回调函数可以判断是下载哪个URL是不是需要更新
		gifImageView.setTag(url);
		gifImageView.setVisibility(View.GONE);
		progressWheel.setVisibility(View.GONE);
		tvState.setVisibility(View.GONE);

		// The download writes to this path plus ".tmp" and is renamed to this path only on finish,
		// so a partly downloaded GIF never sits under the final name.
		final String cachePath = DirManager.getInstance().getExternalFileDir(EExternalFileDir.USER_GIF) + "/"
				+ CacheUtils.generateCacheKey(url, true);	// 使用将url做hash的值作为文件名
		final File cacheFile = new File(cachePath);
		DDLog.d(logTag,  "gif图片的缓存路径是" + cachePath);
		if (cacheFile.exists()) {
			// A cached file that fails to decode makes the overload return false. The call then
			// falls through to the thumbnail and download path instead of leaving the view empty.
			if (displayImage(gifID, cacheFile, gifImageView, displayWidth)) {
				progressWheel.setVisibility(View.GONE);
				tvState.setVisibility(View.GONE);
				gifImageView.setVisibility(View.VISIBLE);
				return;
			}
		}

		//没有缓存文件，
		final String thumbCachePath = DirManager.getInstance().getExternalFileDir(EExternalFileDir.USER_GIF) + "/"
				+ CacheUtils.generateCacheKey(thumbUrl, true);
		File cacheFile2 = new File(thumbCachePath);
		if (cacheFile2.exists()) {	// 如果有缓存缩略图，则显示缩略图
			gifImageView.setImageURI(Uri.parse(thumbCachePath));
			gifImageView.setVisibility(View.VISIBLE);
		}

		if (memoryCache == null) {
			memoryCache = new ConcurrentHashMap<>();
		}

		// An existing entry means a download for this URL is already running. Rebinding the record
		// to the new views lets the running callbacks update them, and no second thread is
		// started.
		ProgressViews progressViews = memoryCache.get(url);
		if (progressViews != null) {
			// 正在下载
			progressViews.id = gifID;
			progressViews.thumbUrl = thumbUrl;
			progressViews.displayWidth = displayWidth;
			progressViews.gifImageViewWeakReference = new WeakReference<GifImageView>(gifImageView);
			progressViews.progressWheelWeakReference = new WeakReference<DownloadProgressView>(progressWheel);
			progressViews.textViewWeakReference = new WeakReference<TextView>(tvState);
			return;
		}

		// The entry is registered before the thread starts, so a repeat call for the same URL
		// during the download takes the rebind path above.
		memoryCache.put(url, new ProgressViews(gifID, url, thumbUrl, displayWidth, 0,
				gifImageView, progressWheel, tvState));
		// 开一个线程进行下载
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Each callback posts its work to the main handler. It reads the record from
				// memoryCache when it runs instead of capturing the views, so a rebind made after
				// the download started still takes effect.
				HttpRequest.downloadFile(url, cachePath + ".tmp", 0, new IDownSoftListener(){
					@Override
					public void onDownloadStart(long fileTotalSize) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								DDLog.d(logTag,  "下载GIF开始");
								// Unlike the later callbacks, this one does not compare the view
								// tag. It resets and shows whichever progress wheel is bound to
								// the record at that moment.
								ProgressViews progressViews = memoryCache.get(url);
								if(progressViews == null){
									return;
								}

								if(progressViews.progressWheelWeakReference != null){
									DownloadProgressView progressWheel = progressViews.progressWheelWeakReference.get();
									if(progressWheel != null){
										progressWheel.setDonut_progress(0);
										progressWheel.setVisibility(View.VISIBLE);
									}
								}

								if (progressViews.textViewWeakReference != null){
									TextView textView = progressViews.textViewWeakReference.get();
									if (textView != null) {
										textView.setVisibility(View.GONE);	// 不显示进度文字
									}
								}
							}
						});
					}

					@Override
					public void onDownloadProgress(final long currentSize, final long fileTotalSize) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (memoryCache == null) {
									return;
								}
								ProgressViews progressViews = memoryCache.get(url);
								if(progressViews == null){
									return;
								}

								ImageView gifImageView = null;
								if(progressViews.gifImageViewWeakReference != null){
									gifImageView = progressViews.gifImageViewWeakReference.get();
								}
								DownloadProgressView progressWheel = null;
								if(progressViews.progressWheelWeakReference != null){
									progressWheel = progressViews.progressWheelWeakReference.get();
								}

								// 判断是否渲染该progressWheel
								if(gifImageView == null ||
										!url.equalsIgnoreCase(ConvertUtils.convertToString(gifImageView.getTag(),""))){
									return;
								}
								int progress = -1;
								// Progress is a whole percent computed in long arithmetic. For
								// example, 350000 of 1000000 bytes gives 350000*100/1000000 = 35.
								// A total of zero or less leaves progress at -1.
								if(fileTotalSize > 0){
									progress = (int)(currentSize * 100/fileTotalSize);
								}
								DDLog.d(logTag, "下载gif的进度是" + progress + "%    现在大小" + currentSize + "   总大小"
										+ fileTotalSize);

								if(progressWheel != null){
									progressWheel.setProgress(progress);
									progressWheel.setDonut_progress(progress);
									progressWheel.setVisibility(View.VISIBLE);
									// When the total is unknown, the wheel's progress is set to a
									// fixed 20 after the -1 has been applied.
									if(progress < 0){
										progressWheel.setProgress(20);
									}

								}

							}
						});

					}

					@Override
					public void onDownloadFinish() {
						handler.post(new Runnable() {
							@Override
							public void run() {
								// The rename happens before the entry check, so a completed
								// download is kept in the cache even when no view is waiting for
								// it.
								File tempFile = new File(cachePath + ".tmp");
								if (tempFile.exists()) {
									tempFile.renameTo(cacheFile);	// 下载完毕，下载的临时文件重命名为最终需要的文件名
								}

								if (memoryCache == null) {
									return;
								}
								ProgressViews progressViews = memoryCache.get(url);
								if (progressViews == null)
									return;

								// Removing the entry means a later call for this URL finds the
								// cached file or starts a fresh download instead of rebinding to a
								// finished one.
								memoryCache.remove(url);

								// 找出当前下载的imageview对应的控件
								GifImageView gifView = null;
								if (progressViews.gifImageViewWeakReference != null) {
									gifView = progressViews.gifImageViewWeakReference.get();
								}

								DownloadProgressView progressWheel = null;
								if (progressViews.progressWheelWeakReference != null) {
									progressWheel = progressViews.progressWheelWeakReference.get();
								}

								TextView textView = null;
								if (progressViews.textViewWeakReference != null) {
									textView = progressViews.textViewWeakReference.get();
								}

								// 判断是否渲染该GIF
								if (gifView == null || !url.equalsIgnoreCase(ConvertUtils.convertToString(gifView.getTag(), ""))) {
									return;
								}

								// 显示下载的gif图片
								GifHelper.displayImage(progressViews.id, cacheFile, gifView, progressViews.displayWidth);
								gifView.setVisibility(View.VISIBLE);
								if(progressWheel != null){
									progressWheel.setVisibility(View.GONE);
								}
								if (textView != null) {
									textView.setVisibility(View.GONE);
								}
							}
						});
					}

					@Override
					public void onDownloadFailed(final int errorCode) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								DDLog.d(logTag, "下载gif图片出现异常" + errorCode);

								if (memoryCache == null) {
									return;
								}
								ProgressViews progressViews = memoryCache.get(url);
								if(progressViews == null){
									return;
								}

								// The entry is removed before the tag check, so a later call for
								// this URL starts a new download instead of rebinding to this
								// failed one.
								memoryCache.remove(url);

								GifImageView gifView = null;
								if(progressViews.gifImageViewWeakReference != null){
									gifView = progressViews.gifImageViewWeakReference.get();
								}

								DownloadProgressView progressWheel = null;
								if(progressViews.progressWheelWeakReference != null){
									progressWheel = progressViews.progressWheelWeakReference.get();
								}

								TextView textView = null;
								if (progressViews.textViewWeakReference != null){
									textView = progressViews.textViewWeakReference.get();
								}

								// 判断是否渲染该progressWheel
								if(gifView == null ||
										!url.equalsIgnoreCase(ConvertUtils.convertToString(gifView.getTag(),""))){
									return;
								}

								// 显示下载失败的提示
								if(progressWheel != null){
									progressWheel.setVisibility(View.GONE);
								}

								if (textView != null) {
									textView.setVisibility(View.VISIBLE);	// 显示提示文字
									textView.setText("图片加载失败, 点击重试");
								}
							}
						});
					}

					@Override
					public void onDownloadCancel() {
						handler.post(new Runnable() {
							@Override
							public void run() {
								DDLog.d(logTag,  "取消下载gif图片");
								if (memoryCache == null) {
									return;
								}
								ProgressViews progressViews = memoryCache.get(url);
								if(progressViews == null){
									return;
								}

								// As with failure, the entry goes away first, so the next call for
								// this URL downloads again.
								memoryCache.remove(url);

								GifImageView gifView = null;
								if(progressViews.gifImageViewWeakReference != null){
									gifView = progressViews.gifImageViewWeakReference.get();
								}

								DownloadProgressView progressWheel = null;
								if(progressViews.progressWheelWeakReference != null){
									progressWheel = progressViews.progressWheelWeakReference.get();
								}

								TextView textView = null;
								if(progressViews.textViewWeakReference != null){
									textView = progressViews.textViewWeakReference.get();
								}

								// 判断是否渲染该progressWheel
								if(gifView == null ||
										!url.equalsIgnoreCase(ConvertUtils.convertToString(gifView.getTag(),""))){
									return;
								}

								if(progressWheel != null){
									progressWheel.setVisibility(View.GONE);
								}

								if (textView != null) {
									textView.setVisibility(View.VISIBLE);
									textView.setText("取消下载");
								}
							}
						});
					}
				});
			}
		}).start();
	}

	/**
	 * Decodes the file into a GifDrawable and sizes the view from the drawable's intrinsic size.
	 * For scale types other than CENTER_CROP and FIT_XY, the height keeps the aspect ratio: a
	 * 400x300 GIF with customWidth 200 gives 300*200/400 = 150. A GIF with a zero dimension
	 * returns false. Returns true once the drawable is set and the event is reported. An
	 * IOException while decoding returns false.
	 */
	public static boolean displayImage(int gifID, File file, GifImageView gifImageView, int customWidth)
	{
		if (file == null || gifImageView == null) {
			return false;
		}
		DDLog.d(logTag,  "准备加载gif" + file.getAbsolutePath() + "显示宽度为" + customWidth);
		try {
			GifDrawable gifDrawable = new GifDrawable(file);
			int imageHeight = gifDrawable.getIntrinsicHeight();
			int imageWidth = gifDrawable.getIntrinsicWidth();
			DDLog.d(logTag,  "图片原始height是" + imageHeight + "  图片原始宽是:" + imageWidth);
			if ((gifImageView.getScaleType() != ImageView.ScaleType.CENTER_CROP) &&
					(gifImageView.getScaleType() != ImageView.ScaleType.FIT_XY)) {
				// 不按照固定大小进行显示
				if (imageWidth < 1 || imageHeight < 1) {
					return false;
				}
				if(customWidth < 1){
					customWidth = imageWidth;
				}
				int customHeight = imageHeight * customWidth/imageWidth;
				DDLog.d(logTag,  "缩放完的gif是"+customWidth+" X "+customHeight);
				ViewGroup.LayoutParams lp = gifImageView.getLayoutParams();
				// A view without layout params keeps its current size but still receives the
				// drawable.
				if(lp != null){
					lp.height = customHeight;
					lp.width = customWidth;
				}
			}
			else {
				DDLog.d(logTag,  "按照固定大小进行显示");
			}
			gifImageView.setImageDrawable(gifDrawable);
			// The event is reported on every successful display, including cache hits and views
			// rebound after a download.
			reportGifClick(gifImageView.getContext(), gifID);
			return true;
		}
		catch (IOException e) {
			DDLog.d(logTag,"显示gif出现异常" + e);
		}

		return false;
	}

	/**
	 * Builds the same path that the URL overload uses for the full GIF. context is only checked
	 * for null, and a null argument returns null.
	 */
	public static String getCachePath(Context context, String url)
	{
		if (context == null || url == null) {
			return null;
		}

		return DirManager.getInstance().getExternalFileDir(EExternalFileDir.USER_GIF) + "/" + CacheUtils.generateCacheKey(url, true);
	}

	/**
	 * Per-URL record stored in memoryCache while a download runs. The view references are weak, so
	 * a running download does not keep the views alive, and any of them may read as null in the
	 * callbacks.
	 */
	public static class ProgressViews {
		public int id;	//gif对应的序号
		public String url;
		public String thumbUrl;
		public int displayWidth;
		public int currentProgress;
		public WeakReference<GifImageView> gifImageViewWeakReference;
		public WeakReference<DownloadProgressView> progressWheelWeakReference;
		public WeakReference<TextView> textViewWeakReference;

		public ProgressViews(int gifID, String url,
							 String thumbUrl,
							 int displayWidth,
							 int currentProgress,
							 GifImageView gifImageView,
							 DownloadProgressView progressWheel,
							 TextView textView)
		{
			this.id = gifID;
			this.url = url;
			this.thumbUrl = thumbUrl;
			this.displayWidth = displayWidth;
			this.currentProgress = currentProgress;
			this.gifImageViewWeakReference =new WeakReference<GifImageView>(gifImageView);
			this.progressWheelWeakReference = new WeakReference<DownloadProgressView>(progressWheel);
			this.textViewWeakReference = new WeakReference<TextView>(textView);
		}
	}

	/**
	 * Logs one list-item click to the analytics event class and to the data manager. For a
	 * non-negative id it also sends a per-GIF view log. Each request is enqueued with a null
	 * callback, so its result is not read here.
	 */
	private static void reportGifClick(Context context, int id) {
		BaseUmengEvent.logClickListItem("搞笑");
		AppDepend.Ins.provideDataManager().logClickListItem("搞笑").enqueue(null);
		if (id >= 0) {
			AppDepend.Ins.provideDataManager().logGif(id, 105, "view").enqueue(null);
		}
	}
}
