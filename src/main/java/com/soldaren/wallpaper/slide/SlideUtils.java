/*
 * Gates the slideshow video feature on a native module that must be downloaded and unpacked once.
 * checkSlideReady reads a saved flag; when the flag is unset, it either starts right away on Wi-Fi
 * or asks first, then shows a progress dialog. One DownloadSoUtil and one SoDownloadListener are
 * created lazily and shared. The listener relays each download and unzip event to every open
 * dialog on the UI thread. A successful unzip stores the flag that isSoReady reads and tells each
 * dialog's SlideReadyListener. tryDownloadSo runs the same download in the background with no
 * dialog.
 */
package com.soldaren.wallpaper.slide;

import android.app.Activity;

import com.soldaren.common.log.DDLog;
import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.soldaren.common.ui.view.dialog.DDDownloadProgressDlg;
import com.soldaren.common.utils.DownloadSoUtil;
import com.soldaren.common.utils.SPUtil;
import com.soldaren.wallpaper.data.file.cache.DirManager;
import com.soldaren.wallpaper.data.file.cache.EExternalCacheDir;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtil;
import com.soldaren.wallpaper.kernel.ServerConfig;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@Deprecated
public enum SlideUtils {
	/**
	 * The sole instance; the shared downloader and listener are held on it.
	 */
	Ins;

	private final static String TAG = SlideUtils.class.getSimpleName();

	/**
	 * onReady gets false when the module was already present and true after a download completes;
	 * overriding onDismissListener is optional.
	 */
	public static abstract class SlideReadyListener {
		public abstract void onReady(boolean showToast);

		/**
		 * 下载提示对话框或下载进度对话框关闭时触发。
		 */
		public void onDismissListener() {
		}
	}

	private static final String SO_READY_PREF_KEY = "pref_so_ready";
	private static final String SO_VERSION = "slide_so_1.0.0";
	private static final String SO_MD5 = "256ae06cc36e4e3a5a44dbb465b7879e";

	/**
	 * Resolved once at class load, so the download directory stays fixed for the process.
	 */
	private static final String downloadDir = DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.RECORD);
	private DownloadSoUtil downloader;
	private SoDownloadListener soListener;

    private static final String featureLabel = "制作视频";

	/**
	 * 检查相册制作器是否可用。
	 * true 已经就绪；false 尚未备好需要下载so库。
	 *
	 * @param activity 如果 so 没有准备好，以此activity弹出对话框，否则不弹。
	 * @return boolean 如果就绪为true，否则是false
	 */
	public boolean checkSlideReady(final Activity activity, final SlideReadyListener listener) {
		// Returns true only when the flag is already set; otherwise any result arrives later
		// through the listener.
		if (activity == null) {
			return false;
		}
		if (isSoReady()) {
			if (listener != null) {
				// Posted to the UI thread, so onReady runs after this method has already returned
				// true.
				CommonUtils.runOnUiThread(() -> listener.onReady(false));
			}
			return true;
		} else {
			// Off Wi-Fi the user confirms first. Pressing continue also dismisses the prompt, so
			// onDismissListener fires for it and again later when the progress dialog closes.
			if (CommonUtils.isWifi()) {
				showDownloadDialog(activity, listener);
			} else {
				DDAlertDialog.Builder builder = new DDAlertDialog.Builder(activity);
				builder.setTitle("温馨提示").setMessage("第一次使用" + featureLabel + "功能需要下载相关模块，将会使用您几兆流量，继续吗？");
				builder.setRightButton("继续下载", dialog -> {
					dialog.dismiss();
					showDownloadDialog(activity, listener);
				});
				builder.setLeftButton("暂不下载", null);
				builder.setOnDismissListener(dialog -> {
					if (listener != null) {
						listener.onDismissListener();
					}
				});
				builder.show();
			}
		}
		return false;
	}

	public boolean isSoReady() {
		// Any nonzero stored value counts as ready; once ready, the downloader and listener
		// references are released.
		int ready = SPUtil.loadPrefInt(CommonUtils.getAppContext(), SO_READY_PREF_KEY, 0);
		if (ready != 0) {
			soListener = null;
			downloader = null;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 在wifi状态下，尝试后台下载So
	 */
	public void tryDownloadSo() {
		// A background start with no dialog; its events still go to soListener, and a dialog
		// opened later attaches to the same download.
		if (!isSoReady() && CommonUtils.isWifi()) {
			startDownload();
		}
	}

	private static class SoDownloadListener implements DownloadSoUtil.Listener {
		/**
		 * Created on the first addDialog and set back to null after a successful unzip, after
		 * which events update nothing.
		 */
		private List<SlideDownloadDialog> dialogs = null;

		public void addDialog(SlideDownloadDialog dialog) {
			if (dialogs == null) {
				dialogs = new ArrayList<>();
			}
			dialogs.add(dialog);
		}

		public void removeDialog(SlideDownloadDialog dialog) {
			if (dialogs != null) {
				dialogs.remove(dialog);
			}
		}

		@Override
		public void onDownloadFailed(String msg) {
			UmengEvent.logSlideSoDownload("download_failed", msg, null);
			// Dialog updates are posted to the UI thread because download callbacks may arrive on
			// another thread.
			CommonUtils.runOnUiThread(() -> {
				if (dialogs == null) {
					return;
				}
				for (SlideDownloadDialog dialog : dialogs) {
					dialog.setMessage("加载" + featureLabel + "模块失败，请稍后再试...");
				}
			});
		}

		@Override
		public void onDownloadFinish() {
			UmengEvent.logSlideSoDownload("download_success", null, null);
		}

		@Override
		public void onDownloadProgress(int progress) {
			CommonUtils.runOnUiThread(() -> {
				if (dialogs == null) {
					return;
				}
				for (SlideDownloadDialog dialog : dialogs) {
					dialog.setMessage("正在下载" + featureLabel + "模块...(" + progress + "%)");
					dialog.setProgress(progress);
				}
			});
		}

		@Override
		public void onDownloadStart() {
			UmengEvent.logSlideSoDownload("download_start", null, null);
			CommonUtils.runOnUiThread(() -> {
				if (dialogs == null) {
					return;
				}
				for (SlideDownloadDialog dialog : dialogs) {
					dialog.setMessage("正在下载" + featureLabel + "模块...(0%)");
				}
			});
		}

		@Override
		public void onUnzipFailed(String msg) {
			UmengEvent.logSlideSoDownload("unzip_failed", null, msg);
			CommonUtils.runOnUiThread(() -> {
				if (dialogs == null) {
					return;
				}
				for (SlideDownloadDialog dialog : dialogs) {
					dialog.setMessage("加载" + featureLabel + "模块失败，请稍后再试...");
				}
			});
		}

		@Override
		public void onUnzipFinish() {
			UmengEvent.logSlideSoDownload("unzip_success", null, null);
			// The flag is saved before any dialog is told, so isSoReady already returns true when
			// onReady runs.
			CommonUtils.runOnUiThread(() -> {
				// 保存下载成功的结果
				SPUtil.savePrefInt(CommonUtils.getAppContext(), SO_READY_PREF_KEY, 1);

				if (dialogs == null) {
					return;
				}
				for (SlideDownloadDialog dialog : dialogs) {
					dialog.setMessage("" + featureLabel + "模块加载成功");
					dialog.notifyReady(true);
					dialog.dismiss();
				}
				dialogs = null;
			});
		}

		@Override
		public void onUnzipStart() {
			UmengEvent.logSlideSoDownload("unzip_start", null, null);
			CommonUtils.runOnUiThread(() -> {
				if (dialogs == null) {
					return;
				}
				for (SlideDownloadDialog dialog : dialogs) {
					dialog.setMessage("正在解压，需要10秒钟左右...");
					dialog.setProgress(100);
				}
			});
		}
	}

	/**
	 * The downloader is created only once, from the configured URL or a built-in fallback, but
	 * download is called on every call.
	 */
	private void startDownload() {
		if (downloader == null) {
			String url = ConvertUtil.convertToString(ServerConfig.getInstance().getConfig("video_encoder_url"),
					"http://downloads.example/videodesk/video_encoder.zip");
			downloader = new DownloadSoUtil(url, downloadDir, SO_VERSION, SO_MD5);
			soListener = new SoDownloadListener();
			downloader.setListener(soListener);
		}
		downloader.download();
	}

	private static class SlideDownloadDialog extends DDDownloadProgressDlg {
		/**
		 * Held weakly; on dismiss the dialog removes itself from that listener's list and posts
		 * onDismissListener to the UI thread.
		 */
		private WeakReference<SoDownloadListener> listenerRef;
		private SlideReadyListener readyListener;

		public SlideDownloadDialog(Activity activity, SlideReadyListener readyListener, SoDownloadListener listener) {
			super(activity);
			this.readyListener = readyListener;
			this.listenerRef = new WeakReference<>(listener);

			setOnDismissListener(dialog -> {
				CommonUtils.runOnUiThread(() -> {
					if (this.readyListener != null) {
						this.readyListener.onDismissListener();
					}
				});
				if (this.listenerRef != null && this.listenerRef.get() != null) {
					this.listenerRef.get().removeDialog(this);
				}
			});
		}

		public void notifyReady(boolean notifyHint) {
			if (this.readyListener != null) {
				this.readyListener.onReady(notifyHint);
			}
		}
	}

	private void showDownloadDialog(Activity activity, final SlideReadyListener listener) {
		// Must come first: it ensures downloader and soListener are non-null before the dialog and
		// the switch below use them.
		startDownload();
		SlideDownloadDialog dialog = new SlideDownloadDialog(activity, listener, soListener);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMax(100);
		dialog.setMessage("正在下载" + featureLabel + "模块...(0%)");
		dialog.setProgress(0);
		dialog.setCancelButton("取消", v -> dialog.dismiss());

		DDLog.d(TAG, "show download dialog.");
		dialog.show();
		// Registered after show, so events that fired earlier were missed; the switch copies the
		// downloader's current status and progress into the new dialog.
		soListener.addDialog(dialog);

		switch (downloader.getStatus()) {
			case STATUS_PREPARE:
				dialog.setMessage("正在下载" + featureLabel + "模块...(0%)");
				dialog.setProgress(0);
				break;
			case STATUS_DOWNLOAD:
				dialog.setMessage("正在下载" + featureLabel + "模块...(" + downloader.getDownloadProgress() + "%)");
				dialog.setProgress(downloader.getDownloadProgress());
				break;
			case STATUS_UNZIP:
				dialog.setMessage("正在解压，需要10秒钟左右...");
				dialog.setProgress(100);
				break;
			case STATUS_SUCCESS:
				dialog.setMessage("" + featureLabel + "模块加载成功");
				dialog.setProgress(100);
				break;
			case STATUS_FAILED:
				dialog.setMessage("" + featureLabel + "模块加载失败，请稍后再试。");
				break;
		}
	}
}
