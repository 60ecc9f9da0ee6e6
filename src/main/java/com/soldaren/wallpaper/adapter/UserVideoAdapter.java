/*
 * Binds user-owned video items into grid cells and tracks whether each video's file is absent,
 * downloading, failed or on disk, so each cell shows a matching download badge or progress
 * overlay. Each full bind records the holder by position and the position by a download key built
 * from the URL and data id, and tags the overlay panel with that position. Download-manager
 * callbacks and the cancel button map a key back to a holder and redraw only while that tag still
 * matches. The listener is registered in the constructor, so onDestory must be called to
 * unregister it and stop pending source-URL callbacks.
 */
package com.soldaren.wallpaper.adapter;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.soldaren.common.download.DownloadData;
import com.soldaren.common.download.DownloadManager;
import com.soldaren.common.download.IDownloadListener;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.permission.PermissionDeniedDialog;
import com.soldaren.common.permission.PermissionDialog;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.view.DownloadProgressView;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.PermissionUtils;
import com.soldaren.common.utils.ScreenUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.controller.origin.OriginManager;
import com.soldaren.wallpaper.data.file.cache.DirManager;
import com.soldaren.wallpaper.list.WallpaperList;
import com.soldaren.wallpaper.listeners.IUserHeadClickListener;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtils;
import com.soldaren.wallpaper.utils.ImageLoaderUtils;
import com.soldaren.wallpaper.utils.MediaSyncUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Full binds draw only VideoData items; any other BaseData leaves the cell as it was.
 */
public class UserVideoAdapter extends CommonAdapter<BaseData> {

	// 下载状态
	private static final int STATUS_NOT_DOWNLOADED = 1;
	/**
	 * Status codes stored in statusMap and switched on in bindDownloadViews; a value outside these
	 * four leaves the download views unchanged.
	 */
	private static final int STATUS_DOWNLOAD_FAILED = 2;
	private static final int STATUS_DOWNLOADED = 3;
	private static final int STATUS_DOWNLOADING = 4;

	// 局部更新
	public static final String PAYLOAD_DOWNLOAD_STATUS = "payload_download_status";

	/**
	 * Receives the settings button click with the position captured at bind time and the bound
	 * video.
	 */
	public interface OnSettingClickListener {
		void onSettingClick(int position, VideoData videoData);
	}

	public static final int ITEM_SPACING = 1;
	private static final String LOG_TAG = "UserLiveWallpaperAdapter";
	/**
	 * Set by onDestory and checked in the source-URL callback so no download starts after the host
	 * has gone.
	 */
	private boolean destroyed = false;
	private OnSettingClickListener settingClickListener;

	private IUserHeadClickListener userHeadClickListener;

	// 用于局部刷新
	private SparseArray<ViewHolder> viewHolderMap = new SparseArray<>();
	/**
	 * Position of the last cell bound for each download key; together with viewHolderMap it lets
	 * callbacks find a cell. Entries are overwritten on rebind and never removed.
	 */
	private Map<String, Integer> positionMap = new HashMap<>();
	/**
	 * Cached status per download key; a full bind computes it only when absent, so later changes
	 * must be written here by the click handler and download callbacks.
	 */
	private Map<String, Integer> statusMap = new HashMap<>();

	/**
	 * One instance shared by the constructor and onDestory so the same listener is added and
	 * removed.
	 */
	private UserVideoDownloadListener downloadListener = new UserVideoDownloadListener();

	public UserVideoAdapter(Activity activity, WallpaperList datas) {
		super(activity, datas, R.layout.wallpaperdd_item_userlivewallpaper_list);
		DownloadManager.getInstance().addListener(downloadListener);
	}

	public void onDestory() {
		destroyed = true;
		DownloadManager.getInstance().removeListener(downloadListener);
	}

	public void setOnSettingClickListener(OnSettingClickListener listener) {
		settingClickListener = listener;
	}

	public void setOnUserHeadClickListener(IUserHeadClickListener listener) {
		this.userHeadClickListener = listener;
	}

	@Override
	protected void convert(ViewHolder holder, BaseData data, int position, List<Object> payloads) {
		// Partial refresh: when the first payload equals PAYLOAD_DOWNLOAD_STATUS ignoring case,
		// only the download views are redrawn and the cached status is recomputed instead of
		// trusted.
		if (payloads != null && payloads.size() > 0
		&& payloads.get(0) != null
		&& StringUtils.equalsIgnoreCase(payloads.get(0).toString(), PAYLOAD_DOWNLOAD_STATUS)
		&& data instanceof VideoData) {
			VideoData videoData = (VideoData) data;
			String key = CommonUtils.generateDatabaseDownCacheKey(videoData.url, videoData.getDataid());

			// path may be empty until first bound; it is filled from the URL so the file check
			// below has a path to test.
			if (StringUtils.isEmpty(videoData.path)) {
				videoData.path = CommonUtils.getVideoFilePath(videoData.url);
			}

			// 有更新下载状态，需要重新读取视频的状态
			if (FileUtils.fileExists(videoData.path)) {
				statusMap.put(key, STATUS_DOWNLOADED);
			} else {
				if (DownloadManager.getInstance().isDownloading(key)) {
					statusMap.put(key, STATUS_DOWNLOADING);
				} else {
					statusMap.put(key, STATUS_NOT_DOWNLOADED);
				}
			}

			bindDownloadStatus(statusMap.get(key), holder, key);
		} else {
			// Any other payload, or a non-video item, hands the refresh to the base class.
			super.convert(holder, data, position, payloads);
		}
	}

	// for 局部刷新
	private void bindDownloadStatus(int downloadStatus, ViewHolder holder, String key) {
		// -1 marks that the manager has no record for the key, which leaves the progress bar
		// untouched in bindDownloadViews.
		long downloadProgress = -1;
		DownloadData downloadData = DownloadManager.getInstance().getDownloadData(key);
		if (downloadData != null) {
			downloadProgress = 0;
			if (downloadData.total_size != 0) {
				// Percent done by integer division, e.g. 3,500,000 of 10,000,000 bytes gives 35; a
				// zero total keeps 0 rather than dividing by zero.
				downloadProgress = downloadData.down_size * 100 / downloadData.total_size;
			}
		}
		bindDownloadViews(downloadStatus, holder, key, downloadProgress);
	}

	// 批量设置下载相关view
	private void bindDownloadViews(int downloadStatus, final ViewHolder holder, final String key, long downloadProgress) {
		// Holders may come from viewHolderMap lookups, and a layout lacking any of the three views
		// is left alone.
		if (holder == null) {
			return;
		}
		ImageView promptImageView = (ImageView) holder.getView(R.id.download_prompt_iv);
		View bufferingPanel = holder.getView(R.id.download_layer_fl);
		DownloadProgressView progressBar = (DownloadProgressView) holder.getView(R.id.progress_pw);
		if (promptImageView == null || bufferingPanel == null || progressBar == null) {
			return;
		}

		// Only the not-downloaded and failed badges stay clickable so a tap can start or retry a
		// download; while downloading the badge is hidden and the overlay with the progress bar
		// shows.
		switch (downloadStatus) {
			case STATUS_NOT_DOWNLOADED: {
				promptImageView.setImageResource(R.drawable.wallpaperdd_userlivewallpaper_download_prompt_nodownload);
				promptImageView.setVisibility(View.VISIBLE);
				promptImageView.setClickable(true);
				bufferingPanel.setVisibility(View.GONE);
				break;
			}
			case STATUS_DOWNLOAD_FAILED: {
				promptImageView.setImageResource(R.drawable.wallpaperdd_userlivewallpaper_download_prompt_failed);
				promptImageView.setVisibility(View.VISIBLE);
				promptImageView.setClickable(true);
				bufferingPanel.setVisibility(View.GONE);
				break;
			}
			case STATUS_DOWNLOADING: {
				promptImageView.setVisibility(View.GONE);
				bufferingPanel.setVisibility(View.VISIBLE);
				promptImageView.setClickable(false);
				// Progress is set only when known, so a downloading cell without a manager record
				// keeps its previous bar value.
				if (downloadProgress >= 0) {
					progressBar.setProgress(downloadProgress);
				}
				break;
			}
			case STATUS_DOWNLOADED: {
				promptImageView.setImageResource(R.drawable.wallpaperdd_userlivewallpaper_download_prompt_downloaded);
				promptImageView.setVisibility(View.VISIBLE);
				promptImageView.setClickable(false);
				bufferingPanel.setVisibility(View.GONE);
				break;
			}
		}
	}

	@Override
	protected void convert(ViewHolder holder, BaseData data, int position) {
		DDLog.d(LOG_TAG, "bindVideoViewHolder：position = " + position);
		if (!(data instanceof VideoData)) {
			return;
		}
		VideoData videoData = (VideoData) data;
		ImageView picIv = (ImageView) holder.getView(R.id.pic_iv);

		// Keyed by adapter position; a recycled holder may later be stored under another position,
		// and the old entry stays until overwritten.
		viewHolderMap.put(position, holder);	// 保存ViewHolder，用于局部刷新

		// 记录Key，用于局部刷新
		final String key = CommonUtils.generateDatabaseDownCacheKey(videoData.url, videoData.getDataid());
		positionMap.put(key, position);

		ImageView promptImageView;
		View bufferingPanel;
		View progressBar;
		promptImageView = (ImageView) holder.getView(R.id.download_prompt_iv);
		bufferingPanel = holder.getView(R.id.download_layer_fl);
		progressBar = holder.getView(R.id.progress_pw);


		// 保存position，滑动时，如果view被回收重用，可以通过这个判断之前的线程是否需要更新UI
		bufferingPanel.setTag(position);

		// 设置取消下载监听
		progressBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the progress bar cancels the download; the cell is redrawn only if its
				// overlay tag, set to the bind position, still equals the position recorded for
				// the key, meaning the holder has not been reused for another item.
				DownloadManager.getInstance().cancelDownload(key);

				// 先取position，viewHolderMap.get有可能返回null，要过滤
				final int position = positionMap.get(key);
				ViewHolder viewHolder = viewHolderMap.get(position);
				if (viewHolder == null) {
					return;
				}
				View bufferingPanel = viewHolder.getView(R.id.download_layer_fl);
				if (bufferingPanel == null) {
					return;
				}
				int curPosition = ConvertUtils.convertToInt(bufferingPanel.getTag(), -1);

				// 绑定的数据可能不是当前key代表的数据，需要更新STATUS
				if (curPosition == position) {
					statusMap.put(key, STATUS_NOT_DOWNLOADED);
					bindDownloadStatus(STATUS_NOT_DOWNLOADED, viewHolder, key);
				}
			}
		});

		promptImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores rapid repeat taps and a missing activity, then asks for storage access
				// before anything is written.
				if (CommonUtils.isFastClick()) {
					return;
				}
				if (mActivity == null) {
					return;
				}
				requestStoragePermissionThen(mActivity, () -> {
					// The source-URL lookup runs before every download attempt, but its result is
					// used only for videos marked original.
					OriginManager.getInstance().checkOriginalUrl(videoData, false, (code, originalUrl) -> {
						if (destroyed) {
							return;
						}

						// 视频已存在，不再重新下载
						if (FileUtils.fileExists(videoData.path)) {
							ToastUtils.showShort("该视频已下载");
							return;
						}

						// 删除已下载成功的记录后再重新下载
						DownloadData downloadData = DownloadManager.getInstance().getDownloadData(key);
						if (DownloadManager.isDownloadSuccess(downloadData)) {
							DownloadManager.getInstance().deleteDownload(key);
						}

						String downloadUrl = videoData.url;

						// 下载原始视频
						if (videoData.original) {
							// Original videos must download from the looked-up URL; an empty one
							// aborts with a failure toast instead of falling back to the regular
							// URL.
							if (StringUtils.isEmpty(originalUrl)) {
								ToastUtils.showShort("下载失败！");
								return;
							}
							downloadUrl = originalUrl;
						}


						// The destination is always derived from the regular url, even for
						// original downloads, so it matches the path checked on bind and on click;
						// a null return is treated as failure.
						if (DownloadManager.getInstance().startDownload(downloadUrl, CommonUtils.getVideoFilePath(videoData.url), key) == null) {
							ToastUtils.showShort("下载失败！");
							return;
						}

						// Only the cached status is set here; the cell itself is redrawn by the
						// progress, finish, failure and cancel callbacks.
						statusMap.put(key, STATUS_DOWNLOADING);
					});
				});
			}
		});

		// 请求状态
		if (!statusMap.containsKey(key)) {
			// Status is computed once per key and reused from the cache on later binds, so
			// scrolling does not recheck the file system each time.
			if (StringUtils.isEmpty(videoData.path)) {
				videoData.path = CommonUtils.getVideoFilePath(videoData.url);
			}
			if (FileUtils.fileExists(videoData.path)) {
				statusMap.put(key, STATUS_DOWNLOADED);
			} else if (DownloadManager.getInstance().isDownloading(key)) {
				statusMap.put(key, STATUS_DOWNLOADING);
			} else {
				statusMap.put(key, STATUS_NOT_DOWNLOADED);
			}
		}
		bindDownloadStatus(statusMap.get(key), holder, key);



		// A non-positive suid shows the title text; otherwise the user avatar replaces it,
		// starting from a default icon until the image loads.
		if (videoData.suid <= 0) {
			holder.setVisible(R.id.title_tv, true);
			holder.setVisible(R.id.user_pic_iv, false);
			holder.setText(R.id.title_tv, videoData.getName());
		} else {
			holder.setVisible(R.id.title_tv, false);
			holder.setVisible(R.id.user_pic_iv, true);
			holder.setImageResource(R.id.user_pic_iv, R.drawable.wallpaperdd_default_user_icon);
			ImageLoaderUtils.displayImage(videoData.user_pic_url, (ImageView) holder.getView(R.id.user_pic_iv));
		}

		// 头像设置
		holder.setOnClickListener(R.id.user_pic_iv, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (userHeadClickListener != null) {
					userHeadClickListener.onUserHeadClick(mActivity, videoData.getUserData());
				}
			}
		});

		holder.setOnClickListener(R.id.setting_ib, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (settingClickListener != null) {
					// position is the one captured at this bind, not looked up again at click
					// time.
					settingClickListener.onSettingClick(position, videoData);
				}
			}
		});

		ViewGroup.LayoutParams params = picIv.getLayoutParams();
		// 关系到item的高度
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		// Thumbnail height is the screen width minus twice the item spacing, split across the
		// columns and divided by 0.656; e.g. width 1080, dip2px(1) = 3 and 3 columns give 1074 / 3
		// = 358, and 358 / 0.656 ≈ 545.7 is cast to 545.
		params.height = (int) (((ScreenUtils.getScreenWidth() - CommonUtils.dip2px(ITEM_SPACING) * 2) / getSpanCount()) / 0.656f);
		picIv.setLayoutParams(params);

		ImageLoaderUtils.displayListImage(videoData.thumb_url, picIv);
	}

	// 申请权限
	private void requestStoragePermissionThen(Activity activity, Runnable onComplete) {
		// onComplete runs on grant, on a denial that is not permanent, and when the
		// permanent-denial dialog is cancelled, so the click flow continues in each of those
		// outcomes.
		PermissionUtils.requestStoragePermission(activity, PermissionDialog.ACTION_MESSAGE_SAVE_TO_PHOTOS, new PermissionUtils.PermissionListener() {
			@Override
			public void onGranted(List<String> permissions, boolean allGranted) {
				// 检查存储目录
				DirManager.getInstance().checkStorageDir();
				onComplete.run();
			}

			@Override
			public void onDenied(List<String> permissions, boolean alwaysDenied) {
				if (alwaysDenied) {
					new PermissionDeniedDialog.Builder(activity)
							.setCancelable(false)
							.setMessage("开启存权限才能添加到相册中哦，请在设置应用权限中允许使用存储权限")
							.permission(PermissionDeniedDialog.PERMISSTION_STORAGE)
							.setOnCancelClickListener(dialog -> {
								onComplete.run();
								dialog.dismiss();
							})
							.show();
				} else {
					onComplete.run();
				}
			}
		});
	}

	// 实时下载监听
	private class UserVideoDownloadListener implements IDownloadListener {

		/**
		 * Progress, finish, failure and cancel each post to the UI thread and redraw a cell only
		 * if the holder recorded for the key still carries that key's position tag; finish,
		 * failure and cancel also update statusMap first so a later rebind shows the new state
		 * even when no cell is visible.
		 */
		@Override
		public void onDownloadStart(final DownloadData data) {

		}

		@Override
		public void onDownloadFinish(final DownloadData data) {
			// The copy into system media happens before the UI work is posted, on whichever thread
			// delivered this callback.
			MediaSyncUtils.copyDownFile2StorageSysMedia(CommonUtils.getDatabaseKeyUrl(data.key), data.destPath, true, 3);

			CommonUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (statusMap != null) {
						statusMap.put(data.key, STATUS_DOWNLOADED);
					}
					if (positionMap == null) {
						return;
					}
					Integer position = positionMap.get(data.key);
					if (position == null) {
						return;
					}
					ViewHolder holder = viewHolderMap.get(position);
					if (holder == null) {
						return;
					}
					View bufferingPanel = holder.getView(R.id.download_layer_fl);
					if (bufferingPanel == null) {
						return;
					}
					int curPosition = ConvertUtils.convertToInt(bufferingPanel.getTag(), -1);

					if (curPosition == position) {
						ToastUtils.showLong("已下载到：" + data.destPath);
						bindDownloadStatus(STATUS_DOWNLOADED, holder, data.key);
					}
				}
			});
		}

		@Override
		public void onDownloadProgress(final DownloadData data) {
			// A non-positive total produces no progress update, which also avoids dividing by
			// zero.
			if (data.total_size <= 0) {
				return;
			}
			final long progress = data.down_size * 100 / data.total_size;
			// Only even percentages post a redraw, e.g. 36 is drawn and 37 skipped, cutting UI
			// posts; the same even value can still post more than once if several events land on
			// it.
			if (progress % 2 == 0) {
				CommonUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (positionMap == null) {
							return;
						}
						Integer position = positionMap.get(data.key);
						if (position == null) {
							return;
						}
						ViewHolder holder = viewHolderMap.get(position);
						if (holder == null) {
							return;
						}
						View bufferingPanel = holder.getView(R.id.download_layer_fl);
						if (bufferingPanel == null) {
							return;
						}
						int curPosition = ConvertUtils.convertToInt(bufferingPanel.getTag(), -1);

						if (curPosition == position) {
							// Uses the percent computed here directly instead of re-reading the
							// manager record as bindDownloadStatus would.
							bindDownloadViews(STATUS_DOWNLOADING, holder, data.key, progress);
						}
					}
				});
			}

		}

		@Override
		public void onDownloadFailed(final DownloadData data, int errInfo) {
			CommonUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (statusMap != null) {
						statusMap.put(data.key, STATUS_DOWNLOAD_FAILED);
					}
					if (positionMap == null) {
						return;
					}
					Integer position = positionMap.get(data.key);
					if (position == null) {
						return;
					}
					ViewHolder holder = viewHolderMap.get(position);
					if (holder == null) {
						return;
					}
					View bufferingPanel = holder.getView(R.id.download_layer_fl);
					if (bufferingPanel == null) {
						return;
					}
					int curPosition = ConvertUtils.convertToInt(bufferingPanel.getTag(), -1);

					if (curPosition == position) {
						bindDownloadStatus(STATUS_DOWNLOAD_FAILED, holder, data.key);
						// An errInfo of -1 gets the network-error toast and any other code a
						// generic failure toast; neither appears unless the cell still shows this
						// item.
						if (errInfo == -1) {
							ToastUtils.showShort("网络连接错误！");
						} else {
							ToastUtils.showShort("下载失败");
						}
					}
				}
			});
		}

		@Override
		public void onDownloadCancel(final DownloadData data) {
			CommonUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (statusMap != null) {
						statusMap.put(data.key, STATUS_NOT_DOWNLOADED);
					}
					if (positionMap == null) {
						return;
					}
					Integer position = positionMap.get(data.key);
					if (position == null) {
						return;
					}
					ViewHolder holder = viewHolderMap.get(position);
					if (holder == null) {
						return;
					}
					View bufferingPanel = holder.getView(R.id.download_layer_fl);
					if (bufferingPanel == null) {
						return;
					}
					int curPosition = ConvertUtils.convertToInt(bufferingPanel.getTag(), -1);

					if (curPosition == position) {
						bindDownloadStatus(STATUS_NOT_DOWNLOADED, holder, data.key);
					}
				}
			});
		}
	}
}
