/*
 * Shows a swipeable full-screen detail view of a wallpaper list, with images or videos, picked by
 * the list id and position in the launching Intent. readIntentData resolves the list and the item,
 * and initViews binds the views and hands the list to MyImageSlider through a
 * WallpaperSlideAdapter. The slider's callbacks then move currentPosition and currentData and
 * report load state. Handlers read the shared currentData, mLoadingStatus, bInPicViewMode,
 * isPreviewMode and inAdPosition fields to rebind the title bar, action panel and social views.
 * Actions cover favoriting, setting the wallpaper or lock screen, sharing and preview, while
 * EventManager events registered in initViews refresh counts and details until onDestroy
 * unregisters them.
 */
package com.soldaren.wallpaper.ui.detail.old;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import androidx.annotation.Nullable;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melnodex.componentbase.lockscreen.LockScreenComponent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.ui.view.DownloadProgressView;
import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.soldaren.common.utils.DeviceUtils;
import com.soldaren.common.utils.FileProviderUtils;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.ScreenUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ad.bannerad.FullscreenBannerAd;
import com.soldaren.wallpaper.ad.drawad.WallpaperDrawAd;
import com.soldaren.wallpaper.ad.nativead.VideoLoadingNativeAd;
import com.soldaren.wallpaper.adapter.WallpaperSlideAdapter;
import com.soldaren.wallpaper.controller.UserLogin;
import com.soldaren.wallpaper.data.file.cache.DirManager;
import com.soldaren.wallpaper.data.file.cache.EExternalCacheDir;
import com.soldaren.wallpaper.data.file.cache.EExternalFileDir;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.Constant;
import com.soldaren.wallpaper.kernel.PicSize;
import com.soldaren.wallpaper.kernel.ServerConfig;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.list.CommentList;
import com.soldaren.wallpaper.list.DBList;
import com.soldaren.wallpaper.list.UserImageList;
import com.soldaren.wallpaper.list.UserVideoList;
import com.soldaren.wallpaper.list.WallpaperList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.listeners.CommonAttentionClickListener;
import com.soldaren.wallpaper.listeners.CommonPraiseAndDissClickListener;
import com.soldaren.wallpaper.listeners.CommonUserHeadClickListener;
import com.soldaren.wallpaper.listeners.IPraiseAndDissClickListener;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.model.MediaData;
import com.soldaren.wallpaper.model.PostData;
import com.soldaren.wallpaper.model.SimpleUserData;
import com.soldaren.wallpaper.model.UserAttentionData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.test.AdminUtil;
import com.soldaren.wallpaper.ui.community.PostDetailActivity;
import com.soldaren.wallpaper.ui.detail.WpDetailActivity;
import com.soldaren.wallpaper.ui.detail.view.HorizontalSlider;
import com.soldaren.wallpaper.ui.upload.UploadEntranceActivity;
import com.soldaren.wallpaper.user.UserLoginActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtils;
import com.soldaren.wallpaper.utils.HeartBeatAnimationUtils;
import com.soldaren.wallpaper.utils.ImageLoaderUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.utils.WallpaperShareUtils;
import com.soldaren.wallpaper.video.SetWallpaperController;
import com.soldaren.wallpaper.video.dialog.ActivatePluginDialog;
import com.soldaren.wallpaper.video.dialog.InstallWPPluginDialog;
import com.soldaren.wallpaper.video.dialog.LiveWallpaperSuccessDialog;
import com.soldaren.wallpaper.video.dialog.TrySetUpConfirmDialog;
import com.soldaren.wallpaper.view.dialog.DownloadDialog;
import com.soldaren.wallpaper.view.popup.DDLockPopup;
import com.soldaren.wallpaper.view.popup.SharePopupMenu;
import com.soldaren.wallpaper.view.popup.SimilarImagePopup;
import com.soldaren.wallpaper.view.popup.WallpaperDetailTitleSettingDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Implements slider callbacks from MyImageSlider.OnImageSlider, EventManager delivery through
 * Observer (see update), and set-wallpaper button progress through ISetLiveWallpaperUiListener
 * (see changeSetWallpaperStyle).
 */
@Deprecated
@StatisticsPage("壁纸详情")
public class WallpaperActivity_V2 extends BaseActivity
        implements
        MyImageSlider.OnImageSlider,
        Observer,
        SetWallpaperController.ISetLiveWallpaperUiListener {
    private static final String TAG = "WallpaperActivity";
    /**
     * Static, so every instance in the process shares it. onVideoPlay adds the id of each video
     * that starts playing, and initViews skips the loading ad for any video already in the set.
     * Nothing in this class removes entries.
     */
    private static final Set<Integer> playedVideoIds = new HashSet<>(); // 播放过的视频ID集合

    /**
     * Intent extra keys read back by readIntentData. The static start methods below do not put
     * them, because they forward to WpDetailActivity.
     */
    private static final String KEY_LIST_TYPE_ID = "key_list_type_id";
    private static final String KEY_LIST_ID = "key_list_id";
    private static final String KEY_UPLOADER = "key_uploader";
    private static final String KEY_LIST_INTRO = "key_list_intro";
    private static final String KEY_CURRENT_POSITION = "key_current_position";
    private static final String KEY_SEXY = "key_sexy";
    private static final String KEY_SORT_TYPE = "key_sort_type";
    private static final String KEY_RES_TYPE = "key_res_type";
    private static final String KEY_LABEL = "key_label";

    private static boolean sDefaultShown = false;

    /**
     * Launch parameters copied from the Intent in readIntentData. listId picks the source list
     * there and decides isAlbumList. It also filters event_update_res_detail events and is passed
     * to logging, sharing and the comment screen. currentPosition indexes wallpaperList and does
     * not count draw-ad slots, unlike the slider's own page positions.
     */
    private int listTypeId;
    private int listId;
    private String uploader;
    private String listIntro;
    private int currentPosition;
    private boolean sexy;
    private View rootView;
    private View titleBgView;
    private View titleView;
    private TextView titleTv;
    private TextView titleSettingTv;
    private View actionPanelSimilarPicView;
    private View actionPanelFavorateView;
    private View actionPanelSetWallpaperView;
    private View actionPanelShareView;
    private View actionPanelSetLockscreenView;
    protected ImageView mSetWallpaperIv = null;
    private ImageButton shareButton;
    private View wallpaperActionPanel;
    private View userHeadRl;
    private ImageView userHeadIv;
    private View userAttentionIv;
    private View commentLl;
    private TextView commentNumTv;
    private View praiseLl;
    private TextView praiseNumTv;
    private View dissLl;
    private TextView dissNumTv;
    private View bottomBgView;
    private TextView hotcmtAuthorTv;
    private TextView hotcmtTextTv;
    private FrameLayout loadingClickDisableFl;
    private FrameLayout loadingAdFl;
    private View oneClickSetView;
    private TextView oneClickSetTv;
    private LinearLayout albumIntroLl;  // 详细展示
    private TextView albumSourceTv;
    private TextView albumIntroTv;
    private ImageButton favorateButton;
    private FrameLayout bannerAdFl;
    private ImageView loadingIv;
    /**
     * horizontalSlider is wired to imageSlider in initViews and hidden for videos and while the
     * current image loads. imageSlider hosts the pages and is the source of the OnImageSlider
     * callbacks.
     */
    private HorizontalSlider horizontalSlider;
    private MyImageSlider imageSlider;
    private FullscreenBannerAd bannerAd;
    /**
     * Guards showBannerAd so the banner appears at most once per activity. initViews shows it at
     * once for an opening image, and onVideoPlay shows it on the first video playback.
     */
    private boolean bannerShown = false;
    /**
     * Created only by showLoadingAd. onResume and onDestroy forward lifecycle calls to it when it
     * is present.
     */
    private VideoLoadingNativeAd loadingAd = null;
    private boolean adFinished = true; // loading广告是否已结束
    private boolean allowAutoPlay = true; // 是否请求了开始自动播放
    private int loadingAdPosition = -1; // 显示loading广告的位置。用于滑动到该位置时adFinished初始化为false，其它情况下为true

    private boolean videoPrepared = false; // 视频是否已经缓冲完毕，仅用于与loading广告联动
    /**
     * Set and cleared only in onImageChange. While it is true, updateTitleBar and
     * toggleActionPanel switch to the ad-page layout.
     */
    private boolean inAdPosition = false;   // 当前是否在广告位置

    protected TextView mTextViewDate;
    protected TextView mTextViewTime;
    private DDLockPopup mSetDDLockPopup;
    protected PopupWindow mPreviewBottomWnd;       // 底部文字框
    protected PopupWindow mPreviewTopWnd;          // 时间框
    protected PopupWindow mPreviewAppIconWnd;      // 图标框
    protected SimilarImagePopup mSimilarImagePanel;                    // 相似图片动作栏
    protected int mActionPanelHeight;

    protected DownloadProgressView mDownloadProgressDpv = null;      // 下载进度按钮
    protected HeartBeatAnimationUtils mSetWallpaperAnimation = null;            // 下载进度按钮动画
    /**
     * Assigned only by setLoadingStatus, and only for the item at currentPosition. The favorite
     * file copy, the lock screen, each image set-wallpaper path, sharing and preview all check for
     * LOAD_FINISHED first.
     */
    protected Constant.WALLPAPER_LOAD_STATUS mLoadingStatus = Constant.WALLPAPER_LOAD_STATUS.LOADING; // 壁纸加载状态

    /**
     * Pixel coordinates of the last down and up touches. onTouchEvent uses them only in preview
     * mode, to tell a tap from a drag.
     */
    private float touchDownX;
    private float touchDownY;
    private float touchUpX;
    private float touchUpY;

    /**
     * Ids whose detail reply has arrived through event_update_res_detail; the set is created
     * lazily there. fetchResDetail skips these ids, and bindHotCommentView shows its
     * no-hot-comment placeholder only for them. An item with no fetched detail and no hot comment
     * therefore shows nothing in that area.
     */
    private Set<Integer> fetchedHotCmtIds;

    /**
     * 预览模式
     */
    protected boolean isPreviewMode = false;   // 是否处于预览模式
    /**
     * Read mode, flipped by each tap on the current image. While it is true, the title bar, action
     * panel and social views are hidden, and the bind methods do not make them visible.
     */
    protected boolean bInPicViewMode = false;
    /**
     * Mirrors the favorite button's image. setFavoriteStatus sets it from list membership, and
     * favorateClickListener flips it after adding or removing.
     */
    private boolean isFavoriteFlag = false;

    /**
     * Source list resolved once in readIntentData. Its indices are currentPosition values, and the
     * same object is passed to the slide adapter.
     */
    private MelnodexList<BaseData> wallpaperList;

    /**
     * The item at currentPosition. Its runtime type decides image or video handling through
     * isImageWallpaper and isVideoWallpaper, and the code below casts it after those checks.
     * isLocalOnly and several helpers dereference it without a null check, so it must be set
     * before initViews runs.
     */
    private BaseData currentData;
    /**
     * Non-null for every list except the temporary media list. When it is present, slider
     * positions include ad pages, so onImageChange and initViews convert between slider positions
     * and list positions through it.
     */
    private WallpaperDrawAd drawAd;

    private View.OnClickListener hotcmtClickListener; // be set in bindHotCommentView
    private UploadClickListener uploadListener; // be set in updateTitleBar
    private TitleSettingClickListener titleSettingListener; // be set in updateTitleBar
    private WallpaperDetailTitleSettingDialog titleSettingDialog;

    private static final int UPLOAD_REQUEST_CODE = 0xc03;   // 上传时的requestCode

    /**
     * Set by showPreview when it hid a visible album intro. exitPreviewMode consumes it and shows
     * the intro again only in that case.
     */
    protected boolean showIntroTextWhenExitPreview = false;

    /**
     * Created in init and released in onDestroy. It handles video wallpaper setting and reports
     * progress back through changeSetWallpaperStyle. updateActionButtons skips it while it is
     * still null.
     */
    private SetWallpaperController setWallpaperController = null;
    //下载
    private DownloadDialog downloadDialog = null;
    //安装插件
    private InstallWPPluginDialog installPluginDialog = null;
    private TrySetUpConfirmDialog trySetUpDialog = null;
    private ActivatePluginDialog activatePluginDialog = null;
    private LiveWallpaperSuccessDialog liveSuccessDialog = null;

    /**
     * The popup is built once, with the current name, the action panel height measured so far and
     * the sexy flag. Later clicks only replace its keywords, so the height and flag stay as they
     * were at first creation.
     */
    private View.OnClickListener similarPicClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (currentData == null) {
                ToastUtils.showShort("很抱歉，获取类似图片失败，请换张图片再试。");
                return;
            }
            StatisticsHelper.onEvent(WallpaperActivity_V2.this, "CLICK_SIMILAR_PIC");
            if (null == mSimilarImagePanel) {
                mSimilarImagePanel = new SimilarImagePopup(WallpaperActivity_V2.this, currentData.getName(),
                        mActionPanelHeight, sexy);
                mSimilarImagePanel.setAnimationStyle(R.style.wallpaperdd_similar_pic_popup_anim_style);
            } else {
                mSimilarImagePanel.setKeywords(currentData.getName());
            }
            showSimilarPics();
        }
    };

    /**
     * Chooses how to apply the current item. Videos go to SetWallpaperController, and images take
     * one of four paths depending on device brand and API level. Items of neither type are
     * ignored.
     */
    private View.OnClickListener oneClickSetListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isVideoWallpaper()) {
                setWallpaperController.setVideoWallpaper(mActivity, (VideoData)currentData);
            } else if (isImageWallpaper()) {
                // For the first two brands matched, the system chooser is used, restricted to a
                // gallery package on API 19 and above and unrestricted below that.
                if ("huawei".equalsIgnoreCase(Build.BRAND) || "honor".equalsIgnoreCase(Build.BRAND)) {
                    if (Build.VERSION.SDK_INT >= 19) {
                        setWallpaperWithSystem("com.android.gallery3d");
                    } else {
                        setWallpaperWithSystem(null);
                    }
                } else if ("samsung".equalsIgnoreCase(Build.BRAND) || "yulong".equalsIgnoreCase(Build.BRAND)) {
                    // The next two brands use the crop path, which sizes the bitmap from the
                    // system's desired wallpaper dimensions.
                    setWallpaperByCrop();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && DeviceUtils.isOppo()) {
                    // On API 24 and above, devices matched by the DeviceUtils brand check get the
                    // chooser restricted to a gallery package.
                    setWallpaperWithSystem("com.coloros.gallery3d");
                } else {
                    // Every other device sets a one-screen bitmap directly through
                    // SetWallpaperTask.
                    setWallpaperDirect();
                }
            }
        }
    };

    /**
     * Sets the lock screen. The item is added to the list returned for id 999999999 and, unless it
     * is local, logged remotely before the load check. Both therefore happen even when the click
     * then ends with the not-loaded toast.
     */
    protected View.OnClickListener onClickDDLock = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null == currentData) {
                return;
            }
            StatisticsHelper.onEvent(mActivity, "CLICK_DDLOCK");
            UserImageList wallpaperList = (UserImageList) WallpaperListManager.getInstance().getWallpaperList(999999999);
            // 一键锁屏的时候，我们也需要搞一份拷贝
            wallpaperList.addData(currentData, true);
            if (!isLocalOnly()) {
                AppDepend.Ins.provideDataManager().logSetLockScreen(
                        currentData instanceof VideoData,
                        currentData.getDataid()
                ).enqueue(null);
            }

            // Only a fully loaded item is used. The cast to WallpaperData assumes an image, and
            // updateActionButtons hides actionPanelSetLockscreenView for videos.
            if (mLoadingStatus == Constant.WALLPAPER_LOAD_STATUS.LOAD_FINISHED) {
                // Overlay permission is checked only from API 24 on; below that, hasPermission
                // stays true.
                boolean hasPermission = true;
                // SDK24+ 上才检查悬浮窗权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
                        !Settings.canDrawOverlays(CommonUtils.getAppContext())) {
                    hasPermission = false;
                }
                if (hasPermission) {
                    LockScreenComponent.Ins.service().startLockScreenService(
                            WallpaperActivity_V2.this,
                            ((WallpaperData) currentData).url
                    );
                    // mSetDDLockPopup is null when its constructor threw in init. A failure toast
                    // then replaces the popup, although the lock screen service has already been
                    // started.
                    if (mSetDDLockPopup != null) {
                        mSetDDLockPopup.normalMode();
                        mSetDDLockPopup.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    } else {
                        ToastUtils.showShort("设置失败");
                    }
                } else {
                    // Without overlay permission the service is not started. The popup is shown in
                    // its permission-request mode instead.
                    if (mSetDDLockPopup != null) {
                        mSetDDLockPopup.permissionRequestedMode();
                        mSetDDLockPopup.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    } else {
                        ToastUtils.showShort("设置失败");
                    }
                }
            } else {
                ToastUtils.showShort("图片还没加载完毕，请稍后再设置。");
            }
        }
    };

    /**
     * Toggles the favorite state of the current item in the list for its type: UserImageList for
     * id 999999999 or UserVideoList for 999999993. Removal asks for confirmation first. Adding
     * logs the action, copies a loaded image to its local file, adds the item and updates the
     * button at once.
     */
    private View.OnClickListener favorateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (currentData == null || mActivity == null) {
                return;
            }
            DDLog.d("favorate status", "set favorate status: id = " + currentData.getDataid());
            if (DDLog.DEBUG) {
                ToastUtils.showLong("id = " + currentData.getDataid());
            }
            final DBList wallpaperList;
            if (isImageWallpaper()) {
                wallpaperList = (UserImageList) WallpaperListManager.getInstance().getWallpaperList(999999999);
            } else if (isVideoWallpaper()) {
                wallpaperList = (UserVideoList) WallpaperListManager.getInstance().getWallpaperList(999999993);
            } else {
                return;
            }

            // isFavoriteFlag decides the direction, so it must match the button image.
            // setFavoriteStatus keeps the two in step when the page changes.
            if (isFavoriteFlag) {
                new DDAlertDialog.Builder(mActivity)
                        .setTitle(getResources().getString(R.string.wallpaperdd_alert_dialog_header))
                        .setMessage(getResources().getString(R.string.wallpaperdd_on_remove_favorate_prompt))
                        .setLeftButton(getResources().getString(R.string.wallpaperdd_text_ok_button), new DDAlertDialog.OnClickListener() {
                            @Override
                            public void onClick(DDAlertDialog dialog) {
                                // currentData is read again when OK is pressed, so the id removed
                                // is the one current at confirmation time.
                                if (null == currentData) {
                                    return;
                                }
                                wallpaperList.removeById(currentData.getDataid());
                                favorateButton.setImageDrawable(getResources().getDrawable(R.drawable.wallpaperdd_favorate_normal));
                                isFavoriteFlag = !isFavoriteFlag;
                                dialog.dismiss();
                            }
                        })
                        .setRightButton(getResources().getString(R.string.wallpaperdd_text_cancel_button), null)
                        .show();
            } else {
                logFavorate();
                StatisticsHelper.onEvent(mActivity, "CLICK_FAVORATE");
                if (mLoadingStatus == Constant.WALLPAPER_LOAD_STATUS.LOAD_FINISHED && isImageWallpaper()) {
                    // The thread gets a new WallpaperData built from currentData instead of the
                    // shared field, which a page change may replace while the copy runs.
                    // copy2UserDir is synchronized, so this copy does not overlap other copies.
                    final WallpaperData wallpaperData = new WallpaperData((WallpaperData) currentData);
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            copy2UserDir(wallpaperData);
                        }
                    };
                    thread.start();
                    // The toast is shown immediately, before the background copy finishes, and
                    // also when the copy later finds no cached file.
                    ToastUtils.showLong(String.format(getResources().getString(R.string.wallpaperdd_favorate_success_prompt),
                            "图片", DirManager.getInstance().getExternalFileChildDir() + EExternalFileDir.USER_IMAGE.getDirName()));

                }
                // The item is added for both types. Only videos get the toast below; images got
                // theirs above, and only when loaded.
                wallpaperList.addData(currentData, true);
                if (isVideoWallpaper()) {
                    ToastUtils.showShort(
                            "你选择的视频已收藏至\"" +
                                    DirManager.getInstance().getExternalFileChildDir() +
                                    EExternalFileDir.USER_VIDEO.getDirName() +
                                    "\"目录下"
                    );
                }

                favorateButton.setImageDrawable(getResources().getDrawable(R.drawable.wallpaperdd_favorate_select));
                isFavoriteFlag = !isFavoriteFlag;
            }
        }
    };

    /**
     * Builds an ACTION_ATTACH_DATA intent for the file, carrying mimeType as an extra and letting
     * FileProviderUtils set the data and type from the file. setWallpaperWithSystem wraps the
     * result in a chooser.
     */
    public static Intent createSetAsIntent(File file, String mimeType) {
        final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.putExtra("mimeType", mimeType);
        FileProviderUtils.setIntentDataAndType(intent, mimeType, file, true);

        return intent;
    }

    /**
     * Convenience overloads. Both pass listTypeId 0 and no sort or resource type, and the second
     * one passes sexy as false.
     */
    public static void start(Context context, int listId,
                             int currentPosition, @Nullable String uploader,
                             @Nullable String intro, @Nullable String label, boolean sexy) {
        start(context, 0, listId, currentPosition,
                uploader, intro, label, null, null, sexy);
    }

    public static void start(Context context, int listId,
                             int currentPosition, @Nullable String uploader,
                             @Nullable String intro, @Nullable String label) {
        start(context, 0, listId, currentPosition,
                uploader, intro, label, null, null, false);
    }

    /**
     * Does not start this activity. It forwards the list and position arguments to
     * WpDetailActivity.start, which is not given the sexy flag.
     */
    public static void start(Context context, int listTypeId, int listId,
                             int currentPosition,
                             @Nullable String uploader,
                             @Nullable String intro,
                             @Nullable String label,
                             @Nullable String sortType,
                             @Nullable String resType,
                             boolean sexy) {
        WpDetailActivity.start(context, listTypeId, listId, currentPosition, uploader,
                intro, label, sortType, resType);
    }

    /**
     * Wraps the base context so that requests for AUDIO_SERVICE are answered from the application
     * context, while every other service lookup goes to the wrapped context as usual. An
     * AudioManager obtained through this activity is therefore bound to the application rather
     * than to the activity.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new ContextWrapper(newBase) {
            @Override
            public Object getSystemService(String name) {
                if (Context.AUDIO_SERVICE.equals(name)) {
                    return getApplicationContext().getSystemService(name);
                }
                return super.getSystemService(name);
            }
        });
    }

    /**
     * Tells the slider whether a video may start. Because && binds tighter than ||, any page other
     * than loadingAdPosition may play. On that page, playback waits until the loading ad has
     * finished and auto play is allowed. With no loading ad shown, loadingAdPosition stays -1, so
     * the first test is true for any valid position.
     */
    @Override
    public boolean canPlay() {
        return loadingAdPosition != currentPosition || adFinished && allowAutoPlay;
    }

    /**
     * SetWallpaperController的事件回调函数，控制一键设置和设置视频壁纸按钮UI的显示
     *
     * @param state         指定显示的UI
     * @param progress      下载进度
     */
    @Override
    public void changeSetWallpaperStyle(int state, int progress) {
        // State 2 means in progress: the ring shows the progress and the heartbeat animation on
        // the set button starts. The animation is created only when none is running, so repeated
        // progress updates do not restart it.
        if (2 == state) {
            if (null != mDownloadProgressDpv)
                mDownloadProgressDpv.setDonut_progress(progress);
            if (null == mSetWallpaperAnimation && null != mSetWallpaperIv) {
                mSetWallpaperAnimation = HeartBeatAnimationUtils.with(mSetWallpaperIv);
                mSetWallpaperAnimation
                        .scaleFrom(1.0f)
                        .scaleTo(0.8f)
                        .in(100)
                        .after(800)
                        .start();
            }
        } else if (1 == state) {
            // State 1 resets the ring to 0 and stops the animation, and state 3 fills the ring to
            // 100 and stops it. Any other state changes nothing.
            if (null != mDownloadProgressDpv)
                mDownloadProgressDpv.setDonut_progress(0);
            if (null != mSetWallpaperAnimation) {
                mSetWallpaperAnimation.cancel();
                mSetWallpaperAnimation = null;
            }
        } else if (3 == state) {
            if (null != mDownloadProgressDpv)
                mDownloadProgressDpv.setDonut_progress(100);
            if (null != mSetWallpaperAnimation) {
                mSetWallpaperAnimation.cancel();
                mSetWallpaperAnimation = null;
            }
        }
    }

    /**
     * Copies the image loader's cached file for wallpaper.url to wallpaper.localPath and asks the
     * media scanner to index it, unless the target already exists. Without a cached file nothing
     * happens. It is synchronized on the activity because the favorite thread and SetWallpaperTask
     * call it off the UI thread while share paths call it on the UI thread. localPath must be
     * non-null; onImageChange and initViews fill in a default for images.
     */
    protected synchronized void copy2UserDir(final WallpaperData wallpaper) {
        final File imageFile = new File(wallpaper.localPath);

        if (imageFile.isFile() && imageFile.exists()) {
            return;
        }

        // findInCache may return null when the image was never cached. The copy is then skipped
        // silently, and the share and system-set callers find no file and show a toast.
        File cacheFile = ImageLoaderUtils.findInCache(wallpaper.url);

        if (null != cacheFile && cacheFile.exists()) {
            DDLog.d(TAG, "image cache file path:" + cacheFile.getAbsolutePath());

            if (!imageFile.exists()) {
                if (FileUtils.fileCopy(cacheFile, imageFile)) {
                    CommonUtils.sysMediaScanImage(imageFile);
                }
            }
        }
    }

    /**
     * Leaves preview mode and restores everything showPreview hid. It dismisses the three preview
     * popups without null checks, so it relies on showPreview having created them. onTouchEvent,
     * its caller, runs it only while isPreviewMode is true, and only showPreview sets that flag.
     */
    protected void exitPreviewMode() {
        // isPreviewMode is cleared before updateTitleBar so that the title bar is rebuilt in its
        // normal state.
        isPreviewMode = false;
        updateTitleBar();
        if (mPreviewTopWnd.isShowing()) {
            mPreviewTopWnd.dismiss();
        }
        if (mPreviewBottomWnd.isShowing()) {
            mPreviewBottomWnd.dismiss();
        }
        if (mPreviewAppIconWnd.isShowing()) {
            mPreviewAppIconWnd.dismiss();
        }
        if (null != wallpaperActionPanel) {
            wallpaperActionPanel.setVisibility(View.VISIBLE);
        }
        if (isImageWallpaper()) {
            horizontalSlider.setVisibility(View.VISIBLE);
        }
        // The album intro comes back only if showPreview hid it. The flag is then reset, so later
        // exits leave the intro alone.
        if (showIntroTextWhenExitPreview && isAlbumList()) {
            albumIntroLl.setAnimation(AnimationUtils.loadAnimation(WallpaperActivity_V2.this,
                    R.anim.wallpaperdd_preview_icon_slide_in));
            albumIntroLl.setVisibility(View.VISIBLE);
            showIntroTextWhenExitPreview = false;
        }
        imageSlider.enableTouchEvent(true);
        // Each social view returns with a slide-in only if it is hidden and the item is remote.
        // The user head also needs an uploader id above 0.
        if (null != userHeadRl) {
            int suid = -1;
            if (isVideoWallpaper()) {
                suid = ((VideoData)currentData).suid;
            } else if (isImageWallpaper()) {
                suid = ((WallpaperData)currentData).suid;
            }
            if (suid > 0 && userHeadRl.getVisibility() != View.VISIBLE && !isLocalOnly()) {
                userHeadRl.setAnimation(AnimationUtils.loadAnimation(mActivity,
                        R.anim.wallpaperdd_preview_icon_slide_in));
                userHeadRl.setVisibility(View.VISIBLE);
            }
        }
        if (null != commentLl && commentLl.getVisibility() != View.VISIBLE && !isLocalOnly()) {
            commentLl.setAnimation(AnimationUtils.loadAnimation(mActivity,
                    R.anim.wallpaperdd_preview_icon_slide_in));
            commentLl.setVisibility(View.VISIBLE);
        }
        if (null != praiseLl && praiseLl.getVisibility() != View.VISIBLE && !isLocalOnly()) {
            praiseLl.setAnimation(AnimationUtils.loadAnimation(mActivity,
                    R.anim.wallpaperdd_preview_icon_slide_in));
            praiseLl.setVisibility(View.VISIBLE);
        }
        if (null != dissLl && dissLl.getVisibility() != View.VISIBLE && !isLocalOnly()) {
            dissLl.setAnimation(AnimationUtils.loadAnimation(mActivity,
                    R.anim.wallpaperdd_preview_icon_slide_in));
            dissLl.setVisibility(View.VISIBLE);
        }
        if (null != bottomBgView && bottomBgView.getVisibility() != View.VISIBLE && !isLocalOnly()) {
            bottomBgView.setAnimation(AnimationUtils.loadAnimation(mActivity,
                    R.anim.wallpaperdd_preview_icon_slide_in));
            bottomBgView.setVisibility(View.VISIBLE);
        }
        if (null != hotcmtTextTv && hotcmtTextTv.getVisibility() != View.VISIBLE && !isLocalOnly()) {
            hotcmtTextTv.setAnimation(AnimationUtils.loadAnimation(mActivity,
                    R.anim.wallpaperdd_preview_icon_slide_in));
            hotcmtTextTv.setVisibility(View.VISIBLE);
        }
        if (null != hotcmtAuthorTv && hotcmtAuthorTv.getVisibility() != View.VISIBLE && !isLocalOnly()) {
            hotcmtAuthorTv.setAnimation(AnimationUtils.loadAnimation(mActivity,
                    R.anim.wallpaperdd_preview_icon_slide_in));
            hotcmtAuthorTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Bitmap for the crop path. The caller sizes it from the system's desired wallpaper size or
     * from the screen height.
     */
    protected Bitmap getBitmap(int desiredWidth, int desiredHeight) {
        return imageSlider.getOneKeySetBitmap1(desiredWidth, desiredHeight);
    }

    /**
     * getOneScreenBmp and getScrollBmp differ only in the flag passed to getWallpaperBmp: false
     * for setWallpaperDirect and true for setScrollWallpaper.
     */
    protected Bitmap getOneScreenBmp() {
        return imageSlider.getWallpaperBmp(false);
    }

    /**
     * Original bitmap size. setWallpaperByCrop rejects a null size or one with a side of 0 or
     * less.
     */
    protected PicSize getPicSize() {
        return imageSlider.getOriginalBmpSize();
    }

    protected Bitmap getScrollBmp() {
        return imageSlider.getWallpaperBmp(true);
    }

    /**
     * 初始化壁纸锁屏控制条
     * @param layoutId
     */
    public void init(int layoutId) {
        // Called once, at the end of initViews. updateActionButtons has already run by then with
        // no controller, so the controller is created and given the current item here.
        final LinearLayout panel = (LinearLayout) findViewById(layoutId);//控制动板
        // The listener is never removed, so mActionPanelHeight is refreshed on every layout pass.
        // The share popups use it as a vertical offset, and the similar-picture popup takes it
        // when first built.
        ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mActionPanelHeight = panel.getHeight();
                DDLog.d(TAG, "mActionPanelHeight = " + mActionPanelHeight);
            }
        };
        panel.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);

        ImageButton mSetDDLockIb = (ImageButton) findViewById(R.id.btn_set_ddlockscreen);
        TextView ddlockTextBtn = (TextView) findViewById(R.id.textview_ddlockscreen_button);
        // When the lock screen is to be hidden, the lock screen button and its label are
        // relabelled and open the preview instead of onClickDDLock.
        if (CommonUtils.shouldHideLockscreen()) {
            mSetDDLockIb.setImageDrawable(getResources().getDrawable(R.drawable.wallpaperdd_btn_set_preview));
            ddlockTextBtn.setText("预览");
            mSetDDLockIb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPreview();
                }
            });
            ddlockTextBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPreview();
                }
            });
        } else {
            mSetDDLockIb.setOnClickListener(onClickDDLock);
            ddlockTextBtn.setOnClickListener(onClickDDLock);
        }
        favorateButton = (ImageButton) panel.findViewById(R.id.btn_favorate);
        setFavoriteStatus();
        favorateButton.setOnClickListener(favorateClickListener);
        ((TextView)panel.findViewById(R.id.textview_favorate_button)).setOnClickListener(favorateClickListener);
        View.OnClickListener onClickListener = oneClickSetListener;
        panel.findViewById(R.id.btn_one_click_set).setOnClickListener(onClickListener);
        TextView oneclickSetTextBtn = (TextView) panel.findViewById(R.id.textview_oneclickset_button);
        oneclickSetTextBtn.setOnClickListener(onClickListener);
        // A failing DDLockPopup constructor is logged and leaves mSetDDLockPopup null.
        // onClickDDLock handles that case with a failure toast.
        try {
            mSetDDLockPopup = new DDLockPopup(this);
        } catch (Exception e) {
            DDLog.d(TAG, "initSize: mSetDDLockPopup");
        }


        // 相似图片
        ImageButton similarPicBtn = (ImageButton) findViewById(R.id.btn_similar_pic);
        similarPicBtn.setOnClickListener(similarPicClickListener);
        TextView similarPicText = (TextView) findViewById(R.id.text_similar_pics);
        similarPicText.setOnClickListener(similarPicClickListener);

        /** 视频相关 */
        mDownloadProgressDpv = (DownloadProgressView)findViewById(R.id.download_progress_dpv);
        mSetWallpaperIv = (ImageView) findViewById(R.id.setwallpaper_iv);
        // The ring starts full, the same value changeSetWallpaperStyle uses for state 3.
        mDownloadProgressDpv.setDonut_progress(100);
        setWallpaperController = new SetWallpaperController(this, this);
        setWallpaperController.changeSetWallpaperStyle(currentData);
        if (isVideoWallpaper()) {
            setWallpaperController.changeVideo((VideoData) currentData);
            // vwp_setting comes from server config, with 3 as the fallback passed to convertToInt.
            // A value of 0 hides the set-wallpaper panel for videos, and 1 relabels the button as
            // a video download. Other values keep the layout's label.
            int vwpSetting = ConvertUtils.convertToInt(
                    ServerConfig.getInstance().getConfig("vwp_setting"),
                    3
            );
            actionPanelSetWallpaperView.setVisibility(vwpSetting == 0 ? View.GONE : View.VISIBLE);
            if (vwpSetting == 1) {
                oneclickSetTextBtn.setText("下载视频");
            }
        } else {
            // 图片默认显示一键设置按钮
            actionPanelSetWallpaperView.setVisibility(View.VISIBLE);
            oneclickSetTextBtn.setText("设置壁纸");
        }
    }

    /**
     * 上报收藏行为
     */
    protected void logFavorate() {
        // Reports a favorite for the current item with its category, the source list id and the
        // uploader id. The request is enqueued with no callback, so its result is ignored.
        if (wallpaperList == null || currentData == null) {
            return;
        }

        if (isImageWallpaper()) {
            WallpaperData wallpaperData = (WallpaperData)currentData;
            AppDepend.Ins.provideDataManager().logFavorate(
                    wallpaperData.getDataid(),
                    wallpaperData.category,
                    wallpaperList.getListID(),
                    ((WallpaperData)currentData).suid
            ).enqueue(null);
        } else if (isVideoWallpaper()) {
            VideoData videoData = (VideoData)currentData;
            AppDepend.Ins.provideDataManager().logFavorate(
                    videoData.getDataid(),
                    videoData.category,
                    wallpaperList.getListID(),
                    ((VideoData)currentData).suid
            ).enqueue(null);
        }
    }

    /**
     * Reports a set-wallpaper action for the item at currentPosition, read from the list rather
     * than from currentData. The cast means it serves image items only, and each caller in this
     * class is an image path.
     */
    protected void logSetWallpaper() {
        if (wallpaperList != null) {
            WallpaperData curWallpaper = (WallpaperData) wallpaperList.getListData(currentPosition);
            if (curWallpaper != null) {
                AppDepend.Ins.provideDataManager().logSetWallpaper(
                        curWallpaper.getDataid(),
                        curWallpaper.category,
                        wallpaperList.getListID(),
                        curWallpaper.suid
                ).enqueue(null);
            }
        }
    }

    /**
     * A successful upload started from UploadClickListener is consumed here and not passed to the
     * controller or to super. Every other result goes to SetWallpaperController first, then to the
     * base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == UPLOAD_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            ToastUtils.showShort("上传成功");
            return;
        }

        if (null != setWallpaperController) {
            setWallpaperController.onActivityResult(mActivity, requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each tap on the current image flips read mode. toggleActionPanel then hides or restores the
     * overlays to match.
     */
    @Override
    public void onClickCurrentImage() {
        bInPicViewMode = !bInPicViewMode;

        toggleActionPanel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaperdd_wallpaper_activity_v2);

        // If the list, or the item at the requested position, cannot be resolved, the activity
        // finishes before initViews. initViews depends on a non-null currentData.
        if (!readIntentData()) {
            ToastUtils.showShort("很抱歉，打开壁纸失败。");
            finish();
            return;
        }

        initViews();
    }

    /**
     * Tears down in this order: open popups and dialogs, the wallpaper controller, both ads, the
     * slider listeners so that no late callbacks reach this activity, the heartbeat animation, and
     * last the nine EventManager registrations made in initViews. That last list must stay in step
     * with the registrations.
     */
    @Override
    public void onDestroy() {
        DDLog.d(TAG, "onDestroy");
        super.onDestroy();

        if (titleSettingDialog != null) {
            if (titleSettingDialog.isShowing()) {
                titleSettingDialog.dismiss();
            }
            titleSettingDialog = null;
        }

        if (mPreviewTopWnd != null && mPreviewTopWnd.isShowing()) {
            mPreviewTopWnd.dismiss();
        }
        if (mPreviewBottomWnd != null && mPreviewBottomWnd.isShowing()) {
            mPreviewBottomWnd.dismiss();
        }
        if (mPreviewAppIconWnd != null && mPreviewAppIconWnd.isShowing()) {
            mPreviewAppIconWnd.dismiss();
        }

        if (trySetUpDialog != null) {
            if (trySetUpDialog.isShowing()) {
                trySetUpDialog.dismiss();
            }
            trySetUpDialog = null;
        }

        if (installPluginDialog != null) {
            if (installPluginDialog.isShowing()) {
                installPluginDialog.dismiss();
            }
            installPluginDialog = null;
        }

        if (liveSuccessDialog != null) {
            if (liveSuccessDialog.isShowing()) {
                liveSuccessDialog.dismiss();
            }
            liveSuccessDialog = null;
        }

        if (activatePluginDialog != null) {
            if (activatePluginDialog.isShowing()) {
                activatePluginDialog.dismiss();
            }
            activatePluginDialog = null;
        }

        if (downloadDialog != null) {
            if (downloadDialog.isShowing()) {
                downloadDialog.dismiss();
            }
            downloadDialog = null;
        }

        if (setWallpaperController != null) {
            setWallpaperController.onDestroy();
            setWallpaperController = null;
        }

        if (bannerAd != null) {
            bannerAd.destoryBannerView(bannerAdFl);
        }

        if (loadingAd != null) {
            loadingAd.onDestroy();
        }

        // Listeners are detached and the slider references set to null. Callbacks such as
        // setLoadingStatus check for null sliders and return early.
        if (horizontalSlider != null) {
            horizontalSlider.setListener(null);
            horizontalSlider = null;
        }

        if (imageSlider != null) {
            imageSlider.onDestroy();
            imageSlider.setListener(null);
            imageSlider = null;
        }

        if(mSimilarImagePanel != null){
            mSimilarImagePanel.onDestroy();
            mSimilarImagePanel = null;
        }

        if (null != mDownloadProgressDpv) {
            mDownloadProgressDpv = null;
        }
        mSetWallpaperIv = null;
        if (null != mSetWallpaperAnimation ) {
            mSetWallpaperAnimation.cancel();
            mSetWallpaperAnimation = null;
        }


        EventManager.getInstance().unregisterEvent("event_user_attention_add", this);
        EventManager.getInstance().unregisterEvent("event_user_attention_delete", this);
        EventManager.getInstance().unregisterEvent("event_pic_addpraisenum", this);
        EventManager.getInstance().unregisterEvent("event_pic_adddissnum", this);
        EventManager.getInstance().unregisterEvent("event_video_addpraisenum", this);
        EventManager.getInstance().unregisterEvent("event_video_adddissnum", this);
        EventManager.getInstance().unregisterEvent("event_comment_add", this);
        EventManager.getInstance().unregisterEvent("event_user_status_changed", this);
        EventManager.getInstance().unregisterEvent("event_update_res_detail", this);

        // Only a request to the VM to run garbage collection after the sliders and their bitmaps
        // are released.
        System.gc();
    }

    /**
     * position is the slider's page index, which includes draw-ad pages. An ad page sets
     * inAdPosition and hides the overlays without touching currentData, and leaving an ad page
     * restores them. Otherwise the position is mapped back to a list index and every view bound to
     * the item is refreshed.
     */
    @Override
    public void onImageChange(int position) {
        DDLog.d(TAG, "scroll: onImageChange");

        if (drawAd != null) {
            if (drawAd.isAdPos(position, 1)) {
                inAdPosition = true;
                //隐藏壁纸界面（标题栏、底部文件名、呼吸灯按钮）
                toggleActionPanel();
                return;
            } else if (inAdPosition) {
                inAdPosition = false;
                //显示壁纸界面（标题栏、底部文件名、呼吸灯按钮）
                toggleActionPanel();
            }
            // Subtracts the ad pages that come before this slider position. If frontAdNum(5, 1)
            // returns 1, page 5 is list item 4.
            currentPosition = position - drawAd.frontAdNum(position, 1);
        } else {
            currentPosition = position;
        }

        currentData = wallpaperList.getListData(currentPosition);

        if (isImageWallpaper()) {
            // An image with no local path gets one in the image cache directory, named after its
            // id: id 123 gives the directory string followed by 123.jpg. copy2UserDir and the
            // share paths need this path set.
            if (((WallpaperData)currentData).localPath == null || ((WallpaperData) currentData).localPath.length() == 0) {
                ((WallpaperData)currentData).localPath =
                        DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.IMAGE) +
                        currentData.getDataid() + ".jpg";
            }
            // 图片默认显示一键设置按钮
            actionPanelSetWallpaperView.setVisibility(View.VISIBLE);
            // vwp_setting 1 relabels the image button as well. Other values leave the text set
            // earlier.
            if (ConvertUtils.convertToInt(
                    ServerConfig.getInstance().getConfig("vwp_setting"),
                    3) == 1) {
                oneClickSetTv.setText("设为壁纸");
            }

            // The horizontal slider reappears here only outside read and preview mode.
            // setLoadingStatus may hide it again while the image loads.
            if (null != horizontalSlider && !bInPicViewMode && !isPreviewMode) {
                horizontalSlider.setVisibility(View.VISIBLE);
            }
        }
        else if (isVideoWallpaper()) {
            // A video without a local path is given the file path CommonUtils derives from its
            // URL. Sharing, uploading and the loading-ad check use that path.
            if (StringUtils.isEmpty(((VideoData)currentData).path)) {
                ((VideoData)currentData).path = CommonUtils.getVideoFilePath(((VideoData)currentData).url);
            }
            int vwpSetting = ConvertUtils.convertToInt(
                    ServerConfig.getInstance().getConfig("vwp_setting"),
                    3
            );
            actionPanelSetWallpaperView.setVisibility(
                    vwpSetting == 0 ? View.GONE : View.VISIBLE
            );
            if (vwpSetting == 1) {
                oneClickSetTv.setText("下载视频");
            }

            if (null != horizontalSlider) {
                horizontalSlider.setVisibility(View.INVISIBLE);
            }
        }

        // Rebinding order: title bar and action buttons first, then favorite state, the slider
        // reset and the social views. fetchResDetail runs last, and its reply arrives later
        // through event_update_res_detail.
        updateTitleBar();
        updateActionButtons();

        setFavoriteStatus();

        horizontalSlider.resetSlider();

        bindUserHead();
        bindCommentView();
        bindPraiseView();
        bindHotCommentView();

        fetchResDetail();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity directly and consumes the key. Other keys go to the base
        // class.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Recorded so that the loading-ad callbacks know they may start playback once the ad ends.
     */
    @Override
    public void onPrepared() {
        videoPrepared = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // readIntentData clears the manager's current search list after taking it. While the
        // similar-picture panel is showing, its list is therefore made current again on every
        // resume.
        if (null != mSimilarImagePanel && mSimilarImagePanel.isShowing()) {
            // 相似图片面板显示中，把它的列表设为当前搜索列表
            WallpaperListManager.getInstance().setCurrentSearchList(mSimilarImagePanel.getList());
        }

        if (imageSlider != null) {
            imageSlider.onResume();
        }
        if (loadingAd != null) {
            loadingAd.onResume();
        }
    }

    /**
     * Outside preview mode, touches go to the base class. In preview mode, a down records the
     * position, and an up counts as a tap when it moved less than 35 pixels on both axes, which
     * leaves preview. Down at (100, 200) and up at (120, 230) moves 20 and 30, so preview ends; up
     * at (140, 200) moves 40, so preview stays.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isPreviewMode) {
            return super.onTouchEvent(event);
        } else {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touchDownX = event.getX();
                touchDownY = event.getY();
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                return super.onTouchEvent(event);
            } else if (event.getAction() == MotionEvent.ACTION_UP){
                touchUpX = event.getX();
                touchUpY = event.getY();
                if (Math.abs(touchUpX - touchDownX) < 35 && Math.abs(touchUpY - touchDownY) < 35)
                    exitPreviewMode();
                return true;
            } else {
                return super.onTouchEvent(event);
            }
        }
    }

    /**
     * Playback removes the click-blocking layer and shows the banner once. It also records the id,
     * so a later visit skips the loading ad for this video.
     */
    @Override
    public void onVideoPlay() {
        if (loadingClickDisableFl != null) {
            loadingClickDisableFl.setVisibility(View.GONE);
        }
        // 视频开始播放后显示Banner广告
        if (!bannerShown && bannerAd != null) {
            bannerShown = true;
            bannerAd.showBannerAd(bannerAdFl);
        }

        playedVideoIds.add(currentData.getDataid());
    }

    /**
     * The loading indicator's frame animation is started once the window has focus; onCreate has
     * no focused window yet.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (null == loadingIv) {
            return;
        }

        Drawable drawable = loadingIv.getDrawable();

        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable)drawable).start();
        }
    }

    /**
     * Recycles the bitmap only when the slider's recycleWallpaperBmp flag allows it, and never on
     * the two device brands excluded by name. SetWallpaperTask calls it on its background thread
     * after setting the wallpaper.
     */
    protected void recycleBitmap(Bitmap bitmap) {
        if (imageSlider != null && imageSlider.recycleWallpaperBmp ) {
            if(!"ZTE".equalsIgnoreCase(Build.BRAND) && !"nubia".equalsIgnoreCase(Build.BRAND)){
                bitmap.recycle();
            }
        }
    }

    /**
     * 更新收藏状态，在已显示页面时如果用户新生成了收藏内容，也需要更新收藏状态，
     * 所以刷新一下收藏状态
     */
    protected void setFavoriteStatus() {
        // Reads favorite state from the list for the item's type, id 999999993 for videos and
        // 999999999 otherwise. It sets the button image and isFavoriteFlag together.
        // favorateButton is assigned in init just before the first call.
        if (null == currentData) {
            return;
        }
        DBList wallpaperList = isVideoWallpaper() ? (DBList) WallpaperListManager.getInstance().getWallpaperList(999999993)
                : (DBList) WallpaperListManager.getInstance().getWallpaperList(999999999);
        if (wallpaperList.isInList(currentData.getDataid())) {
            favorateButton.setImageDrawable(getResources().getDrawable(R.drawable.wallpaperdd_favorate_select));
            isFavoriteFlag = true;
        } else {
            favorateButton.setImageDrawable(getResources().getDrawable(R.drawable.wallpaperdd_favorate_normal));
            isFavoriteFlag = false;
        }
    }

    @Override
    public void setLoadingStatus(final int dataId, final Constant.WALLPAPER_LOAD_STATUS status) {
        // The update is posted to the UI thread so callers on loader threads can report safely.
        // The fields are read only when the posted code runs.
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (wallpaperList == null ||
                        mLoadingStatus == null ||
                        loadingIv == null ||
                        horizontalSlider == null) {
                    return;
                }

                if (status == Constant.WALLPAPER_LOAD_STATUS.LOADING) {

                    if (currentPosition < 0 || currentPosition >= wallpaperList.getListSize()) {
                        return;
                    }

                    // Each status applies only when dataId matches the item at currentPosition, so
                    // reports from pages already swiped away are ignored. The bounds check keeps
                    // getListData in range.
                    if (dataId == ((BaseData)wallpaperList.getListData(currentPosition)).getDataid()) {
                        mLoadingStatus = Constant.WALLPAPER_LOAD_STATUS.LOADING;
                        loadingIv.setVisibility(View.VISIBLE);
                        horizontalSlider.setVisibility(View.INVISIBLE);
                    }
                } else if (status == Constant.WALLPAPER_LOAD_STATUS.LOAD_FAILED) {
                    if (currentPosition < 0 || currentPosition >= wallpaperList.getListSize()) {
                        return;
                    }

                    if (dataId == ((BaseData)wallpaperList.getListData(currentPosition)).getDataid()) {
                        mLoadingStatus = Constant.WALLPAPER_LOAD_STATUS.LOAD_FAILED;
                        loadingIv.setVisibility(View.INVISIBLE);
                        horizontalSlider.setVisibility(View.INVISIBLE);
                    }
                } else if (status == Constant.WALLPAPER_LOAD_STATUS.LOAD_FINISHED) {
                    if (currentPosition < 0 || currentPosition >= wallpaperList.getListSize()) {
                        return;
                    }

                    if (dataId == ((BaseData)wallpaperList.getListData(currentPosition)).getDataid()) {
                        // Acts only on the change into LOAD_FINISHED, so a repeated finished
                        // report does nothing. For images outside read mode, it shows the
                        // horizontal slider and logs the download. For list 999999999, it also
                        // asks the media scanner to index the local file.
                        if (mLoadingStatus != Constant.WALLPAPER_LOAD_STATUS.LOAD_FINISHED) {
                            mLoadingStatus = Constant.WALLPAPER_LOAD_STATUS.LOAD_FINISHED;
                            loadingIv.setVisibility(View.INVISIBLE);
                            if (isVideoWallpaper()) {
                                horizontalSlider.setVisibility(View.INVISIBLE);
                            }
                            else if (isImageWallpaper()) {
                                if (!bInPicViewMode) {
                                    horizontalSlider.setVisibility(View.VISIBLE);

                                    // log download
                                    AppDepend.Ins.provideDataManager().logDownload(
                                            currentData.getDataid(),
                                            ((WallpaperData)currentData).category,
                                            wallpaperList.getListID())
                                            .enqueue(null);
                                    if (listId == 999999999) {
                                        CommonUtils.sysMediaScanImage(((WallpaperData)currentData).localPath);
                                    }
                                    DDLog.d(TAG, "now log download. id = " + dataId);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Shares the current item. Remote items open SharePopupMenu, with the thumbnail URL and type 1
     * for videos or the image URL and type 0 for images. Local items are shared as files if the
     * file is present.
     */
    protected void sharePic(ImageButton view, int category, int listId) {
        if (null == currentData) {
            ToastUtils.showShort("分享失败。");
            return;
        }

        if (isVideoWallpaper()) {
            VideoData videoData = (VideoData) currentData;
            if (!isLocalOnly()) {
                SharePopupMenu sharePopup = new SharePopupMenu(mActivity, false, videoData.thumb_url,
                        videoData.getName(), videoData.getDataid(), category, listId, videoData.suid, 1);
                sharePopup.showAtLocation(actionPanelShareView, Gravity.BOTTOM | Gravity.RIGHT, 0, mActionPanelHeight);
            } else if (FileUtils.fileExists(videoData.path)) {
                WallpaperShareUtils.shareLocalVideo(mActivity, videoData.path, getResources().getString(R.string.wallpaperdd_text_share_video_message));
            } else {
                ToastUtils.showShort("分享失败，文件不存在");
            }
        } else if (isImageWallpaper()) {
            WallpaperData wallpaperData = (WallpaperData) currentData;
            // A loaded remote image is copied to its local file before the popup opens. A local
            // image is copied unconditionally and then shared only if the file now exists.
            if (!isLocalOnly()) {
                if (mLoadingStatus == Constant.WALLPAPER_LOAD_STATUS.LOAD_FINISHED) {
                    copy2UserDir(wallpaperData);
                }
                SharePopupMenu sharePopup = new SharePopupMenu(mActivity, false, wallpaperData.url,
                        wallpaperData.getName(), wallpaperData.getDataid(), category, listId, wallpaperData.suid, 0);
                sharePopup.showAtLocation(actionPanelShareView, Gravity.BOTTOM | Gravity.RIGHT, 0, mActionPanelHeight);
            } else {
                copy2UserDir(wallpaperData);
                if (FileUtils.fileExists(wallpaperData.localPath)) {
                    WallpaperShareUtils.shareLocalImage(mActivity, wallpaperData.localPath, getResources().getString(R.string.wallpaperdd_text_share_image_message));
                } else {
                    ToastUtils.showShort(getResources().getString(R.string.wallpaperdd_text_share_when_pic_not_ready));
                }
            }
        }
    }

    /**
     * Shares the loaded image as a local file through WallpaperShareUtils, copying it from the
     * cache first. Videos and images that have not finished loading are refused.
     */
    public void sharePicWithIntent() {
        if (!isImageWallpaper()) {
            return;
        }
        WallpaperData wallpaperData = (WallpaperData)currentData;
        if (mLoadingStatus == Constant.WALLPAPER_LOAD_STATUS.LOAD_FINISHED) {
            copy2UserDir(wallpaperData);
            if (FileUtils.fileExists(wallpaperData.localPath)) {
                WallpaperShareUtils.shareLocalImage(mActivity, wallpaperData.localPath, getResources().getString(R.string.wallpaperdd_text_share_image_message));
            } else {
                ToastUtils.showShort(getResources().getString(R.string.wallpaperdd_text_share_when_pic_not_ready));
            }
        } else {
            ToastUtils.showShort("图片还没加载完毕，请稍后再设置。");
        }
    }

    /**
     * 图片预览界面控制条
     */
    protected void showPreview() {
        // Enters preview mode only for a fully loaded item. The overlays are hidden and three
        // popups are laid over the wallpaper: a date and time popup at the top, one at the bottom
        // and one in the centre.
        if (mLoadingStatus != Constant.WALLPAPER_LOAD_STATUS.LOAD_FINISHED) {
            ToastUtils.showShort("图片还未加载完毕，请稍候...");
        } else {
            if (!isLocalOnly()) {
                UmengEvent.logWallpaperDetailShowPreview();
            }
            isPreviewMode = true;

            updateTitleBar();

            // A visible album intro is hidden and flagged, so exitPreviewMode can bring it back.
            if (isAlbumList()) {
                if (albumIntroLl.getVisibility() == View.VISIBLE) {
                    albumIntroLl.setAnimation(AnimationUtils.loadAnimation(WallpaperActivity_V2.this,
                            R.anim.wallpaperdd_preview_icon_slide_out));
                    albumIntroLl.setVisibility(View.INVISIBLE);
                    showIntroTextWhenExitPreview = true;
                }
            }
            if (null != wallpaperActionPanel) {
                wallpaperActionPanel.setVisibility(View.INVISIBLE);
            }
            horizontalSlider.setVisibility(View.INVISIBLE);
            // The three popups are inflated once and reused. mTextViewDate and mTextViewTime come
            // from the first top popup's layout, so later previews update the same views.
            if (mPreviewBottomWnd == null) {
                LayoutInflater li = LayoutInflater.from(this);
                View previewView = li.inflate(R.layout.wallpaperdd_popup_preview_bottom, null);
                mPreviewBottomWnd = new PopupWindow(previewView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
                mPreviewBottomWnd.setAnimationStyle(R.style.wallpaperdd_menuPopupStyle);
            }
            if (mPreviewTopWnd == null) {
                LayoutInflater li = LayoutInflater.from(mActivity);
                View previewView = li.inflate(R.layout.wallpaperdd_popup_preview_top, null);
                if (mTextViewDate == null) {
                    mTextViewDate = (TextView) previewView.findViewById(R.id.textview_date);
                }
                if (mTextViewTime == null) {
                    mTextViewTime = (TextView) previewView.findViewById(R.id.textview_time);
                }
                mPreviewTopWnd = new PopupWindow(previewView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
                mPreviewTopWnd.setAnimationStyle(R.style.wallpaperdd_previewtop_anim_style);
            }
            if (mPreviewAppIconWnd == null) {
                LayoutInflater li = LayoutInflater.from(this);
                View previewView = li.inflate(R.layout.wallpaperdd_popup_preview_melnodex_family, null);
                mPreviewAppIconWnd = new PopupWindow(previewView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
                mPreviewAppIconWnd.setAnimationStyle(R.style.wallpaperdd_previewicon_anim_style);
            }
            // The date uses the pattern M月d日 E and the time uses HH:mm, both in the default locale
            // and both taken when preview opens. Nothing here refreshes them while preview stays
            // open.
            SimpleDateFormat formatter = new SimpleDateFormat("M月d日 E", Locale.getDefault());
            SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
            Date curDate = new Date(System.currentTimeMillis());

            String dateStr = formatter.format(curDate);
            String timeStr = timeFormatter.format(curDate);
            mTextViewDate.setText(dateStr);
            mTextViewTime.setText(timeStr);

            // The top popup sits a tenth of the screen height down: a 1920-pixel screen gives a
            // 192-pixel offset.
            int curScreenHeight = this.getResources().getDisplayMetrics().heightPixels;
            mPreviewTopWnd.showAtLocation(rootView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, curScreenHeight / 10);
            mPreviewBottomWnd.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            mPreviewAppIconWnd.showAtLocation(rootView, Gravity.CENTER, 0, 0);
            // Slider touch handling is turned off for the preview; exitPreviewMode turns it back
            // on.
            imageSlider.enableTouchEvent(false);
            if (null != userHeadRl && userHeadRl.getVisibility() == View.VISIBLE) {
                userHeadRl.setAnimation(AnimationUtils.loadAnimation(mActivity,
                        R.anim.wallpaperdd_preview_icon_slide_out));
                userHeadRl.setVisibility(View.INVISIBLE);
            }
            if (null != commentLl && commentLl.getVisibility() == View.VISIBLE) {
                commentLl.setAnimation(AnimationUtils.loadAnimation(mActivity,
                        R.anim.wallpaperdd_preview_icon_slide_out));
                commentLl.setVisibility(View.INVISIBLE);
            }
            if (null != praiseLl && praiseLl.getVisibility() == View.VISIBLE) {
                praiseLl.setAnimation(AnimationUtils.loadAnimation(mActivity,
                        R.anim.wallpaperdd_preview_icon_slide_out));
                praiseLl.setVisibility(View.INVISIBLE);
            }
            if (null != dissLl && dissLl.getVisibility() == View.VISIBLE) {
                dissLl.setAnimation(AnimationUtils.loadAnimation(mActivity,
                        R.anim.wallpaperdd_preview_icon_slide_out));
                dissLl.setVisibility(View.INVISIBLE);
            }
            if (null != bottomBgView && bottomBgView.getVisibility() == View.VISIBLE) {
                bottomBgView.setAnimation(AnimationUtils.loadAnimation(mActivity,
                        R.anim.wallpaperdd_preview_icon_slide_out));
                bottomBgView.setVisibility(View.INVISIBLE);
            }
            if (null != hotcmtTextTv && hotcmtTextTv.getVisibility() == View.VISIBLE) {
                hotcmtTextTv.setAnimation(AnimationUtils.loadAnimation(mActivity,
                        R.anim.wallpaperdd_preview_icon_slide_out));
                hotcmtTextTv.setVisibility(View.INVISIBLE);
            }
            if (null != hotcmtAuthorTv && hotcmtAuthorTv.getVisibility() == View.VISIBLE) {
                hotcmtAuthorTv.setAnimation(AnimationUtils.loadAnimation(mActivity,
                        R.anim.wallpaperdd_preview_icon_slide_out));
                hotcmtAuthorTv.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Assumes similarPicClickListener has created mSimilarImagePanel. The panel is shown anchored
     * at the top-left of rootView.
     */
    protected void showSimilarPics() {
        mSimilarImagePanel.showAtLocation(rootView, Gravity.START | Gravity.TOP, 0, 0);
        return;
    }

    /**
     * Handles every event registered in initViews, matching names without regard to case. Each
     * branch first checks that the event concerns the displayed item or its uploader, then updates
     * currentData and the bound views.
     */
    @Override
    public void update(Observable observable, EventInfo eventInfo) {
        if ("event_user_attention_add".equalsIgnoreCase(eventInfo.getEventName())) {
            if (null == eventInfo.getBundle()) {
                return;
            }
            // The bundle's suid is compared with the current uploader's. A missing key reads as 0,
            // which cannot match because only an uploader id above 0 is accepted.
            int operateSuid = eventInfo.getBundle().getInt("key_oper_suid");
            int suid = -1;
            if (isVideoWallpaper()) {
                suid = ((VideoData) currentData).suid;
            } else if (isImageWallpaper()) {
                suid = ((WallpaperData) currentData).suid;
            }
            if (suid > 0 && suid == operateSuid) {
                if (null != userAttentionIv) {
                    if (isVideoWallpaper()) {
                        ((VideoData) currentData).is_followee = true;
                    } else if (isImageWallpaper()) {
                        ((WallpaperData) currentData).is_followee = true;
                    }
                    userAttentionIv.setVisibility(View.INVISIBLE);
                    userAttentionIv.setOnClickListener(null);
                    userAttentionIv.setClickable(false);
                }
            }
        } else if ("event_user_attention_delete".equalsIgnoreCase(eventInfo.getEventName())) {
            if (null == eventInfo.getBundle()) {
                return;
            }
            int operateSuid = eventInfo.getBundle().getInt("key_oper_suid");
            int suid = -1;
            if (isVideoWallpaper()) {
                suid = ((VideoData) currentData).suid;
            } else if (isImageWallpaper()) {
                suid = ((WallpaperData) currentData).suid;
            }
            if (suid > 0 && suid == operateSuid) {
                if (null != userAttentionIv) {
                    if (isVideoWallpaper()) {
                        ((VideoData) currentData).is_followee = false;
                    } else if (isImageWallpaper()) {
                        ((WallpaperData) currentData).is_followee = false;
                    }
                    // bindUserHead runs before the button is shown again, and a fresh
                    // AttentionClickListener replaces the one removed when following.
                    bindUserHead();
                    userAttentionIv.setVisibility(View.VISIBLE);
                    userAttentionIv.setOnClickListener(new AttentionClickListener());
                }
            }
        } else if ("event_pic_addpraisenum".equalsIgnoreCase(eventInfo.getEventName())) {
            if (!isImageWallpaper()) {
                return;
            }
            if (null == eventInfo.getBundle()) {
                return;
            }
            // Praise and diss events are ignored when the item type differs or the id does not
            // match. A missing id reads as -1.
            int dataId = eventInfo.getBundle().getInt("key_praiseanddiss_id", -1);
            if (currentData.getDataid() != dataId) {
                return;
            }
            if (null != praiseNumTv) {
                // Shows the count already stored in currentData, which this handler does not
                // change, and marks the button selected.
                praiseNumTv.setText(ConvertUtils.convertToWCount(((WallpaperData) currentData).praisenum));
            }
            if (null != praiseLl) {
                praiseLl.setSelected(true);
            }
        } else if ("event_pic_adddissnum".equalsIgnoreCase(eventInfo.getEventName())) {
            if (!isImageWallpaper()) {
                return;
            }
            if (null == eventInfo.getBundle()) {
                return;
            }
            int dataId = eventInfo.getBundle().getInt("key_praiseanddiss_id", -1);
            if (currentData.getDataid() != dataId) {
                return;
            }
            if (null != dissNumTv) {
                dissNumTv.setText(ConvertUtils.convertToWCount(((WallpaperData) currentData).dissnum));
            }
            if (null != dissLl) {
                dissLl.setSelected(true);
            }
        } else if ("event_video_addpraisenum".equalsIgnoreCase(eventInfo.getEventName())) {
            if (!isVideoWallpaper()) {
                return;
            }
            if (null == eventInfo.getBundle()) {
                return;
            }
            int dataId = eventInfo.getBundle().getInt("key_praiseanddiss_id", -1);
            if (currentData.getDataid() != dataId) {
                return;
            }
            if (null != praiseNumTv) {
                praiseNumTv.setText(ConvertUtils.convertToWCount(((VideoData) currentData).praisenum));
            }
            if (null != praiseLl) {
                praiseLl.setSelected(true);
            }
        } else if ("event_video_adddissnum".equalsIgnoreCase(eventInfo.getEventName())) {
            if (!isVideoWallpaper()) {
                return;
            }
            if (null == eventInfo.getBundle()) {
                return;
            }
            int dataId = eventInfo.getBundle().getInt("key_praiseanddiss_id", -1);
            if (currentData.getDataid() != dataId) {
                return;
            }
            if (null != dissNumTv) {
                dissNumTv.setText(ConvertUtils.convertToWCount(((VideoData) currentData).dissnum));
            }
            if (null != dissLl) {
                dissLl.setSelected(true);
            }
        } else if ("event_comment_add".equalsIgnoreCase(eventInfo.getEventName())) {
            if (null == eventInfo.getBundle()) {
                return;
            }
            Bundle bundle = eventInfo.getBundle();
            // A missing key_comment_id reads as 0. The type string must be a COMMENT_TYPE name,
            // because valueOf throws IllegalArgumentException for any other value.
            int dataId = bundle.getInt("key_comment_id");
            String commentTypeStr = bundle.getString("key_comment_type");
            if (null == commentTypeStr) {
                return;
            }
            CommentList.COMMENT_TYPE commentType = CommentList.COMMENT_TYPE.valueOf(commentTypeStr);
            if (commentType == CommentList.COMMENT_TYPE.VIDEO && isVideoWallpaper() && currentData.getDataid() == dataId) {
                if (null != commentNumTv) {
                    commentNumTv.setText(ConvertUtils.convertToWCount(((VideoData) currentData).commentnum));
                }
                bindHotCommentView();
            } else if (commentType == CommentList.COMMENT_TYPE.PIC && isImageWallpaper() && currentData.getDataid() == dataId) {
                if (null != commentNumTv) {
                    commentNumTv.setText(ConvertUtils.convertToWCount(((WallpaperData) currentData).commentnum));
                }
                bindHotCommentView();
            }
        } else if ("event_user_status_changed".equalsIgnoreCase(eventInfo.getEventName())) {
            // 用户状态变化时刷新用户头像区域
            bindUserHead();
        } else if ("event_update_res_detail".equalsIgnoreCase(eventInfo.getEventName())) {
            Bundle bundle = eventInfo.getBundle();
            if (bundle == null) {
                return;
            }
            // ResDetailCallback tags its reply with the list id, and the event reaches every
            // registered instance. Replies for another list are dropped here, and replies for
            // another item are dropped below.
            if (bundle.getInt("key_list_id", -1) != listId) {
                return;
            }
            String commentTypeStr = bundle.getString("key_comment_type", null);
            if (commentTypeStr == null) {
                return;
            }
            CommentList.COMMENT_TYPE commentType = CommentList.COMMENT_TYPE.valueOf(commentTypeStr);
            if (commentType == CommentList.COMMENT_TYPE.PIC && isImageWallpaper()) {
                MediaData data = (MediaData) bundle.getParcelable("key_data");
                if (data == null || data.getId() != currentData.getDataid()) {
                    return;
                }
                ((WallpaperData) currentData).praisenum = data.getPraise();
                ((WallpaperData) currentData).dissnum = data.getDiss();
                ((WallpaperData) currentData).commentnum = data.getComment();
                ((WallpaperData) currentData).share_count = data.getShare();
                ((WallpaperData) currentData).hotcmt = data.getHotcmt();
                SimpleUserData userData = data.getUser();
                // Uploader fields are filled only when the item has no uploader yet. Follow state
                // is always taken from the reply when user data is present.
                if (((WallpaperData) currentData).suid <= 0 && userData != null) {
                    ((WallpaperData) currentData).suid = userData.getSuid();
                    ((WallpaperData) currentData).user_pic_url = userData.getPic();
                    ((WallpaperData) currentData).uname = userData.getName();
                }
                if (userData != null) {
                    ((WallpaperData) currentData).is_followee = userData.isIs_followee();
                }
                bindUserHead();
                bindCommentView();
                bindPraiseView();
                // Marking the id as fetched stops further requests for it. It also lets
                // bindHotCommentView show its placeholder when there is no hot comment.
                if (fetchedHotCmtIds == null) {
                    fetchedHotCmtIds = new HashSet<>();
                }
                fetchedHotCmtIds.add(currentData.getDataid());
                bindHotCommentView();
            } else if (commentType == CommentList.COMMENT_TYPE.VIDEO && isVideoWallpaper()) {
                MediaData data = (MediaData) bundle.getParcelable("key_data");
                if (data == null || data.getId() != currentData.getDataid()) {
                    return;
                }
                ((VideoData) currentData).praisenum = data.getPraise();
                ((VideoData) currentData).dissnum = data.getDiss();
                ((VideoData) currentData).commentnum = data.getComment();
                ((VideoData) currentData).sharenum = data.getShare();
                ((VideoData) currentData).hotcmt = data.getHotcmt();
                SimpleUserData userData = data.getUser();
                if (((VideoData) currentData).suid <= 0 && userData != null) {
                    ((VideoData) currentData).suid = userData.getSuid();
                    ((VideoData) currentData).user_pic_url = userData.getPic();
                    ((VideoData) currentData).uname = userData.getName();
                }
                if (userData != null) {
                    ((VideoData) currentData).is_followee = userData.isIs_followee();
                }
                bindUserHead();
                bindCommentView();
                bindPraiseView();
                if (fetchedHotCmtIds == null) {
                    fetchedHotCmtIds = new HashSet<>();
                }
                fetchedHotCmtIds.add(currentData.getDataid());
                bindHotCommentView();
            }
        }
    }

    /**
     * Slider callback that re-reads favorite state from the lists.
     */
    @Override
    public void updateFavoriteStatus() {
        setFavoriteStatus();
    }

    /**
     * Tapping the hot comment acts like tapping the comment button and opens the same comment
     * screen.
     */
    private class HotCommentClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (null != commentLl) {
                commentLl.performClick();
            }
        }
    }

    /**
     * Shorthand for the animated forms of hideView and showView.
     */
    private void hideViewAnimated(View view) {
        hideView(view, true);
    }

    private void showViewAnimated(View view) {
        showView(view, true);
    }

    /**
     * showView and hideView act only when visibility actually changes, so an animation never
     * replays on a view already in that state. hideView uses GONE, unlike the INVISIBLE used by
     * the panel toggles.
     */
    private void showView(View view, boolean animated) {
        if (view.getVisibility() != View.VISIBLE) {
            if (animated) {
                view.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_in));
            }
            view.setVisibility(View.VISIBLE);
        }
    }

    private void hideView(View view, boolean animated) {
        if (view.getVisibility() == View.VISIBLE) {
            if (animated) {
                view.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_out));
            }
            view.setVisibility(View.GONE);
        }
    }

    /**
     * 根据广告位置、阅读模式和预览模式更新标题栏
     */
    private void updateTitleBar() {
        // On an ad page, the title bar and its background stay up but the title text and settings
        // button go. In read or preview mode, the whole bar hides. Otherwise it is rebuilt for
        // currentData, which must be non-null in that case.
        if (inAdPosition) {
            showViewAnimated(titleView);
            showViewAnimated(titleBgView);
            hideViewAnimated(titleTv);
            hideViewAnimated(titleSettingTv);
        } else if (bInPicViewMode || isPreviewMode) {
            hideViewAnimated(titleView);
            hideViewAnimated(titleBgView);
        } else {
            showViewAnimated(titleView);
            showViewAnimated(titleBgView);

            String title;
            String curName = currentData.getName();
            // Album lists add a 1-based counter: position 2 in a 20-item list gives Name(3/20).
            if (isAlbumList()) {
                title = curName + "(" + (currentPosition + 1) + "/" + wallpaperList.getListSize() + ")";
            } else {
                title = curName;
            }
            titleTv.setText(title);
            showViewAnimated(titleTv);
            // Items with an id of 0 or less get an upload button, remote images an
            // advanced-settings button, and videos none. The listeners are created once and
            // reused.
            if (isLocalOnly()) {
                // 本地图片，显示“上传”按钮
                titleSettingTv.setText("上传");
                if (uploadListener == null) {
                    uploadListener = new UploadClickListener();
                }
                titleSettingTv.setOnClickListener(uploadListener);
                showViewAnimated(titleSettingTv);
            } else if (isImageWallpaper()) {
                // 网络图片，显示“高级设置”按钮
                titleSettingTv.setText("高级设置");
                if (titleSettingListener == null) {
                    titleSettingListener = new TitleSettingClickListener();
                }
                titleSettingTv.setOnClickListener(titleSettingListener);
                showViewAnimated(titleSettingTv);
            } else if (isVideoWallpaper()) {
                // 视频壁纸，只有标题，没有按钮
                hideViewAnimated(titleSettingTv);
            }
        }
    }

    /**
     * Shows the similar-picture and lock-screen panels only for remote images, and hides both for
     * local images and videos.
     */
    private void updateActionButtons() {
        if (isImageWallpaper()) {
            if (isLocalOnly()) {
                // 本地图片，隐藏“相似图片”和“壁纸锁屏”
                actionPanelSimilarPicView.setVisibility(View.GONE);
                actionPanelSetLockscreenView.setVisibility(View.GONE);
            } else {
                actionPanelSimilarPicView.setVisibility(View.VISIBLE);

                // 显示壁纸锁屏设置按钮
                actionPanelSetLockscreenView.setVisibility(View.VISIBLE);
            }
        } else if (isVideoWallpaper()) {
            // 视频壁纸，隐藏壁纸锁屏和相似图片按钮
            actionPanelSimilarPicView.setVisibility(View.GONE);
            actionPanelSetLockscreenView.setVisibility(View.GONE);

        }

        // Null on the first call from initViews. init then creates the controller and applies the
        // same updates.
        if (setWallpaperController != null) {
            if (isVideoWallpaper()) {
                setWallpaperController.changeVideo((VideoData)currentData);
            }
            setWallpaperController.changeSetWallpaperStyle(currentData);
        }
    }

    /**
     * True for list ids from 800000000 through 899999999: 800000001 is an album list, 900000000 is
     * not.
     */
    private boolean isAlbumList() {
        return listId > 800000000 && listId <= 899999999;
    }

    /**
     * Sets an image wallpaper either by cropping to the system's desired size or by scaling to the
     * screen height, depending on aspect ratio. The item is added to list 999999999 before the
     * task starts, and forceSet is false on both paths.
     */
    private void setWallpaperByCrop() {
        if (null == currentData) {
            return;
        }
        StatisticsHelper.onEvent(this, "CLICK_SET_SINGLE");
        if (mLoadingStatus != Constant.WALLPAPER_LOAD_STATUS.LOAD_FINISHED) {
            ToastUtils.showShort("图片还没加载完毕，请稍后再设置。");
        } else {
            int desiredMinimumWidth = WallpaperManager.getInstance(CommonUtils.getAppContext()).getDesiredMinimumWidth();
            int desiredMinimumHeight = WallpaperManager.getInstance(CommonUtils.getAppContext()).getDesiredMinimumHeight();

            PicSize size = getPicSize();
            if (size == null || size.width <= 0 || size.height <= 0) {
                ToastUtils.showShort("图片加载失败，请稍后再设置。");
                return;
            }
            // systemRatio stays 0 when WallpaperManager reports no positive desired size. bmpRatio
            // < systemRatio is then false, so the scaling path is taken.
            float bmpRatio = (float) size.width / (float) size.height;
            float systemRatio = 0;
            if (desiredMinimumWidth > 0 && desiredMinimumHeight > 0) {
                systemRatio = (float) desiredMinimumWidth / (float) desiredMinimumHeight;
            }
            DBList favoriteList = (UserImageList) WallpaperListManager.getInstance().getWallpaperList(999999999);
            // An image narrower than the desired wallpaper and also below a ratio of 0.9 uses the
            // desired size. A desired 2160x1920 gives systemRatio 1.125, so a 600x1200 image
            // (ratio 0.5) is requested at 2160x1920.
            if ((bmpRatio < systemRatio) && (bmpRatio < 0.9)) {// 细-> 屏幕宽度时候缩放
                favoriteList.addData(currentData, true);
                if (mLoadingStatus == Constant.WALLPAPER_LOAD_STATUS.LOAD_FINISHED) {
                    SetWallpaperTask task = new SetWallpaperTask(WallpaperActivity_V2.this);
                    task.message = "正在设置壁纸...";
                    task.wallpaperId = currentData.getDataid();
                    task.wallpaper = new WallpaperData((WallpaperData)currentData);
                    // The crop path passes forceSet false, unlike the task's default of true.
                    task.forceSet = false;
                    task.execute(getBitmap(desiredMinimumWidth, desiredMinimumHeight));
                    logSetWallpaper();
                } else {
                    ToastUtils.showShort("图片还没加载完毕，请稍后再设置。");
                }
            } else {  //scrolling
                // Otherwise the height is the screen height and the width follows the image ratio.
                // A 1200x800 image on a 1920-pixel-high screen gives 1200*1920/800 = 2880 pixels
                // wide.
                int screenHeight = this.getResources().getDisplayMetrics().heightPixels;
                int screenWidth = size.width * screenHeight / size.height;
                favoriteList.addData(currentData, true);
                if (mLoadingStatus == Constant.WALLPAPER_LOAD_STATUS.LOAD_FINISHED) {
                    SetWallpaperTask task = new SetWallpaperTask(WallpaperActivity_V2.this);
                    task.message = "正在设置壁纸...";
                    task.wallpaperId = currentData.getDataid();
                    task.wallpaper = new WallpaperData((WallpaperData)currentData);
                    task.forceSet = false;
                    task.execute(getBitmap(screenWidth, screenHeight));
                    logSetWallpaper();
                } else {
                    ToastUtils.showShort("图片还没加载完毕，请稍后再设置。");
                }
            }
        }
    }

    /**
     * Sets the current image through SetWallpaperTask with a one-screen bitmap and forceSet left
     * at its default of true. The item is added to list 999999999 before the load check, so it is
     * added even when the not-loaded toast follows.
     */
    private void setWallpaperDirect() {
        if (null == currentData) {
            return;
        }
        StatisticsHelper.onEvent(mActivity, "CLICK_SET_SINGLE");
        DBList favoriteList = (UserImageList) WallpaperListManager.getInstance().getWallpaperList(999999999);
        favoriteList.addData(currentData, true);
        if (mLoadingStatus == Constant.WALLPAPER_LOAD_STATUS.LOAD_FINISHED) {
            SetWallpaperTask task = new SetWallpaperTask(WallpaperActivity_V2.this);
            task.message = "正在设置壁纸...";
            task.wallpaperId = currentData.getDataid();
            task.wallpaper = new WallpaperData((WallpaperData)currentData);
            task.execute(getOneScreenBmp());
            logSetWallpaper();
        } else {
            ToastUtils.showShort("图片还没加载完毕，请稍后再设置。");
        }

    }

    /**
     * Hands the image to the system's set-as chooser. The cached copy is made first, on the
     * calling thread, so the file exists for the chooser. A non-empty URL and an existing file are
     * required, and the load check comes after the event log.
     */
    private void setWallpaperWithSystem(String packageName) {
        if (!isImageWallpaper()) {
            return;
        }
        WallpaperData wallpaperData = (WallpaperData) currentData;
        File file = new File(wallpaperData.localPath);
        copy2UserDir(wallpaperData);
        if (!StringUtils.isEmpty(wallpaperData.url) && FileUtils.fileExists(file)) {
            if (!isLocalOnly()) {
                UmengEvent.logWallpaperDetailSystemSettingWallpaper();
            }
            if (mLoadingStatus != Constant.WALLPAPER_LOAD_STATUS.LOAD_FINISHED) {
                ToastUtils.showShort("图片还没加载完毕，请稍后再设置。");
                return;
            }
            try {
                Intent intent = createSetAsIntent(file, "image/jpeg");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // A package name restricts the intent to that app. A null or empty name leaves the
                // chooser open to any handler.
                if (!StringUtils.isEmpty(packageName)) {
                    intent.setPackage(packageName);
                }
                // Any exception while building or launching the chooser ends in the failure toast.
                startActivity(Intent.createChooser(intent, "系统设置"));
            } catch (Exception e) {
                ToastUtils.showShort("很抱歉，打开系统设置失败。");
            }
            return;
        }
        ToastUtils.showShort("很抱歉，打开系统设置失败。");
    }

    /**
     * Fills the launch fields from the Intent, resolves wallpaperList from one of three sources,
     * then takes currentData at currentPosition. Returns false when either one is null, and
     * onCreate then finishes.
     */
    private boolean readIntentData() {
        Intent intent = getIntent();
        listTypeId = intent.getIntExtra(KEY_LIST_TYPE_ID, 0);
        listId = intent.getIntExtra(KEY_LIST_ID, 0);
        uploader = intent.getStringExtra(KEY_UPLOADER);
        listIntro = intent.getStringExtra(KEY_LIST_INTRO);
        currentPosition = intent.getIntExtra(KEY_CURRENT_POSITION, 0);
        sexy = intent.getBooleanExtra(KEY_SEXY, false);

        DDLog.d(TAG, "initData: listId=" + listId);
        DDLog.d(TAG, "initData: mListUploader=" + uploader);
        DDLog.d(TAG, "initData: mListIntro=" + listIntro);
        DDLog.d(TAG, "initData: mCurPositoin=" + currentPosition);
        DDLog.d(TAG, "initData: mSexy=" + sexy);

        boolean showDrawAd;
        // List 999999998 takes the manager's current search list and clears it. A second launch
        // with the same id finds no list unless onResume has set it again.
        if (listId == 999999998) {
            wallpaperList = WallpaperListManager.getInstance().getCurrentSearchList();
            WallpaperListManager.getInstance().setCurrentSearchList(null);
            showDrawAd = true;
        } else if (listId == 999999991) {
            // List 999999991 takes a temporary media list keyed by listIntro and removes it from
            // the manager, so each such list is used once. This is the only source without a draw
            // ad.
            wallpaperList = WallpaperListManager.getInstance().getTempMediaList(listIntro);
            WallpaperListManager.getInstance().removeTempMediaList(listIntro);
            showDrawAd = false;
        } else {
            // All other ids are looked up with the list type, sort type, resource type and label
            // extras.
            WallpaperList.ESortType sortType = ConvertUtils.convertToSortType(intent.getStringExtra(KEY_SORT_TYPE));
            WallpaperList.EResType resType = ConvertUtils.convertToResType(intent.getStringExtra(KEY_RES_TYPE));
            String label = intent.getStringExtra(KEY_LABEL);
            wallpaperList = WallpaperListManager.getInstance().getWallpaperList(listTypeId, listId, sortType, resType, label);
            showDrawAd = true;
        }

        if (showDrawAd) { // 临时媒体列表之外的列表添加飘屏广告
            drawAd = new WallpaperDrawAd("壁纸展示页面");
        }

        if (wallpaperList == null) {
            return false;
        }
        currentData = wallpaperList.getListData(currentPosition);
        return !(currentData == null);
    }

    /**
     * Finds the views, applies item-specific setup and ads, wires listeners, registers events,
     * calls init for the action panel and finally connects the sliders. updateTitleBar and
     * updateActionButtons run right after the views they use are found, before the rest are looked
     * up.
     */
    private void initViews() {
        rootView = findViewById(R.id.root_view);
        titleBgView = findViewById(R.id.title_bg_view);
        titleView = findViewById(R.id.title_view);
        titleTv = (TextView) findViewById(R.id.title_tv);
        titleSettingTv = (TextView) findViewById(R.id.title_setting_tv);
        actionPanelSimilarPicView = findViewById(R.id.action_panel_similar_pic_view);
        actionPanelFavorateView = findViewById(R.id.action_panel_favorate_view);
        actionPanelSetWallpaperView = findViewById(R.id.action_panel_set_wallpaper_view);
        actionPanelShareView = findViewById(R.id.action_panel_share_view);
        actionPanelSetLockscreenView = findViewById(R.id.action_panel_set_lockscreen_view);

        updateTitleBar();
        updateActionButtons();

        // back button
        findViewById(R.id.title_back_ib).setOnClickListener(v -> finish());

        // 分享
        shareButton = (ImageButton) findViewById(R.id.btn_share_button);
        wallpaperActionPanel = findViewById(R.id.wallpaper_action_panel);
        userHeadRl = findViewById(R.id.user_head_rl);
        userHeadIv = (ImageView) findViewById(R.id.user_head_iv);
        userAttentionIv = findViewById(R.id.user_attention_iv);
        commentLl = findViewById(R.id.comment_ll);
        commentNumTv = (TextView) findViewById(R.id.comment_num_tv);
        praiseLl = findViewById(R.id.praise_ll);
        praiseNumTv = (TextView) findViewById(R.id.praise_num_tv);
        dissLl = findViewById(R.id.diss_ll);
        dissNumTv = (TextView) findViewById(R.id.diss_num_tv);
        bottomBgView = findViewById(R.id.bottom_bg_view);
        hotcmtAuthorTv = (TextView) findViewById(R.id.hotcmt_author_tv);
        hotcmtTextTv = (TextView) findViewById(R.id.hotcmt_hotcmt_tv);
        bannerAdFl = (FrameLayout) findViewById(R.id.banner_ad_fl);
        loadingClickDisableFl = (FrameLayout) findViewById(R.id.loading_click_disable_fl);
        loadingAdFl = (FrameLayout) findViewById(R.id.loading_ad_fl);
        oneClickSetView = findViewById(R.id.btn_one_click_set);
        oneClickSetTv = (TextView) findViewById(R.id.textview_oneclickset_button);
        albumIntroLl = (LinearLayout) findViewById(R.id.album_intro_ll);
        albumSourceTv = (TextView) findViewById(R.id.album_source_text_tv);
        albumIntroTv = (TextView) findViewById(R.id.album_intro_text_tv);
        loadingIv = (ImageView) findViewById(R.id.loading_iv);
        horizontalSlider = (HorizontalSlider)findViewById(R.id.horizontal_slider_view);
        imageSlider = (MyImageSlider) findViewById(R.id.image_slider_view);

        // Both ad flags start true, so canPlay allows playback unless showLoadingAd runs below.
        bannerAd = new FullscreenBannerAd();
        adFinished = true;
        allowAutoPlay = true;

        loadingClickDisableFl.setVisibility(View.GONE);

        if (isImageWallpaper()) {
            if (((WallpaperData)currentData).localPath == null || ((WallpaperData) currentData).localPath.length() == 0) {
                ((WallpaperData)currentData).localPath =
                        DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.IMAGE) +
                                currentData.getDataid() + ".jpg";
            }
            // Images show the banner immediately; videos wait for onVideoPlay.
            if (!bannerShown && bannerAd != null) {
                bannerShown = true;
                bannerAd.showBannerAd(bannerAdFl);
            }
        } else if (isVideoWallpaper()) {
            if (StringUtils.isEmpty(((VideoData)currentData).path)) {
                ((VideoData)currentData).path = CommonUtils.getVideoFilePath(((VideoData)currentData).url);
            }

            // 未播放过且未下载的网络视频，先显示loading广告
            if (!isLocalOnly() && !playedVideoIds.contains(currentData.getDataid()) &&
                    !FileUtils.fileExists(((VideoData)currentData).path)) {
                // The loading ad is shown only for a remote video that has not played in this
                // process and is not yet downloaded to its path.
                showLoadingAd();
            }
        }

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isImageWallpaper()) {
                    sharePic(shareButton, ((WallpaperData) currentData).category, listId);
                } else if (isVideoWallpaper()) {
                    sharePic(shareButton, 0, listId);
                }
            }
        });
        // One long-click listener serves the set-wallpaper panel, its button and the share button.
        AdminLongClickListener adminLongClickListener = new AdminLongClickListener();
        actionPanelSetWallpaperView.setOnLongClickListener(adminLongClickListener);
        oneClickSetView.setOnLongClickListener(adminLongClickListener);
        shareButton.setOnLongClickListener(adminLongClickListener);

        albumIntroTv.setMovementMethod(ScrollingMovementMethod.getInstance());   // 设置滚动

        // For album lists, the uploader and intro are shown when non-empty, and tapping the intro
        // hides it.
        if (isAlbumList()) {
            if (uploader != null && uploader.length() > 0) {
                albumSourceTv.setText("上传网友: " + uploader);
            }
            if ((listIntro != null) && (listIntro.length() > 0)) {
                albumIntroTv.setText("简介: " + listIntro);
            }
            albumIntroLl.setAnimation(AnimationUtils.loadAnimation(WallpaperActivity_V2.this,
                    R.anim.wallpaperdd_preview_icon_slide_in));
            albumIntroLl.setVisibility(View.VISIBLE);
            albumIntroLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    albumIntroLl.setAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.wallpaperdd_preview_icon_slide_out));
                    albumIntroLl.setVisibility(View.INVISIBLE);
                }
            });
        } else {
            albumIntroLl.setVisibility(View.INVISIBLE);
        }

        bindUserHead();
        bindCommentView();
        bindPraiseView();
        bindHotCommentView();

        fetchResDetail();

        // These nine registrations are undone one by one in onDestroy.
        EventManager.getInstance().registerEvent("event_user_attention_add", this);
        EventManager.getInstance().registerEvent("event_user_attention_delete", this);
        EventManager.getInstance().registerEvent("event_pic_addpraisenum", this);
        EventManager.getInstance().registerEvent("event_pic_adddissnum", this);
        EventManager.getInstance().registerEvent("event_video_addpraisenum", this);
        EventManager.getInstance().registerEvent("event_video_adddissnum", this);
        EventManager.getInstance().registerEvent("event_comment_add", this);
        EventManager.getInstance().registerEvent("event_user_status_changed", this);
        EventManager.getInstance().registerEvent("event_update_res_detail", this);

        // 初始化操作面板
        init(R.id.wallpaper_action_panel);

        horizontalSlider.setListener(imageSlider);

        imageSlider.setListener(this);
        imageSlider.setListId(listId);

        // Converts the list position to a slider page by adding the ad pages before it, the
        // inverse of the mapping in onImageChange. If frontAdNumForListPos(4, 1) returns 1, the
        // slider opens on page 5.
        if (drawAd != null) {
            imageSlider.setCurrentPosition(currentPosition + drawAd.frontAdNumForListPos(currentPosition, 1));
        } else {
            imageSlider.setCurrentPosition(currentPosition);
        }

        // The adapter is set on the first layout pass, once the slider has a size. The listener
        // then removes itself, so the adapter is set only once.
        imageSlider.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                WallpaperSlideAdapter wallpaperSlideAdapter = new WallpaperSlideAdapter(
                        mActivity, wallpaperList, drawAd
                );
                imageSlider.setAdapter(wallpaperSlideAdapter);
                if (imageSlider != null && imageSlider.getViewTreeObserver() != null) {
                    imageSlider.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    /**
     * Type checks on currentData that most branches depend on; both return false for null.
     */
    private boolean isImageWallpaper() {
        return (currentData instanceof WallpaperData);
    }

    /**
     * Treats an item with an id of 0 or less as a local file. currentData must be non-null here.
     */
    private boolean isLocalOnly() {
        return currentData.getDataid() <= 0;
    }

    private boolean isVideoWallpaper() {
        return (currentData instanceof VideoData);
    }

    /**
     * Slider scroll callbacks; nothing happens in them.
     */
    @Override
    public void onScroll(int scrollX) {

    }

    @Override
    public void onScrollFinish() {

    }

    /**
     * Sets a scrolling wallpaper through SetWallpaperTask, with the bitmap from getScrollBmp and
     * forceSet left true. It serves only loaded images, and the item is first added to list
     * 999999999.
     */
    private void setScrollWallpaper() {
        if (!isImageWallpaper()) { // 合法性验证
            return;
        }

        if (mLoadingStatus != Constant.WALLPAPER_LOAD_STATUS.LOAD_FINISHED) {
            ToastUtils.showShort("图片还没加载完毕，请稍后再设置。");
            return;
        } else {
            if (!isLocalOnly()) {
                UmengEvent.logWallpaperDetailSetScrollScreenWallpaper();
            }
            WallpaperData wallpaperData = (WallpaperData)currentData;
            DBList wallpaperList = (UserImageList) WallpaperListManager.getInstance().getWallpaperList(999999999);
            wallpaperList.addData(wallpaperData, true);

            SetWallpaperTask task = new SetWallpaperTask(WallpaperActivity_V2.this);
            task.message = "正在设置滚屏壁纸...";
            task.wallpaperId = wallpaperData.getDataid();
            task.wallpaper = new WallpaperData(wallpaperData);
            task.execute(getScrollBmp());
            logSetWallpaper();
        }
    }

    /**
     * Shows the uploader's avatar and follow button for remote items whose uploader id is above 0,
     * and clears both click listeners otherwise. Visibility is raised only outside read and
     * preview mode, but the click listener is set either way.
     */
    void bindUserHead() {
        if (null != currentData && null != userHeadRl && null != userAttentionIv) {
            int suid = -1;
            String userHeadUrl = null;
            if (isVideoWallpaper()) {
                suid = ((VideoData) currentData).suid;
                userHeadUrl = ((VideoData) currentData).user_pic_url;
            } else if (isImageWallpaper()) {
                suid = ((WallpaperData) currentData).suid;
                userHeadUrl = ((WallpaperData) currentData).user_pic_url;
            }
            if (suid > 0 && !isLocalOnly()) {
                if (!bInPicViewMode && !isPreviewMode) {
                    userHeadRl.setVisibility(View.VISIBLE);
                }
                userHeadRl.setOnClickListener(new UserHeadClickListener());
                if (!StringUtils.isEmpty(userHeadUrl)) {
                    // The avatar is cached on disk but not in memory, decoded as RGB_565 and
                    // scaled exactly, with a default avatar shown while it loads.
                    ImageLoaderUtils.displayListImage(userHeadUrl, userHeadIv, new DisplayImageOptions.Builder()
                            .cacheInMemory(false)
                            .cacheOnDisc(true)
                            .considerExifParams(true)
                            .bitmapConfig(Bitmap.Config.RGB_565)
                            .showImageOnLoading(R.drawable.wallpaperdd_icon_default_author_square)
                            .imageScaleType(ImageScaleType.EXACTLY)
                            .build());
                }
                boolean isFollowee = false;
                if (isImageWallpaper()) {
                    isFollowee = ((WallpaperData) currentData).is_followee;
                } else if (isVideoWallpaper()) {
                    isFollowee = ((VideoData) currentData).is_followee;
                }
                // The follow button is hidden and disabled for the viewer's own uploads and for
                // uploaders already followed.
                if (WallpaperLoginUtils.getInstance().isCurrentUser(suid, null) || isFollowee) {
                    userAttentionIv.setVisibility(View.INVISIBLE);
                    userAttentionIv.setOnClickListener(null);
                    userAttentionIv.setClickable(false);
                } else {
                    userAttentionIv.setVisibility(View.VISIBLE);
                    userAttentionIv.setOnClickListener(new AttentionClickListener());
                }
            } else {
                userHeadRl.setVisibility(View.INVISIBLE);
                userHeadRl.setOnClickListener(null);
                userHeadRl.setClickable(false);
                userAttentionIv.setOnClickListener(null);
                userAttentionIv.setClickable(false);
            }
        }
    }

    /**
     * Shows the loading ad over the current video page. Setting loadingAdPosition and adFinished
     * makes canPlay return false on this page until the ad ends.
     */
    private void showLoadingAd() {
        // 设置标志，状态
        loadingAdPosition = currentPosition;
        adFinished = false;

        loadingAd = new VideoLoadingNativeAd("壁纸展示页面");
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) loadingAdFl.getLayoutParams();
        if (params != null) {
            params.width = loadingAd.getAdSize().getWidth();
            params.height = loadingAd.getAdSize().getHeight();
            // The container is centred vertically: its top margin is half the screen height, minus
            // half the ad height, minus 10 dp. A 1920-pixel screen, a 600-pixel ad and 10 dp at
            // density 3 give 960 - 300 - 30 = 630.
            int margin = ScreenUtils.getScreenHeight() / 2 - params.height / 2 - CommonUtils.dip2px(10.0f);
            params.topMargin = margin;
            params.gravity = Gravity.CENTER_HORIZONTAL;
            loadingAdFl.setLayoutParams(params);
        }

        // forceClosed and onDismiss mark the ad finished; playback then starts only if the video
        // is prepared and auto play is allowed. onShow raises the click-blocking layer.
        // forceClosed lowers it whenever auto play is allowed, onDismiss only when playback can
        // also start.
        loadingAd.setLoadingNativeAdListener(new VideoLoadingNativeAd.ILoadingAdListener() {
            @Override
            public void forceClosed() {
                adFinished = true;
                if (allowAutoPlay) {
                    if (loadingClickDisableFl != null) {
                        loadingClickDisableFl.setVisibility(View.GONE);
                    }
                    if (videoPrepared && imageSlider != null) {
                        imageSlider.playVideo();
                    }
                }
            }

            @Override
            public void onDismiss() {
                adFinished = true;
                if (imageSlider != null && videoPrepared && allowAutoPlay) {
                    if (loadingClickDisableFl != null) {
                        loadingClickDisableFl.setVisibility(View.GONE);
                    }
                    imageSlider.playVideo();
                }
            }

            @Override
            public void onShow() {
                if (loadingClickDisableFl != null) {
                    loadingClickDisableFl.setVisibility(View.VISIBLE);
                }
            }
        });

        loadingAd.showNativeAd(mActivity, loadingAdFl, currentPosition);
    }

    /**
     * Requests server details for the current item, skipping local items and ids already fetched.
     * The reply comes back through event_update_res_detail rather than to this instance directly.
     */
    private void fetchResDetail() {
        if (currentData == null ||
                (fetchedHotCmtIds != null && fetchedHotCmtIds.contains(currentData.getDataid())) ||
                isLocalOnly()) {
            return;
        }
        if (isVideoWallpaper()) {
            AppDepend.Ins.provideDataManager().getVideoResDetail(
                    String.valueOf(currentData.getDataid())
            ).enqueue(new ResDetailCallback(listId));
        } else if (isImageWallpaper()) {
            AppDepend.Ins.provideDataManager().getPicResDetail(
                    String.valueOf(currentData.getDataid())
            ).enqueue(new ResDetailCallback(listId));
        }
    }

    /**
     * Static, so an in-flight request holds no reference to the activity. On success it broadcasts
     * the data with the list id and the comment type, VIDEO when getVideo() is 1 and PIC
     * otherwise. update then filters by list id and item id.
     */
    private static class ResDetailCallback implements HttpCallback<MediaData> {

        private int listId;

        public ResDetailCallback(int listId) {
            this.listId = listId;
        }

        @Override
        public void onSuccess(ApiResponse<MediaData> response) {
            Bundle bundle = new Bundle();
            bundle.putInt("key_list_id", listId);
            bundle.putString("key_comment_type",
                    response.getData().getVideo() == 1 ? CommentList.COMMENT_TYPE.VIDEO.name() : CommentList.COMMENT_TYPE.PIC.name());
            bundle.putParcelable("key_data", response.getData());
            EventManager.getInstance().sendEvent("event_update_res_detail", bundle);
        }

        /**
         * Failures are ignored. The id is then not marked fetched, so the hot comment area stays
         * hidden and a later visit to the item requests it again.
         */
        @Override
        public void onFail(String errMsg, int errCode) {
        }
    }

    /**
     * Opens the uploader's profile through CommonUserHeadClickListener, for either item type.
     */
    private class UserHeadClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (isVideoWallpaper()) {
                new CommonUserHeadClickListener()
                        .setLogPage("壁纸详情")
                        .onUserHeadClick(mActivity, ((VideoData) currentData).getUserData());
            } else if (isImageWallpaper()) {
                new CommonUserHeadClickListener()
                        .setLogPage("壁纸详情")
                        .onUserHeadClick(mActivity, ((WallpaperData) currentData).getUserData());
            }
        }
    }

    /**
     * Follows the current uploader. The selected state marks a request in flight: clicks while
     * selected are ignored, it is set before the request and cleared in both callbacks, and
     * success also leaves the button unclickable.
     */
    private class AttentionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (mActivity == null || userAttentionIv == null || userAttentionIv.isSelected()) {
                return;
            }
            // A logged-out user is sent to the login screen and nothing else happens.
            if (!WallpaperLoginUtils.getInstance().isLogin()) {
                UserLoginActivity.start(mActivity);
                return;
            }

            int suid = -1;
            if (isVideoWallpaper()) {
                suid = ((VideoData) currentData).suid;
            } else if (isImageWallpaper()) {
                suid = ((WallpaperData) currentData).suid;
            }

            // A negative uploader id is rejected with a toast.
            if (suid < 0) {
                ToastUtils.showShort("关注失败，无法获取用户信息");
                return;
            }

            if (userAttentionIv != null) {
                userAttentionIv.setSelected(true);
            }
            new CommonAttentionClickListener().setRequestCallback(new CommonAttentionClickListener.RequestCallback<UserAttentionData>() {

                @Override
                public void onSuccess(UserAttentionData data, int actionType) {
                    if (userAttentionIv != null) {
                        userAttentionIv.setSelected(false);
                        userAttentionIv.setClickable(false);
                    }
                }

                @Override
                public void onFail(String msg, int httpFailType, int actionType, int errCode) {
                    if (userAttentionIv != null) {
                        userAttentionIv.setSelected(false);
                    }
                }
            }).onAttentionClick(suid, 0);
        }
    }

    /**
     * Builds a fresh drop-down under the settings text on each click, dismissing any previous one.
     * Each of its three actions dismisses the dialog after running.
     */
    private class TitleSettingClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            UmengEvent.logWallpaperDetailTitleSettingClick();
            if (titleSettingDialog != null) {
                if (titleSettingDialog.isShowing()) {
                    titleSettingDialog.dismiss();
                }
                titleSettingDialog = null;
            }

            titleSettingDialog = new WallpaperDetailTitleSettingDialog.Builder(mActivity)
                    .setOnSystemSettingClickListener(dialog -> {
                        setWallpaperWithSystem(null);
                        dialog.dismiss();
                    }).setOnSetScrollScreenWallpaperClickListener(dialog -> {
                        setScrollWallpaper();
                        dialog.dismiss();
                    }).setOnPreviewClickListener(dialog -> {
                        showPreview();
                        dialog.dismiss();
                    }).create();
            titleSettingDialog.showAsDropDown(titleSettingTv);
        }
    }

    /**
     * Consumes the long click only for a logged-in admin, passing the item to AdminUtil. Otherwise
     * it returns false, so the view's normal long-press handling runs.
     */
    private class AdminLongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            if (WallpaperLoginUtils.getInstance().isLogin() && WallpaperLoginUtils.getInstance().isAdmin()) {
                AdminUtil.dataAddToList(mActivity, currentData);
                return  true;
            }
            return false;
        }
    }

    /**
     * Uploads a local item. A path containing both checked substrings is refused, as is one
     * already recorded among the upload paths. Otherwise login runs and the upload screen opens
     * for a result.
     */
    private class UploadClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String localPath = getLocalPath();
            // 只有不在本应用壁纸目录下的文件才能上传
            if (localPath != null && (!StringUtils.contains(localPath, "soldaren") ||
                    !StringUtils.contains(localPath, "wallpaper"))) {
                // 已经上传过的图片，也不能再次上传
                if (AppDepend.Ins.provideDataManager().getUploadPath().contains(localPath)) {
                    ToastUtils.showShort("该资源已经上传过了，不能多次上传!");
                    return;
                }

                UserLogin.getInstance().login(mActivity, () -> {
                    // The path is read again inside the login callback, so the check applies to
                    // the item current when login completes.
                    if (!FileUtils.fileExists(getLocalPath())) {
                        ToastUtils.showShort("上传失败，文件不存在");
                        return;
                    }

                    UploadEntranceActivity.startForResult(mActivity, UPLOAD_REQUEST_CODE, currentData, false);
                });
                return;
            }
            ToastUtils.showShort("该资源不能上传");
        }
    }

    /**
     * Local file path for either type, or null for anything else.
     */
    private String getLocalPath() {
        if (isImageWallpaper()) {
            return ((WallpaperData)currentData).localPath;
        } else if (isVideoWallpaper()) {
            return ((VideoData)currentData).path;
        }
        return null;
    }

    /**
     * Background wallpaper setter. Callers set message, wallpaperId, wallpaper and forceSet before
     * execute. A WeakReference keeps the running task from holding the activity.
     */
    static class SetWallpaperTask extends AsyncTask<Bitmap, Void, Boolean> {

        public String message;
        public int wallpaperId = -1;
        public WallpaperData wallpaper;
        /**
         * Passed to CommonUtils.setWallpaper. The crop path sets it false; the other callers keep
         * true.
         */
        public boolean forceSet = true;
        public boolean unusedFlag = false;
        private WeakReference<WallpaperActivity_V2> activityRef;

        public SetWallpaperTask(WallpaperActivity_V2 activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        private ProgressDialog progressDialog;

        /**
         * Copies the image file, sets bitmaps[0] as the wallpaper and recycles the bitmap through
         * the activity. Returns false if the activity is gone or no bitmap was given.
         */
        @Override
        protected Boolean doInBackground(Bitmap... bitmaps) {
            if (activityRef == null || activityRef.get() == null) {
                return false;
            }

            WallpaperData wallpaperData = wallpaper;
            activityRef.get().copy2UserDir(wallpaperData);
            boolean success = false;

            if (bitmaps != null && bitmaps[0] != null) {
                Bitmap bitmap = bitmaps[0];
                boolean isSet = CommonUtils.setWallpaper(bitmap, forceSet);
                if (isSet) {
                    success = true;
                }

                // The activity is checked again after the slow set call, since it may have been
                // collected meanwhile. The result is then false even if setting succeeded.
                if (activityRef == null || activityRef.get() == null) {
                    return false;
                }

                activityRef.get().recycleBitmap(bitmap);
            }
            return success;

        }

        @Override
        protected void onPreExecute() {
            if (activityRef == null || activityRef.get() == null) {
                return;
            }

            // The non-cancelable dialog is best effort; a failure to show it is ignored.
            try {
                progressDialog = new ProgressDialog(activityRef.get());
                progressDialog.setCancelable(false);
                progressDialog.setMessage(message);
                progressDialog.show();
            } catch (Exception e) {
                // do nothing
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (activityRef == null || activityRef.get() == null) {
                return;
            }

            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                // do nothing
            }

            // The boolean returned by doInBackground is boxed to the canonical Boolean.TRUE or
            // Boolean.FALSE, so the identity test matches success. On success, wallpaperId is
            // recorded as current in list 999999999.
            if (result == Boolean.TRUE) {
                ((UserImageList) WallpaperListManager.getInstance().getWallpaperList(999999999)).setCurrentWallpaperID(wallpaperId);
                ToastUtils.showShort("设置壁纸成功！");
            } else {
                ToastUtils.showShort("很抱歉，设置壁纸失败。");
            }
        }
    } // class SetWallpaperTask

    /**
     * Description:   updateCommentStatus
     */
    void bindCommentView() {
        // Shows the comment count and sets a click handler that opens PostDetailActivity. Local
        // items hide the view with GONE.
        if (null == currentData || null == commentLl || null == commentNumTv) {
            return;
        }
        if (isLocalOnly()) {
            commentLl.setVisibility(View.GONE);
        } else {
            // Visibility is raised only outside read and preview mode, while the text and listener
            // are always refreshed.
            if (!bInPicViewMode && !isPreviewMode) {
                commentLl.setVisibility(View.VISIBLE);
            }
            if (isImageWallpaper()) {
                commentNumTv.setText(ConvertUtils.convertToWCount(((WallpaperData) currentData).commentnum));
            } else if (isVideoWallpaper()) {
                commentNumTv.setText(ConvertUtils.convertToWCount(((VideoData) currentData).commentnum));
            }
            commentLl.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    PostData postData = null;
                    CommentList.COMMENT_TYPE type = null;
                    if (isImageWallpaper()) {
                        type = CommentList.COMMENT_TYPE.PIC;
                        postData = ConvertUtils.convertToPostData(((WallpaperData) currentData));
                    } else if (isVideoWallpaper()) {
                        type = CommentList.COMMENT_TYPE.VIDEO;
                        postData = ConvertUtils.convertToPostData(((VideoData) currentData));
                    } else {
                        return;
                    }

                    PostDetailActivity.start(mActivity, postData, listId, type, sexy);
                }
            });
        }
    }

    /**
     * Description: updatePariseStatus
     */
    void bindPraiseView() {
        // Binds the praise and diss counts and buttons. Selected state comes from stored praise
        // and diss records for this resource. Each click listener captures the id, uploader id and
        // list id of the item bound now.
        if (null == currentData || null == praiseLl || null == dissLl
                || null == praiseNumTv || null == dissNumTv) {
            return;
        }
        // The counts are still bound for local items; the views are only hidden.
        if (isLocalOnly()) {
            praiseLl.setVisibility(View.GONE);
            dissLl.setVisibility(View.GONE);
        } else {
            if (!bInPicViewMode && !isPreviewMode) {
                praiseLl.setVisibility(View.VISIBLE);
                dissLl.setVisibility(View.VISIBLE);
            }
        }

        IPraiseAndDissClickListener.RES tongjiRes;
        int suid;
        if (isImageWallpaper()) {
            praiseNumTv.setText(ConvertUtils.convertToWCount(((WallpaperData) currentData).praisenum));
            dissNumTv.setText(ConvertUtils.convertToWCount(((WallpaperData) currentData).dissnum));
            tongjiRes = IPraiseAndDissClickListener.RES.PIC;
            suid = ((WallpaperData) currentData).suid;
        } else if (isVideoWallpaper()) {
            praiseNumTv.setText(ConvertUtils.convertToWCount(((VideoData) currentData).praisenum));
            dissNumTv.setText(ConvertUtils.convertToWCount(((VideoData) currentData).dissnum));
            tongjiRes = IPraiseAndDissClickListener.RES.VIDEO;
            suid = ((VideoData) currentData).suid;
        } else {
            return;
        }

        boolean hasPraised = CommonPraiseAndDissClickListener.hasPraiseAndDiss(
                IPraiseAndDissClickListener.TYPE.PRAISE,
                tongjiRes,
                currentData.getDataid()
        );
        praiseLl.setSelected(hasPraised);
        praiseLl.setOnClickListener(new PraiseClickListener(
                IPraiseAndDissClickListener.TYPE.PRAISE, tongjiRes,
                currentData.getDataid(), suid, listId
        ));
        boolean hasDissed = CommonPraiseAndDissClickListener.hasPraiseAndDiss(
                IPraiseAndDissClickListener.TYPE.DISS,
                tongjiRes,
                currentData.getDataid()
        );
        dissLl.setSelected(hasDissed);
        dissLl.setOnClickListener(new PraiseClickListener(
                IPraiseAndDissClickListener.TYPE.DISS, tongjiRes,
                currentData.getDataid(), suid, listId
        ));
    }

    /**
     * Shows the first hot comment when it has both text and an author name. Otherwise the
     * placeholder appears only once details have been fetched. Before that, or in read and preview
     * mode, both views are GONE.
     */
    void bindHotCommentView() {
        if (null == hotcmtAuthorTv || null == hotcmtTextTv) {
            return;
        }
        boolean hasHotComment = !bInPicViewMode && !isPreviewMode;
        String hotComment = null;
        String hotCommentName = null;
        if (isImageWallpaper() && ((WallpaperData) currentData).hotcmt != null && !((WallpaperData) currentData).hotcmt.isEmpty() && ((WallpaperData) currentData).hotcmt.get(0) != null) {
            hotComment = ((WallpaperData)currentData).hotcmt.get(0).getText();
            if (((WallpaperData) currentData).hotcmt.get(0).getUser() != null) {
                hotCommentName = ((WallpaperData)currentData).hotcmt.get(0).getUser().getName();
            }
        }
        if (isVideoWallpaper() && ((VideoData) currentData).hotcmt != null && !((VideoData) currentData).hotcmt.isEmpty() && ((VideoData) currentData).hotcmt.get(0) != null) {
            hotComment = ((VideoData)currentData).hotcmt.get(0).getText();
            if (((VideoData) currentData).hotcmt.get(0).getUser() != null) {
                hotCommentName = ((VideoData)currentData).hotcmt.get(0).getUser().getName();
            }
        }

        if (hotComment != null && hotCommentName != null) {
            hotcmtTextTv.setText(hotComment);
            hotcmtAuthorTv.setText(String.format("@%s", hotCommentName));
        } else {
            if (fetchedHotCmtIds != null && fetchedHotCmtIds.contains(currentData.getDataid())) {
                hotcmtTextTv.setText("我要抢热评");
                hotcmtAuthorTv.setText("还没有热评哦");
            } else {
                hasHotComment = false;
            }
        }
        if (hasHotComment) {
            hotcmtTextTv.setVisibility(View.VISIBLE);
            hotcmtAuthorTv.setVisibility(View.VISIBLE);
        } else {
            hotcmtTextTv.setVisibility(View.GONE);
            hotcmtAuthorTv.setVisibility(View.GONE);
        }
        // One listener instance is created and shared by both views.
        if (hotcmtClickListener == null) {
            hotcmtClickListener = new HotCommentClickListener();
        }
        hotcmtTextTv.setOnClickListener(hotcmtClickListener);
        hotcmtAuthorTv.setOnClickListener(hotcmtClickListener);
    }

    /**
     * Static listener holding the values of the item bound when it was created, so a later page
     * change does not alter what it acts on.
     */
    private static class PraiseClickListener implements View.OnClickListener {

        private IPraiseAndDissClickListener.TYPE type;
        private IPraiseAndDissClickListener.RES res;
        private int resId;
        private int uid;
        private int listId;
        public PraiseClickListener(IPraiseAndDissClickListener.TYPE type,
                                   IPraiseAndDissClickListener.RES res,
                                   int resId, int uid, int listId) {
            this.type = type;
            this.res = res;
            this.resId = resId;
            this.uid = uid;
            this.listId = listId;
        }

        @Override
        public void onClick(View v) {
            CommonPraiseAndDissClickListener listener = new CommonPraiseAndDissClickListener();
            listener.onPraiseAndDissClick(type, res, false, null, resId, listId, uid);
        }
    }

    /**
     * 切换操作面板的显示状态
     */
    private void toggleActionPanel() {
        // Hides the overlays on an ad page or in read mode, and shows them otherwise; preview mode
        // is not considered here. updateTitleBar handles the title bar first.
        updateTitleBar();
        if (inAdPosition || bInPicViewMode) {
            if (isAlbumList()) {
                if (albumIntroLl.getVisibility() == View.VISIBLE) {
                    albumIntroLl.setAnimation(AnimationUtils.loadAnimation(mActivity,
                            R.anim.wallpaperdd_preview_icon_slide_out));
                    albumIntroLl.setVisibility(View.INVISIBLE);
                }
            }
            if (isImageWallpaper()) {
                horizontalSlider.setAnimation(AnimationUtils.loadAnimation(mActivity,
                        R.anim.wallpaperdd_preview_icon_slide_out));
                horizontalSlider.setVisibility(View.INVISIBLE);
            }
            if (null != wallpaperActionPanel) {
                wallpaperActionPanel.setAnimation(AnimationUtils.loadAnimation(WallpaperActivity_V2.this,
                        R.anim.wallpaperdd_preview_icon_slide_out));
                wallpaperActionPanel.setVisibility(View.INVISIBLE);
            }
            if (null != userHeadRl && userHeadRl.getVisibility() == View.VISIBLE) {
                userHeadRl.setAnimation(AnimationUtils.loadAnimation(mActivity,
                        R.anim.wallpaperdd_preview_icon_slide_out));
                userHeadRl.setVisibility(View.INVISIBLE);
            }
            if (null != commentLl && commentLl.getVisibility() == View.VISIBLE) {
                commentLl.setAnimation(AnimationUtils.loadAnimation(mActivity,
                        R.anim.wallpaperdd_preview_icon_slide_out));
                commentLl.setVisibility(View.INVISIBLE);
            }
            if (null != praiseLl && praiseLl.getVisibility() == View.VISIBLE) {
                praiseLl.setAnimation(AnimationUtils.loadAnimation(mActivity,
                        R.anim.wallpaperdd_preview_icon_slide_out));
                praiseLl.setVisibility(View.INVISIBLE);
            }
            if (null != dissLl && dissLl.getVisibility() == View.VISIBLE) {
                dissLl.setAnimation(AnimationUtils.loadAnimation(mActivity,
                        R.anim.wallpaperdd_preview_icon_slide_out));
                dissLl.setVisibility(View.INVISIBLE);
            }
            if (null != bottomBgView && bottomBgView.getVisibility() == View.VISIBLE) {
                bottomBgView.setAnimation(AnimationUtils.loadAnimation(mActivity,
                        R.anim.wallpaperdd_preview_icon_slide_out));
                bottomBgView.setVisibility(View.INVISIBLE);
            }
            if (null != hotcmtTextTv && hotcmtTextTv.getVisibility() == View.VISIBLE) {
                hotcmtTextTv.setAnimation(AnimationUtils.loadAnimation(mActivity,
                        R.anim.wallpaperdd_preview_icon_slide_out));
                hotcmtTextTv.setVisibility(View.INVISIBLE);
            }
            if (null != hotcmtAuthorTv && hotcmtAuthorTv.getVisibility() == View.VISIBLE) {
                hotcmtAuthorTv.setAnimation(AnimationUtils.loadAnimation(mActivity,
                        R.anim.wallpaperdd_preview_icon_slide_out));
                hotcmtAuthorTv.setVisibility(View.INVISIBLE);
            }
        } else {
            // When showing, the album intro comes back whenever the list is an album, and the
            // horizontal slider only for a loaded image.
            if (isAlbumList()) {
                albumIntroLl.setAnimation(AnimationUtils.loadAnimation(WallpaperActivity_V2.this,
                        R.anim.wallpaperdd_preview_icon_slide_in));
                albumIntroLl.setVisibility(View.VISIBLE);
            }
            if (mLoadingStatus == Constant.WALLPAPER_LOAD_STATUS.LOAD_FINISHED && isImageWallpaper()) {
                horizontalSlider.setAnimation(AnimationUtils.loadAnimation(WallpaperActivity_V2.this,
                        R.anim.wallpaperdd_preview_icon_slide_in));
                horizontalSlider.setVisibility(View.VISIBLE);
            }
            if (null != wallpaperActionPanel) {
                wallpaperActionPanel.setAnimation(AnimationUtils.loadAnimation(WallpaperActivity_V2.this,
                        R.anim.wallpaperdd_preview_icon_slide_in));
                wallpaperActionPanel.setVisibility(View.VISIBLE);
            }
            // Social views return only for remote items, and the user head also needs an uploader
            // id above 0.
            if (null != userHeadRl) {
                int suid = -1;
                if (isVideoWallpaper()) {
                    suid = ((VideoData)currentData).suid;
                } else if (isImageWallpaper()) {
                    suid = ((WallpaperData)currentData).suid;
                }
                if (suid > 0 && userHeadRl.getVisibility() != View.VISIBLE && !isLocalOnly()) {
                    userHeadRl.setAnimation(AnimationUtils.loadAnimation(mActivity,
                            R.anim.wallpaperdd_preview_icon_slide_in));
                    userHeadRl.setVisibility(View.VISIBLE);
                }
            }
            if (null != commentLl && commentLl.getVisibility() != View.VISIBLE && !isLocalOnly()) {
                commentLl.setAnimation(AnimationUtils.loadAnimation(mActivity,
                        R.anim.wallpaperdd_preview_icon_slide_in));
                commentLl.setVisibility(View.VISIBLE);
            }
            if (null != praiseLl && praiseLl.getVisibility() != View.VISIBLE && !isLocalOnly()) {
                praiseLl.setAnimation(AnimationUtils.loadAnimation(mActivity,
                        R.anim.wallpaperdd_preview_icon_slide_in));
                praiseLl.setVisibility(View.VISIBLE);
            }
            if (null != dissLl && dissLl.getVisibility() != View.VISIBLE && !isLocalOnly()) {
                dissLl.setAnimation(AnimationUtils.loadAnimation(mActivity,
                        R.anim.wallpaperdd_preview_icon_slide_in));
                dissLl.setVisibility(View.VISIBLE);
            }
            if (null != bottomBgView && bottomBgView.getVisibility() != View.VISIBLE && !isLocalOnly()) {
                bottomBgView.setAnimation(AnimationUtils.loadAnimation(mActivity,
                        R.anim.wallpaperdd_preview_icon_slide_in));
                bottomBgView.setVisibility(View.VISIBLE);
            }
            if (null != hotcmtTextTv && hotcmtTextTv.getVisibility() != View.VISIBLE && !isLocalOnly()) {
                hotcmtTextTv.setAnimation(AnimationUtils.loadAnimation(mActivity,
                        R.anim.wallpaperdd_preview_icon_slide_in));
                hotcmtTextTv.setVisibility(View.VISIBLE);
            }
            if (null != hotcmtAuthorTv && hotcmtAuthorTv.getVisibility() != View.VISIBLE && !isLocalOnly()) {
                hotcmtAuthorTv.setAnimation(AnimationUtils.loadAnimation(mActivity,
                        R.anim.wallpaperdd_preview_icon_slide_in));
                hotcmtAuthorTv.setVisibility(View.VISIBLE);
            }
        }
    }
}
