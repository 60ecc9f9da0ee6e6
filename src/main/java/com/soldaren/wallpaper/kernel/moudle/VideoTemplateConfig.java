/*
 * Supplies the video-template editor with this app's storage folders, placeholder image, picker
 * screens, ad hooks, network calls and statistics by implementing IVideoTemplateConfig. Most
 * methods delegate to DirManager or to the data manager from AppDepend.Ins and keep no state of
 * their own. When an edit finishes, onVideoEditComplete scans the video into the media store, adds
 * a VideoData built by createVideoData to the user-made list, and shows a centred finish popup.
 * That popup's buttons lead to upload, share, close or the user's works. Upload goes through
 * forwardUpload and uploadVideo, which require a logged-in user before the upload page opens.
 */
package com.soldaren.wallpaper.kernel.moudle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melnodex.componentbase.template.config.IPraiseAndDissClickListener;
import com.melnodex.componentbase.template.config.ISelectPicPopupWindow;
import com.melnodex.componentbase.template.config.IVideoTemplateConfig;
import com.melnodex.componentbase.template.config.OnRewardVerifyListener;
import com.soldaren.common.net.Call;
import com.soldaren.common.share.ShareMedia;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.ui.adapter.IAdapterNativeAd;
import com.soldaren.common.ui.view.popup.CenterPopupWindow;
import com.soldaren.common.utils.CacheUtils;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.commonres.ui.ProtocolClickableSpan;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ad.nativead.ListNativeAd;
import com.soldaren.wallpaper.ad.rewardad.AERewardAd;
import com.soldaren.wallpaper.data.file.cache.DirManager;
import com.soldaren.wallpaper.data.file.cache.EExternalCacheDir;
import com.soldaren.wallpaper.data.file.cache.EStorageDir;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.ServerConfig;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.list.UserMadeList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.ui.SelectMusicActivity;
import com.soldaren.wallpaper.ui.local.LocalDataActivity;
import com.soldaren.wallpaper.ui.local.LocalDataOption;
import com.soldaren.wallpaper.ui.upload.UploadEntranceActivity;
import com.soldaren.wallpaper.ui.webview.WebViewActivity;
import com.soldaren.wallpaper.user.UserLoginActivity;
import com.soldaren.wallpaper.user.UserMadeActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.utils.WallpaperShareUtils;
import com.soldaren.wallpaper.view.popup.SelectPicPopupWindow;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds no fields; each call reads shared singletons such as DirManager, AppDepend.Ins,
 * WallpaperLoginUtils and ServerConfig at the moment it runs.
 */
public class VideoTemplateConfig implements IVideoTemplateConfig {
	@Override
	public String getImageCacheDir() {
		return DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.IMAGE);
	}

	@Override
	public String getAETemplateDir() {
		return DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.AE_TEMPLATE);
	}

	@Override
	public String getAEFontDir() {
		return DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.FONT);
	}

	/**
	 * The AE JSON temp folder, the add-audio temp folder and the AE template folder all resolve to
	 * the same AE_TEMPLATE cache directory, so files written under any of them share one place.
	 */
	@Override
	public String getAEJsonTempDir() {
		return DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.AE_TEMPLATE);
	}

	@Override
	public String getAddAudioTempDir() {
		return DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.AE_TEMPLATE);
	}

	/**
	 * Edit records go to a storage directory (USER_SLIDE), unlike the other folder getters, which
	 * all use external cache directories.
	 */
	@Override
	public String getVideoEditRecordDir() {
		return DirManager.getInstance().getStorageDir(EStorageDir.USER_SLIDE);
	}


	@Override
	public int getImagePlaceholder() {
		return R.drawable.wallpaperdd_ic_stub;
	}

	@Override
	public void startSlideSelectMusicActivity(Fragment fragment, int requestCode) {
		SelectMusicActivity.startForResult(fragment, requestCode);
	}

	@Override
	public ISelectPicPopupWindow createSelectPicPopupWindow(Fragment fragment) {
		return new SelectPicPopupWindow.Builder(fragment)
				.build();
	}

	/**
	 * A null activity makes the call a no-op, so no result will arrive for requestCode. Otherwise
	 * the local picker opens in select mode, capped at maxSize items and showing the picked count
	 * in its title.
	 */
	@Override
	public void selectMultiPic(Activity activity, int maxSize, int requestCode) {
		if (activity == null) {
			return;
		}
		LocalDataActivity.startForResult(activity, requestCode,
				new LocalDataOption()
						.setPageType(LocalDataOption.EPageType.SELECT)
						.setDataType(253)
						.setSelectMaxSize(maxSize)
						.setShowTitleNum(true)
		);
	}

	@Override
	public IAdapterNativeAd getTempAdapterNativeAd(String jsonUrl) {
		return new ListNativeAd(jsonUrl);
	}

	@Override
	public boolean isSupport64Abi() {
		// Always false, whatever ABIs the device has.
		return false;
	}

	/**
	 * This and the following network and logging methods pass their arguments straight to the data
	 * manager and return its Call, so the caller decides when and how to run it.
	 */
	@Override
	public Call<byte[]> getAETempList(int type, int count, int pageId, String targetId) {
		return AppDepend.Ins.provideDataManager().getAETempList(type, count, pageId, targetId);
	}

	@Override
	public Call<Void> logClickListItem(String id) {
		return AppDepend.Ins.provideDataManager().logClickListItem(id);
	}

	@Override
	public Call<Void> logAETempDown(int type, int count) {
		return AppDepend.Ins.provideDataManager().logAETempDown(type, count);
	}

	@Override
	public Call<Void> logAETempMix(int type, int count) {
		return AppDepend.Ins.provideDataManager().logAETempMix(type, count);
	}

	@Override
	public Call<Void> logAETempSave(int type, int count) {
		return AppDepend.Ins.provideDataManager().logAETempSave(type, count);
	}

	@Override
	public Call<Void> logAETempView(int type, int count, String id) {
		return AppDepend.Ins.provideDataManager().logAETempView(type, count, id);
	}

	@Override
	public Call<byte[]> getStickerList(int type, int position, int style, int category) {
		return AppDepend.Ins.provideDataManager().getStickerList(type, position, style, category);
	}

	@Override
	public int getAETempSOVersion() {
		return AppDepend.Ins.provideDataManager().getAETempSOVersion();
	}

	@Override
	public void setAETempSOVersion(int count) {
		// The value is passed straight through to the data manager's stored AE template SO
		// version.
		AppDepend.Ins.provideDataManager().setAETempSOVersion(count);
	}

	@Override
	public boolean isShowRewardAd() {
		return AERewardAd.isShowRewardAd();
	}

	/**
	 * Returns true only when a reward ad was started, with listener handed to it. False means no
	 * ad was shown and listener was not used, so the caller carries on by itself.
	 */
	@Override
	public boolean checkShowRewardAd(Activity activity, OnRewardVerifyListener listener) {
		if (isShowRewardAd()) {
			AERewardAd rewardAd = new AERewardAd();
			rewardAd.showRewardAd(activity, listener);
			return true;
		}
		return false;
	}

	@Override
	public List<String> getSelectPicList(Intent data) {
		// A null intent gives null, but a missing extra gives an empty list.
		if (data == null) {
			return null;
		}
		List<String> result = new ArrayList<>();
		ArrayList<BaseData> arrayList = data.getParcelableArrayListExtra("key_select_datas");
		if (arrayList != null) {
			for (BaseData baseData : arrayList) {
				// Only WallpaperData entries contribute, by their url. For example, three selected
				// items of which one is another BaseData type yield two urls, in selection order.
				if (baseData instanceof WallpaperData) {
					result.add(((WallpaperData) baseData).url);
				}
			}
		}
		return result;
	}

	@Override
	public void checkStorageDir() {
		DirManager.getInstance().checkStorageDir();
	}

	@Override
	public Call<Void> logClickListItem(String type, int position, String templateId) {
		return AppDepend.Ins.provideDataManager().logClickListItem(type, position, templateId);
	}

	@Override
	public Call<Void> logPraiseAndDiss(IPraiseAndDissClickListener.TYPE praiseState, IPraiseAndDissClickListener.RES res_type, int position, int resId) {
		com.soldaren.wallpaper.listeners.IPraiseAndDissClickListener.TYPE praiseNow;
		com.soldaren.wallpaper.listeners.IPraiseAndDissClickListener.RES res;
		// Converts the component-base enums to the app's own listener enums by constant name, so
		// both must declare the same names. Enum.valueOf throws IllegalArgumentException for a
		// name the app enum lacks, and a null argument fails with NullPointerException.
		praiseNow = com.soldaren.wallpaper.listeners.IPraiseAndDissClickListener.TYPE.valueOf(praiseState.name());
		res = com.soldaren.wallpaper.listeners.IPraiseAndDissClickListener.RES.valueOf(res_type.name());
		return AppDepend.Ins.provideDataManager().logPraiseAndDiss(praiseNow, res, position, resId);
	}

	private void forwardUpload(final Activity activity, final int clickFrom, final CenterPopupWindow popupWindow, final String path, final int duration, final boolean hasVoice, View view) {
		// The clicked view is accepted but not passed on; the call goes straight to uploadVideo
		// with the same popup and video details.
		uploadVideo(activity, clickFrom, popupWindow, path, duration, hasVoice);
	}

	// Logs in through the given media, then opens the upload page; the popup is shown again if login does not succeed.
	private void loginAndUpload(final Activity activity, final CenterPopupWindow popupWindow, final int clickFrom, final String path, final ShareMedia shareMedia, final int duration, final boolean hasVoice) {
		WallpaperLoginUtils.showLoginDialog(activity);
		WallpaperLoginUtils.getInstance().login(activity, shareMedia, new WallpaperLoginUtils.OnLoginListener() {
			@Override
			protected void onLoginSuccess() {
				WallpaperLoginUtils.closeLoginDialog();
				UmengEvent.logVideoEditFinishUploadClick(clickFrom);
				// Passes true to UploadEntranceActivity, whereas uploadVideo passes false.
				UploadEntranceActivity.start(activity, createVideoData(path, duration, hasVoice), true);
			}

			@Override
			protected void onCancel() {
				super.onCancel();
				// Re-shows the finish popup so the user can choose again, but only while the
				// activity is not finishing and the popup is not already visible.
				if (!activity.isFinishing() && popupWindow != null && !popupWindow.isShowing()) {
					popupWindow.show();
				}
			}

			@Override
			protected void onLoginFailed(String msg) {
				super.onLoginFailed(msg);
				// Same guard as on cancel, so a failed login also returns the user to the finish
				// popup.
				if (!activity.isFinishing() && popupWindow != null && !popupWindow.isShowing()) {
					popupWindow.show();
				}
			}
		});
	}

	private void uploadVideo(final Activity activity, final int clickFrom, final CenterPopupWindow popupWindow, final String path, final int duration, final boolean hasVoice) {
		// Returns early when the activity has no window.
		if (activity.getWindow() == null) {
			return;
		}
		// The popup is dismissed before either branch, so it is not left over the login or upload
		// screen.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		// Without a login only the login screen opens, and this method does not resume the upload
		// once login completes.
		if (!WallpaperLoginUtils.getInstance().isLogin()) {
			UserLoginActivity.start(activity);
			return;
		}
		UmengEvent.logVideoEditFinishUploadClick(clickFrom);
		UploadEntranceActivity.start(activity, createVideoData(path, duration, hasVoice), false);
	}

	/**
	 * Builds a local VideoData for a just-rendered file: path, url and preview_url all point at
	 * the local file, the thumbnail comes from CommonUtils, and every counter starts at zero. User
	 * fields are filled only while logged in, so for a guest suid, uname, user_pic_url and
	 * user_token keep whatever VideoData defaults to.
	 */
	private VideoData createVideoData(String path, int duration, boolean has_sound) {
		VideoData videoData = new VideoData();
		videoData.setDataid(CacheUtils.generateLocalDataID(path));
		videoData.path = path;
		videoData.url = path;
		videoData.preview_url = path;
		videoData.thumb_url = CommonUtils.createSlideVideoThumbnails(path);
		videoData.duration = duration;
		if (WallpaperLoginUtils.getInstance().isLogin()) {
			UserData userData = WallpaperLoginUtils.getInstance().getUserData();
			videoData.suid = userData.getSuid();
			videoData.user_pic_url = userData.getPic();
			videoData.uname = userData.getName();
			videoData.user_token = userData.getUtoken();
		}
		videoData.user_id = CommonUtils.getUserID();
		// Uses device local time in 24-hour form, so a quarter past two in the afternoon ends in
		// 14:15:00 after the date.
		videoData.upload_date = DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date()).toString();
		// The size is read from the file at path and cast to int.
		videoData.size_in_byte = (int) FileUtils.getDirSize(path);
		videoData.has_sound = has_sound;
		videoData.webp_url = "";
		videoData.intro = "";
		videoData.from = "videopattern";
		videoData.isnew = 0;
		videoData.category = 0;
		videoData.view_count = 0;
		videoData.downnum = 0;
		videoData.sharenum = 0;
		videoData.set_count = 0;
		videoData.commentnum = 0;
		videoData.praisenum = 0;
		videoData.dissnum = 0;
		videoData.hotcmt = null;
		videoData._id = 0L;
		videoData.original = false;
		return videoData;
	}

	@Override
	public void onVideoEditComplete(final Activity activity, int dataId, final int clickFrom, String originFrom, final String path, final int duration, final boolean hasVoice, int touch, int late_time) {
		//刷新相册
		CommonUtils.sysMediaScanVideo(path);
		//加入到个人作品列表
		UserMadeList userMadeList = (UserMadeList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_MADE_LIST);
		userMadeList.addData(createVideoData(path, duration, hasVoice), false);
		showRecordFinishDialog(activity, clickFrom, path, duration, hasVoice);
	}

	private void showRecordFinishDialog(final Activity activity, final int clickFrom, final String path, final int duration, final boolean hasVoice) {
		// Inflating against the decor view with attachToRoot false lets the root's layout params
		// resolve without adding the view to the window, since CenterPopupWindow shows it instead.
		// This needs activity.getWindow() to be non-null.
		View popupView = LayoutInflater.from(activity).inflate(R.layout.wallpaperdd_dialog_slide_record_finish, (ViewGroup) activity.getWindow().getDecorView(), false);
		final CenterPopupWindow popupWindow = new CenterPopupWindow.Builder(activity)
				.setContentView(popupView)
				.build();
		// Upload goes through forwardUpload, which opens the login screen instead when no user is
		// logged in.
		popupView.findViewById(R.id.upload_fl).setOnClickListener(v -> forwardUpload(activity, clickFrom, popupWindow, path, duration, hasVoice, v));

		popupView.findViewById(R.id.share_fl).setOnClickListener(v -> {
			UmengEvent.logVideoEditFinishShareClick(clickFrom);
			WallpaperShareUtils.shareLocalVideo(activity, path, "分享个视频给你做壁纸吧，希望你喜欢^_^\n");

		});
		// Close only dismisses the popup; look also opens the user's works screen before
		// dismissing.
		popupView.findViewById(R.id.close_iv).setOnClickListener(v -> {
			UmengEvent.logVideoEditFinishCloseClick(clickFrom);
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
		});
		popupView.findViewById(R.id.look_fl).setOnClickListener(v -> {
			UmengEvent.logVideoEditFinishLookClick(clickFrom);
			UserMadeActivity.start(activity);
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
		});
		TextView tvPromotion = (TextView) popupView.findViewById(R.id.promotion_tv);
		// The promotion line is driven by server config. An empty or missing description hides the
		// TextView; otherwise the whole description becomes one clickable span.
		String promotionDesc = ServerConfig.getString("douyin_promotion_desc", "");
		if (!StringUtils.isEmpty(promotionDesc)) {
			SpannableStringBuilder builder = new SpannableStringBuilder(promotionDesc);
			ProtocolClickableSpan span = new ProtocolClickableSpan(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The URL is read at click time, not when the dialog is built, so it reflects
					// the config current at the tap.
					String url = ServerConfig.getString("douyin_promotion_url", "");
					WebViewActivity.start(activity, url, "活动详情", false);
					StatisticsHelper.onEvent(activity, "EVENT_DOUYIN_PROMOTION_CLICK", "AE模板");
				}
			}, true, R.color.wallpaperdd_theme_color);
			builder.setSpan(span, 0, promotionDesc.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tvPromotion.setText(builder);
			// A transparent highlight avoids a coloured flash over the span when tapped, and
			// LinkMovementMethod is needed for the TextView to dispatch clicks to the span at all.
			tvPromotion.setHighlightColor(Color.TRANSPARENT);
			tvPromotion.setMovementMethod(LinkMovementMethod.getInstance());
			tvPromotion.setVisibility(View.VISIBLE);
		} else {
			tvPromotion.setVisibility(View.GONE);
		}
		// Shown last, once every listener and the promotion text have been set.
		popupWindow.show();
	}
}
