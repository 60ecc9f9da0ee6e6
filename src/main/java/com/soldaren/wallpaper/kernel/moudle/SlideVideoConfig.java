/*
 * Connects the slide-video component's config interface to the host app's own services. Most
 * methods delegate straight to app helpers for the SDK, image loading, reward ads, music picking
 * and directories. When a recording finishes, the file is passed to the media scanner and a
 * VideoData built from it is added to the user-made list, then a finish popup is shown. The
 * popup's buttons lead to uploading, sharing, viewing the user's works or closing. Uploading goes
 * through a login check and builds a fresh VideoData for the upload screen.
 */
package com.soldaren.wallpaper.kernel.moudle;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.componentbase.slidevideo.config.ISlideVideoConfig;
import com.melnodex.componentbase.template.config.OnRewardVerifyListener;
import com.soldaren.common.BaseApplication;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.share.ShareMedia;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.ui.view.popup.CenterPopupWindow;
import com.soldaren.common.utils.CacheUtils;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.commonres.ui.ProtocolClickableSpan;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ad.rewardad.SlideVideoRewardAd;
import com.soldaren.wallpaper.data.file.cache.DirManager;
import com.soldaren.wallpaper.data.file.cache.EExternalCacheDir;
import com.soldaren.wallpaper.data.file.cache.EExternalFileDir;
import com.soldaren.wallpaper.data.file.cache.EStorageDir;
import com.soldaren.wallpaper.kernel.ServerConfig;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.list.UserMadeList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.ui.SelectMusicActivity;
import com.soldaren.wallpaper.ui.upload.UploadEntranceActivity;
import com.soldaren.wallpaper.ui.webview.WebViewActivity;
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
 * Function：图片转视频配置
 */

public class SlideVideoConfig implements ISlideVideoConfig {

    @Override
    public boolean initLanSongSDK() {
        // The SDK start-up is left to SlideLanSongUtils, and its boolean result is passed back to
        // the component unchanged.
        return SlideLanSongUtils.initSDK();
    }

    @Override
    public File findImageInCache(String url) {
        return ImageLoaderUtils.findInCache(url);
    }

    @Override
    public Bitmap loadImageSync(String url) {
        return ImageLoaderUtils.loadImageSync(url);
    }

    @Override
    public void displayImage(String url, ImageView imageView) {
        // Uses the application context rather than the view's, and converts a 4dp corner radius to
        // pixels, truncating the float to int.
        GlideImageLoader.bindImage(BaseApplication.getContext(), url, imageView, (int) DensityUtils.dp2px(4.0F));
    }

    @Override
    public boolean checkShowRewardAd(Activity activity, OnRewardVerifyListener listener) {
        // Returns true only when an ad was actually started, so the caller can wait for the
        // listener. On false the listener is handed to nothing and the caller must carry on by
        // itself.
        if (isShowSlideVideoAd()) {
            SlideVideoRewardAd rewardAd = new SlideVideoRewardAd();
            rewardAd.showRewardAd(activity, listener);
            return true;
        }
        return false;
    }

    @Override
    public boolean isShowSlideVideoAd() {
        // Whether the ad is shown is decided by SlideVideoRewardAd, so checkShowRewardAd and
        // callers of this method follow the same rule.
        return SlideVideoRewardAd.isShowRewardAd();
    }

    @Override
    public void startSlideSelectMusicActivity(Activity activity, int requestCode) {
        SelectMusicActivity.startForResult(activity, requestCode);
    }

    @Override
    public String getSlideRecordDir() {
        // Recordings go under the external cache directory, while getUserSlideDir points to a
        // storage directory; the two paths come from different DirManager lookups.
        return DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.RECORD);
    }

    @Override
    public String getUserSlideDir() {
        return DirManager.getInstance().getStorageDir(EStorageDir.USER_SLIDE);
    }

    @Override
    public String generateSlideVideoName(String imagePath, int index,
            String music) {
        // The name is built entirely by CommonUtils from the image path, index and music, so equal
        // inputs give equal names.
        return CommonUtils.generateSlideVideoName(imagePath, index, music);
    }

    @Override
    public void onVideoRecordComplete(Activity activity, String path, String coverImgPath,
            int duration) {
        // 通知系统扫描
        CommonUtils.sysMediaScanVideo(path);

        // 加入我的作品列表
        UserMadeList favoList = (UserMadeList) WallpaperListManager.getInstance()
                .getWallpaperList(
                WallpaperListManager.LID_USER_MADE_LIST);
        // The cast assumes the list registered under LID_USER_MADE_LIST is a UserMadeList; any
        // other type would throw ClassCastException here. The data is added before the popup
        // opens, so the work is listed even if the popup never shows.
        favoList.addData(buildVideoData(path, coverImgPath, duration), false);

        // 显示录制完成的窗口
        showRecordFinishDialog(activity, path, coverImgPath, duration);
    }

    /**
     * Builds a local-only VideoData whose path, url and preview_url all point to the video file.
     * It is called both on record completion and on upload, so each call stamps a new upload_date
     * and measures the file size again.
     */
    private VideoData buildVideoData(String videoPath, String coverPath, int length) {
        VideoData data = new VideoData();
        // 本地数据id
        data.setDataid(CacheUtils.generateLocalDataID(videoPath));
        // 名字
        data.setName("");

        // 视频路径
        data.path = videoPath;
        data.url = videoPath;
        data.preview_url = videoPath;

        // 封面复制到缓存目录中
        String slideFavoThumbPath =
                DirManager.getInstance().getExternalFileDir(EExternalFileDir.VIDEO_THUMB);
        // The thumbnail name is a cache key of the cover path, so the same cover path always maps
        // to the same target file. That lets a repeat call reuse an earlier copy instead of
        // copying again.
        String thumbName = CacheUtils.generateCacheKey(coverPath, false);
        if (!FileUtils.fileExists(slideFavoThumbPath + thumbName)) {
            // If the copy fails, thumb_url falls back to the original cover path, so the thumbnail
            // still points to an existing image.
            boolean bRet =
                    FileUtils.fileCopy(new File(coverPath), new File(slideFavoThumbPath + thumbName));
            if (bRet) {
                data.thumb_url = slideFavoThumbPath + thumbName;
            } else {
                // 复制失败时使用原封面路径
                data.thumb_url = coverPath;
            }
        } else {
            data.thumb_url = slideFavoThumbPath + thumbName;
        }
        data.duration = length;

        // 用户数据
        if (WallpaperLoginUtils.getInstance().isLogin()) {
            // 如果已经登陆，则使用登陆用户的信息
            UserData userData = WallpaperLoginUtils.getInstance().getUserData();
            // When no one is logged in, suid, user_pic_url, uname and user_token keep whatever
            // VideoData sets by default.
            data.suid = userData.getSuid();
            data.user_pic_url = userData.getPic();
            data.uname = userData.getName();
            data.user_token = userData.getUtoken();
        }
        // user_id is set whether or not a user is logged in, unlike the account fields above.
        data.user_id = CommonUtils.getUserID();
        // The timestamp uses 24-hour "yyyy-MM-dd HH:mm:ss" in the device's local time zone.
        data.upload_date =
                DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date()).toString(); // 录制的时间点

        // The long size is narrowed to int, so a file above Integer.MAX_VALUE bytes would wrap to
        // a wrong value.
        data.size_in_byte = (int) FileUtils.getDirSize(videoPath); // 视频文件的大小
        data.has_sound = true;
        data.webp_url = "";
        data.intro = "";
        // "slide" marks the record as made by picture-to-video, as opposed to downloaded
        // wallpapers.
        data.from = "slide";
        // All counters start at zero because the video has never been published.
        data.isnew = 0;
        data.category = 0;
        data.view_count = 0;
        data.downnum = 0;
        data.sharenum = 0;
        data.set_count = 0;
        data.commentnum = 0;
        data.praisenum = 0;
        data.dissnum = 0;
        data.hotcmt = null;
        data._id = 0L;
        data.original = false;
        return data;
    }

    /**
     * 显示录制完成的窗口
     *
     * @param videoPath 录制后的视频路径
     * @param thumbPath 录制后的视频封面
     * @param duration  时长
     */
    private void showRecordFinishDialog(Activity activity, String videoPath, String thumbPath, int duration) {
        // With no activity or no window, the popup is skipped silently. The video has already been
        // added to the list by this point.
        if (null == activity || null == activity.getWindow()) {
            return;
        }
        // The decor view is passed only so layout params can be resolved. With attachToRoot false,
        // the view is handed to the popup rather than added to the window.
        View defaultView = LayoutInflater.from(activity)
                .inflate(R.layout.wallpaperdd_dialog_slide_record_finish,
                        (ViewGroup) activity.getWindow().getDecorView(), false);
        CenterPopupWindow popupWindow = new CenterPopupWindow.Builder(activity)
                .setContentView(defaultView)
                .build();

        // The lambdas capture popupWindow, which is built on the line above, so each handler can
        // dismiss it.
        defaultView.findViewById(R.id.upload_fl)
                .setOnClickListener(view -> onUploadClick(activity, popupWindow, videoPath, thumbPath, duration, view));
        defaultView.findViewById(R.id.share_fl)
                .setOnClickListener(view -> {
                    UmengEvent.logSlidePreviewClick("录制完成-分享");
                    // Sharing leaves the popup open, unlike the look and upload actions, which
                    // close it.
                    WallpaperShareUtils.shareLocalVideo(activity, videoPath,
                            BaseApplication.getContext().getResources()
                                    .getString(R.string.wallpaperdd_text_share_video_message));
                });
        defaultView.findViewById(R.id.close_iv).setOnClickListener(v -> {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
        });
        defaultView.findViewById(R.id.look_fl).setOnClickListener(v -> {
            UmengEvent.logSlidePreviewClick("录制完成-查看");
            UserMadeActivity.start(activity);
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
        });
        TextView promotionTv = (TextView) defaultView.findViewById(R.id.promotion_tv);
        // The promotion line appears only when the server config has a non-empty description. The
        // empty default hides the TextView.
        String promotionText = ServerConfig.getString("douyin_promotion_desc", "");
        if (!StringUtils.isEmpty(promotionText)) {
            SpannableStringBuilder span = new SpannableStringBuilder(promotionText);
            // The clickable span covers the whole text. The URL is read at click time, so the
            // handler uses the config value current at that moment.
            span.setSpan(new ProtocolClickableSpan(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = ServerConfig.getString("douyin_promotion_url", "");
                    WebViewActivity.start(activity, url, "活动详情", false);
                    StatisticsHelper.onEvent(activity, "EVENT_DOUYIN_PROMOTION_CLICK", "图片转视频");
                }
            }, true, R.color.wallpaperdd_theme_color), 0, promotionText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            promotionTv.setText(span);
            // LinkMovementMethod is needed for the span's click to fire. The transparent highlight
            // removes the default colour flash on tap.
            promotionTv.setHighlightColor(Color.TRANSPARENT);
            promotionTv.setMovementMethod(LinkMovementMethod.getInstance());
            promotionTv.setVisibility(View.VISIBLE);
        } else {
            promotionTv.setVisibility(View.GONE);
        }
        // The popup is shown only after every listener and the promotion text have been set up.
        popupWindow.show();
    }

    private void onUploadClick(Activity activity, CenterPopupWindow popupWindow, String videoPath, String thumbPath,
            int duration, View view) {
        uploadVideo(activity, popupWindow, videoPath, thumbPath, duration);
    }

    private void uploadVideo(Activity activity, CenterPopupWindow popupWindow, String videoPath, String thumbPath,
            int duration) {
        // Checked again because the click can arrive after the activity has started finishing.
        if (null == activity || null == activity.getWindow()) {
            return;
        }
        // The popup is dismissed first, so it is gone before the screen changes in either branch.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        StatisticsHelper.onEvent(activity, "UPLOAD_CLICK_UPLOAD");

        if (!WallpaperLoginUtils.getInstance().isLogin()) {
            StatisticsHelper.onEvent(activity, "UPLOAD_CLICK_UPLOAD_UNLOGIN");
            // Only the login screen opens. Since the popup is already dismissed, nothing in this
            // method resumes the upload after login.
            UserLoginActivity.start(activity);
        } else {
            StatisticsHelper.onEvent(activity, "UPLOAD_CLICK_UPLOAD_LOGIN");
            UmengEvent.logSlidePreviewClick("录制完成-上传");
            // A new VideoData is built instead of reusing the one stored in the user-made list, so
            // its upload_date is the time of the upload tap. The recording activity is then
            // finished.
            UploadEntranceActivity.start(activity, buildVideoData(videoPath, thumbPath, duration), true);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    private void loginThenUpload(Activity activity, CenterPopupWindow popupWindow, ShareMedia shareMedia,
            String videoPath, String thumbPath, int duration) {
        // The progress dialog opens before login starts and is closed only in onLoginSuccess.
        WallpaperLoginUtils.showLoginDialog(activity);
        WallpaperLoginUtils.getInstance().login(activity, shareMedia, new WallpaperLoginUtils.OnLoginListener() {
            @Override
            protected void onLoginSuccess() {
                WallpaperLoginUtils.closeLoginDialog();

                StatisticsHelper.onEvent(activity, "UPLOAD_LOGIN_SUCCESS");

                UmengEvent.logSlidePreviewClick("录制完成-上传");
                UploadEntranceActivity.start(activity, buildVideoData(videoPath, thumbPath, duration), true);
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }

            @Override
            protected void onCancel() {
                // On cancel or failure, the popup comes back only if the activity is still alive
                // and the popup is hidden, so the user can choose again.
                super.onCancel();

                // 登陆弹框取消，如果popupWindow没有显示，重新显示
                if (!activity.isFinishing() && null != popupWindow
                        && !popupWindow.isShowing()) {
                    popupWindow.show();
                }
            }

            @Override
            protected void onLoginFailed(String info) {
                super.onLoginFailed(info);

                // 登陆失败，如果popupWindow没有显示，重新显示
                if (!activity.isFinishing() && null != popupWindow
                        && !popupWindow.isShowing()) {
                    popupWindow.show();
                }
            }
        });
    }
}
