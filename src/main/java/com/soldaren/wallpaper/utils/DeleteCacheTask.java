/*
 * Deletes the groups of cached and stored files that the user picked, off the UI thread, while a
 * modal progress dialog shows which group is being cleared. The constructor takes a flag array
 * whose indices 0 to 4 match cacheLabels and the cases in onProgressUpdate. doInBackground clears
 * each selected group in index order and publishes that index first. onPostExecute then closes the
 * dialog and shows a completion toast.
 */
package com.soldaren.wallpaper.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.data.file.cache.DirManager;
import com.soldaren.wallpaper.data.file.cache.EExternalCacheDir;
import com.soldaren.wallpaper.data.file.cache.EExternalFileDir;

import java.io.File;

public class DeleteCacheTask extends AsyncTask<Void, Integer, Boolean> {
	/**
	 * Labels in flag-index order, so entry i names the group that clearFlags[i] selects and that
	 * onProgressUpdate case i reports.
	 */
	static final String[] cacheLabels = {"缩略图和临时图片", "预览视频", "收藏图片", "DIY小视频", "音乐缓存"};
	private ProgressDialog progressDialog = null;
	/**
	 * Needs at least five entries, because doInBackground reads indices 0 through 4
	 * unconditionally; a shorter array throws ArrayIndexOutOfBoundsException on the worker thread.
	 */
	private boolean[] clearFlags = null;
	private Context context = null;

	DeleteCacheTask(Context context, boolean[] clearFlags) {
		this.clearFlags = clearFlags;
		this.context = context;
	}

	// 此方法在AsyncTask创建完成，并被执行后马上就执行。一般用来对UI做一些标记，该方法运行在UI线程中
	@Override
	protected void onPreExecute() {
		// Built here rather than in the constructor because onPreExecute runs on the UI thread;
		// context must be able to host a dialog.
		progressDialog = new ProgressDialog(context);
		// Not cancelable, so the user cannot close the dialog while deletion runs; only
		// onPostExecute dismisses it.
		progressDialog.setCancelable(false);
		progressDialog.setIndeterminate(false);
		progressDialog.setTitle("清理缓存");
		progressDialog.setMessage("准备中...");
		progressDialog.show();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		if (clearFlags[0]) {
			// Published before deleting, so the message names the group being worked on; flags
			// {false, true, false, false, false} yield one update with value 1.
			publishProgress(0);
			FileUtils.deleteFile(DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.CACHE));
			FileUtils.deleteFile(DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.LIST));
			FileUtils.deleteFile(DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.AUTO_CHANGE));
			FileUtils.deleteFile(DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.IMAGE));
			FileUtils.deleteFile(DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.VIDEO_THUMB));
			FileUtils.deleteFile(DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.VIDEO_THUMB));
		}
		if (clearFlags[1]) {
			publishProgress(1);
			FileUtils.deleteFile(DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.RECORD));
			FileUtils.deleteFile(DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.VIDEO));
		}
		if (clearFlags[2]) {
			publishProgress(2);
			// 收藏图片位于用户图片目录
			String picDir = DirManager.getInstance().getExternalFileDir(EExternalFileDir.USER_IMAGE);
			// getExternalFileDir returns a path string, so it is wrapped in a File, unlike the
			// cache-dir calls above.
			FileUtils.deleteFile(new File(picDir));
		}
		if (clearFlags[3]) {
			publishProgress(3);
			FileUtils.deleteFile(DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.AE_TEMPLATE));
			FileUtils.deleteFile(DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.LS_BOX));
			FileUtils.deleteFile(DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.FONT));
		}
		if (clearFlags[4]) {
			publishProgress(4);
			FileUtils.deleteFile(DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.RINGTONE));
		}

		// The result is always true and the deleteFile outcomes are not inspected, so
		// onPostExecute shows the same toast in every case.
		return true;
	}

	// onCancelled()和onPostExecute()只有一个会被调用
	// 该方法运行在UI线程中
	@Override
	protected void onPostExecute(Boolean result) {
		progressDialog.dismiss();
		ToastUtils.showShort("缓存清理已完成");
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// Only the first published value is read; a value outside 0 to 4 leaves the dialog message
		// unchanged.
		switch (values[0]) {
			case 0:
				progressDialog.setMessage("正在清理缩略图和临时图片...");
				break;
			case 1:
				progressDialog.setMessage("正在清理预览视频...");
				break;
			case 2:
				progressDialog.setMessage("正在清理收藏图片...");
				break;
			case 3:
				progressDialog.setMessage("正在清理DIY小视频...");
				break;
			case 4:
				progressDialog.setMessage("正在清理音乐缓存...");
				break;
		}
	}

	@Override
	protected void onCancelled() {

	}
}
