/*
 * Adapts the slide-video component to the app: images, cache lookup, directories, SDK init and
 * reward ads are delegated to app utilities, and both ad methods pass the same value 1002. When a
 * recording finishes, onVideoRecordComplete calls sysMediaScanVideo on the file, inserts a locally
 * built VideoData into the user-made list, and then shows a centred popup offering upload, share,
 * view and close. Upload sends a logged-out user to the login screen, and sends a logged-in user
 * to the upload screen while finishing the current Activity. createVideoData turns a recorded file
 * and its cover into list-ready VideoData for both the list and the upload screen.
 */
package com.soldaren.wallpaper.kernel.moudle;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melnodex.componentbase.slidevideo.config.ISlideVideoConfig;
import com.melnodex.componentbase.template.config.OnRewardVerifyListener;
import com.soldaren.common.BaseApplicatoin;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.share.ShareMedia;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.ui.view.popup.CenterPopupWindow;
import com.soldaren.common.utils.CacheUtils;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ad.rewardad.RewardVideoAd;
import com.soldaren.wallpaper.data.file.cache.DirManager;
import com.soldaren.wallpaper.data.file.cache.EExternalCacheDir;
import com.soldaren.wallpaper.data.file.cache.EExternalFileDir;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.list.UserMadeList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.ui.SelectMusicActivity;
import com.soldaren.wallpaper.ui.upload.UploadEntranceActivity;
import com.soldaren.wallpaper.user.UserLoginActivity;
import com.soldaren.wallpaper.user.UserMadeActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ImageLoaderUtils;
import com.soldaren.wallpaper.utils.SlideLanSongUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.utils.WallpaperShareUtils;

import java.io.File;
import java.util.Date;

/**
 * 滑动视频组件配置实现类
 */

public class MSlideVideoConfig implements ISlideVideoConfig {
	@Override
	public boolean checkShowRewardAd(Activity activity, OnRewardVerifyListener listener) {
		// Uses the same 1002 value as isShowSlideVideoAd, so the visibility check and the show
		// call refer to one setting.
		return RewardVideoAd.checkShowRewardAd(activity, 1002, listener);
	}

	@Override
	public void displayImage(String imgUrl, ImageView view) {
		GlideImageLoader.bindImage(BaseApplicatoin.getContext(), imgUrl, view,
				(int) DensityUtils.dp2px(4.0F));
	}

	@Override
	public File findImageInCache(String url) {
		return ImageLoaderUtils.findInCache(url);
	}

	@Override
	public String generateSlideVideoName(String music_name, int duration, String copyright_url) {
		return CommonUtils.generateSlideVideoName(music_name, duration, copyright_url);
	}

	@Override
	public String getSlideRecordDir() {
		return DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.RECORD);
	}

	@Override
	public String getUserSlideDir() {
		return DirManager.getInstance().getExternalFileDir(EExternalFileDir.USER_SLIDE);
	}

	@Override
	public boolean initLanSongSDK() {
		return SlideLanSongUtils.initSDK();
	}

	@Override
	public boolean isShowSlideVideoAd() {
		return RewardVideoAd.isShowRewardAd(1002);
	}

	@Override
	public Bitmap loadImageSync(String imgUrl) {
		return ImageLoaderUtils.loadImageSync(imgUrl);
	}

	@Override
	public void onVideoRecordComplete(Activity activity, String video_url, String cover_url, int duration) {
		// The video is added to the user-made list before the popup appears, so the entry already
		// exists when the look button opens UserMadeActivity. The cast relies on the manager
		// returning a UserMadeList for LID_USER_MADE_LIST.
		CommonUtils.sysMediaScanVideo(video_url);
		//放到个人录制列表首行
		((UserMadeList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_MADE_LIST)).addData(createVideoData(video_url, cover_url, duration), false);

		showRecordFinishDialog(activity, video_url, cover_url, duration);
	}

	@Override
	public void startSlideSelectMusicActivity(Activity activity, int requestCode) {
		SelectMusicActivity.startForResult(activity, requestCode);
	}

	/**
	 * 录制完成后显示的弹出窗
	 *
	 * @param activity   当前activity
	 * @param video_url  生成的视频文件路径
	 * @param cover_url  视频封面图地址
	 * @param video_time 视频时长
	 */
	private void showRecordFinishDialog(Activity activity, String video_url, String cover_url, int video_time) {

		// A null Activity, or one without a window, cannot host the popup, so no upload, share or
		// view option is offered.
		if (activity == null || activity.getWindow() == null) {
			return;
		}

		// The decor view is used only for layout params because attachToRoot is false; the popup
		// holds the inflated view.
		View dialogView = LayoutInflater.from(activity).inflate(R.layout.wallpaperdd_dialog_slide_record_finish,
				(ViewGroup) activity.getWindow().getDecorView(), false);
		CenterPopupWindow centerPopupWindow = new CenterPopupWindow.Builder(activity)
				.setContentView(dialogView)
				.build();

		// Upload dismisses this popup inside uploadSlideVideo, while share leaves it open so
		// another action can still be chosen.
		dialogView.findViewById(R.id.upload_fl).setOnClickListener(v -> uploadSlideVideo(activity, centerPopupWindow, video_url, cover_url, video_time));

		dialogView.findViewById(R.id.share_fl).setOnClickListener(v -> {
			//统计预览页点击事件
			UmengEvent.logSlidePreviewClick("录制完成-分享");
			WallpaperShareUtils.shareLocalVideo(activity, video_url, BaseApplicatoin.getContext().getResources().getString(R.string.wallpaperdd_text_share_video_message));
		});

		dialogView.findViewById(R.id.close_iv).setOnClickListener(v -> {
			if (centerPopupWindow != null) {
				centerPopupWindow.dismiss();
			}
		});

		// Viewing opens the user-made list and closes the popup, but the recording Activity stays
		// open.
		dialogView.findViewById(R.id.look_fl).setOnClickListener(v -> {
			//统计预览页点击事件
			UmengEvent.logSlidePreviewClick("录制完成-查看");
			UserMadeActivity.start(activity);

			if (centerPopupWindow != null) {
				centerPopupWindow.dismiss();
			}
		});

		centerPopupWindow.show();
	}

	/**
	 * 上传滑屏视频
	 */
	private void uploadSlideVideo(Activity activity, CenterPopupWindow centerPopupWindow, String video_url, String cover_url, int video_time) {
		// The same window guard as the popup, since the click can arrive after the Activity has
		// gone.
		if (activity == null || activity.getWindow() == null) {
			return;
		}

		// The popup is dismissed first so it does not stay over the login or upload screen.
		if (centerPopupWindow != null && centerPopupWindow.isShowing()) {
			centerPopupWindow.dismiss();
		}

		//上传video_url视频
		StatisticsHelper.onEvent(activity, "UPLOAD_CLICK_UPLOAD");
		// 判断用户是否登录，没有登录跳转到登录界面
		if (!WallpaperLoginUtils.getInstance().isLogin()) {
			StatisticsHelper.onEvent(activity, "UPLOAD_CLICK_UPLOAD_UNLOGIN");
			UserLoginActivity.start(activity);
		} else {
			StatisticsHelper.onEvent(activity, "UPLOAD_CLICK_UPLOAD_LOGIN");
			//统计预览页点击事件
			UmengEvent.logSlidePreviewClick("录制完成-上传");
			// Starts the upload screen with a fresh VideoData built from the same files, then
			// finishes the recording Activity unless it is already finishing.
			UploadEntranceActivity.start(activity, createVideoData(video_url, cover_url, video_time), true);

			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * 如果有需要可以在弹出窗中执行登录，登陆成功后后再调用上传操作
	 */
	private void loginAndUploadSlideVideo(Activity activity, CenterPopupWindow centerPopupWindow, ShareMedia shareMedia, String video_url, String cover_url, int video_time) {
		//登录
		WallpaperLoginUtils.showLoginDialog(activity);
		// Logs in with the given ShareMedia after showing the login dialog. Cancel or failure
		// shows the record popup again if the Activity is alive and the popup is hidden. Success
		// closes the dialog and continues to the upload screen the same way uploadSlideVideo does.
		WallpaperLoginUtils.getInstance().login(activity, shareMedia, new WallpaperLoginUtils.OnLoginListener() {
			@Override
			protected void onCancel() {
				super.onCancel();

				//显示弹出窗
				if (!activity.isFinishing() && centerPopupWindow != null && !centerPopupWindow.isShowing()) {
					centerPopupWindow.show();
				}
			}

			@Override
			protected void onLoginFailed(String msg) {
				super.onLoginFailed(msg);

				//显示弹出窗
				if (!activity.isFinishing() && centerPopupWindow != null && !centerPopupWindow.isShowing()) {
					centerPopupWindow.show();
				}
			}

			@Override
			protected void onLoginSuccess() {
				WallpaperLoginUtils.closeLoginDialog();
				StatisticsHelper.onEvent(activity, "UPLOAD_LOGIN_SUCCESS");
				//统计预览页点击事件
				UmengEvent.logSlidePreviewClick("录制完成-上传");
				UploadEntranceActivity.start(activity, createVideoData(video_url, cover_url, video_time), true);
				if (!activity.isFinishing()) {
					activity.finish();
				}
			}
		});
	}

	/**
	 * 组装 VideoData，用于用户的列表展示
	 */
	private VideoData createVideoData(String video_url, String cover_url, int video_time) {
		VideoData videoData = new VideoData();
		// The data id is derived from the video path, not assigned by a server.
		videoData.setDataid(CacheUtils.generateLocalDataID(video_url));
		videoData.setName("");
		videoData.path = video_url;
		// path, url and preview_url all point at the local video file.
		videoData.url = videoData.path;
		videoData.preview_url = videoData.url;
		//复制一份封面到视频缩略图目录下
		String saveDir = DirManager.getInstance().getExternalFileDir(EExternalFileDir.VIDEO_THUMB);
		// The thumbnail name is the cache key of the cover path, so a cover already copied into
		// the thumbnail directory is reused without copying it again.
		String fileName = CacheUtils.generateCacheKey(cover_url, false);
		if (!FileUtils.fileExists(saveDir + fileName)) {
			// If the copy fails, the thumbnail falls back to the original cover path.
			if (FileUtils.fileCopy(new File(cover_url), new File(saveDir + fileName))) {
				//复制成功
				videoData.thumb_url = saveDir + fileName;
			} else {
				//复制失败直接拿源图用
				videoData.thumb_url = cover_url;
			}
		} else {
			videoData.thumb_url = saveDir + fileName;
		}

		videoData.duration = video_time;
		// User fields are filled only when logged in; otherwise they keep the VideoData defaults.
		if (WallpaperLoginUtils.getInstance().isLogin()) {
			UserData userData = WallpaperLoginUtils.getInstance().getUserData();
			videoData.suid = userData.getSuid();
			videoData.user_pic_url = userData.getPic();
			videoData.uname = userData.getName();
			videoData.user_token = userData.getUtoken();
		}

		videoData.user_id = CommonUtils.getUserID();
		videoData.upload_date = DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date()).toString();
		// The file size in bytes comes from getDirSize on the video path and is narrowed to int.
		videoData.size_in_byte = (int) FileUtils.getDirSize(video_url);
		videoData.has_sound = true;
		videoData.webp_url = "";
		videoData.intro = "";
		videoData.from = "slide";
		// The counters and flags below start at zero, false or empty, as for a new local item with
		// no server activity.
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
}
