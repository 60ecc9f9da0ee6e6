/*
 * Base activity for full-screen picture and video detail pages: it wires the action panel's
 * buttons to handlers and leaves bitmap production, preview and panel display to subclasses
 * through abstract methods. Subclasses own mPicData and mLoadingStatus. init reads mPicData to
 * pick favorite state, button labels and the controller mode, so it reflects whatever item is set
 * when it runs. Most set actions first go through OriginManager.checkOriginalUrl, and their
 * callbacks drop the result when the activity is destroyed or mPicData now has a different id.
 * Static wallpapers are applied by WallpaperSetTask in the background, while one-key and video
 * setting go through SetWallpaperController, which reports progress back through
 * changeSetWallpaperStyle.
 */
package com.soldaren.wallpaper.ui.detail.old;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melnodex.componentbase.lockscreen.LockScreenComponent;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.permission.PermissionDeniedDialog;
import com.soldaren.common.permission.PermissionDialog;
import com.soldaren.common.share.ShareMedia;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.ui.view.DownloadProgressView;
import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.soldaren.common.utils.FileProviderUtils;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.PermissionUtils;
import com.soldaren.common.utils.ScreenUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.data.file.cache.DirManager;
import com.soldaren.wallpaper.data.file.cache.EExternalCacheDir;
import com.soldaren.wallpaper.data.file.cache.EExternalFileDir;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.Constant;
import com.soldaren.wallpaper.kernel.PicSize;
import com.soldaren.wallpaper.kernel.ServerConfig;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.list.DBList;
import com.soldaren.wallpaper.list.UserImageList;
import com.soldaren.wallpaper.list.UserVideoList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.manager.OriginManager;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.ui.upload.UploadEntranceActivity;
import com.soldaren.wallpaper.user.UserLoginActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtils;
import com.soldaren.wallpaper.utils.HeartBeatAnimationUtils;
import com.soldaren.wallpaper.utils.ImageLoaderUtils;
import com.soldaren.wallpaper.utils.MediaSyncUtils;
import com.soldaren.wallpaper.utils.SetWallpaperUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.utils.WallpaperShareUtils;
import com.soldaren.wallpaper.video.PluginHelper;
import com.soldaren.wallpaper.video.SetWallpaperController;
import com.soldaren.wallpaper.view.popup.DDLockPopup;
import com.soldaren.wallpaper.view.popup.SharePopupMenu;
import com.soldaren.wallpaper.view.popup.SimilarImagePopup;
import com.yanzhenjie.permission.Action;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Subclasses must assign mPicData and keep mLoadingStatus current, because the set, preview, share
 * and favorite paths all check LOAD_FINISHED before touching bitmaps or cache files.
 */
@Deprecated
public abstract class FullScreenPicActivity extends BaseActivity implements SetWallpaperController.ISetLiveWallpaperUiListener {
    private final static String TAG = "FullScreenPicActivity";

	// 收藏按钮
	private ImageButton favoriteButton;

    //是否收藏，
	private boolean											isFavorite		= false;

	// 上传页面的请求码
	private final int uploadRequestCode = 3075;

	//设置壁纸面板
	protected PopupWindow mSetWallpaperPanel;
	//当选择完操作后消失时回调
	protected PopupWindow.OnDismissListener mSetWallpaperPanelDismissListener = null;

	/**
	 * Donut progress view driven by changeSetWallpaperStyle; init sets it to 100 so it starts
	 * full.
	 */
	protected DownloadProgressView							mDownloadProgressDpv		= null;
	protected ImageView										mSetWallpaperIv				= null;
	protected BaseData										mPicData					= null;
	/**
	 * Non-null only while a style-2 progress animation runs; styles 1 and 3 cancel it and null it
	 * so the next style 2 starts a fresh one.
	 */
	protected HeartBeatAnimationUtils						mSetWallpaperAnimation		= null;
	/**
	 * Starts as LOADING and is only read here; subclasses must move it to LOAD_FINISHED, or every
	 * set, preview and image-share action answers with a "not loaded yet" toast.
	 */
	protected Constant.WALLPAPER_LOAD_STATUS				mLoadingStatus				= Constant.WALLPAPER_LOAD_STATUS.LOADING;
	protected boolean										mSetFromLockScreen			= false;
	/**
	 * When true, toggleFavorite still adds the item to the favorite list but skips copying files
	 * into the system gallery.
	 */
	protected boolean 										isOriginRes 				= false;

	/**
	 * Page display modes; in this class only showPicActionBar reads mCurPageMode, showing the
	 * settings text solely in MODE_NORMAL.
	 */
	enum PageMode {
		MODE_NORMAL, MODE_AD, MODE_PIC_PREVIEW, MODE_FULL_PREVIEW, MODE_UNLOCK
	};
	protected PageMode mCurPageMode = PageMode.MODE_NORMAL;

	protected PopupWindow mPreviewTopWnd;
	protected PopupWindow mPreviewBottomWnd;
	protected PopupWindow mPreviewAppIconWnd;
	protected TextView mTextViewTime, mTextViewDate;

	/**
	 * Passed to SimilarImagePopup when it is first created and not updated afterwards.
	 */
	protected boolean											mSexy;

	/**
	 * Filled by the global-layout listener in init and used as the bottom offset for share popups
	 * and the similar-picture popup; it stays 0 until the first layout pass.
	 */
	protected int 												mActionPanelHeight = 0;// 操作面板的高度
	/**
	 * Created lazily on the first similar-picture click and reused later with new keywords.
	 */
	protected SimilarImagePopup mSimilarImagePanel;

	/**
	 * Created in init; onActivityResult, onResume and onDestroy forward to it only when init has
	 * run.
	 */
	protected SetWallpaperController mSetWallpaperController;

	/**
	 * Stays null if construction in init throws; the lock-screen handler then shows a failure
	 * toast instead of the popup.
	 */
	private DDLockPopup ddLockPopup;

	protected FullScreenPicActivity(){
    }

	/**
	 * Returns true at once when dst is already a regular file, so repeated calls do not recopy.
	 * Otherwise it returns false for a null or missing src, or when dst exists but is not a
	 * regular file (for example a directory), and only then delegates to FileUtils.fileCopy.
	 */
	public static boolean copy2UserDir(File src, File dst) {
		if (dst.isFile() && dst.exists()) { // 文件已经存在，无需拷贝
			return true;
		}
		if (null == src || !(src.exists()) || dst.exists()) {
			return false;
		}
		return FileUtils.fileCopy(src, dst);
	}

	/**
	 * Builds an ACTION_ATTACH_DATA intent carrying the MIME type both as the "mimeType" extra and,
	 * through FileProviderUtils, as the intent type next to the file's data.
	 */
	public static Intent createSetAsIntent(File file, String type) {
		Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
		intent.putExtra("mimeType", type);
		FileProviderUtils.setIntentDataAndType(intent, type, file, true);
		return intent;
	}


	/*************************************************************************************************
	 *  抽象接口函数，这些方法要在子类中实现
	 ************************************************************************************************/

	/**
	 * 显示设置壁纸的对话框。
	 */
	protected abstract void showSetWallpaperPanel();

	/**
	 * 显示相似的图片
	 */
	protected abstract void showSimilarPics();

	/**
	 * 收藏时的统计
	 */
	protected abstract void logFavorate();
	
	/**
	 * 显示预览窗口
	 */
	protected abstract void showPreview();

	/**
	 * 获取指定尺寸的壁纸bitmap
	 * 
	 * @param width
	 *            Bitmap的宽度
	 * @param height
	 *            Bitmap的高度
	 */
	protected abstract Bitmap getBitmap(int width, int height);
	
	/**
	 * @return 单屏壁纸的bitmap
	 */
	protected abstract Bitmap getOneScreenBmp();
	
	/**
	 * @return 滚屏壁纸的bitmap
	 */
	protected abstract Bitmap getScrollBmp();

	/**
	 * 回收Bitmap
	 * 
	 * @param bitmap
	 *            可回收的bitmap
	 */
	protected abstract void recycleBitmap(Bitmap bitmap);

	/**
	 * 获得当前图片的尺寸
	 * 
	 * @return 当前图片的尺寸
	 */
	protected abstract PicSize getPicSize();

	/**
	 * Anchor view for the DDLockPopup shown by the lock-screen handler.
	 */
	protected abstract View getRootView();

	/**
	 * 退出预览直接显示图片
	 */
	protected abstract void exitPreviewMode();

	/**
	 * Called right after each WallpaperSetTask is started, not when it finishes, so it runs even
	 * if the set later fails.
	 */
	protected abstract void logSetWallpaper();

	/*************************************************************************************************
	 *  内部类，用于设置壁纸
	 ************************************************************************************************/
	private static class WallpaperSetTask extends AsyncTask<Bitmap, Void, Boolean> {

		/**
		 * Weak reference so a pending task does not keep a finished activity alive; each phase
		 * checks it and skips its work when the activity is gone.
		 */
		private WeakReference<FullScreenPicActivity> activityRef;

		private ProgressDialog	progressDialog;
		/**
		 * Text of the progress dialog; it must be assigned before execute because onPreExecute
		 * reads it.
		 */
		public String			message;
		/**
		 * Id written as the current wallpaper id on success; callers pass mPicData.getDataid().
		 */
		public int				wallpaperId			= -1;
		/**
		 * Passed to CommonUtils.setWallpaper; setStretchedWallpaper is the only caller that sets
		 * it to false.
		 */
		public boolean			applyToHomeScreen	= true;
		public boolean			keepSource			= false;
		/**
		 * Must be non-null before execute: doInBackground reads its original flag without a null
		 * check. Callers pass a copy built with the WallpaperData copy constructor, so later
		 * changes to mPicData do not reach the task.
		 */
		public WallpaperData	wallpaperData		= null;

		public WallpaperSetTask(FullScreenPicActivity a){
			activityRef = new WeakReference<>(a);
		}

		@Override
		protected Boolean doInBackground(Bitmap... params) {
			// Starts false, so a missing activity or bitmap yields the failure toast.
			Boolean result = false;
			FullScreenPicActivity activity = null;
			if (activityRef != null) {
				activity = activityRef.get();
			}

			if (activity == null)
				return result;

			// Non-original pictures are first copied from the image cache into the user image
			// path; the copy result is ignored and does not affect the set result.
			if (!wallpaperData.original){
				String dst = CommonUtils.getImageFilePath(wallpaperData.url); // 保存在user文件夹
				File imageFile = ImageLoaderUtils.findInCache(wallpaperData.url);
				activity.copy2UserDir(imageFile, new File(dst));
			}

			// 调系统设置壁纸
			result = false;
			// Only the first bitmap is used; a null argument skips setting and keeps result false.
			if (params != null && params[0] != null) {

				Bitmap bitmap = params[0];

				if (CommonUtils.setWallpaper(bitmap, applyToHomeScreen)) {
					result = true;
				}
				// Re-checks the activity after the slow set call; if it was collected meanwhile,
				// false is returned even when setting succeeded, and the bitmap is not handed to
				// recycleBitmap.
				if (activityRef == null || activityRef.get() == null)
					return false;
				// The subclass recycles the bitmap only after CommonUtils.setWallpaper has
				// consumed it.
				activityRef.get().recycleBitmap(bitmap);
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			if (activityRef != null && activityRef.get() != null) {
				// Dialog creation is wrapped because the activity may already be finishing; on
				// failure progressDialog stays null and onPostExecute's own try block absorbs the
				// resulting exception.
				try {
					progressDialog = new ProgressDialog(activityRef.get());
					// Not cancelable, so the user cannot dismiss the dialog while the background
					// set is running.
					progressDialog.setCancelable(false);
					progressDialog.setMessage(message);
					progressDialog.show();
				} catch (Exception e) {}
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (activityRef != null && activityRef.get() != null) {
				try {
					progressDialog.dismiss();
				} catch (Exception e) {}
				// On success the id is recorded in the list under key 999999999 (cast here to
				// UserImageList), which the same key also serves as in setFavoriteStatus for
				// pictures.
				if (result == true) {
					UserImageList dataList = (UserImageList) WallpaperListManager.getInstance().getWallpaperList
							(999999999);
					dataList.setCurrentWallpaperID(wallpaperId);
					ToastUtils.showShort("设置壁纸成功！");
				} else {
					ToastUtils.showShort("很抱歉，设置壁纸失败。");
				}
			}
		}
	}

	/*************************************************************************************************
	 *  根据设置状态，更新动画和进度条
	 ************************************************************************************************/
	@Override
	public void changeSetWallpaperStyle(int style, int percents) {
		// Progress reports can arrive after the page closes, so they are ignored once the activity
		// is finishing.
		if (mActivity == null || mActivity.isFinishing()) {
			return;
		}
		// Style 1 resets progress to 0 and stops the animation; style 2 shows the given percent
		// and starts the heartbeat once; style 3 fills to 100 and stops it. Any other style is
		// ignored.
		if (style == 1) {
			if (mDownloadProgressDpv != null) {
				mDownloadProgressDpv.setDonut_progress(0);
			}
			if (mSetWallpaperAnimation != null) {
				mSetWallpaperAnimation.cancel();
				mSetWallpaperAnimation = null;
			}
		} else if (style == 2) { // 设置壁纸动画
			if (mDownloadProgressDpv != null) {
				mDownloadProgressDpv.setDonut_progress(percents);
			}

			// The null check keeps repeated style-2 reports (for example 10, 20, 30 percent) from
			// stacking animations: only the first one starts a pulse scaling from 1 to 0.8 with
			// the 100 and 800 timings passed here.
			if (mSetWallpaperAnimation == null && mSetWallpaperIv != null) {
				mSetWallpaperAnimation = HeartBeatAnimationUtils.with(mSetWallpaperIv);
				mSetWallpaperAnimation.scaleFrom(1).scaleTo(0.8f).in(100).after(800).start();
			}
		} else if (style == 3) {
			if (mDownloadProgressDpv != null) {
				mDownloadProgressDpv.setDonut_progress(100);
			}
			if (mSetWallpaperAnimation != null) {
				mSetWallpaperAnimation.cancel();
				mSetWallpaperAnimation = null;
			}
		}
	}

	/**
	 * One-key set: waits for the origin check, then either sets a video through the controller or,
	 * for a WallpaperData item, calls the same controller method.
	 */
	private View.OnClickListener oneKeySetClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			OriginManager.getInstance().checkOriginalUrl(mPicData, false, (picId, uri) -> {
				if (CommonUtils.isDestroy(FullScreenPicActivity.this)) {
					return;
				}
				// The callback is asynchronous; if the user paged to another item meanwhile, picId
				// no longer matches and the stale result is dropped.
				if (mPicData == null || mPicData.getDataid() != picId) {
					return;
				}
				UmengEvent.logWallpaperDetailOneKeySetClick();

				if (mPicData instanceof VideoData) {
					Action<List<String>> videoAction = new Action<List<String>>() {
						@Override
						public void onAction(List<String> permissions) {
							mSetWallpaperController.setVideoWallpaper(mActivity, mPicData);
						}
					};
					// Only plugin versions strictly between 0 and 2090 get the storage-permission
					// prompt first; a version of 0 or below, or of 2090 and above, runs the action
					// directly with null permissions.
					int ver = PluginHelper.getPluginVersionCode();
					if (ver > 0 && ver < 2090) {
						PermissionUtils.requestStoragePermission(mActivity, PermissionDialog
									.ACTION_MESSAGE_LIVE_WALLPAPER, new PermissionActionListener(this, videoAction));
					} else {
						videoAction.onAction(null);
					}
				} else if (mPicData instanceof WallpaperData) {
					mSetWallpaperController.setVideoWallpaper(mActivity, mPicData);
				}
			});
		}
	};

	/**
	 * layout is the id of the action-panel LinearLayout; the favorite and one-key buttons are
	 * looked up inside it while the other buttons are looked up in the whole activity.
	 * mSetWallpaperPanelDismissListener is read once here, so a subclass must assign it before
	 * calling init.
	 */
	public void init(int layout){


		final LinearLayout ll = (LinearLayout) findViewById(layout);
		// The listener is never removed, so mActionPanelHeight follows every later layout pass of
		// the panel.
		ll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				mActionPanelHeight = ll.getHeight();
				DDLog.d(TAG, "mActionPanelHeight = " + mActionPanelHeight);
			}
		});

		favoriteButton = ll.findViewById(R.id.btn_favorate);
		// Must come after favoriteButton is found, because setFavoriteStatus writes its drawable;
		// it also syncs isFavorite with the stored list, which toggleFavorite depends on.
		setFavoriteStatus();
		favoriteButton.setOnClickListener(favoriteClickListener);
		final TextView favoriteTV = ll.findViewById(R.id.textview_favorate_button);
		favoriteTV.setOnClickListener(favoriteClickListener);

		ll.findViewById(R.id.btn_one_click_set).setOnClickListener(oneKeySetClickListener);
		TextView oneKeySetTV = ll.findViewById(R.id.textview_oneclickset_button);
		oneKeySetTV.setOnClickListener(oneKeySetClickListener);

		LayoutInflater inflater = LayoutInflater.from(this);
		View bar = inflater.inflate(R.layout.wallpaperdd_set_wallpaper_popup_window, null);
		// Not focusable at construction, then made focusable, so touches outside go to the popup
		// and it can dismiss itself.
		mSetWallpaperPanel = new PopupWindow(bar, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, false);
		mSetWallpaperPanel.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.wallpaperdd_translucent)));
		mSetWallpaperPanel.setFocusable(true);
		mSetWallpaperPanel.setOnDismissListener(mSetWallpaperPanelDismissListener);
		// Any touch on the panel content dismisses it (see panelTouchListener) before button
		// clicks are handled by their own listeners.
		bar.setOnTouchListener(panelTouchListener);

		try {
			ddLockPopup = new DDLockPopup(this);
		} catch (Exception e) {
			DDLog.d(TAG, "initSize: mSetDDLockPopup");
		}

		// On devices whose Build.BRAND equals the literal here (case-insensitive), the
		// system-settings entry is hidden and its listeners are never attached.
		if ("samsung".equalsIgnoreCase(Build.BRAND)) {
			bar.findViewById(R.id.btn_system_setting_layout).setVisibility(View.GONE);
		} else {
			ImageButton btnSet = (ImageButton) bar.findViewById(R.id.btn_open_system_setting);
			btnSet.setOnClickListener(systemSettingClickListener);
			TextView systemSettingTV = (TextView) bar.findViewById(R.id.text_open_system_setting);
			systemSettingTV.setOnClickListener(systemSettingClickListener);
		}

		ImageButton btnSet = (ImageButton) bar.findViewById(R.id.btn_set_one_screen_wallpaper);
		btnSet.setOnClickListener(singleScreenClickListener);
		TextView oneScreenWallpaperTV = (TextView) bar.findViewById(R.id.text_set_single_screen_wallpaper);
		oneScreenWallpaperTV.setOnClickListener(singleScreenClickListener);

		// 隐藏设置滚屏壁纸
		bar.findViewById(R.id.btn_set_scroll_screen_wallpaper_layout).setVisibility(View.GONE);

		// 隐藏锁屏时，该入口改为预览
		ImageButton lockBtn = (ImageButton) findViewById(R.id.btn_set_ddlockscreen);
		TextView lockScreenTV = (TextView) findViewById(R.id.textview_ddlockscreen_button);
		// With the lock screen hidden, the lock-screen entry becomes a preview entry, and the
		// preview button inside the panel is hidden below so preview is offered only once.
		if (CommonUtils.shouldHideLockscreen()) {
			lockBtn.setImageDrawable(getResources().getDrawable(R.drawable.wallpaperdd_btn_set_preview));
			lockScreenTV.setText("预览");
			lockBtn.setOnClickListener(onClickPreviewButton);
			lockScreenTV.setOnClickListener(onClickPreviewButton);
		} else {
			lockBtn.setOnClickListener(onClickDDLock);
			lockScreenTV.setOnClickListener(onClickDDLock);
		}

		ImageButton previewButton = (ImageButton) bar.findViewById(R.id.btn_set_wallpaper_preview);
		TextView previewTV = (TextView) bar.findViewById(R.id.textview_preview_button);
		if (CommonUtils.shouldHideLockscreen()) {
			previewButton.setVisibility(View.GONE);
			previewTV.setVisibility(View.GONE);
		} else {
			previewButton.setOnClickListener(onClickPreviewButton);
			previewTV.setOnClickListener(onClickPreviewButton);
		}

		btnSet = (ImageButton) findViewById(R.id.btn_similar_pic);
		btnSet.setOnClickListener(similarClickListener);
		TextView similarPicsTV = (TextView) findViewById(R.id.text_similar_pics);
		similarPicsTV.setOnClickListener(similarClickListener);

		mDownloadProgressDpv = (DownloadProgressView) findViewById(R.id.download_progress_dpv);
		mSetWallpaperIv = (ImageView) findViewById(R.id.setwallpaper_iv);
		// Starts full; changeSetWallpaperStyle later resets or advances it while a set is in
		// progress.
		mDownloadProgressDpv.setDonut_progress(100);

		// Both arguments are this activity, which also implements the controller's UI listener
		// interface and receives its progress and favorite callbacks.
		mSetWallpaperController = new SetWallpaperController(this, this);
		mSetWallpaperController.changeSetWallpaperStyle(mPicData);

		View oneKeySetBtn = findViewById(R.id.btn_one_click_set_layout);

		if (mPicData instanceof VideoData) {
			mSetWallpaperController.changeVideo(mPicData);
			//"vwp_setting", 0 - 不显示按钮，1 - 下载视频
			int settingId = ConvertUtils.convertToInt(ServerConfig.getInstance().getConfig("vwp_setting"), 3);
			// Values other than 0 and 1 keep the button visible with the label from the layout.
			oneKeySetBtn.setVisibility(settingId == 0 ? View.GONE : View.VISIBLE);
			if (1 == settingId) {
				oneKeySetTV.setText("下载视频");
			}
		} else {
			// Non-video items always show the one-key button, labelled for setting a wallpaper.
			mSetWallpaperController.changeVideo(mPicData);
			oneKeySetBtn.setVisibility(View.VISIBLE);
			oneKeySetTV.setText("设置壁纸");
		}
	}

	/**
	 * True only for a positive id whose picture or video carries a non-null topic_list; local
	 * items (id 0 or below) and other data types return false. mPicData must be non-null.
	 */
	protected boolean isShowGoodsView() {
		int dataId = mPicData.getDataid();
		if (dataId <= 0) {
			return false;
		}
		if (mPicData instanceof WallpaperData) {
			WallpaperData wallpaperData= (WallpaperData) mPicData;
			return wallpaperData.topic_list != null;
		} else if (mPicData instanceof VideoData) {
			VideoData videoData = (VideoData) mPicData;
			return videoData.topic_list != null;
		} else {
			return false;
		}
	}

	// 是否显示上传按钮
	protected boolean isShowUploadBtn() {
		// Only local items (id <= 0) can be uploaded. Paths containing both "soldaren" and
		// "wallpaper" in any case count as the app's own files and are hidden. Videos under the
		// record cache or user-slide directory stay uploadable. That directory match is
		// case-sensitive.
		int dataId = mPicData.getDataid();
		// For example a picture with localPath "/sdcard/Soldaren/Wallpaper/a.jpg" lowercases to a
		// path containing both words, so the button is hidden.
		if (dataId <= 0) { // 没有dataid的显示上传按钮
			boolean bShow = true;
			if (mPicData instanceof WallpaperData) {
				String localPath = ((WallpaperData) mPicData).localPath;
				if (localPath != null && localPath.toLowerCase().contains("soldaren") && localPath.toLowerCase().contains("wallpaper")) { // 隐藏掉多多的
					bShow = false;
				}
			} else if (mPicData instanceof VideoData) {
				String path = ((VideoData) mPicData).path;
				// A video path containing both words is still uploadable when it also contains
				// either directory path, e.g. a recording saved under the RECORD cache dir.
				String cachePath = DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.RECORD);
				String slidePath = DirManager.getInstance().getExternalFileDir(EExternalFileDir.USER_SLIDE);
				if (path != null && path.toLowerCase().contains("soldaren") && path.toLowerCase().contains
						("wallpaper")) { // 隐藏掉多多的
					if (!path.contains(cachePath) && !path.contains(slidePath)) {
						bShow = false;
					}
				}
			} else {
				return false;
			}
			return bShow;
		}
		return false; //有dataid的不显示上传按钮
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful upload result is consumed here and not passed to the controller or to
		// super.
		if (requestCode == uploadRequestCode && resultCode == Activity.RESULT_OK) {
			ToastUtils.showShort("上传成功");
			return;
		}
		if (mSetWallpaperController != null) {
			mSetWallpaperController.onActivityResult(mActivity, requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// super runs first; the controller is released afterwards.
		super.onDestroy();
		if (mSetWallpaperController != null) {
			mSetWallpaperController.onDestroy();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mSetWallpaperController != null) {
			mSetWallpaperController.onResume();
		}
	}

	/**
	 * Chooses the list by type (key 999999993 for videos, 999999999 otherwise) and sets both the
	 * icon and isFavorite from whether the id is in that list; with no data it leaves both
	 * unchanged.
	 */
	protected void setFavoriteStatus() {
		if (mPicData == null) {
			return;
		}
		DBList mDBList;
		if (mPicData instanceof VideoData) {
			mDBList = (DBList) WallpaperListManager.getInstance().getWallpaperList(999999993);
		} else {
			mDBList = (DBList) WallpaperListManager.getInstance().getWallpaperList(999999999);
		}
		if (mDBList.isInList(mPicData.getDataid())){
			favoriteButton.setImageDrawable(getResources().getDrawable(R.drawable.wallpaperdd_favorate_select));
			isFavorite = true;
		}else{
			favoriteButton.setImageDrawable(getResources().getDrawable(R.drawable.wallpaperdd_favorate_normal));
			isFavorite = false;
		}
	}


	@Override
	public void updateFavoriteStatus() {
		if (mActivity != null && !mActivity.isFinishing()) {
			setFavoriteStatus();
		}
	}

	/**
	 * dataId and position are only passed through to SharePopupMenu. Items with a positive id open
	 * the share popup above the action panel; local items (id 0 or below) are shared directly from
	 * their file path.
	 */
	protected void sharePic(ImageButton ib, int dataId, int position) {
		if (mPicData == null) {
			ToastUtils.showShort("分享失败。");
			return;
		}
		if (mPicData instanceof VideoData) {
			VideoData data = (VideoData) mPicData;
			if (data.getDataid() > 0) {
				// 构建分享页面
				SharePopupMenu pop = new SharePopupMenu(mActivity, false, data.thumb_url,
						data.getName(), data.getDataid(), dataId, position, data.suid, 1);
				pop.showAtLocation((View) findViewById(R.id.btn_share_layout), Gravity.BOTTOM | Gravity.RIGHT, 0, mActionPanelHeight);
			} else {
				// 本地分享视频
				if (!FileUtils.fileExists(data.path)) {
					ToastUtils.showShort("分享失败，文件不存在");
					return;
				}
				WallpaperShareUtils.shareLocalVideo(mActivity, data.path, getResources().getString(R.string.wallpaperdd_text_share_video_message));
			}
			return;
		}
		if (mPicData instanceof WallpaperData) {
			WallpaperData data = (WallpaperData) mPicData;
			if (mPicData.getDataid() > 0) { // call the sharepopmenu window
				// Before sharing a loaded, non-original picture, the cached file is copied into
				// the user image path, which copy2UserDir skips when it already exists.
				if (mLoadingStatus == Constant.WALLPAPER_LOAD_STATUS.LOAD_FINISHED && !(data).original){
					// 复制到user目录
					String dst = CommonUtils.getImageFilePath(data.url); // 保存在user文件夹
					File imageFile = ImageLoaderUtils.findInCache(data.url);
					copy2UserDir(imageFile, new File(dst));
				}
				SharePopupMenu pop = new SharePopupMenu(this, false, data.url, data.getName(), data
						.getDataid(), dataId, position, data.suid, 0);
				pop.showAtLocation((View) findViewById(R.id.btn_share_layout), Gravity.BOTTOM | Gravity.RIGHT, 0, mActionPanelHeight);
			} else { // share the local picture
				// Local pictures also attempt the cache copy, but sharing needs the file at
				// localPath itself; without it the user is asked to download first.
				String dst = CommonUtils.getImageFilePath(data.url); // 保存在user文件夹
				File imageFile = ImageLoaderUtils.findInCache(data.url);
				copy2UserDir(imageFile, new File(dst));

				if (!FileUtils.fileExists(data.localPath)) {
					ToastUtils.showShort("请先下载该图片");
					return;
				}
				WallpaperShareUtils.shareLocalImage(mActivity, data.localPath, getResources().getString(R.string
						.wallpaperdd_text_share_image_message));
			}
		}
	}

	/**
	 * Shares the cached image file directly, only for WallpaperData items and only after loading
	 * finished; a missing cache file gives the "not ready" toast.
	 */
	public void sharePicWithIntent() {
		if (!(mPicData instanceof WallpaperData)) {
			return;
		}
		final WallpaperData data = (WallpaperData) mPicData;

		if (mLoadingStatus == Constant.WALLPAPER_LOAD_STATUS.LOAD_FINISHED ) {
			File share = ImageLoaderUtils.findInCache(data.url);
			if (!FileUtils.fileExists(share)) {
				ToastUtils.showShort(getResources().getString(R.string.wallpaperdd_text_share_when_pic_not_ready));
				return;
			}
			WallpaperShareUtils.shareLocalImage(mActivity, share.getAbsolutePath(),
					getResources().getString(R.string.wallpaperdd_text_share_image_message));
		} else {
			ToastUtils.showShort("图片还没加载完毕，请稍后再设置。");
		}
	}

	/**
	 * 根据是否为本地图片更新图片的操作栏
	 */
	protected void showPicActionBar() {
		// Refreshes the controller's mode for the current item before updating the bar, since the
		// item can change after init.
		if (mSetWallpaperController != null) {
			mSetWallpaperController.changeVideo(mPicData);
			mSetWallpaperController.changeSetWallpaperStyle(mPicData);
		}

		TextView settingTV = (TextView) findViewById(R.id.setting_tv);
		// Network pictures get the settings text, which becomes visible only in MODE_NORMAL and
		// otherwise keeps its previous visibility, plus the similar-picture and lock-screen
		// sections.
		if (mPicData.getDataid() > 0 ) {    // 表示不是本地图片
			settingTV.setText("高级设置");
			if (mCurPageMode == PageMode.MODE_NORMAL) {
				settingTV.setVisibility(View.VISIBLE);
			}
			settingTV.setOnClickListener(settingClickListener);
			findViewById(R.id.btn_similar_pic_container).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_set_lockscreen_layout).setVisibility(View.VISIBLE);
		} else {

			// Local pictures rebind the text to upload but keep it hidden; the upload entry is the
			// separate ImageView managed by showUploadBtn.
			settingTV.setText("上传");
			settingTV.setOnClickListener(onClickUpload);
			settingTV.setVisibility(View.GONE);
			findViewById(R.id.btn_similar_pic_container).setVisibility(View.GONE);
			findViewById(R.id.btn_set_lockscreen_layout).setVisibility(View.GONE);

			if (mPicData instanceof WallpaperData) {
				String localPath = ((WallpaperData) mPicData).localPath;
				if (localPath != null && localPath.toLowerCase().contains("soldaren") && localPath
						.toLowerCase().contains("wallpaper")) { // 隐藏掉多多的
					settingTV.setVisibility(View.GONE);
				}
			}
		}

	}

	/**
	 * Videos never show the similar-picture or lock-screen sections, and the settings text ends up
	 * hidden in both branches; only its label and listener differ.
	 */
	protected void showVideoActionBar(){
		if (mSetWallpaperController != null) {
			mSetWallpaperController.changeVideo(mPicData);
			mSetWallpaperController.changeSetWallpaperStyle(mPicData);
		}
		findViewById(R.id.btn_similar_pic_container).setVisibility(View.GONE);
		findViewById(R.id.btn_set_lockscreen_layout).setVisibility(View.GONE);
		TextView settingTV = (TextView) findViewById(R.id.setting_tv);
		if (mPicData.getDataid() <= 0){ // 表示是本地资源
			settingTV.setText("上传");
			settingTV.setOnClickListener(onClickUpload);
			settingTV.setVisibility(View.GONE); //上传按钮在专门的ImageView里面，这里无需显示

			if (mPicData instanceof VideoData) {
				String path = ((VideoData) mPicData).path;
				String cachePath = DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.RECORD);
				String slidePath = DirManager.getInstance().getExternalFileDir(EExternalFileDir.USER_SLIDE);
				if (path != null && path.toLowerCase().contains("soldaren") && path.toLowerCase().contains
						("wallpaper")) { // 隐藏掉多多的
					if (!path.contains(cachePath) && !path.contains(slidePath)) {
						settingTV.setVisibility(View.GONE);
					}
				}
			}

		}else{
			settingTV.setText("高级设置");
			settingTV.setVisibility(View.GONE);
		}
	}

	/**
	 * Visibility and listener come from isShowUploadBtn, so the listener is attached only when the
	 * button is shown.
	 */
	protected void showUploadBtn(ImageView uploadBtn){
		if (uploadBtn == null) {
			return;
		}
		if (isShowUploadBtn()) {
			uploadBtn.setVisibility(View.VISIBLE);
			uploadBtn.setOnClickListener(onClickUpload);
		} else {
			uploadBtn.setVisibility(View.GONE);
		}
	}

	protected View.OnClickListener onClickUpload = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The duplicate check is a substring test: if the stored upload path contains this
			// item's path, the item counts as already uploaded. A null upload path or item path
			// skips the check.
			String uploadPath = AppDepend.Ins.provideDataManager().getUploadPath();
			if (mPicData instanceof WallpaperData) {
				String localPath = ((WallpaperData) mPicData).localPath;
				if (uploadPath != null && localPath != null && uploadPath.contains(localPath)) {
					ToastUtils.showLong("该图片已经上传过");
					return;
				}
			} else if (mPicData instanceof VideoData) {
				String path = ((VideoData) mPicData).path;
				if (uploadPath != null && path != null && uploadPath.contains(path)) {
					ToastUtils.showLong("该视频已经上传过");
					return;
				}
			}

			String uid = AppDepend.Ins.provideDataManager().getUserToken();
			// Without a user token the login page opens and nothing is uploaded in this click; the
			// user must tap again after logging in.
			if (StringUtils.isEmpty(uid)){
				UserLoginActivity.start(FullScreenPicActivity.this);
			}else{
				uploadPic();
			}
		}
	};

	private View.OnClickListener similarClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mPicData == null){
				ToastUtils.showShort("很抱歉，获取类似图片失败，请换张图片再试。");
				return;
			}

			if (FullScreenPicActivity.this instanceof WallpaperActivity) {
				StatisticsHelper.onEvent(FullScreenPicActivity.this, "CLICK_SIMILAR_PIC");
			}
			// The popup is built once with the current name, panel height and mSexy; later clicks
			// only replace its keywords, so a changed panel height is not picked up.
			if (mSimilarImagePanel == null) {
				mSimilarImagePanel = new SimilarImagePopup(FullScreenPicActivity.this, mPicData.getName(), mActionPanelHeight, mSexy);
				mSimilarImagePanel.setAnimationStyle(R.style.wallpaperdd_similar_pic_popup_anim_style);
			} else {
				mSimilarImagePanel.setKeywords(mPicData.getName());
			}
			// Display of the prepared panel is left to the subclass.
			showSimilarPics();
		}
	};

	private View.OnClickListener settingClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (FullScreenPicActivity.this instanceof WallpaperActivity) {
				UmengEvent.logWallpaperDetailTitleSettingClick();
			}
			showSetWallpaperPanel();
		}
	};


	protected View.OnClickListener onClickPreviewButton = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (FullScreenPicActivity.this instanceof WallpaperActivity) {
				UmengEvent.logWallpaperDetailShowPreview();
			}
			// The set-wallpaper panel is dismissed before the load check, so it closes even when
			// preview is refused.
			if (mSetWallpaperPanel != null && mSetWallpaperPanel.isShowing()) {
				mSetWallpaperPanel.dismiss();
			}

			if (mLoadingStatus != Constant.WALLPAPER_LOAD_STATUS.LOAD_FINISHED) {
				ToastUtils.showShort("图片还未加载完毕，请稍候...");
				return;
			}
			showPreview();
		}
	};

	protected View.OnClickListener onClickDDLock = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Lock-screen entry: after the origin check it records the item and, once loaded,
			// starts the lock-screen service with the original URL or, failing that, the picture
			// URL.
			OriginManager.getInstance().checkOriginalUrl(mPicData, false, new OriginManager.OriginPicInfoListener() {
				@Override
				public void onStatus(int picId, String uri) {
					if (CommonUtils.isDestroy(FullScreenPicActivity.this)) {
						return;
					}
					if (mPicData == null || mPicData.getDataid() != picId) {
						return;
					}

					if (FullScreenPicActivity.this instanceof WallpaperActivity) {
						StatisticsHelper.onEvent(FullScreenPicActivity.this, "CLICK_DDLOCK");
					}

					// add this pic to wallpaperlist
					UserImageList userImageList = (UserImageList) WallpaperListManager.getInstance().getWallpaperList(999999999);
					userImageList.addData(mPicData, true);
					if( mPicData.getDataid() > 0){
						// enqueue with a null callback sends the report without reacting to its
						// result.
						AppDepend.Ins.provideDataManager().logSetLockScreen(mPicData instanceof VideoData, mPicData
								.getDataid()).enqueue(null);
					}


					if (mLoadingStatus != Constant.WALLPAPER_LOAD_STATUS.LOAD_FINISHED) {
						ToastUtils.showShort("图片还没加载完毕，请稍后再设置。");
						return;
					}

					boolean hasSuspendPermission = true;
					// Overlay permission is checked only on API 24 and above; older versions count
					// as granted.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						hasSuspendPermission = Settings.canDrawOverlays(CommonUtils.getAppContext()) ;
					}
					if (hasSuspendPermission) {
						String sUrl = uri;
						// An empty origin uri falls back to the WallpaperData url.
						if (StringUtils.isEmpty(sUrl)) { // 没有原图地址时使用图片url
							sUrl = ((WallpaperData)mPicData).url;
						}
						LockScreenComponent.Ins.service().startLockScreenService(FullScreenPicActivity.this, sUrl);   // 启动锁屏服务
						if (ddLockPopup != null) {
							ddLockPopup.normalMode();
							ddLockPopup.showAtLocation(getRootView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
						} else {
							ToastUtils.showShort("设置失败");
						}
					} else {
						// Without overlay permission the service is not started; the popup is
						// shown in its permission-request mode instead.
						if (ddLockPopup != null) {
							ddLockPopup.permissionRequestedMode();
							ddLockPopup.showAtLocation(getRootView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
						} else {
							ToastUtils.showShort("设置失败");
						}
					}
				}
			});
		}
	};


	/**
	 * Favorite clicks always end in toggleFavorite: storage permission only decides whether
	 * storage directories are prepared first and whether a denied-permission dialog is shown
	 * before toggling.
	 */
	private View.OnClickListener favoriteClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mPicData == null || mActivity == null) {
				return;
			}

			String tag = "favorate status";
			DDLog.d(tag, "set favorate status: id = " + mPicData.getDataid());

			// 检查存储权限
            PermissionUtils.requestStoragePermission(mActivity, PermissionDialog.ACTION_MESSAGE_SAVE_TO_PHOTOS, new PermissionUtils.PermissionListener() {
                @Override
                public void onDenied(List<String> permissions, boolean alwaysDenied) {
                    // When permission is permanently denied, the toggle runs only after the user
                    // cancels the explanation dialog.
                    if (alwaysDenied) {
                        new PermissionDeniedDialog.Builder(mActivity).setCancelable(false)
                                .setMessage("开启存权限才能添加到相册中哦，请在设置应用权限中允许使用存储权限")
                                .permission(PermissionDeniedDialog.PERMISSTION_STORAGE)
                                .setOnCancelClickListener(dialog1 -> {
                                    toggleFavorite(mActivity, mPicData);
                                    dialog1.dismiss();
                                }).show();
                    } else {
                        toggleFavorite(mActivity, mPicData);
                    }
                }

                @Override
                public void onGranted(List<String> permissions, boolean immediate) {
                    // Storage directories are ensured before toggleFavorite may copy files into
                    // them.
                    DirManager.getInstance().checkStorageDir();
                    toggleFavorite(mActivity, mPicData);
                }
            });
		}
	};

	/**
	 * 收藏或取消收藏该图片
	 */
	private void toggleFavorite(Activity activity, BaseData data) {
		// The list is chosen from the data argument, while removal and addition below use
		// mPicData.
		DBList mDBList;
		if (data instanceof WallpaperData) {
			mDBList = (UserImageList) WallpaperListManager.getInstance().getWallpaperList(999999999);
		} else if (data instanceof VideoData) {
			mDBList = (UserVideoList) WallpaperListManager.getInstance().getWallpaperList(999999993);
		} else {
			ToastUtils.showShort("收藏失败！");
			return;
		}
		// Removing asks for confirmation; the list, icon and isFavorite change only when the left
		// button is pressed, and the right button leaves everything as it was.
		if (isFavorite){ // 更新 DB list
			new DDAlertDialog.Builder(activity)
                .setTitle(getResources().getString(R.string.wallpaperdd_alert_dialog_header))
                .setMessage(getResources().getString(R.string.wallpaperdd_on_remove_favorate_prompt))
                .setLeftButton(getResources().getString(R.string.wallpaperdd_text_ok_button), dialog -> {
                    mDBList.removeById(mPicData.getDataid());
                    favoriteButton.setImageDrawable(getResources().getDrawable(R.drawable.wallpaperdd_favorate_normal));
                    isFavorite = !isFavorite;
                    dialog.dismiss();
                })
                .setRightButton(getResources().getString(R.string.wallpaperdd_text_cancel_button), null)
                .show();
		} else {
			// Adding logs first, then updates the list, icon and flag at once; copying into the
			// gallery follows only for non-original items.
			logFavorate();

			if (activity instanceof WallpaperActivity) {
				StatisticsHelper.onEvent(activity, "CLICK_FAVORATE");
			}

			// 添加到收藏列表中
			mDBList.addData(mPicData, true);
			// 修改收藏按钮颜色
			favoriteButton.setImageDrawable(getResources().getDrawable(R.drawable.wallpaperdd_favorate_select));
			isFavorite = !isFavorite;

			if (isOriginRes) {
				DDLog.d(TAG, "点击收藏 原创的内容不能拷贝更新图库");
				return;
			}

			if (mPicData instanceof WallpaperData) {
				if (mLoadingStatus == Constant.WALLPAPER_LOAD_STATUS.LOAD_FINISHED ) {
					// The copy runs on a plain thread and copies the item that was favorited. The
					// toast text is the same whether or not the copy succeeds.
					final BaseData favoritedData = mPicData;
					// The item is captured in favoritedData before the thread starts, so paging to
					// another item during the copy does not change what is copied.
					new Thread() {
						@Override
						public void run() {
							final BaseData data = favoritedData;
							if (data == null) {
								return;
							}
							final WallpaperData wallpaperData = (WallpaperData) data;
							String url = wallpaperData.url;
							File cacheBmp = ImageLoaderUtils.findInCache(url);
							String dst = CommonUtils.getImageFilePath(url); // 保存在user文件夹
							String imageStorage = CommonUtils.getImageStoragePath(url);

							// Two steps: cache file into the user image path, then from there into
							// the system media storage path; the second runs only if the first
							// succeeds.
							if (MediaSyncUtils.copy2DestDir(cacheBmp, new File(dst))
									&& MediaSyncUtils.copyDownFile2StorageSysMedia(new File(dst),
									new File(imageStorage), false, 8)) {
								String msg = String.format(getResources().getString(R.string.wallpaperdd_favorate_success_prompt), "图片", imageStorage);
								ToastUtils.showLong("收藏成功，可以在\"我的图片\"中查看");
							}else{
								ToastUtils.showLong("收藏成功，可以在\"我的图片\"中查看");
							}
						}
					}.start();
				}else{
					ToastUtils.showLong("收藏成功，可以在\"我的图片\"中查看");
				}
			} else if (mPicData instanceof VideoData){
				String path = ((VideoData) mPicData).path;
				// Videos are copied to media storage only when their local file exists; otherwise
				// only the toast is shown.
				if (FileUtils.fileExists(path)) {
					final BaseData favoritedData = mPicData;
					new Thread() {
						@Override
						public void run() {
							final BaseData data = favoritedData;
							if (data == null) {
								return;
							}
							final VideoData videoData = (VideoData) data;
							String url = videoData.url;
							String storagePath = CommonUtils.getVideoStoragePath(url);
							// Copies the video's local file to the storage path derived from its
							// url.
							if (MediaSyncUtils.copyDownFile2StorageSysMedia(new File(videoData.path),
									new File(storagePath), true, 9)) {
								String msg = String.format(getResources().getString(R.string.wallpaperdd_favorate_success_prompt), "视频", storagePath);
								ToastUtils.showLong("收藏成功，可以在\"我的视频桌面\"中查看");
							}else{
								ToastUtils.showLong("收藏成功，可以在\"我的视频桌面\"中查看");
							}
						}
					}.start();
				}else{
					ToastUtils.showLong("收藏成功，可以在\"我的视频桌面\"中查看");
				}
			}
		}
	}

	/**
	 * Single-screen set: after the origin check, with the same destroy and id guards as the other
	 * handlers, hands off to setSingleScreenWallpaper.
	 */
	private View.OnClickListener singleScreenClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 设置单屏壁纸
			OriginManager.getInstance().checkOriginalUrl(mPicData, false, new OriginManager.OriginPicInfoListener() {
				@Override
				public void onStatus(int picId, String uri){
					if (CommonUtils.isDestroy(FullScreenPicActivity.this)) {
						return;
					}
					if (mPicData == null || mPicData.getDataid() != picId) {
						return;
					}

					setSingleScreenWallpaper();
				}
			});
		}
	};


	/**
	 * Dismisses the panel and records the item before the load check, so the item is recorded even
	 * when setting is refused. On success it casts mPicData to WallpaperData for the task, so it
	 * expects a picture item.
	 */
	private void setSingleScreenWallpaper() {
		if (mSetWallpaperPanel != null && mSetWallpaperPanel.isShowing()) {
			mSetWallpaperPanel.dismiss();
		}
		if (mPicData == null) {
			return;
		}
		if (FullScreenPicActivity.this instanceof WallpaperActivity) {
			StatisticsHelper.onEvent(FullScreenPicActivity.this, "CLICK_SET_SINGLE");
		}
		// add this pic to wallpaperlist
		UserImageList userImageList = (UserImageList) WallpaperListManager.getInstance().getWallpaperList(999999999);
		userImageList.addData(mPicData, true);

		if (mLoadingStatus == Constant.WALLPAPER_LOAD_STATUS.LOAD_FINISHED) {
			WallpaperSetTask task = new WallpaperSetTask(FullScreenPicActivity.this);
			task.message = "正在设置壁纸...";
			task.wallpaperId = mPicData.getDataid();
			task.wallpaperData = new WallpaperData((WallpaperData)mPicData);
			// getOneScreenBmp runs on the UI thread here; the task only receives the finished
			// bitmap.
			task.execute(getOneScreenBmp());
			logSetWallpaper();
		} else {
			ToastUtils.showShort("图片还没加载完毕，请稍后再设置。");
		}
	}

	/**
	 * Pictures need an existing regular file at localPath, or nothing happens; videos are handed
	 * to the upload page without a file check. The result comes back to onActivityResult under
	 * uploadRequestCode.
	 */
	private void uploadPic() {
		if (mPicData == null) {
			return;
		}

		if (mPicData instanceof WallpaperData) {
			WallpaperData data = (WallpaperData) mPicData;
			String path = data.localPath;
			if (path == null) {
				return;
			}

			File file = new File(path);
			if (file.isFile() && file.exists()) {
				UploadEntranceActivity.startForResult(mActivity, uploadRequestCode, data, false);
			}
		} else if (mPicData instanceof VideoData) {
			UploadEntranceActivity.startForResult(mActivity, uploadRequestCode, mPicData, false);
		}
	}

	/**
	 * Shows the login dialog, logs in through the given share media, and on success closes the
	 * dialog and continues straight into uploadPic.
	 */
	private void loginThenUpload(ShareMedia shareMedia) {
		WallpaperLoginUtils.showLoginDialog(this);
		WallpaperLoginUtils.getInstance().login(this, shareMedia, new WallpaperLoginUtils.OnLoginListener() {
			@Override
			protected void onLoginSuccess() {
				WallpaperLoginUtils.closeLoginDialog();
				StatisticsHelper.onEvent(FullScreenPicActivity.this, "UPLOAD_LOGIN_SUCCESS");
				uploadPic();
			}
		});
	}

	/**
	 * 按图片与壁纸的宽高比计算尺寸后设置壁纸
	 */
	private void setStretchedWallpaper() {
		if (mPicData == null) {
			return;
		}
		if (this instanceof WallpaperActivity) {
			StatisticsHelper.onEvent(this, "CLICK_SET_SINGLE");
		}
		if (mLoadingStatus != Constant.WALLPAPER_LOAD_STATUS.LOAD_FINISHED) {
			ToastUtils.showShort("图片还没加载完毕，请稍后再设置。");
			return;
		}
		int desiredWidth = WallpaperManager.getInstance(CommonUtils.getAppContext()).getDesiredMinimumWidth();
		int desiredHeight = WallpaperManager.getInstance(CommonUtils.getAppContext()).getDesiredMinimumHeight();
		PicSize picSize = getPicSize();
		// Zero or negative sizes are refused here, which also keeps the divisions below from
		// dividing by zero.
		if (picSize == null || picSize.width <= 0 || picSize.height <= 0) {
			ToastUtils.showShort("图片加载失败，请稍后再设置。");
			return;
		}
		float picRatio = (float) picSize.width / picSize.height;
		// If the desired size is unknown (0 or below), desiredRatio is 0, so the comparison below
		// always fails and the screen-height scaling is used.
		float desiredRatio = desiredWidth > 0 && desiredHeight > 0 ? (float) desiredWidth / desiredHeight : 0.0f;
		UserImageList userImageList = (UserImageList) WallpaperListManager.getInstance().getWallpaperList(999999999);

		int bmpWidth = desiredWidth;
		int bmpHeight = desiredHeight;
		// Example: a 1920x1080 picture on a 2340-pixel-tall screen gets bmpHeight 2340 and
		// bmpWidth 1920*2340/1080 = 4160 in integer math.
		if (!(picRatio < desiredRatio && picRatio < 0.9)) {
			// 按屏幕真实高度等比缩放
			bmpHeight = ScreenUtils.getScreenRealHeight();
			bmpWidth = picSize.width * bmpHeight / picSize.height;
		}
		userImageList.addData(mPicData, true);

		if (mLoadingStatus == Constant.WALLPAPER_LOAD_STATUS.LOAD_FINISHED) {
			WallpaperSetTask task = new WallpaperSetTask(FullScreenPicActivity.this);
			task.message = "正在设置壁纸...";
			task.wallpaperId = mPicData.getDataid();
			task.wallpaperData = new WallpaperData((WallpaperData) mPicData);
			// This path passes false for applyToHomeScreen, unlike the single-screen and scroll
			// paths, which keep the default true.
			task.applyToHomeScreen = false;
			task.execute(getBitmap(bmpWidth, bmpHeight));
			logSetWallpaper();
		} else {
			ToastUtils.showShort("图片还没加载完毕，请稍后再设置。");
		}
	}

	/**
	 * Logs the click, then after the origin check calls setBySystemSettings with a null scene and
	 * without the destroy and id checks the other handlers make.
	 */
	private View.OnClickListener systemSettingClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (FullScreenPicActivity.this instanceof WallpaperActivity) {
				StatisticsHelper.onEvent(FullScreenPicActivity.this, "CLICK_BUTTON_SET_BY_SYS");
			}
			OriginManager.getInstance().checkOriginalUrl(mPicData, false, new OriginManager.OriginPicInfoListener() {
				@Override
				public void onStatus(int picId, String uri) {
					FullScreenPicActivity.this.setBySystemSettings(null);
				}
			});
		}
	};

	/**
	 * Hands the picture file to the system's wallpaper setter with the given scene. Original
	 * pictures need their downloaded localPath; others need loading to have finished and first get
	 * the cache-to-user-dir copy. The item is added to the list before either check.
	 */
	private void setBySystemSettings(String sceen) {
		// The cast comes before the null check, so mPicData must be a WallpaperData or null here.
		final WallpaperData wallpaperData = (WallpaperData) mPicData;
		if (wallpaperData == null) {
			ToastUtils.showShort("很抱歉，打开系统设置失败。");
			return;
		}
		String url = wallpaperData.url;
		if (url == null || url.length() == 0) {
			ToastUtils.showShort("很抱歉，打开系统设置失败。");
			return;
		}
		if (this instanceof WallpaperActivity) {
			UmengEvent.logWallpaperDetailSystemSettingWallpaper();
		}
		UserImageList userImageList = (UserImageList) WallpaperListManager.getInstance().getWallpaperList(999999999);
		userImageList.addData(mPicData, true);

		if (wallpaperData.original) {
			if (FileUtils.fileExists(wallpaperData.localPath)) {
				if (!SetWallpaperUtils.sysSetWallpaper(this, wallpaperData.localPath, sceen)) {
					ToastUtils.showShort("很抱歉，打开系统设置失败。");
				}
			} else {
				ToastUtils.showShort("请先点击下载");
			}
		} else {
			if (mLoadingStatus == Constant.WALLPAPER_LOAD_STATUS.LOAD_FINISHED) {
				String dst = CommonUtils.getImageFilePath(wallpaperData.url); // 保存在user文件夹
				File imageFile = ImageLoaderUtils.findInCache(wallpaperData.url);
				copy2UserDir(imageFile, new File(dst));
				// After the copy, the path handed over is still localPath, not the dst that was
				// just copied to.
				if (!SetWallpaperUtils.sysSetWallpaper(this, wallpaperData.localPath, sceen)) {
					ToastUtils.showShort("很抱歉，打开系统设置失败。");
				}
			} else {
				ToastUtils.showShort("图片还没加载完毕，请稍后再设置。");
			}
		}
	}

	private View.OnTouchListener panelTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Consumes every touch on the panel's content view and closes the panel.
			mSetWallpaperPanel.dismiss();
			return true;
		}
	};

	/**
	 * Scroll-screen set: the same guarded flow as the single-screen set, but the task receives
	 * getScrollBmp and shows its own progress message.
	 */
	private View.OnClickListener scrollScreenClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mSetWallpaperPanel != null && mSetWallpaperPanel.isShowing()) {
				mSetWallpaperPanel.dismiss();
			}

			// 用户操作之前，首先检测原创的状态
			OriginManager.getInstance().checkOriginalUrl(mPicData, false, new OriginManager.OriginPicInfoListener() {
				@Override
				public void onStatus(int picId, String uri) {
					if (CommonUtils.isDestroy(FullScreenPicActivity.this)) {
						return;
					}
					if (mPicData == null || mPicData.getDataid() != picId) {
						return;
					}

					if (FullScreenPicActivity.this instanceof WallpaperActivity) {
						UmengEvent.logWallpaperDetailSetScrollScreenWallpaper();
					}

					UserImageList userImageList = (UserImageList) WallpaperListManager.getInstance().getWallpaperList
							(999999999);
					// The item is recorded before the load check, so it is added even when the
					// toast stops the set.
					userImageList.addData(FullScreenPicActivity.this.mPicData, true);

					if (mLoadingStatus == Constant.WALLPAPER_LOAD_STATUS.LOAD_FINISHED) {
						WallpaperSetTask task = new WallpaperSetTask(FullScreenPicActivity.this);
						task.message = "正在设置滚屏壁纸...";
						task.wallpaperId = mPicData.getDataid();
						task.wallpaperData = new WallpaperData((WallpaperData) mPicData);
						task.execute(getScrollBmp());
						logSetWallpaper();
					} else {
						ToastUtils.showShort("图片还没加载完毕，请稍后再设置。");
					}
				}
			});
		}
	};

}
