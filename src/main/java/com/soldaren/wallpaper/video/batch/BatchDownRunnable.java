/*
 * Downloads a batch of video and wallpaper items to their local paths and posts start, progress,
 * success, error or cancel to one listener on the main thread. run walks the list. Items whose
 * file or .temp file already exists count as done; original-quality items get their URL from
 * OriginManager and are queued later through OriginalUrlAction; the rest are queued at once, with
 * FileDownloader writing to path + .temp. Each completion bumps completedCount under the object
 * lock, and at the list size each .temp file is renamed, the download is reported and success is
 * posted. An error, a bad URL or an empty path aborts the batch and pauses queued tasks.
 */
package com.soldaren.wallpaper.video.batch;

import android.util.SparseArray;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.soldaren.common.AppExecutors;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.manager.OriginManager;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class BatchDownRunnable implements Runnable {
	private OnBatchDownListener listener;
	/**
	 * Set by cancel or abort and read from download and URL callbacks on other threads; once true,
	 * no new task starts.
	 */
	private volatile boolean stopped;
	/**
	 * Turns false when finalization begins; canCancel then reports that the batch can no longer be
	 * cancelled.
	 */
	private volatile boolean cancelable = true;
	private int completedCount = 0;
	private List<BaseData> dataList = null;
	/**
	 * Fractions from 0 to 1 keyed by data id. Items with the same id share one entry.
	 */
	private final SparseArray<Float> progressMap = new SparseArray<>();
	/**
	 * Guarded by its own lock; holds started tasks so cancel and abort can pause them.
	 */
	private final List<BaseDownloadTask> downloadTasks = new ArrayList<>();

	public BatchDownRunnable(List<BaseData> dataList) {
		this.dataList = dataList;
	}

	private String toTempPath(String realPath) {
		return realPath + ".temp";
	}

	private void notifyCancel() {
		if (listener != null) {
			listener.cancel();
		}
	}

	private void notifyError() {
		if (listener != null) {
			listener.onError();
		}
	}

	private void notifyProgress(int progress) {
		if (listener != null) {
			listener.onProgress(progress);
		}
	}

	private void notifyStart() {
		if (listener != null) {
			listener.onStart();
		}
	}

	private void notifySuccess() {
		if (listener != null) {
			listener.onSuccess();
		}
	}

	/**
	 * Media scan and download reports happen only after the rename, with server results ignored;
	 * other BaseData types get neither.
	 */
	private void onDownloadFinished(BaseData baseData, String localPath) {
		if (baseData instanceof VideoData) {
			// 通知媒体库扫描，并上报下载
			CommonUtils.sysMediaScanVideo(localPath);
			UmengEvent.logLiveWallpaperDownload();
			AppDepend.Ins.provideDataManager().logVideoWPDown(baseData.getDataid(), -1, ((VideoData) baseData).suid, false).enqueue(null);
		} else if (baseData instanceof WallpaperData) {
			// 通知媒体库扫描，并上报下载
			CommonUtils.sysMediaScanImage(localPath);
			UmengEvent.logStaticWallpaperDownload();
			AppDepend.Ins.provideDataManager().logRealDownload(baseData.getDataid(), ((WallpaperData) baseData).suid, false).enqueue(null);
		}
	}

	/**
	 * Unlike cancel, it does not check stopped first and always posts onError; it also clears the
	 * task list, which cancel keeps.
	 */
	private void abort() {
		synchronized (downloadTasks) {
			stopped = true;
			//停止需要停掉下载任务,防止非必要下载
			for (BaseDownloadTask baseDownloadTask : downloadTasks) {
				if (baseDownloadTask != null) {
					baseDownloadTask.pause();
				}
			}
			downloadTasks.clear();
		}

		AppExecutors.getInstance().mainThread().execute(this::notifyError);
	}

	private void dispatchProgress() {
		float totalProgress = 0.0f;
		for (int i = 0; i < progressMap.size(); i++) {
			totalProgress += progressMap.valueAt(i);
		}

		// 取总进度的百分比，非单个进度
		int realProgress = (int)(totalProgress / dataList.size() * 100f);
		AppExecutors.getInstance().mainThread().execute(() -> notifyProgress(realProgress));
	}

	private void dispatchStart() {
		AppExecutors.getInstance().mainThread().execute(this::notifyStart);
	}

	private void finishIfAllDone() {
		if (stopped) {
			return;
		}
		//完成数量达到需要数量，真正完成
		if (completedCount >= dataList.size()) {
			cancelable = false;
			for (BaseData baseData : dataList) {
				if (baseData instanceof VideoData) {
					VideoData videoData = (VideoData) baseData;
					String realPath = videoData.path;
					// A file already at the real path is kept. Otherwise the .temp file must be
					// renamed, and a failed rename aborts with later items left unreported.
					if (!FileUtils.fileExists(realPath) && !FileUtils.rename(toTempPath(realPath), realPath)) {
						abort();
						return;
					}

					onDownloadFinished(videoData, realPath);
				} else if (baseData instanceof WallpaperData) {
					WallpaperData wallpaperData = (WallpaperData) baseData;
					String realPath = wallpaperData.localPath;
					if (!FileUtils.fileExists(realPath) && !FileUtils.rename(toTempPath(realPath), realPath)) {
						abort();
						return;
					}

					onDownloadFinished(wallpaperData, realPath);
				}
			}


			//期间已中止则不再通知成功
			if (stopped) {
				return;
			}
			AppExecutors.getInstance().mainThread().execute(this::notifySuccess);
		}
	}

	/**
	 * Progress is written to savePath + .temp, so the real path only appears when finalization
	 * renames it.
	 */
	public void addBaseDownloadTask(final int dataid, String url, final String savePath) {
		if (stopped) {
			return;
		}
		BaseDownloadTask downloadTask = FileDownloader.getImpl().create(url)
				.setPath(toTempPath(savePath), false)
				.setCallbackProgressTimes(300)
				.setMinIntervalUpdateSpeed(400)
				.setListener(new FileDownloadSampleListener() {
					@Override
					protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
						//正在等待下载执行
					}

					@Override
					protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
						//下载中
						if (totalBytes > 0) {
							progressMap.put(dataid, soFarBytes * 1.0f / totalBytes);
						}
						dispatchProgress();
					}

					@Override
					protected void completed(BaseDownloadTask task) {
						//下载完成
						synchronized (BatchDownRunnable.this) {
							completedCount++;
							finishIfAllDone();
						}
					}

					@Override
					protected void error(BaseDownloadTask task, Throwable e) {
						abort();
					}
				});

		synchronized (downloadTasks) {
			// Rechecked under the lock so a task cannot start after cancel or abort has paused the
			// list.
			if (!stopped) {
				downloadTask.start();
				downloadTasks.add(downloadTask);
			}
		}
	}


	public boolean canCancel() {
		return cancelable;
	}


	/**
	 * Only the first call while running pauses tasks and posts cancel; later calls, or calls after
	 * abort, return at once.
	 */
	public  void cancel() {
		synchronized (downloadTasks) {
			if (stopped) {
				return;
			}
			stopped = true;
			for (BaseDownloadTask baseDownloadTask : downloadTasks) {
				if (baseDownloadTask != null) {
					baseDownloadTask.pause();
				}
			}
		}

		AppExecutors.getInstance().mainThread().execute(this::notifyCancel);
	}

	@Override
	public void run() {
		// Start is posted before validation, so an empty list yields onStart followed by onError.
		dispatchStart();

		// 没有数据时直接报错
		if (dataList == null || dataList.size() == 0) {
			abort();
			return;
		}

		for (BaseData baseData : dataList) {
			if (baseData != null) {
				progressMap.put(baseData.getDataid(), 0f);
			}
		}

		for (BaseData baseData : dataList) {
			boolean isOriginal = false;
			String url = null;
			String localPath = null;
			if (baseData instanceof VideoData) {
				VideoData videoData = (VideoData) baseData;
				url = videoData.url;
				localPath = videoData.path;
				isOriginal = videoData.original;
			} else if (baseData instanceof WallpaperData) {
				WallpaperData wallpaperData = (WallpaperData) baseData;
				url = wallpaperData.url;
				localPath = wallpaperData.localPath;
				isOriginal = wallpaperData.original;
			} else {
				// Other types never raise completedCount, but they still count toward the list
				// size used for completion and progress.
				continue;
			}

			if (stopped) {
				break;
			}

			// One invalid URL or empty path stops the loop and aborts the batch, pausing any items
			// already downloading.
			if (!StringUtils.isUrl(url) || StringUtils.isEmpty(localPath)) {
				abort();
				break;
			}

			// 本地已存在文件或临时文件时，不再下载
			if (FileUtils.fileExists(localPath) || FileUtils.fileExists(toTempPath(localPath))) {
				progressMap.put(baseData.getDataid(), 1.0f);
				synchronized (this) {
					completedCount++;
					finishIfAllDone();
				}
				continue;
			}

			// Original-quality items resolve their URL asynchronously and are queued from
			// OriginalUrlAction.work. If the resolved URL is empty, the batch aborts.
			if (isOriginal) {
				OriginManager.getInstance().checkOriginalUrl(baseData, false, new OriginalUrlAction(BatchDownRunnable.this, localPath));
				continue;
			}

			addBaseDownloadTask(baseData.getDataid(), url, localPath);
		}
	}

	public void setBatchDownListener(OnBatchDownListener listener) {
		this.listener = listener;
	}

	/**
	 * Keeps the target path because the callback supplies only the data id and the resolved URL.
	 */
	private static class OriginalUrlAction implements OriginManager.IAction {
		private String path = null;
		private BatchDownRunnable owner = null;

		public OriginalUrlAction(BatchDownRunnable owner, String path) {
			this.path = path;
			this.owner = owner;
		}

		@Override
		public void work(int dataId, String originalUrl) {
			if (StringUtils.isEmpty(originalUrl)) {
				// Skips abort when the batch is already stopped, so a cancelled batch does not
				// also report an error.
				if (owner != null && !owner.stopped) {
					owner.abort();
				}
				return;
			}

			if (owner != null) {
				owner.addBaseDownloadTask(dataId, originalUrl, path);
			}
		}

	}

	public interface OnBatchDownListener {
		void cancel();
		void onError();
		void onProgress(int progress);
		void onStart();
		void onSuccess();
	}
}
