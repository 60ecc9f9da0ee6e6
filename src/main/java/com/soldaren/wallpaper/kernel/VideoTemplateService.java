/*
 * Fills in the video template component's configuration with this app's services. Network calls
 * and stored settings go through the DataManager from AppDepend.Ins, storage paths come from
 * DirManager, and ads, pickers and music selection use app classes. When an edit finishes, the
 * video is scanned into the system media store, added to the user-made list, and a finish dialog
 * is shown. From that dialog the user can upload (logging in first if needed), share, close, or
 * open their works. Login cancel or failure and an unchosen login popup all bring the finish
 * dialog back.
 */
package com.soldaren.wallpaper.kernel;

import android.app.Activity;
import android.content.Intent;
import androidx.fragment.app.Fragment;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.componentbase.template.config.IPraiseAndDissClickListener;
import com.melnodex.componentbase.template.config.ISelectPicPopupWindow;
import com.melnodex.componentbase.template.config.DefaultVideoTemplateConfig;
import com.melnodex.componentbase.template.config.OnRewardVerifyListener;
import com.soldaren.common.net.Call;
import com.soldaren.common.share.ShareMedia;
import com.soldaren.common.ui.adapter.IAdapterNativeAd;
import com.soldaren.common.ui.view.popup.CenterPopupWindow;
import com.soldaren.common.utils.CacheUtil;
import com.soldaren.common.utils.FileUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.data.file.cache.DirManager;
import com.soldaren.wallpaper.data.file.cache.EExternalCacheDir;
import com.soldaren.wallpaper.data.file.cache.EExternalFileDir;
import com.soldaren.wallpaper.di.AppDepend;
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
import com.soldaren.wallpaper.user.UserMadeActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.utils.WallpaperShareUtils;
import com.soldaren.wallpaper.ad.nativead.ListNativeAd;
import com.soldaren.wallpaper.ad.rewardad.RewardVideoAd;
import com.soldaren.wallpaper.view.popup.SelectPicPopupWindow;
import com.soldaren.wallpaper.view.UserLoginPopup;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VideoTemplateService extends DefaultVideoTemplateConfig {

    @Override
    public ISelectPicPopupWindow createSelectPicPopupWindow(Fragment fragment) {
        return new SelectPicPopupWindow.Builder(fragment).build();
    }

    /**
     * Returns the call as raw bytes, so parsing the template list is left to the caller.
     */
    @Override
    public Call<byte[]> getAETempList(int page, int rn, int category, String author) {
        return AppDepend.Ins.provideDataManager().getAETempList(page, rn, category, author);
    }

    @Override
    public int getAETempSOVersion() {
        return AppDepend.Ins.provideDataManager().getAETempSOVersion();
    }

    /**
     * Writes the same value that getAETempSOVersion reads back through the data manager.
     */
    @Override
    public void setAETempSOVersion(int version) {
        AppDepend.Ins.provideDataManager().setAETempSOVersion(version);
    }

    @Override
    public String getAETemplateDir() {
        return DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.AE_TEMPLATE);
    }

    /**
     * Audio templates, JSON templates and AE templates all resolve to the AE_TEMPLATE cache
     * directory, so files from the three share one folder.
     */
    @Override
    public String getAddAudioTempDir() {
        return DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.AE_TEMPLATE);
    }

    @Override
    public String getAEFontDir() {
        return DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.FONT);
    }

    @Override
    public String getAEJsonTempDir() {
        return DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.AE_TEMPLATE);
    }

    @Override
    public String getVideoEditRecordDir() {
        // Edit records go to an external file directory instead of a cache directory like the
        // other paths here.
        return DirManager.getInstance().getExternalFileDir(EExternalFileDir.USER_SLIDE);
    }

    @Override
    public String getImageCacheDir() {
        return DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.IMAGE);
    }

    @Override
    public void checkStorageDir() {
        DirManager.getInstance().checkStorageDir();
    }

    @Override
    public boolean checkShowRewardAd(Activity activity, OnRewardVerifyListener listener) {
        // Uses the same fixed id as isShowRewardAd, so both methods answer for the same reward ad
        // setting.
        return RewardVideoAd.checkShowRewardAd(activity, 1003, listener);
    }

    @Override
    public boolean isShowRewardAd() {
        return RewardVideoAd.isShowRewardAd(1003);
    }

    @Override
    public List<String> getSelectPicList(Intent data) {
        // A null intent gives null, while an intent without the extra gives an empty list, so
        // callers must handle both.
        if (data == null) {
            return null;
        }

        List<String> list = new ArrayList<>();
        ArrayList<BaseData> selectedData = data.getParcelableArrayListExtra("key_select_datas");
        if (selectedData != null) {
            // Only WallpaperData items contribute their url. Example: [WallpaperData url "a", some
            // other BaseData, WallpaperData url "b"] yields ["a", "b"].
            for (BaseData baseData : selectedData) {
                if (baseData instanceof WallpaperData) {
                    list.add(((WallpaperData) baseData).url);
                }
            }
        }

        return list;
    }

    @Override
    public Call<byte[]> getStickerList(int page, int rn, int categoryId, int order) {
        return AppDepend.Ins.provideDataManager().getStickerList(page, rn, categoryId, order);
    }

    @Override
    public int getImagePlaceholder() {
        return R.drawable.wallpaperdd_ic_stub;
    }

    @Override
    public IAdapterNativeAd getTempAdapterNativeAd(String id) {
        // A new native ad object is created for each call.
        return new ListNativeAd(id);
    }

    @Override
    public Call<Void> logAETempView(int templateID, int position, String type) {
        return AppDepend.Ins.provideDataManager().logAETempView(templateID, position, type);
    }

    @Override
    public Call<Void> logAETempDown(int templateID, int position) {
        return AppDepend.Ins.provideDataManager().logAETempDown(templateID, position);
    }

    @Override
    public Call<Void> logAETempMix(int templateID, int position) {
        return AppDepend.Ins.provideDataManager().logAETempMix(templateID, position);
    }

    @Override
    public Call<Void> logAETempSave(int templateID, int position) {
        return AppDepend.Ins.provideDataManager().logAETempSave(templateID, position);
    }

    @Override
    public Call<Void> logClickListItem(String listID) {
        return AppDepend.Ins.provideDataManager().logClickListItem(listID);
    }

    @Override
    public Call<Void> logClickListItem(String listID, int originId, String originName) {
        return AppDepend.Ins.provideDataManager().logClickListItem(listID, originId, originName);
    }

    @Override
    public Call<Void> logPraiseAndDiss(IPraiseAndDissClickListener.TYPE perfromType, IPraiseAndDissClickListener.RES listType,
                                       int contentId, int id) {
        // Maps the component's enums onto the app's enums by constant name. Enum.valueOf throws
        // IllegalArgumentException for a name that has no counterpart, so both enum pairs must
        // keep matching constant names.
        com.soldaren.wallpaper.listeners.IPraiseAndDissClickListener.TYPE type2 =
                com.soldaren.wallpaper.listeners.IPraiseAndDissClickListener.TYPE.valueOf(perfromType.name());
        com.soldaren.wallpaper.listeners.IPraiseAndDissClickListener.RES type3 =
                com.soldaren.wallpaper.listeners.IPraiseAndDissClickListener.RES.valueOf(listType.name());

        return AppDepend.Ins.provideDataManager().logPraiseAndDiss(type2, type3, contentId, id);
    }


    @Override
    public void startSlideSelectMusicActivity(Fragment fragment, int requestCode) {
        SelectMusicActivity.startForResult(fragment, requestCode);
    }

    @Override
    public void selectMultiPic(Activity activity, int maxCount, int requestCode) {
        // Without an activity no picker is started and nothing is returned to the caller.
        if (activity == null) {
            return;
        }

        LocalDataActivity.startForResult(activity, requestCode,
                new LocalDataOption()
                        .setPageType(LocalDataOption.EPageType.SELECT)
                        .setDataType(253)
                        .setSelectMaxSize(maxCount)
                        .setShowTitleNum(true));
    }

    @Override
    public void onVideoEditComplete(final Activity ac, int multiPicCount, int longClickIndex, String dirPath, String mp4SavePath
            , int mp4TotalTime, boolean isHasSound, int templateId, int musicId) {
        // 刷新系统相册
        CommonUtils.sysMediaScanVideo(mp4SavePath);
        VideoData videoData = createVideoData(mp4SavePath, mp4TotalTime, isHasSound);
        // 刷新我的作品
        ((UserMadeList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_MADE_LIST)).addData(videoData, false);
        showRecordFinishDialog(ac, longClickIndex, mp4SavePath, mp4TotalTime, isHasSound);
    }

    /**
     * path, url and preview_url all point at the local MP4, and the thumbnail is generated from
     * that file. User fields are filled only when someone is logged in and otherwise keep their
     * defaults. user_id comes from the device in every case, and the counters start at zero.
     */
    private VideoData createVideoData(String mp4SavePath, int mp4TotalTime, boolean isHasSound) {
        VideoData videoData = new VideoData();
        videoData.setDataid(CacheUtil.generateLocalDataID(mp4SavePath));
        videoData.path = mp4SavePath;
        videoData.url = mp4SavePath;
        videoData.preview_url = mp4SavePath;
        videoData.thumb_url = CommonUtils.createSlideVideoThumbnails(videoData.url);
        videoData.duration = mp4TotalTime;
        if (WallpaperLoginUtils.getInstance().isLogin()) {
            UserData user = WallpaperLoginUtils.getInstance().getUserData();
            videoData.suid = user.getSuid();
            videoData.user_pic_url = user.getPic();
            videoData.uname = user.getName();
            videoData.user_token = user.getUtoken();
        }
        videoData.user_id = CommonUtils.getUserID();
        // Uses the pattern "yyyy-MM-dd HH:mm:ss" with the current time.
        videoData.upload_date = DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date()).toString();
        videoData.size_in_byte = (int) FileUtil.getDirSize(mp4SavePath);
        videoData.has_sound = isHasSound;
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
        return videoData;
    }

    private void showRecordFinishDialog(Activity ac, int longClickIndex, String mp4SavePath, int mp4TotalTime,
                                        boolean isHasSound) {
        // Inflated against the decor view with attachToRoot false, so layout params resolve
        // without the view being added there.
        View contentView = LayoutInflater.from(ac).inflate(R.layout.wallpaperdd_dialog_slide_record_finish,
                (ViewGroup) ac.getWindow().getDecorView(), false);
        final CenterPopupWindow cpw = new CenterPopupWindow.Builder(ac).setContentView(contentView).build();

        // Upload is handed to uploadEditedVideo, which dismisses this dialog itself.
        contentView.findViewById(R.id.upload_fl).setOnClickListener(v -> {
            uploadEditedVideo(ac, longClickIndex, cpw, mp4SavePath, mp4TotalTime, isHasSound);
        });

        // Sharing leaves the dialog open, so the user can still upload or view afterwards.
        contentView.findViewById(R.id.share_fl).setOnClickListener(v -> {
            UmengEvent.logVideoEditFinishShareClick(longClickIndex);
            WallpaperShareUtils.shareLocalVideo(ac, mp4SavePath, "分享个视频给你做壁纸吧，希望你喜欢^_^\n");
        });

        contentView.findViewById(R.id.close_iv).setOnClickListener(v -> {
            UmengEvent.logVideoEditFinishCloseClick(longClickIndex);
            if (cpw != null) {
                cpw.dismiss();
            }
        });

        contentView.findViewById(R.id.look_fl).setOnClickListener(v -> {
            UmengEvent.logVideoEditFinishLookClick(longClickIndex);

            UserMadeActivity.start(ac);
            if (cpw != null) {
                cpw.dismiss();
            }
        });

        cpw.show();
    }

    /**
     * Flow: stop if there is no window, dismiss the finish dialog, then either go through the
     * login popup or, when already logged in, start the upload screen with false as the last
     * argument.
     */
    private void uploadEditedVideo(Activity ac, int longClickIndex, CenterPopupWindow cpw, String mp4SavePath,
                                   int mp4TotalTime, boolean isHasSound) {
        // 窗口不存在时不弹窗
        if (ac.getWindow() == null) {
            return;
        }

        if (cpw != null && cpw.isShowing()) {
            cpw.dismiss();
        }

        if (!WallpaperLoginUtils.getInstance().isLogin()) {
            final UserLoginPopup userLoginPopup = new UserLoginPopup(ac);
            userLoginPopup.showAtLocation(ac.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            // The choice is read only when the popup is dismissed. The login buttons start a
            // login, and no_login goes straight to upload with true.
            userLoginPopup.setOnDismissListener(() -> {
                int clickID = userLoginPopup.getClilckID();
                switch (clickID) {
                    case R.id.login_by_qq:
                        loginThenUpload(ac, cpw, longClickIndex, mp4SavePath, ShareMedia.QQ, mp4TotalTime, isHasSound);
                        break;
                    case R.id.login_by_wechat:
                        loginThenUpload(ac, cpw, longClickIndex, mp4SavePath, ShareMedia.WEIXIN, mp4TotalTime, isHasSound);
                        break;
                    case R.id.no_login:
                        UmengEvent.logVideoEditFinishUploadClick(longClickIndex);
                        UploadEntranceActivity.start(ac, createVideoData(mp4SavePath, mp4TotalTime, isHasSound), true);
                        break;
                    // Dismissing without a choice reopens the finish dialog, but only if the
                    // activity is not finishing and the dialog is not already showing.
                    default:
                        if (!ac.isFinishing() && cpw != null && !cpw.isShowing()) {
                            cpw.show();
                        }
                        break;
                }
            });
            return;
        }

        UmengEvent.logVideoEditFinishUploadClick(longClickIndex);
        UploadEntranceActivity.start(ac, createVideoData(mp4SavePath, mp4TotalTime, isHasSound), false);
    }

    /**
     * Shows the login dialog before starting the login with the chosen platform. Success closes it
     * and opens the upload screen with true. Cancel and failure keep the base behaviour and then
     * restore the finish dialog under the same checks used by the login popup.
     */
    private void loginThenUpload(Activity ac, CenterPopupWindow cpw, int longClickIndex, String mp4SavePath
            , ShareMedia shareMedia, int mp4TotalTime, boolean isHasSound) {
        WallpaperLoginUtils.showLoginDialog(ac);
        WallpaperLoginUtils.getInstance().login(ac, shareMedia, new WallpaperLoginUtils.OnLoginListener() {
            @Override
            protected void onLoginSuccess() {
                WallpaperLoginUtils.closeLoginDialog();
                UmengEvent.logVideoEditFinishUploadClick(longClickIndex);
                UploadEntranceActivity.start(ac, createVideoData(mp4SavePath, mp4TotalTime, isHasSound), true);
            }

            @Override
            protected void onCancel() {
                super.onCancel();
                if (!ac.isFinishing() && cpw != null && !cpw.isShowing()) {
                    cpw.show();
                }
            }

            @Override
            protected void onLoginFailed(String failedMessage) {
                super.onLoginFailed(failedMessage);
                if (!ac.isFinishing() && cpw != null && !cpw.isShowing()) {
                    cpw.show();
                }
            }
        });
    }
}
