/*
 * Runs the "more options" screen of an activity. It looks up a set of sibling panels in the
 * activity's layout and shows one at a time through switchPanel. The panel on screen is recorded
 * in currentPanel, which onItemClick, onDataUpdate, whichHeader and the back button all read to
 * decide what to do. An options list on the entrance panel opens the about panel or confirms cache
 * clearing. A family list, filled by MelnodexFamilyData through the IDataObserver callback, starts
 * a resumable APK download on a background thread. Worker threads post message codes to a
 * main-looper Handler, which closes progress dialogs, shows toasts and opens the package
 * installer; initScene must run before any other method.
 */
package com.soldaren.ui.adwall;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaren.base.bean.DDList;
import com.soldaren.base.bean.MelnodexSoftData;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.FileProviderUtils;
import com.soldaren.core.observers.IDataObserver;
import com.soldaren.mod.ad.MelnodexFamilyData;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.activity.RingToneMelnodexActivity;
import com.soldaren.ui.utils.AsyncImageLoader;
import com.soldaren.util.DownloadManager;
import com.soldaren.util.MelnodexCache;
import com.soldaren.util.HttpRequest;
import com.soldaren.util.SharedPref;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class MoreOptionsScene implements IDataObserver, AdapterView.OnItemClickListener {
	private static final String TAG = MoreOptionsScene.class.getSimpleName();

	/**
	 * Number of rows the options list shows. It is static, so every instance shares it. initScene
	 * sets it to 3, so only the first three OPTION_ITEM rows are shown, and onItemClick ignores
	 * entrance clicks unless it equals 3.
	 */
	private static int optionsCount = 0;
	private ListView optionsList;
	private LinearLayout entrancePanel;
	private LinearLayout feedbackPanel;
	private RelativeLayout aboutPanel;
	private LinearLayout familyPanel;
	private RelativeLayout loadingPanel;
	private RelativeLayout loadFailedPanel;
	/**
	 * Holds the panel now on screen and is compared by reference with the panel fields.
	 * switchPanel only changes visibility, so each caller assigns this field itself right after
	 * calling it; otherwise click routing and whichHeader no longer match what is on screen.
	 */
	private View currentPanel;
	private ImageButton backButton;
	private Activity activity;
	private Button submitButton;
	private ProgressDialog progressDialog;
	private MelnodexFamilyData familyData;
	private ListView familyList;
	private BaseAdapter familyAdapter;
	private BaseAdapter optionsAdapter;
	private NotificationManager notificationManager;
	/**
	 * Static, so downloads started from any instance run one after another, and two taps never
	 * write the same cache file at the same moment.
	 */
	private static final Object downloadLock = new Object();
	/**
	 * Message codes for the main-thread handler. The download messages carry the software name in
	 * msg.obj; on success the name is followed by a backslash and the cache path.
	 */
	public static final int MESSAGE_OK_CLEAR_CACHE = 200;
	public static final int MESSAGE_SUBMIT_SUCCESS = 201;
	public static final int MESSAGE_SUBMIT_FAILURE = 202;
	public static final int MESSAGE_OK_RESUBMIT = 203;
	public static final int MESSAGE_DOWNLOAD_SUCCESS = 204;
	public static final int MESSAGE_DOWNLOAD_FAILURE = 205;
	public static final int MESSAGE_FINISH_CLEAR_CACHE = 206;
	/**
	 * A fixed id, so each new download notification replaces the one before it instead of
	 * stacking.
	 */
	public static final int DOWN_SOFT_NOTIFICATION_ID = 1001;
	/**
	 * Targets for switchPanel; each value makes one panel visible and hides the rest.
	 */
	private enum PANEL{
		PANEL_ENTRANCE,
		PANEL_MELNODEX_FAMILY,
		PANEL_USER_FEEDBACK,
		PANEL_ABOUT_INFO,
		PANEL_LOADING_MELNODEX_FAMILY,
		PANEL_MELNODEX_FAMILY_LOAD_FAILED,
	}

	/**
	 * Only stores the activity; views are looked up later in initScene.
	 */
	public MoreOptionsScene(Activity a) {
		this.activity = a;
	}
	public void initScene() {
		entrancePanel = (LinearLayout)this.activity.findViewById(R.id.more_options_entrance_panel);
		feedbackPanel = (LinearLayout)this.activity.findViewById(R.id.user_feedback_panel);
		aboutPanel = (RelativeLayout)this.activity.findViewById(R.id.about_info_panel);

		optionsCount = 3;

		// 设置版本号
		PackageManager packageManager = this.activity.getPackageManager();
		String version = "";
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(this.activity.getPackageName(), 0);
			version = packInfo.versionName;
			// Drops the last dot-separated part of versionName, e.g. "2.3.1" becomes "2.3"; this
			// expects at least one dot in the name.
			int idx = version.lastIndexOf('.');
			version = version.substring(0, idx);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		TextView tv = (TextView)this.activity.findViewById(R.id.about_app_name);
		if (tv != null) {
			tv.setText(this.activity.getResources().getText(R.string.ringdd_app_name) + " " + version);
		}

		familyPanel = (LinearLayout)this.activity.findViewById(R.id.melnodex_family_panel);
		loadingPanel = (RelativeLayout)this.activity.findViewById(R.id.loading_melnodex_family_panel);
		loadFailedPanel = (RelativeLayout)this.activity.findViewById(R.id.loading_melnodex_family_fail_panel);

		// switchPanel is not called here, so the initial visibility is whatever the layout
		// defines.
		currentPanel = entrancePanel;

		optionsList = (ListView)this.activity.findViewById(R.id.more_options_list);
		optionsAdapter = new OptionsListAdapter(this.activity);
		optionsList.setAdapter((OptionsListAdapter)optionsAdapter);

		optionsList.setOnItemClickListener(this);

		submitButton = (Button)this.activity.findViewById(R.id.btn_submit_advice);
		submitButton.setOnClickListener(submitClickListener);

		// melnodex family init.
		familyData = new MelnodexFamilyData();
		// Registers this scene so that onDataUpdate receives the outcome of each family data load.
		familyData.setListener(this);
		familyList = (ListView)this.activity.findViewById(R.id.melnodex_family_list);
		familyAdapter = new FamilyListAdapter(familyData, this.activity);
		familyList.setAdapter((FamilyListAdapter) familyAdapter);
		// Both lists share one listener; onItemClick tells them apart by currentPanel, not by the
		// parent view.
		familyList.setOnItemClickListener(this);

		// 在加载失败界面点击重新加载
		loadFailedPanel.setOnClickListener(new View.OnClickListener() {
			// Retry tap on the failed panel. If data is already present it shows the list
			// directly; otherwise it shows the loading panel and requests the data again.
			@Override
			public void onClick(View view) {
				// 根据多多家族数据的不同情况，进入不同的窗口
				if (familyData.getListSize() > 0) {
					// 已有数据，直接显示家族列表
					switchPanel(PANEL.PANEL_MELNODEX_FAMILY);
					currentPanel = familyPanel;
				} else if (familyData.getListSize() == 0) {
					// 如果没有数据，进入加载界面并重新获取数据
					switchPanel(PANEL.PANEL_LOADING_MELNODEX_FAMILY);
					// Set before retriveData because onDataUpdate only acts while loadingPanel is
					// current, so even an immediate callback is handled.
					currentPanel = loadingPanel;
					familyData.retriveData();
				}
				((RingToneMelnodexActivity) activity).setHeaderText(RingToneMelnodexActivity.HEADER.HEADER_MELNODEX_FAMILY);
			}
		});

		// Used by onItemClick to post the download notification.
		notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

		// about panel
		TextView aboutText = (TextView) this.activity.findViewById(R.id.about_app_intro);
		// The five intro strings are joined with newlines into one text block.
		String str = this.activity.getResources().getString(R.string.ringdd_app_intro1) + "\n" +
						this.activity.getResources().getString(R.string.ringdd_app_intro2) + "\n" +
						this.activity.getResources().getString(R.string.ringdd_app_intro3) + "\n" +
						this.activity.getResources().getString(R.string.ringdd_app_intro4) + "\n" +
						this.activity.getResources().getString(R.string.ringdd_app_intro5);
		aboutText.setText(str);
	}

	/**
	 * Returns from any child panel to the entrance panel. The header is changed only when the
	 * activity is a RingToneMelnodexActivity.
	 */
	public void onClickBackButton() {
		switchPanel(PANEL.PANEL_ENTRANCE);
		if (activity instanceof RingToneMelnodexActivity) {
			((RingToneMelnodexActivity)activity).setHeaderText(RingToneMelnodexActivity.HEADER.HEADER_MORE_OPTIONS);
		}
		currentPanel = entrancePanel;
	}

	/**
	 * Data callback. It does nothing unless the loading panel is current, so a load that finishes
	 * after the user has gone back leaves the screen alone. A result of 0 is treated as success
	 * and 1 as failure; any other value is ignored. On success the adapter is refreshed before the
	 * list is shown, so it opens with its rows already sized.
	 */
	@Override
	public void onDataUpdate(DDList data, int result) {
		if (currentPanel == loadingPanel) {
			// 当前正位于等待家族列表的界面
			if (result == 0) {
				// 成功加载家族列表
				familyAdapter.notifyDataSetChanged();
				switchPanel(PANEL.PANEL_MELNODEX_FAMILY);
				currentPanel = familyPanel;
				((RingToneMelnodexActivity)activity).setHeaderText(RingToneMelnodexActivity.HEADER.HEADER_MELNODEX_FAMILY);
			} else if (result == 1) {
				// 加载家族列表失败
				switchPanel(PANEL.PANEL_MELNODEX_FAMILY_LOAD_FAILED);
				currentPanel = loadFailedPanel;
				((RingToneMelnodexActivity)activity).setHeaderText(RingToneMelnodexActivity.HEADER.HEADER_MELNODEX_FAMILY);
			}
		}
	}

	/**
	 * Row meanings by ordinal, matched against the clicked position. The order must stay in step
	 * with the position cases in OptionsListAdapter.getView.
	 */
	private enum OPTION_ITEM{
		OPTION_ITEM_FEEDBACK, //反馈与建议
		OPTION_ITEM_ABOUT_INFO, //关于
		OPTION_ITEM_CLEAR_CACHE, //清除缓存
		OPTION_ITEM_CLEAR_HISTORY //清除搜索、浏览历史记录
	}

	/**
	 * On the entrance panel the position maps to an OPTION_ITEM. On the family panel it selects
	 * the software to download; other panels ignore clicks.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (currentPanel == entrancePanel) {
			// 在主界面(entrance panel)点击，进入相应功能界面
			int idx = position;
			if (optionsCount != 3) {
				return;
			}
			// The feedback row only shows a toast saying feedback is closed; it does not switch
			// panels.
			if (idx == OPTION_ITEM.OPTION_ITEM_FEEDBACK.ordinal()) {
				// 点击了"反馈和建议"
				DDLog.d(TAG, "enter User-Feedback panel.");
				Toast.makeText(activity, "反馈功能已关闭", Toast.LENGTH_SHORT).show();
			} else if (idx == OPTION_ITEM.OPTION_ITEM_ABOUT_INFO.ordinal()) {
				// 点击了"关于",弹出相应界面
				switchPanel(PANEL.PANEL_ABOUT_INFO);
				currentPanel = aboutPanel;
				if (activity instanceof RingToneMelnodexActivity) {
					((RingToneMelnodexActivity)activity).setHeaderText(RingToneMelnodexActivity.HEADER.HEADER_ABOUT_INFO);
				}
			} else if (idx == OPTION_ITEM.OPTION_ITEM_CLEAR_CACHE.ordinal()) {
				// 点击了"清理缓存"
				AlertDialog dialog = new AlertDialog.Builder(activity)
						.setTitle(R.string.hint)
						.setMessage(R.string.clean_cache_confirm)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface Dialog, int which) {
								// Clearing is posted to the handler, so clearCache runs as its own
								// main-thread message after this dialog callback returns.
								handler.sendEmptyMessage(MESSAGE_OK_CLEAR_CACHE);
							}
						})
						.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();

			} else if (idx == OPTION_ITEM.OPTION_ITEM_CLEAR_HISTORY.ordinal()) {
				// 点击了"清除搜索历史",
				AlertDialog dialog = new AlertDialog.Builder(activity)
						.setTitle(R.string.hint)
						.setMessage(R.string.clean_list_confirm)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface Dialog, int which) {
							}
						})
						.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
			}
		} else if (currentPanel == familyPanel) {
			// 在点击"小伙伴"界面的推荐项
			String text = "正在下载" + familyData.getSoft(position).mSoftName;
			// The downloading notification is posted before the worker starts. Tapping it reopens
			// this activity class with SINGLE_TOP, so an existing instance at the top of the task
			// is reused.
			int icon = R.drawable.icon_download;
			String title = this.activity.getResources().getString(R.string.ringdd_app_name);
			String content = this.activity.getResources().getString(R.string.downloading) + familyData.getSoft(position).mSoftName;
			long when = System.currentTimeMillis();
			Notification notification = new Notification.Builder(activity)
					.setSmallIcon(icon)
					.setTicker(text)
					.setWhen(when)
					.setAutoCancel(true)
					.setContentTitle(title)
					.setContentText(content)
					.setContentIntent(PendingIntent.getActivity(activity, 0, new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0))
					.build();
			notificationManager.notify(DOWN_SOFT_NOTIFICATION_ID, notification);
			new Thread() {
				@Override
				public void run() {
					// The lock is held for the whole download, including the network transfer.
					synchronized (downloadLock) {
					MelnodexSoftData soft = familyData.getSoft(position);
					String softURL = soft.mSoftURL;
					int idx = softURL.lastIndexOf("/");
					boolean downFlag = true;
					// The cache file name is the last URL path segment, lower-cased, with ".apk"
					// added when missing. For example, "a/b/App.APK" gives "app.apk", and
					// "a/get?id=7" gives "get?id=7.apk".
					String cachePath = softURL.substring(idx + 1).toLowerCase();
					String postfix = ".apk";
					if (!cachePath.endsWith(postfix)) {
						cachePath += postfix;
					}
					DDLog.d(TAG, "download soft: cachePath = " + cachePath);
					cachePath = MelnodexCache.getCachePath() + cachePath;
					// Progress from earlier runs is kept in SharedPref under the full path plus
					// ":total" and ":current"; -1 means there is no record.
					int totalLength = SharedPref.loadPrefInt(activity, cachePath + ":total", -1);
					int currentLength = SharedPref.loadPrefInt(activity, cachePath + ":current", -1);
					DDLog.d(TAG, "download soft: totalLength = " + totalLength + "; currentLength = " + currentLength);
					// A download resumes only when the record is consistent and the file exists,
					// is writable and matches the recorded length. Example: total 50000, current
					// 30000 and a 30000-byte file resume from byte 30000. Current 50000 equal to
					// total skips the download and offers the install. Any mismatch, or a total of
					// 20000 or less, restarts from 0.
					if (totalLength > 0 && currentLength >= 0 && currentLength <= totalLength) {
						// ok. 以前下载过部分
						File test = new File(cachePath);
						if (test.exists() && test.canWrite() && test.isFile()) {
							if (test.length() == currentLength && totalLength > 20000) { // 长度正好，并且大于20000字节
								// 当前文件长度与sharepref记录相同，从已下载的位置继续
								if (currentLength == totalLength) { // 长度正好，不需要重新下载
									currentLength = 0;
									downFlag = false;
								}
							} else {
								currentLength = 0;
							}
						} else {
							currentLength = 0;
						}
					} else {
						currentLength = 0;
					}
					// Whether downloaded now or found complete, success always produces the same
					// message format.
					if (downFlag) { // 需要重新下载
						if (downloadSoft(soft.mSoftURL, cachePath, currentLength)) {
							// 下载成功发送消息
							Message msg = handler.obtainMessage(MESSAGE_DOWNLOAD_SUCCESS, soft.mSoftName + "\\" + cachePath);
							handler.sendMessage(msg);
						} else {
							Message msg = handler.obtainMessage(MESSAGE_DOWNLOAD_FAILURE, soft.mSoftName);
							handler.sendMessage(msg);
						}
					} else {
						// 下载成功发送消息
						Message msg = handler.obtainMessage(MESSAGE_DOWNLOAD_SUCCESS, soft.mSoftName + "\\" + cachePath);
						handler.sendMessage(msg);
					}
					}
				}
			}.start();
		}
	}

	private View.OnClickListener submitClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			submitAdvice();
		}
	};

	/**
	 * Rejects empty feedback with a hint and moves focus to the field; contact text may be empty.
	 * Otherwise it shows a non-cancelable spinner and sends the text on a worker thread, and the
	 * handler closes the spinner on either result. progressDialog is one field shared with
	 * clearCache, so the handler cancels whichever dialog was shown last.
	 */
	private void submitAdvice() {
		EditText feedbackEdit = (EditText)this.activity.findViewById(R.id.user_feedback_edit);
		EditText contactEdit = (EditText)this.activity.findViewById(R.id.contact_info_edit);
		final String feedback = feedbackEdit.getText().toString();
		final String contact = contactEdit.getText().toString();
		if (feedback.length() == 0) {
			Toast.makeText(this.activity, R.string.user_feedback_hint, Toast.LENGTH_SHORT).show();
			feedbackEdit.requestFocus();
			return;
		}
		progressDialog = new ProgressDialog(activity);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(true);
		progressDialog.setTitle("");
		progressDialog.setMessage(this.activity.getResources().getString(R.string.submitting));
		progressDialog.setCancelable(false);
		progressDialog.show();

		new Thread() {
			@Override
			public void run() {
				if (HttpRequest.httpSubmitAdvice(feedback, contact)) {
					// 成功发送建议给服务器
					DDLog.d(TAG, "submit advice Success");
					handler.sendEmptyMessage(MESSAGE_SUBMIT_SUCCESS);
				} else {
					DDLog.d(TAG, "submit advice failed");
					handler.sendEmptyMessage(MESSAGE_SUBMIT_FAILURE);
				}
			}
		}.start();
	}

	/**
	 * Shows a non-cancelable spinner, clears the download cache info off the main thread, and lets
	 * MESSAGE_FINISH_CLEAR_CACHE close the spinner.
	 */
	private void clearCache() {
		progressDialog = new ProgressDialog(activity);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(true);
		progressDialog.setTitle("");
		progressDialog.setMessage(this.activity.getResources().getString(R.string.cleaning_cache));
		progressDialog.setCancelable(false);
		progressDialog.show();

		new Thread() {
			@Override
			public void run() {
				DownloadManager.getInstance(activity.getApplicationContext()).clearCacheInfo();
				handler.sendEmptyMessage(MESSAGE_FINISH_CLEAR_CACHE);
			}
		}.start();
	}

	/**
	 * Fetches softURL into path, starting at start_pos, and returns true only when the stream ends
	 * without an IOException. Failures are logged and return false.
	 */
	private boolean downloadSoft(String softURL, String path, int start_pos) {
		DDLog.d(TAG, "download soft: url = " + softURL);
		DDLog.d(TAG, "download soft: path = " + path);
		DDLog.d(TAG, "start_pos = " + start_pos);
		try {
			URL url = new URL(softURL);
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			DDLog.d(TAG, "download soft: conn = " + conn.toString());
			String length = "bytes=" + start_pos + "-";
			// A Range header is sent even when starting at 0; "bytes=0-" asks for the whole file.
			conn.setRequestProperty("RANGE", length);
			conn.connect();
			DDLog.d(TAG, "download soft: connect finished!");
			int responseCode = conn.getResponseCode();
			if (responseCode == 200 || responseCode == 206) {
				// ok. 文件长度正确。
				int fileSize = conn.getContentLength();
				// An unknown length (-1) or a zero length counts as a failed download.
				if (fileSize <= 0) { // 返回了大小错误
					DDLog.d(TAG, "download soft: filesize Error! filesize= " + fileSize);
					conn.disconnect();
					return false;
				}
				DDLog.d(TAG, "download soft: filesize = " + fileSize);
				// A 206 reply is taken to honor the range, so writing resumes at start_pos. A 200
				// reply is taken as the whole file, so writing starts at 0. Example: start 30000
				// with a 206 reply and a content length of 20000 stores a total of 50000.
				int currentLength = responseCode == 206 ? start_pos : 0;
				SharedPref.savePrefInt(activity, path + ":total", currentLength + fileSize);
				InputStream inputStream = conn.getInputStream();
				RandomAccessFile outputStream = null;
				try {
					outputStream = new RandomAccessFile(path, "rw");
					// Writes into the existing file at the resume offset instead of appending or
					// replacing it.
					outputStream.seek(currentLength);
					byte[] buffer = new byte[1024];
					int oneTimeSize = 0;
					while ((oneTimeSize = inputStream.read(buffer, 0, 1024)) > 0) {
						outputStream.write(buffer, 0, oneTimeSize);
						currentLength += oneTimeSize;
						// Progress is saved after every chunk of up to 1024 bytes, so an
						// interrupted run can resume from the last written byte.
						SharedPref.savePrefInt(activity, path + ":current", currentLength);
					}
				} finally {
					if (outputStream != null) {
						outputStream.close();
					}
					inputStream.close();
					conn.disconnect();
				}
				return true;
			} else {
				// error. 下载错误。放弃
				DDLog.d(TAG, "download soft: filesize Error! response code = " + conn.getResponseCode());
				conn.disconnect();
				return false;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Shows the requested panel and hides all the others. The back button is shown on every child
	 * panel and hidden on the entrance, and the notifier is told which header to use. currentPanel
	 * is not changed here.
	 */
	private void switchPanel(PANEL panel) {
		switch (panel) {
			case PANEL_ENTRANCE:
				feedbackPanel.setVisibility(View.INVISIBLE);
				familyPanel.setVisibility(View.INVISIBLE);
				aboutPanel.setVisibility(View.INVISIBLE);
				if (backButton != null) {
					backButton.setVisibility(View.INVISIBLE);
				}
				loadingPanel.setVisibility(View.INVISIBLE);
				loadFailedPanel.setVisibility(View.INVISIBLE);
				entrancePanel.setVisibility(View.VISIBLE);
				if (notifier != null) {
					notifier.notifyEnterParentPanel();
				}
				break;
			case PANEL_MELNODEX_FAMILY:
				entrancePanel.setVisibility(View.INVISIBLE);
				feedbackPanel.setVisibility(View.INVISIBLE);
				aboutPanel.setVisibility(View.INVISIBLE);
				loadingPanel.setVisibility(View.INVISIBLE);
				loadFailedPanel.setVisibility(View.INVISIBLE);
				if (backButton != null) {
					backButton.setVisibility(View.VISIBLE);
				}
				familyPanel.setVisibility(View.VISIBLE);
				if (notifier != null) {
					notifier.notifyEnterChildPanel(this.activity.getResources().getString(R.string.melnodex_family_header));
				}
				break;
			case PANEL_USER_FEEDBACK:
				entrancePanel.setVisibility(View.INVISIBLE);
				familyPanel.setVisibility(View.INVISIBLE);
				aboutPanel.setVisibility(View.INVISIBLE);
				loadingPanel.setVisibility(View.INVISIBLE);
				loadFailedPanel.setVisibility(View.INVISIBLE);
				feedbackPanel.setVisibility(View.VISIBLE);
				if (backButton != null) {
					backButton.setVisibility(View.VISIBLE);
				}
				if (notifier != null) {
					notifier.notifyEnterChildPanel(this.activity.getResources().getString(R.string.user_feedback_header));
				}
				break;
			case PANEL_ABOUT_INFO:
				entrancePanel.setVisibility(View.INVISIBLE);
				feedbackPanel.setVisibility(View.INVISIBLE);
				familyPanel.setVisibility(View.INVISIBLE);
				loadingPanel.setVisibility(View.INVISIBLE);
				loadFailedPanel.setVisibility(View.INVISIBLE);
				aboutPanel.setVisibility(View.VISIBLE);
				if (backButton != null) {
					backButton.setVisibility(View.VISIBLE);
				}
				if (notifier != null) {
					notifier.notifyEnterChildPanel(this.activity.getResources().getString(R.string.about_info_header));
				}
				break;
			case PANEL_LOADING_MELNODEX_FAMILY:
				entrancePanel.setVisibility(View.INVISIBLE);
				feedbackPanel.setVisibility(View.INVISIBLE);
				familyPanel.setVisibility(View.INVISIBLE);
				loadFailedPanel.setVisibility(View.INVISIBLE);
				aboutPanel.setVisibility(View.INVISIBLE);
				loadingPanel.setVisibility(View.VISIBLE);
				if (backButton != null) {
					backButton.setVisibility(View.VISIBLE);
				}
				if (notifier != null) {
					notifier.notifyEnterChildPanel(this.activity.getResources().getString(R.string.melnodex_family_header));
				}
				break;
			case PANEL_MELNODEX_FAMILY_LOAD_FAILED:
				entrancePanel.setVisibility(View.INVISIBLE);
				feedbackPanel.setVisibility(View.INVISIBLE);
				familyPanel.setVisibility(View.INVISIBLE);
				aboutPanel.setVisibility(View.INVISIBLE);
				loadingPanel.setVisibility(View.INVISIBLE);
				loadFailedPanel.setVisibility(View.VISIBLE);
				if (backButton != null) {
					backButton.setVisibility(View.VISIBLE);
				}
				if (notifier != null) {
					notifier.notifyEnterChildPanel(this.activity.getResources().getString(R.string.melnodex_family_header));
				}
				break;
		}
	}

	// 返回当前显示的界面应该显示的header
	public RingToneMelnodexActivity.HEADER whichHeader() {
		// 根据当前界面返回对应的header，未知界面返回null
		if (currentPanel == entrancePanel) {
			return RingToneMelnodexActivity.HEADER.HEADER_MORE_OPTIONS;
		} else if (currentPanel == familyPanel || currentPanel == loadingPanel || currentPanel == loadFailedPanel) {
			// The loading and failed panels use the same header as the family list.
			return RingToneMelnodexActivity.HEADER.HEADER_MELNODEX_FAMILY;
		} else if (currentPanel == feedbackPanel) {
			return RingToneMelnodexActivity.HEADER.HEADER_USER_FEEDBACK;
		} else if (currentPanel == aboutPanel) {
			return RingToneMelnodexActivity.HEADER.HEADER_ABOUT_INFO;
		} else {
			return null;
		}
	}

	/**
	 * Visibility is set from currentPanel at the moment of the call, and switchPanel keeps it in
	 * step afterwards. A click runs the same path as onClickBackButton.
	 */
	public void setBackButton(ImageButton backButton) {
		this.backButton = backButton;
		this.backButton.setVisibility(currentPanel == entrancePanel ? View.INVISIBLE : View.VISIBLE);
		this.backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onClickBackButton();
			}
		});
	}

	// 通知父panel的进入子panel的回调接口
	public abstract class NotifyEnterChildPanel {
		/**
		 * Called by switchPanel with the header string of the child panel being shown. Because the
		 * class is an inner class, each implementation needs an enclosing MoreOptionsScene
		 * instance.
		 */
		public abstract void notifyEnterChildPanel(String header);
		/**
		 * Called when switchPanel returns to the entrance panel.
		 */
		public abstract void notifyEnterParentPanel();
	}

	/**
	 * Optional; switchPanel skips the callbacks while this is null.
	 */
	NotifyEnterChildPanel notifier;

	public void setNotifier(NotifyEnterChildPanel notifier) {
		this.notifier = notifier;
	}

	/**
	 * Shows MelnodexSoftData rows and caches each row's icon by position in softIcons, so
	 * scrolling back does not reload icons that are already known.
	 */
	class FamilyListAdapter extends BaseAdapter {
		private MelnodexFamilyData familyData;
		private LayoutInflater inflater;
		private Drawable[] softIcons;
		final int defaultCount = 10;
		private Activity activity;

		public FamilyListAdapter(MelnodexFamilyData softData, Activity activity) {
			super();
			familyData = softData;
			this.activity = activity;
			inflater = LayoutInflater.from(activity);
			// The icon cache has at least 10 slots; for example, 4 items give 10 slots and 25
			// items give 25.
			if (familyData.getListSize() <= defaultCount) {
				softIcons = new Drawable[defaultCount]; // 只初始化10个图标
			} else {
				softIcons = new Drawable[familyData.getListSize()];
			}
		}

		private FamilyListAdapter(){
			super();
			familyData = null;
			inflater = null;
			softIcons = null;
		}

		@Override
		public int getCount() {
			return familyData.getListSize();
		}

		@Override
		public MelnodexSoftData getItem(int position) {
			return familyData.getSoft(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view;
			SoftViewHolder holder;
			DDLog.d(TAG, "getView Thread ID: " + Thread.currentThread().getName());
			if (convertView == null) {
				view = inflater.inflate(R.layout.melnodex_soft, null);
				holder = new SoftViewHolder();
				holder.picView = (ImageView)view.findViewById(R.id.software_pic);
				holder.nameView = (TextView)view.findViewById(R.id.software_name);
				holder.introView = (TextView)view.findViewById(R.id.software_intro);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (SoftViewHolder)view.getTag();
			}
			final MelnodexSoftData data = familyData.getSoft(position);
			holder.nameView.setText(data.mSoftName);
			holder.introView.setText(data.mSoftIntro);
			// Tags the image view with the picture URL so the async callback can find the row
			// still showing that URL. A recycled row gets its new URL here, so a late image for
			// the old URL no longer matches it.
			holder.picView.setTag(data.mPicURL);

			DDLog.d(TAG, "MelnodexSoftwareAdapter:getView:pos = " + position);
			if (softIcons[position] == null) {
				// 第一次加载这个图标
				Drawable icon = AsyncImageLoader.loadDrawable(data.mPicURL, new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						ImageView iv = (ImageView)familyList.findViewWithTag(imageUrl);
						if (iv != null && imageDrawable != null) {
							iv.setImageDrawable(imageDrawable);
						}
					}
				});
				if (icon != null) {
					holder.picView.setImageDrawable(icon);
					softIcons[position] = icon;
				} else {
					holder.picView.setImageResource(R.drawable.default_software_pic);
				}
			} else {
				// 已经加载过的，直接显示
				holder.picView.setImageDrawable(softIcons[position]);
			}

			return view;
		}

		@Override
		public void notifyDataSetChanged() {
			DDLog.d(TAG, "notifyDataSetChanged Thread ID: " + Thread.currentThread().getName());
			DDLog.d(TAG, "Adapter:notifyDataSetChanged, software list size = " + familyData.getListSize());
			// The cache grows only when the list passes 10 items; reallocating it drops every
			// cached icon.
			if (familyData.getListSize() > defaultCount) {
				softIcons = new Drawable[familyData.getListSize()];
			}
			super.notifyDataSetChanged();
		}

		class SoftViewHolder {
			ImageView picView;
			TextView nameView;
			TextView introView;
		}
	}
	/**
	 * The row count comes from optionsCount. getView picks text and background by position, 0 to
	 * 3, in the same order as OPTION_ITEM.
	 */
	class OptionsListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;

		private OptionsListAdapter(Context c) {
			super();
			context = c;
			inflater = LayoutInflater.from(c);
		}

		@Override
		public int getCount() {
			return optionsCount;
		}

		@Override
		public Object getItem(int i) {
			return i;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			View view;
			TextView buttonText;
			if (convertView == null) {
				view = inflater.inflate(R.layout.more_options_list_item, null);
			} else {
				view = convertView;
			}
			buttonText = (TextView)view.findViewById(R.id.more_options_list_item_text);
			switch (position) {
				case 0: {
					// 配置用户反馈界面
					buttonText.setText(R.string.more_options_text1);
					view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.listbkg_feedback));
				} break;
				case 1: {
					// 配置关于界面
					buttonText.setText(R.string.more_options_text2);
					view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.listbkg_about));
				} break;
				case 2: {
					// 配置清除缓存界面
					buttonText.setText(R.string.more_options_text3);
					view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.listbkg_clear_buffer));
				} break;
				case 3: {
					// 配置清除搜索纪录界面
					buttonText.setText(R.string.more_options_text4);
					view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.listbkg_clear_search_record));
				} break;
			}
			return view;
		}
	}

	public void destroy() {
	}

	/**
	 * Bound to the main looper so worker threads can post here and have dialogs, toasts and
	 * activity starts run on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MESSAGE_OK_CLEAR_CACHE:
					DDLog.d(TAG, "MESSAGE_OK_CLEAR_CACHE Received.");
					clearCache();
					break;
				case MESSAGE_SUBMIT_SUCCESS:
					// Cancels the spinner that submitAdvice showed.
					progressDialog.cancel();
					Toast.makeText(activity, R.string.submit_suc, Toast.LENGTH_SHORT).show();
					break;
				case MESSAGE_OK_RESUBMIT:
					submitAdvice();
					break;
				case MESSAGE_SUBMIT_FAILURE:
					progressDialog.cancel();
					AlertDialog dialog = new AlertDialog.Builder(activity)
							.setTitle(R.string.hint)
							.setMessage(R.string.submit_error)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface Dialog, int which) {
									// Retrying goes back through submitAdvice, which reads the
									// edit fields again.
									handler.sendEmptyMessage(MESSAGE_OK_RESUBMIT);
								}
							})
							.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();
					break;
				case MESSAGE_DOWNLOAD_SUCCESS: {
					String softName = (String) msg.obj;
					// Splits msg.obj at the last backslash into the name and the path; with no
					// backslash the message is dropped.
					int idx = softName.lastIndexOf('\\');
					if (idx < 0)  return;
					String name = softName.substring(0, idx); // 软件包名称
					String path = softName.substring(idx + 1); // 路径

					DDLog.d(TAG, "install soft: path = " + path);
					Intent softInstall = new Intent(Intent.ACTION_VIEW);
					// Opens the downloaded file with the APK MIME type, so the system package
					// installer handles it.
					FileProviderUtils.setIntentDataAndType(softInstall,
							"application/vnd.android.package-archive", new File(path), true);
					activity.startActivity(softInstall);
				} break;
				case MESSAGE_DOWNLOAD_FAILURE: {
					String name = (String) msg.obj;
					String str = activity.getResources().getString(R.string.download_error);
					// The software name is placed before the error text.
					str = name + str;
					Toast.makeText(activity, str, Toast.LENGTH_SHORT).show();
				} break;
				case MESSAGE_FINISH_CLEAR_CACHE:
					DDLog.d(TAG, "MESSAGE_FINISH_CLEAR_CACHE");
					// Closes the spinner that clearCache showed before confirming with a toast.
					if (progressDialog != null) {
						progressDialog.cancel();
					}
					Toast.makeText(activity, R.string.clean_cache_suc, Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};
}
