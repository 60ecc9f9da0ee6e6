/*
 * Downloads a zipped native library through the shared DownloadManager, checks its MD5, and
 * unpacks it into the app's private "libs" directory. download() registers a listener keyed by
 * downloadKey. The listener's callbacks post messages to a Handler on the main looper, and that
 * handler moves status through prepare, download, download-finish, unzip, then success or failed.
 * Unpacking runs on a new thread and reports back through the same handler. The downloading flag,
 * guarded by the instance lock, blocks overlapping runs and makes checkSo return false while a run
 * is under way.
 */
package com.soldaren.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.Nullable;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.download.DownloadData;
import com.soldaren.common.download.DownloadManager;
import com.soldaren.common.download.IDownloadListener;
import com.soldaren.common.log.DDLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * so文件下载的辅助类。
 */

public class DownloadSoUtils {
	private static final String TAG = "DownloadSoUtils";

	/**
	 * Read through getStatus; every transition happens in downloadHandler, except the reset to
	 * STATUS_PREPARE at the start of download().
	 */
	public enum STATUS {
		STATUS_PREPARE, //准备下载状态，下载前的准备工作
		STATUS_DOWNLOAD, //下载状态。当前正在下载jni。
		STATUS_DOWNLOAD_FINISH, //下载成功的状态。
		STATUS_UNZIP, //解压状态。正在解压下载的jni。
		STATUS_FAILED, //失败状态。下载和解压都算在内。
		STATUS_SUCCESS, //成功状态。当前jni已经成功地下载到本地。
	}

	/**
	 * Set under the instance lock in download(); cleared on the main thread when a run fails or
	 * unpacking ends.
	 */
	private boolean downloading = false;
	/**
	 * Passed to startDownload and deleteDownload, and compared with DownloadData.key so callbacks
	 * for other downloads are ignored.
	 */
	private String downloadKey;

	/**
	 * Codes for messages posted to downloadHandler; each one has its own case in the handler's
	 * switch.
	 */
	private static final int MSG_DOWNLOAD_START = 2200;
	private static final int MSG_DOWNLOAD_PROGRESS = 2201;
	private static final int MSG_DOWNLOAD_FAILED = 2202;
	private static final int MSG_DOWNLOAD_SUCCESS = 2203;
	private static final int MSG_UNZIP_START = 2204;
	private static final int MSG_UNZIP_FAILED = 2205;
	private static final int MSG_UNZIP_SUCCESS = 2206;

	/**
	 * Every method is called on the main thread from downloadHandler.
	 */
	public interface Listener {
		void onDownloadStart();
		void onDownloadFailed(String reason);
		void onDownloadProgress(int progress);
		void onDownloadFinish();
		void onUnzipStart();
		void onUnzipFailed(String reason);
		void onUnzipFinish();
	}

	/**
	 * Joined to soFileName by plain string concatenation, so it needs a trailing separator:
	 * "/a/b/" with "x.so" gives "/a/b/x.so.tmp".
	 */
	private String saveDir;
	private String soFileName;
	/**
	 * Null skips the MD5 check in onDownloadFinish.
	 */
	private String expectedMd5;
	private STATUS status = STATUS.STATUS_PREPARE;
	private Listener listener;
	/**
	 * Percentage from 0 to 100, updated only while status is STATUS_DOWNLOAD.
	 */
	private int downloadProgress = 0;
	private IDownloadListener downloadListener;

	public DownloadSoUtils(String key, String saveDir, String fileName, @Nullable String md5) {
		downloadKey = key;
		this.saveDir = saveDir;
		this.soFileName = fileName;
		expectedMd5 = md5;
	}

	/**
	 * Returns true only when the library exists as a file or directory in the private "libs"
	 * directory and no download is running, so a half-finished unpack is not reported as ready.
	 */
	public boolean checkSo() {
		Context context = BaseApplication.getContext();
		File dir = context.getDir("libs", Context.MODE_PRIVATE);
		File target = new File(dir, soFileName);
		if (target.exists() || target.isDirectory()) {
			synchronized (DownloadSoUtils.this) {
				if (downloading) {
					//当前正在下载中。
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Returns at once if a run is active; otherwise it starts an asynchronous run whose outcome
	 * reaches the Listener through downloadHandler.
	 */
	public void download() {
		synchronized (DownloadSoUtils.this) {
			if (downloading) {
				//当前正在下载中。防止重复发起下载。
				return;
			}
			downloading = true;
		}

		// Removes leftover .tmp and .zip files and the DownloadManager record before state is
		// reset, so the new run starts from nothing.
		cleanupDownloadFiles();
		resetState();

		File savePath = new File(saveDir);
		// When the directory cannot be created, the failure message arrives while status is still
		// STATUS_PREPARE, which the failed case accepts, so downloading is cleared again.
		if (!savePath.isDirectory()) {
			if (!savePath.mkdirs()) {
				//so存储路径无法创建
				Message msg = new Message();
				msg.what = MSG_DOWNLOAD_FAILED;
				msg.obj = "dir error: " + saveDir;
				downloadHandler.sendMessage(msg);
				return;
			}
		}

		// The download goes to a .tmp file and is renamed to .zip only after it passes the MD5
		// check.
		String downloadFile = saveDir + soFileName + ".tmp";

		downloadListener = new IDownloadListener() {
			@Override
			public void onDownloadStart(DownloadData data) {
				String key = data.key;
				if (key != null && !key.equals(DownloadSoUtils.this.downloadKey)) {
					// 开始下载的消息已由download()发出
				}
			}

			@Override
			public void onDownloadProgress(DownloadData data) {
				if (data.key == null || !(data.key.equals(DownloadSoUtils.this.downloadKey))) {
					return;
				}

				// 回到主线程进行UI修改
				Message msg = new Message();
				msg.what = MSG_DOWNLOAD_PROGRESS;
				// Example: down_size 512 and total_size 2048 give 25. When total_size is 0, arg1
				// keeps its default of 0.
				if (data.total_size != 0)
					msg.arg1 = (int) ((float) data.down_size * 100.0f / (float) data.total_size);
				downloadHandler.sendMessage(msg);
			}

			@Override
			public void onDownloadFinish(DownloadData data) {
				if (data.key == null || !(data.key.equals(DownloadSoUtils.this.downloadKey))) {
					return;
				}

				// check md5
				boolean md5_check_failed = false;
				boolean rename_failed = false;
				File downloadFile = new File(data.destPath);
				String realMd5 = FileUtils.getFileMD5(downloadFile);
				// The .tmp file becomes the .zip that startUnzip reads only when the checksum
				// matches or no checksum was given.
				if (expectedMd5 == null || expectedMd5.equals(realMd5)) {
					boolean b = FileUtils.rename(saveDir + soFileName + ".tmp",
									  saveDir + soFileName + ".zip");
					if (!b) {
						DDLog.d(TAG, "fail to rename the downloa ded so file.");
						rename_failed = true;
					}
				} else {
					DDLog.d(TAG, "md5-verification of the downloaded so file failed.");
					md5_check_failed = true;
				}

				Message downloadMessage = new Message();
				if (md5_check_failed) {
					downloadMessage.what = MSG_DOWNLOAD_FAILED;
					downloadMessage.obj = "MD5 validation failed";
				} else if (rename_failed) {
					downloadMessage.what = MSG_DOWNLOAD_FAILED;
					downloadMessage.obj = "rename failed";
				} else {
					downloadMessage.what = MSG_DOWNLOAD_SUCCESS;
				}

				downloadHandler.sendMessage(downloadMessage);

				if (rename_failed) {
					// 重命名失败后仍会发出成功消息，主线程会因状态不符而丢弃它
					Message successMessage = new Message();
					successMessage.what = MSG_DOWNLOAD_SUCCESS;
					downloadHandler.sendMessage(successMessage);
				}
			}

			@Override
			public void onDownloadCancel(DownloadData data) {
				String downloadKey = data.key;
				// A cancel is reported to the Listener as a download failure.
				if(downloadKey != null && downloadKey.equals(DownloadSoUtils.this.downloadKey)) {
					DDLog.e(TAG, "onDownloadCancel: reason");
					//把下载失败的消息，发送给主线程
					Message msg = new Message();
					msg.what = MSG_DOWNLOAD_FAILED;
					msg.obj = "download cancel";
					downloadHandler.sendMessage(msg);
				}
			}

			@Override
			public void onDownloadFailed(DownloadData data, int reason) {
				String downloadKey = data.key;
				if(downloadKey != null && downloadKey.equals(DownloadSoUtils.this.downloadKey)) {
					DDLog.e(TAG, "onDownloadFailed: reason");
					//把下载失败的消息，发送给主线程
					Message msg = new Message();
					msg.what = MSG_DOWNLOAD_FAILED;
					msg.obj = "reason：" + reason;
					// Example: reason 3 gives text such as "reason：3(path  100  200)", with the
					// path and byte counts appended.
					if (data != null) {
						msg.obj += ("(" + data.destPath + "  " + data.down_size + "  " + data.total_size + ")");
					}
					downloadHandler.sendMessage(msg);
				}
			}
		};

		// 先添加listener，再开始下载
		DownloadManager.getInstance().addListener(downloadListener);

		// Posted before startDownload, so the handler reaches STATUS_DOWNLOAD before any progress
		// message is queued; progress arriving in STATUS_PREPARE would be dropped.
		downloadHandler.sendEmptyMessage(MSG_DOWNLOAD_START);

		DownloadManager dm = DownloadManager.getInstance();
		dm.startDownload(downloadKey, downloadFile, downloadKey);
	}

	/**
	 * 获取下载进度
	 * @return 下载的进度。
	 */
	public int getDownloadProgress() {
		return downloadProgress;
	}

	/**
	 * 获取当前的状态。
	 * @return 当前的状态。
	 */
	public STATUS getStatus() {
		// The lock only guards this read; the handler writes status on the main thread.
		synchronized (DownloadSoUtils.this) {
			return status;
		}
	}

	public void setListener(Listener listener) {
		synchronized (DownloadSoUtils.this) {
			this.listener = listener;
		}
	}

	/**
	 * Runs on the main looper, so Listener calls and status changes happen there. Each case checks
	 * status, which lets late or repeated messages be logged and dropped.
	 */
	private Handler downloadHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			String errMsg;

			switch (msg.what) {
				case MSG_DOWNLOAD_START:
					DDLog.d(TAG, "receive MESSAGE_DOWNLOAD_START");
					if (status == STATUS.STATUS_PREPARE) {
						status = STATUS.STATUS_DOWNLOAD;
						if (listener != null) {
							listener.onDownloadStart();
						}
						DDLog.d(TAG, "begin download now! inform the listener.");
					}
					break;
				case MSG_DOWNLOAD_PROGRESS:
					if (status == STATUS.STATUS_DOWNLOAD) {
						downloadProgress = msg.arg1;
						if (listener != null) {
							listener.onDownloadProgress(downloadProgress);
						}
					} else {
						DDLog.d(TAG, "discard MESSAGE_DOWNLOAD_PROGRESS, because of wrong status. mStatus = " + status);
					}
					break;
				case MSG_DOWNLOAD_SUCCESS:
					if (status == STATUS.STATUS_DOWNLOAD) {
						DDLog.d(TAG, "MESSAGE_DOWNLOAD_SUCCESS received from the so-download thread.");
						handleDownloadFinished();
					} else {
						//状态不符，忽略当前的下载成功消息
						DDLog.d(TAG, "MESSAGE_DOWNLOAD_SUCCESS discarded because of the wrong status.");
					}
					// The listener is removed whether or not the message was accepted, because a
					// finished download sends no more callbacks for this run.
					DownloadManager.getInstance().removeListener(downloadListener);
					downloadListener = null;
					break;
				case MSG_DOWNLOAD_FAILED:
					errMsg = "未知错误";
					if (msg.obj instanceof String) {
						errMsg = (String) msg.obj;
					}

					//收到了一个下载失败的消息
					if (status == STATUS.STATUS_DOWNLOAD || status == STATUS.STATUS_PREPARE) {
						// STATUS_PREPARE is accepted too, so a failure posted before the start
						// message, such as the directory error, still ends the run.
						handleDownloadFailed(errMsg);
					} else {
						DDLog.d(TAG, "MESSAGE_DOWNLOAD_FAILED discarded because of the wrong status.");
					}
					DownloadManager.getInstance().removeListener(downloadListener);
					downloadListener = null;
					break;
				case MSG_UNZIP_START:
					if (status == STATUS.STATUS_DOWNLOAD_FINISH) {
						//收到了第一个解压开始的消息
						DDLog.d(TAG, "MESSAGE_UNZIP_START received, begin unzip");
						status = STATUS.STATUS_UNZIP;
						if (listener != null) {
							listener.onUnzipStart();
						}
					} else {
						//状态不符，discard
						DDLog.d(TAG, "the second MESSAGE_UNZIP_START discarded! because of wrong status.");
					}
					break;
				case MSG_UNZIP_FAILED:
					errMsg = "未知错误";
					if (msg.obj instanceof String) {
						errMsg = (String) msg.obj;
					}

					DDLog.d(TAG, "so-unzip thread failed!");
					// Handled without a status check, unlike the download cases.
					handleUnzipFailed(errMsg);
					break;
				case MSG_UNZIP_SUCCESS:
					DDLog.d(TAG,"so-unzip thread success!");
					handleUnzipFinished();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * 处理下载失败的情况。
	 */
	private void handleDownloadFailed(String reason) {
		// Deletes partial files first, and clears downloading only after the Listener is told, so
		// a new download() call starts from a finished state.
		cleanupDownloadFiles();
		status = STATUS.STATUS_FAILED;
		if (listener != null) {
			listener.onDownloadFailed(reason);
		}
		DDLog.d(TAG, "at least one of the download threads failed! inform the listener and quit.");
		downloading = false;
	}

	/**
	 * 处理下载成功的情况，并开始解压。
	 */
	private void handleDownloadFinished() {
		// Status must be STATUS_DOWNLOAD_FINISH before startUnzip, because the handler accepts
		// MSG_UNZIP_START only in that state.
		status = STATUS.STATUS_DOWNLOAD_FINISH;
		if (listener != null) {
			listener.onDownloadFinish();
		}
		startUnzip();
		DDLog.d(TAG, "all download threads success! ready to unzip. inform the listener.");
	}

	/**
	 * 处理解压失败的情况。
	 */
	private void handleUnzipFailed(String reason) {
		DDLog.d(TAG, "at least one of the both unzip threads failed! inform the listener and quit.");
		cleanupDownloadFiles();
		status = STATUS.STATUS_FAILED;
		if (listener != null) {
			listener.onUnzipFailed(reason);
		}
		downloading = false;
	}

	/**
	 * 处理解压成功的情况。
	 */
	private void handleUnzipFinished() {
		// The .zip is deleted only after unpacking; the unpacked files in "libs" are kept.
		status = STATUS.STATUS_SUCCESS;
		if (listener != null) {
			listener.onUnzipFinish();
		}

		cleanupDownloadFiles();
		downloading = false;
	}

	private void startUnzip() {
		// "libs" is the same directory name checkSo looks in, so a successful unpack makes checkSo
		// true.
		unzipSo("libs", saveDir + soFileName + ".zip");
	}


	/**
	 * Also drops the DownloadManager record for downloadKey, so a later download() of the same key
	 * is not left with stale state.
	 */
	private void cleanupDownloadFiles() {
		//1、删除下载的临时文件
		FileUtils.deleteFile(saveDir + soFileName + ".tmp");

		//2、删除so压缩包
		FileUtils.deleteFile(saveDir + soFileName + ".zip");

		DownloadManager.getInstance().deleteDownload(downloadKey);
	}

	/**
	 * 解压so压缩文件。
	 * @param destPath 解压之后的so文件所在的目录
	 * @param zipFile zip压缩包路径
	 */
	private void unzipSo(final String destPath, final String zipFile) {
		// Runs off the main thread; the result reaches the handler as MSG_UNZIP_SUCCESS or
		// MSG_UNZIP_FAILED.
		new Thread(new Runnable() {
			@Override
			public void run() {
				ZipInputStream inputStream = null;
				BufferedOutputStream bos = null;
				try {
					// Sent before the zip is opened, so it is always queued ahead of any failure
					// message from this thread.
					downloadHandler.sendEmptyMessage(MSG_UNZIP_START);

					FileInputStream fileInputStream = new FileInputStream(zipFile);
					inputStream = new ZipInputStream(fileInputStream);
					ZipEntry zipEntry;
					String szName;
					// Each entry is copied by reading bis until -1, which the zip stream returns
					// at the end of the current entry.
					BufferedInputStream bis = new BufferedInputStream(inputStream);
					Context context = BaseApplication.getContext();
					File dir = context.getDir(destPath, Context.MODE_PRIVATE); // 该目录用于内部应用存储数据
					DDLog.d(TAG, "unzip path = " + dir.getAbsolutePath());

					while ((zipEntry = inputStream.getNextEntry()) != null) {
						szName = zipEntry.getName();

						// 创建文件
						File file = new File(dir, szName);
						// 跳过会写到解压目录之外的条目
						if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
							continue;
						}
						// Creates missing parent folders, because entries may name nested paths.
						if (!file.exists()) {
							File parentFile = new File(file.getParent());
							parentFile.mkdirs();
						}

						if (zipEntry.isDirectory()) {
							file.mkdirs();
						} else {
							// An existing file is deleted so the entry replaces it.
							if (file.exists()) {
								if (file.isFile()) {
									file.delete();
								}
							}
							FileOutputStream fileOut = new FileOutputStream(file);
							bos = new BufferedOutputStream(fileOut);
							int data;
							// Copies one byte per call; the buffered streams on both sides keep
							// this from reaching the file system for every byte.
							while ((data = bis.read()) != -1) {
								bos.write(data);
							}
							bos.close();
							fileOut.close();
						}
					}

					bis.close();
					inputStream.close();
				} catch (FileNotFoundException e) {
					// e.getMessage() may be null; the handler then falls back to its default error
					// text.
					Message msg = new Message();
					msg.what = MSG_UNZIP_FAILED;
					msg.obj = e.getMessage();
					downloadHandler.sendMessage(msg);
					e.printStackTrace();
					return;
				} catch (IOException e) {
					Message msg = new Message();
					msg.what = MSG_UNZIP_FAILED;
					msg.obj = e.getMessage();
					downloadHandler.sendMessage(msg);
					e.printStackTrace();
					return;
				} finally {
					// Closes the streams left open when an exception leaves the loop early.
					IOUtils.closeQuietly(bos);
					IOUtils.closeQuietly(inputStream);
				}

				//解压成功的消息返回主线程
				Message msg = new Message();
				// Reached only when no exception returned early, so success is reported only after
				// every entry is written.
				msg.what = MSG_UNZIP_SUCCESS;
				downloadHandler.sendMessage(msg);
			}
		}).start();
	}

	private void resetState() {
		// Called from download() after the duplicate-run guard, so it never resets a run that is
		// still active.
		downloadProgress = 0;
		status = STATUS.STATUS_PREPARE;
	}
}
