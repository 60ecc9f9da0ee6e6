/*
 * Supplies the shared behaviour of full-screen picture and video detail screens: subclasses
 * provide bitmaps, sizes and hooks through the abstract methods, and this class builds the bottom
 * action panel and its popups and routes each button to favouriting, setting the home or
 * lock-screen wallpaper, sharing, uploading or downloading a video. Almost every action reads the
 * static currentItem, casts it to WallpaperData or VideoData, and for pictures waits until
 * loadState is LOAD_FINISHED before touching bitmaps. Static pictures are applied by
 * SetWallpaperTask off the UI thread, while videos are downloaded on a plain thread into a
 * temporary file that is renamed when complete. Download progress is shared by all instances
 * through the static downloadStates map and progressAnimator, so a reopened screen can rebind its
 * views to a download that is still running. initActionPanel expects the content view, currentItem
 * and dismissListener to be in place before it runs.
 */
package com.soldaren.wallpaper.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.wallpaper.list.PostList;
import com.soldaren.wallpaper.model.WallpaperData;
import com.soldaren.wallpaper.data.WallpaperListManager;
import com.soldaren.wallpaper.ddlockscreen.DDLockScreenActivity;
import com.soldaren.wallpaper.ddlockscreen.DDLockScreenService;
import com.soldaren.wallpaper.ddlockscreen.DDLockSettingsActivity;
import com.soldaren.wallpaper.ddlockscreen.DDLockUtils;
import com.soldaren.common.ui.view.DownloadProgressView;
import com.soldaren.wallpaper.kernel.ImageLoader.LoadState;
import com.soldaren.wallpaper.kernel.ImageSize;
import com.soldaren.wallpaper.kernel.Logger;
import com.soldaren.wallpaper.my.favorate.FavorateVideoList;
import com.soldaren.wallpaper.my.favorate.FavorateWallpaperList;
import com.soldaren.wallpaper.my.favorate.WallpaperListBase;
import com.soldaren.wallpaper.upload.UploadEntranceActivity;
import com.soldaren.wallpaper.upload.LoginDialog;
import com.soldaren.wallpaper.upload.UploadList;
import com.soldaren.wallpaper.utils.AppSettings;
import com.soldaren.wallpaper.utils.SharePopup2;
import com.soldaren.wallpaper.utils.PrefUtils;
import com.soldaren.wallpaper.utils.StringUtils;
import com.soldaren.wallpaper.utils.ToastUtils;
import com.soldaren.wallpaper.utils.AccountManager;
import com.soldaren.wallpaper.utils.SimilarPicPopup;
import com.soldaren.wallpaper.utils.login.LoginPlatform;
import com.soldaren.wallpaper.utils.AppUtils;
import com.soldaren.wallpaper.utils.statistics.EventTracker;
import com.soldaren.wallpaper.utils.ConfigUtils;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.wallpaper.utils.ViewAnimator;
import com.soldaren.wallpaper.utils.DownloadUtils;
import com.soldaren.wallpaper.utils.DownloadListener;
import com.soldaren.wallpaper.utils.callback.LocalPathListener;
import com.soldaren.wallpaper.video.VideoData;
import com.soldaren.wallpaper.video.VideoLiveWallpaperService;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 图片展示的父类，为<code>WallpaperActivity</code>等子类提供大部分操作接口
 * 该Activity实现了分享、设置锁屏等功能
 */
public abstract class FullScreenPicActivity extends WallpaperBaseActivity {

    /**
     * Record of one running video download, stored in downloadStates under the video URL. The
     * views are held through weak references so the download thread, which keeps the state until
     * it finishes or fails, does not keep a closed screen's views from being collected.
     */
    public class DownloadState {
        public String key;
        public String filePath;
        /**
         * Replaced by updateDownloadProgress when another screen shows the same video, so later
         * progress callbacks draw on the view that is visible now rather than on the one that
         * started the download.
         */
        public WeakReference<DownloadProgressView> progressView = null;
        public WeakReference<ImageView> imageView = null;
        /**
         * Whole percent from 0 to 100, written by the download thread and read back by
         * getDownloadProgress; for example 30 bytes done of 120 stores 25.
         */
        public int progress;

        public DownloadState(String key, String filePath, DownloadProgressView progressView, ImageView imageView) {
            this.key = key;
            this.filePath = filePath;
            this.progressView = new WeakReference<>(progressView);
            this.imageView = new WeakReference<>(imageView);
            this.progress = 0;
        }
    }

    /**
     * Static, so every instance sees the same downloads; it stays null until setLiveVideoWallpaper
     * starts the first download, which is why each reader checks for null first. A key being
     * present means that URL is downloading; the finish and failure callbacks remove it. A
     * concurrent map is used because the download thread and the UI thread both read and write it.
     */
    protected static ConcurrentHashMap<String, DownloadState> downloadStates;

    protected TextView headerText = null;
    protected TextView footerText = null;
    /**
     * Zero until the panel's first layout pass; afterwards kept current by the layout listener and
     * used as the vertical offset for share popups and as the height given to SimilarPicPopup.
     */
    protected int actionPanelHeight;
    protected PopupWindow setWallpaperPopup = null;
    protected PopupWindow menuPopup = null;
    protected PopupWindow dialogPopup = null;
    protected PopupWindow tipPopup = null;
    protected SimilarPicPopup similarPicPopup = null;
    /**
     * Static, so all open instances share one current item. Download callbacks compare its
     * videoUrl with the URL being downloaded to decide whether the screen still shows that video
     * before touching any view.
     */
    protected static BaseData currentItem = null;

    /**
     * One pulsing animation on the preview image for all instances; started only when none is
     * running and cancelled and cleared as soon as the file exists or no download is running.
     */
    protected static ViewAnimator progressAnimator = null;
    private PopupWindow actionPopup;
    /**
     * Clicked again by onActivityResult when the nine-grid setup is cancelled and no password of
     * at least four characters is stored.
     */
    ImageButton sudokuButton;
    ImageButton settingsButton;
    private ImageButton favorateButton;

    private View pendingView;
    /**
     * Starts as LOADING; preview, sharing, favouriting to disk and every set-wallpaper path refuse
     * to act or show a wait toast until it becomes LOAD_FINISHED.
     */
    protected LoadState loadState = LoadState.LOADING;

    /**
     * Mirrors whether currentItem is in the matching favourites list; set by updateFavorateState
     * and flipped by favorateListener after an add or a confirmed removal.
     */
    private boolean isFavorate = false;
    protected LocalPathListener localPathListener = null;
    /**
     * Passed to setWallpaperPopup inside initActionPanel, so it has to be assigned before that
     * call; assigning it later does not reach the popup.
     */
    protected PopupWindow.OnDismissListener dismissListener = null;

    protected boolean hasPendingSet = false;
    protected boolean hasPendingShare = false;

    /**
     * Both are looked up in initActionPanel and handed to DownloadState when a download starts, so
     * the download can drive the ring and the pulsing image.
     */
    protected DownloadProgressView donutView = null;
    protected ImageView previewView = null;

    // 上传页面的请求码
    private final int uploadRequestCode = 3088;

    // 视频下载时的临时文件后缀
    private final String tempSuffix = ".tmp";

    /**
     * Current full bitmap, used by the scroll setting path; it is handed to SetWallpaperTask,
     * which applies it on a worker thread.
     */
    protected abstract Bitmap getCurrentBitmap();
    /**
     * Called with the desired wallpaper size or with a width derived from the screen height; see
     * setWallpaperScaled for the numbers.
     */
    protected abstract Bitmap getScaledBitmap(int dw, int dh);
    /**
     * Called on the AsyncTask worker thread after AppUtils.setWallpaper, whether or not setting
     * succeeded.
     */
    protected abstract void applyBitmap(Bitmap bm);
    /**
     * Runs on the UI thread in most callers, on a plain thread when favouriting and on the task's
     * worker thread; callers read wallpaper.localPath right after it returns to find the saved
     * file.
     */
    protected abstract void saveWallpaperLocally(WallpaperData wallpaper);
    protected abstract Bitmap getPreviewBitmap();
    protected abstract void refreshAfterSet();
    protected abstract void openAdvancedSettings();
    protected abstract void openPreview();
    protected abstract void showSimilarPics();
    protected abstract void onFavorateAdded();
    protected abstract void onLoadComplete();
    /**
     * May return null or a size with zero parts; setWallpaperScaled treats both as a load failure.
     */
    protected abstract ImageSize getImageSize();
    /**
     * Anchor for the lock-screen popup that ddlockListener shows after a successful set.
     */
    protected abstract View getAnchorView();


    /**
     * Looks every view up with findViewById, so the content view must already be set. It reads
     * currentItem for the favourite icon and the video download block; with a null item the icon
     * keeps its layout default and the video block is skipped.
     */
    public void initActionPanel(int actionPanelId) {
        final LinearLayout actionPanel = (LinearLayout) findViewById(actionPanelId);
        // The listener is never removed, so it runs on every layout pass and keeps
        // actionPanelHeight in step with the panel.
        actionPanel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                actionPanelHeight = actionPanel.getHeight();
                Logger.debug(logTag, "mActionPanelHeight = " + actionPanelHeight);
            }
        });

        // The icon and its text label share one listener, so tapping either toggles the favourite;
        // the icon state is set from the favourites list before the listener is wired.
        favorateButton = (ImageButton) actionPanel.findViewById(R.id.btn_favorate);
        updateFavorateState();
        favorateButton.setOnClickListener(favorateListener);
        TextView favorateText = (TextView) actionPanel.findViewById(R.id.textview_favorate_button);
        favorateText.setOnClickListener(favorateListener);

        View oneClickButton = actionPanel.findViewById(R.id.btn_one_click_set);
        oneClickButton.setOnClickListener(oneClickListener);
        TextView oneClickText = (TextView) actionPanel.findViewById(R.id.textview_oneclickset_button);
        oneClickText.setOnClickListener(oneClickListener);

        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent and sized to its content; focusable so it takes key input while
        // shown.
        View setWallpaperPopupView = inflater.inflate(
                R.layout.wallpaperdd_set_wallpaper_popup_window, null);
        setWallpaperPopup = new PopupWindow(setWallpaperPopupView,
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, false);
        setWallpaperPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.melnodex_translucent));
        setWallpaperPopup.setFocusable(true);
        setWallpaperPopup.setOnDismissListener(dismissListener);

        // Touches that no child button consumes reach this root view, close the popup and are
        // consumed.
        setWallpaperPopupView.setOnTouchListener(touchDismissListener);

        // 初始化锁屏设置按钮菜单
        View setLockScreenView = inflater.inflate(
                R.layout.wallpaperdd_popup_set_ddlock_layout, null);
        Button lockSettingButton = (Button) setLockScreenView.findViewById(R.id.btn_show_ddlock_setting_page);
        // Opens the lock-screen settings screen from the popup shown after a lock screen is set.
        lockSettingButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(FullScreenPicActivity.this,
                        DDLockSettingsActivity.class);
                FullScreenPicActivity.this.startActivity(intent);
            }
        });

        Button previewLockButton = (Button) setLockScreenView.findViewById(R.id.btn_preview_ddlock);
        // Starts the lock-screen preview in a new task with read-URI permission added to the
        // intent.
        previewLockButton.setOnClickListener(new View.OnClickListener() {

            @Override
            @SuppressLint("WrongConstant")
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(FullScreenPicActivity.this,
                        DDLockScreenActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                startActivity(intent);
            }
        });
        // The preview entry is removed when DDLockUtils.shouldHidePreview says so, leaving only
        // the settings button.
        if (DDLockUtils.shouldHidePreview(FullScreenPicActivity.this)) {
            previewLockButton.setVisibility(View.GONE);
        }


        // Full-width popup offering lock settings and preview; ddlockListener shows it at the
        // bottom of the anchor view.
        actionPopup = new PopupWindow(setLockScreenView, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, false);
        actionPopup.setWidth(LayoutParams.MATCH_PARENT);
        actionPopup.setHeight(LayoutParams.WRAP_CONTENT);
        actionPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.melnodex_translucent));
        actionPopup.setFocusable(true);
        actionPopup.setAnimationStyle(R.style.menuPopupStyle);


        // On one device brand the system-setting entry is hidden; everywhere else its icon and
        // label both open the system chooser.
        if ("samsung".equalsIgnoreCase(Build.BRAND)) {
            View systemSettingLayout = (View) setWallpaperPopupView.findViewById(R.id.btn_system_setting_layout);
            systemSettingLayout.setVisibility(View.GONE);
        } else {
            ImageButton systemSettingButton = (ImageButton) setWallpaperPopupView.findViewById(R.id.btn_open_system_setting);
            systemSettingButton.setOnClickListener(systemSettingListener);
            TextView systemSettingText = (TextView) setWallpaperPopupView.findViewById(R.id.text_open_system_setting);
            systemSettingText.setOnClickListener(systemSettingListener);
        }

        ImageButton setSingleWallpaperButton = (ImageButton) setWallpaperPopupView.findViewById(R.id.btn_set_one_screen_wallpaper);
        setSingleWallpaperButton.setOnClickListener(setSingleListener);
        TextView setSingleWallpaperText = (TextView) setWallpaperPopupView.findViewById(R.id.text_set_single_screen_wallpaper);
        setSingleWallpaperText.setOnClickListener(setSingleListener);


        // 三星、魅族、中兴、努比亚
        if ("samsung".equalsIgnoreCase(Build.BRAND) || "meizu".equalsIgnoreCase(Build.BRAND)
                || "ZTE".equalsIgnoreCase(Build.BRAND) || "nubia".equalsIgnoreCase(Build.BRAND)) {
            // For the four listed brands the scroll-wallpaper entry is removed, so
            // setScrollListener is reachable only on other devices.
            setWallpaperPopupView.findViewById(R.id.btn_set_scroll_screen_wallpaper_layout).setVisibility(View.GONE);
        } else {
            ImageButton setScrollWallpaperButton = (ImageButton) setWallpaperPopupView.findViewById(R.id.btn_set_scroll_screen_wallpaper);
            setScrollWallpaperButton.setOnClickListener(setScrollListener);
            TextView setScrollWallpaperText = (TextView) setWallpaperPopupView.findViewById(R.id.text_set_scroll_screen);
            setScrollWallpaperText.setOnClickListener(setScrollListener);
        }


        // In preview-only mode the panel's lock-screen button is relabelled and reused to open the
        // preview instead of setting the lock screen.
        ImageButton setDDlockButton = (ImageButton) findViewById(R.id.btn_set_ddlockscreen);
        TextView setDDlockText = (TextView) findViewById(R.id.textview_ddlockscreen_button);
        if (AppUtils.isPreviewOnly()) {
            setDDlockButton.setImageDrawable(getResources().getDrawable(R.drawable.wallpaperdd_btn_set_preview));
            setDDlockText.setText("预览");
            setDDlockButton.setOnClickListener(previewListener);
            setDDlockText.setOnClickListener(previewListener);
        } else {
            setDDlockButton.setOnClickListener(ddlockListener);
            setDDlockText.setOnClickListener(ddlockListener);
        }

        // In preview-only mode the popup's own preview entry is hidden, since the panel button
        // already opens the preview.
        ImageButton setWallpaperPreviewButton = (ImageButton) setWallpaperPopupView.findViewById(R.id.btn_set_wallpaper_preview);
        TextView setWallpaperPreviewText = (TextView) setWallpaperPopupView.findViewById(R.id.textview_preview_button);
        if (AppUtils.isPreviewOnly()) {
            setWallpaperPreviewButton.setVisibility(View.GONE);
            setWallpaperPreviewText.setVisibility(View.GONE);
        } else {
            setWallpaperPreviewButton.setOnClickListener(previewListener);
            setWallpaperPreviewText.setOnClickListener(previewListener);
        }

        ImageButton similarPicsButton = (ImageButton) findViewById(R.id.btn_similar_pic);
        similarPicsButton.setOnClickListener(similarPicListener);
        TextView similarPicsText = (TextView) findViewById(R.id.text_similar_pics);
        similarPicsText.setOnClickListener(similarPicListener);

        // The ring starts full; for videos updateDownloadProgress then overwrites it with 100, the
        // stored progress or 0.
        donutView = (DownloadProgressView) findViewById(R.id.download_progress_dpv);
        previewView = (ImageView) findViewById(R.id.setwallpaper_iv);
        donutView.setDonut_progress(100);

        if (currentItem instanceof VideoData) { //update video download progress
            updateDownloadProgress((VideoData) currentItem, donutView,previewView, ((VideoData) currentItem).videoPath);
            // 判断一键设置是否为直接下载
            View videoDownLayout = findViewById(R.id.btn_one_click_set_layout);
            // vwp_setting falls back to 3 when missing or unparseable. Value 0 hides the one-click
            // button, 1 keeps it labelled as a video download, and any other value keeps the
            // default label.
            int settingbutton = ConfigUtils.parseInt(AppSettings.getInstance().getConfig("vwp_setting"), 3);

            if (settingbutton == 0) {//设置隐藏壁纸直接下载
                videoDownLayout.setVisibility(View.GONE);
            } else {
                videoDownLayout.setVisibility(View.VISIBLE);
            }
            if (settingbutton == 1) {//设置展示壁纸直接下载
                ((TextView)actionPanel.findViewById(R.id.textview_oneclickset_button)).setText("下载视频");
            }
        }
    }

    /**
     * Initialises AccountManager before logging in; only the success callback is overridden, so
     * the upload starts only after a successful login.
     */
    private void loginAndUpload(LoginPlatform platform) {
        AccountManager.init(FullScreenPicActivity.this);
        AccountManager.getInstance().login(FullScreenPicActivity.this, platform, new AccountManager.LoginCallback() {
            @Override
            protected void onLoginSuccess() {
                AccountManager.finishLogin();
                EventTracker.onEvent(FullScreenPicActivity.this, "UPLOAD_LOGIN_SUCCESS");
                startUpload();
            }
        });
    }

    /**
     * A picture is uploaded only if its localPath names an existing file, otherwise nothing
     * happens; a video is passed on without any file check. The upload screen reports back through
     * onActivityResult with uploadRequestCode.
     */
    private void startUpload() {
        if (currentItem != null) {
            if (currentItem instanceof WallpaperData) {
                WallpaperData data = (WallpaperData) currentItem;
                if (data.localPath != null) {
                    File file = new File(data.localPath);
                    if (file.isFile() && file.exists()) {
                        UploadEntranceActivity.start(activity, uploadRequestCode, data);
                    }
                }
            } else if (currentItem instanceof VideoData) {
                UploadEntranceActivity.start(activity, uploadRequestCode, currentItem);
            }
        }
    }

    /**
     * Installed by updateSettingButtons for items whose dataid is positive.
     */
    private View.OnClickListener advancedSettingListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (FullScreenPicActivity.this instanceof WallpaperActivity) {
                EventTracker.onEvent(FullScreenPicActivity.this, "CLICK_SET_AS");
            }
            openAdvancedSettings();
        }
    };

    /**
     * "上传"按钮点击回调，如果未登录可以登录后上传，可以不登录上传，也可以直接关闭登录窗口
     */
    private View.OnClickListener uploadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The user counts as logged in when the stored token is non-empty; otherwise the login
            // dialog opens and the choice is acted on only when it is dismissed.
            if (StringUtils.isEmpty(PrefUtils.getString(FullScreenPicActivity.this, "pref_wallpaperduoduo_user_token", null))) { // 没有登录，弹出登录页
                final LoginDialog loginDialog = new LoginDialog(FullScreenPicActivity.this);
                loginDialog.showAtLocation(FullScreenPicActivity.this.getWindow().getDecorView(), Gravity.CENTER, 0, 0);

                // The dismiss listener reads which control closed the dialog: either login
                // platform logs in and then uploads, the no-login option uploads at once, and any
                // other way of closing does nothing.
                loginDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {

                        switch (loginDialog.getClickedId()) {
                            case R.id.login_by_qq:
                                loginAndUpload(LoginPlatform.QQ);
                                break;
                            case R.id.login_by_wechat:
                                loginAndUpload(LoginPlatform.WEIXIN);
                                break;
                            case R.id.no_login:
                                startUpload();
                                break;
                            default:
                                break;
                        }
                    }
                });

            } else {
                startUpload();
            }
        }
    };

    /**
     * 类似图片的回调
     * @param view 触发回调的控件
     */
    private View.OnClickListener similarPicListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (currentItem == null) {
                Toast.makeText(FullScreenPicActivity.this, "很抱歉，获取类似图片失败，请换张图片再试。", Toast.LENGTH_SHORT).show();
                return;
            }

            if (FullScreenPicActivity.this instanceof WallpaperActivity)
                EventTracker.onEvent(FullScreenPicActivity.this, "CLICK_SIMILAR_PIC");

            // The popup is built once per activity and reused; later taps only refresh it with the
            // new item's name, and the panel height is taken only when it is built.
            if (similarPicPopup == null) {
                similarPicPopup = new SimilarPicPopup(FullScreenPicActivity.this, currentItem.name, actionPanelHeight);
                similarPicPopup.setAnimationStyle(R.style.similar_pic_popup_anim_style);
            } else {
                similarPicPopup.update(currentItem.name);
            }

            showSimilarPics();
        }
    };

    /**
     * 一键设置回调
     */
    private View.OnClickListener oneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Videos go to the download path. Pictures are routed by device brand: two brands open
            // the system chooser, two others get a bitmap scaled to the screen, and all remaining
            // devices set the preview bitmap as a single screen. Any other item type is ignored.
            if (currentItem instanceof VideoData) {
                downloadVideo();
            } else if (currentItem instanceof WallpaperData) {
                if ("huawei".equalsIgnoreCase(Build.BRAND) || "honor".equalsIgnoreCase(Build.BRAND)) { // 华为手机特殊处理
                    openSystemSetting();
                } else if ("samsung".equalsIgnoreCase(Build.BRAND) ||
                        "yulong".equalsIgnoreCase(Build.BRAND)) {  // 三星、酷派按屏幕比例设置
                    setWallpaperScaled();
                } else {
                    setSingleWallpaper();
                }
            }
        }
    };

    /**
     * 预览图片回调
     */
    protected View.OnClickListener previewListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (FullScreenPicActivity.this instanceof WallpaperActivity) {
                EventTracker.onEvent(FullScreenPicActivity.this, "CLICK_PREVIEW");
            }

            // The popup is closed before the load check, so it closes even when the wait toast
            // follows.
            if (setWallpaperPopup != null && setWallpaperPopup.isShowing()) {
                setWallpaperPopup.dismiss();
            }

            if (loadState != LoadState.LOAD_FINISHED) {
                Toast.makeText(FullScreenPicActivity.this, "图片还未加载完毕，请稍候...", Toast.LENGTH_SHORT).show();
                return;
            }
            openPreview();
        }
    };

    /**
     * 设置锁屏回调
     */
    protected View.OnClickListener ddlockListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only pictures can become the lock screen; a video item is ignored without feedback.
            if (currentItem instanceof WallpaperData) {
                if (FullScreenPicActivity.this instanceof WallpaperActivity) {
                    EventTracker.onEvent(FullScreenPicActivity.this, "CLICK_DDLOCK");
                }

                // 将设置为默认锁屏壁纸的壁纸添加至个人的收藏中去
                FavorateWallpaperList list = (FavorateWallpaperList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_IMAGE_LIST);
                // The item joins the image favourites before the load check, so a tap on a picture
                // that has not loaded still favourites it.
                list.addData(currentItem, true);

                // Items with dataid of 0 or less, which updateSettingButtons treats as uploadable,
                // are not logged.
                if (currentItem.dataid > 0) {
                    DownloadUtils.logLockScreen(currentItem.dataid);
                }

                if (loadState == LoadState.LOAD_FINISHED) {

                    // Enables the lock screen and stores the picture URL in preferences; the
                    // unlocker preference reads 0 when never chosen and is then set to 1.
                    PrefUtils.putInt(FullScreenPicActivity.this, "PREF_ENABLE_DDLOCKSCREEN", 1);
                    PrefUtils.putString(FullScreenPicActivity.this, "pref_current_ddlock_picture", ((WallpaperData) currentItem).url);

                    // 如果用户之前没有选择过解锁使用的应用，则默认选择多多锁屏
                    int selectUnlocker = PrefUtils.getInt(FullScreenPicActivity.this, "pref_current_ddlock_unlocker", 0);
                    if (selectUnlocker == 0) {
                        PrefUtils.putInt(FullScreenPicActivity.this, "pref_current_ddlock_unlocker", 1);
                    }

                    // 如果后台的多多锁屏服务没有启动，重新启动该服务
                    Intent serviceIntent = new Intent(FullScreenPicActivity.this, DDLockScreenService.class);
                    // Called on every set; starting a service that is already running only
                    // delivers another start command to it.
                    FullScreenPicActivity.this.startService(serviceIntent);

                    actionPopup.showAtLocation(getAnchorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

                    Toast.makeText(FullScreenPicActivity.this, "锁屏设置成功！", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(FullScreenPicActivity.this, "图片还没加载完毕，请稍后再设置。", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };


    /**
     * 添加至收藏回调
     */
    private View.OnClickListener favorateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The base class's activity field guards against taps arriving after it is cleared.
            if (currentItem == null || activity == null) {
                return;
            }

            Logger.debug("favorate status", "set favorate status: id = " + currentItem.dataid);
            // In debug builds the item id is also shown as a toast.
            if (Logger.isDebug) {
                Toast.makeText(FullScreenPicActivity.this, "id = " + currentItem.dataid, Toast.LENGTH_LONG).show();
            }

            WallpaperListBase list;
            // Pictures and videos use separate favourites lists; any other item type returns
            // without change.
            if (currentItem instanceof WallpaperData) {
                list = (FavorateWallpaperList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_IMAGE_LIST);
            } else if (currentItem instanceof VideoData) {
                list = (FavorateVideoList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_LIVEWALLPAPER_LIST);
            } else {
                return;
            }

            // Removal asks for confirmation first; the icon and isFavorate change only in the
            // positive button's handler, so cancelling leaves both as they were.
            if (isFavorate) {
                final WallpaperListBase innerList = list;
                // 删除该收藏
                new AlertDialogHelper.DialogBuilder(FullScreenPicActivity.this)
                        .setTitle(FullScreenPicActivity.this.getResources().getString(R.string.alert_dialog_header))
                        .setMessage(FullScreenPicActivity.this.getResources().getString(R.string.on_remove_favorate_prompt))
                        .setPositiveButton(FullScreenPicActivity.this.getResources().getString(R.string.text_ok_button), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Removal is by dataid, then the normal icon is shown and the flag
                                // flipped back.
                                innerList.removeData(currentItem.dataid);
                                favorateButton.setImageDrawable(FullScreenPicActivity.this.getResources().getDrawable(R.drawable.wallpaperdd_favorate_normal));
                                isFavorate = !isFavorate;

                                dialogInterface.dismiss();
                            }
                        })
                        .setNegativeButton(FullScreenPicActivity.this.getResources().getString(R.string.text_cancel_button), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .show();
            } else {
                // 添加该收藏
                onFavorateAdded();

                if (FullScreenPicActivity.this instanceof WallpaperActivity) {
                    EventTracker.onEvent(FullScreenPicActivity.this, "CLICK_FAVORATE");
                }

                // Only a fully loaded picture is written to disk. The thread gets a new
                // WallpaperData built from currentItem rather than reading the static field, which
                // may change before the thread runs.
                if (loadState == LoadState.LOAD_FINISHED && (currentItem instanceof WallpaperData)) {

                    final WallpaperData wallpaper = new WallpaperData((WallpaperData) currentItem);

                    // The prompt naming the save folder is shown straight away, before the
                    // background save has finished.
                    Thread thread = new Thread() {
                        public void run() {
                            saveWallpaperLocally(wallpaper);
                        }
                    };
                    thread.start();

                    String textFormat = getResources().getString(R.string.favorate_success_prompt);
                    String text = String.format(textFormat, "soldaren/Wallpaper/" + "壁纸多多收藏" + "/");
                    ToastUtils.showPrompt(activity, text);
                }

                // Added to the list whatever the load state, for pictures and videos alike; a
                // video only gets an extra toast and no file is written here.
                list.addData(currentItem, true);

                if (currentItem instanceof VideoData) {
                    Toast.makeText(FullScreenPicActivity.this, "你选择的视频已收藏至\"壁纸多多视频缓存\"目录下", Toast.LENGTH_SHORT).show();
                }

                // The selected icon and flipped flag are set after every add, even when the disk
                // save was skipped.
                favorateButton.setImageDrawable(FullScreenPicActivity.this.getResources().getDrawable(R.drawable.wallpaperdd_favorate_select));
                isFavorate = !isFavorate;
            }
        }
    };

    /**
     * With a null item the icon and isFavorate are left as they were.
     */
    protected void updateFavorateState() {
        if (currentItem == null) {
            return;
        }

        WallpaperListBase list;
        // Any item that is not a video is looked up in the image list, unlike favorateListener,
        // which ignores other types.
        if (currentItem instanceof VideoData) {
            list = (WallpaperListBase) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_LIVEWALLPAPER_LIST);
        } else {
            list = (WallpaperListBase) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_IMAGE_LIST);
        }

        if (list.contains(currentItem.dataid)) {
            favorateButton.setImageDrawable(getResources().getDrawable(R.drawable.wallpaperdd_favorate_select));
            isFavorate = true;
        } else {
            favorateButton.setImageDrawable(getResources().getDrawable(R.drawable.wallpaperdd_favorate_normal));
            isFavorate = false;
        }
    }

    /**
     * Used by the popup's single-screen entry; all checks happen in setSingleWallpaper.
     */
    private View.OnClickListener setSingleListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            setSingleWallpaper();
        }
    };

    private View.OnClickListener setSingleListener2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (setWallpaperPopup != null && setWallpaperPopup.isShowing()) {
                setWallpaperPopup.dismiss();
            }

            if (currentItem != null) {
                if (FullScreenPicActivity.this instanceof WallpaperActivity) {
                    EventTracker.onEvent(FullScreenPicActivity.this, "CLICK_SET_SINGLE");
                }

                // 将设置为壁纸的图片添加至个人的收藏中去
                FavorateWallpaperList list = (FavorateWallpaperList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_IMAGE_LIST);
                list.addData(currentItem, true);

                if (loadState == LoadState.LOAD_FINISHED) {
                    SetWallpaperTask task = new SetWallpaperTask();
                    task.message = "正在设置壁纸...";
                    task.dataId = currentItem.dataid;
                    task.wallpaper = new WallpaperData((WallpaperData) currentItem);
                    task.scrollable = false;
                    task.execute(getCurrentBitmap());

                    refreshAfterSet();
                } else {
                    Toast.makeText(FullScreenPicActivity.this, "图片还没加载完毕，请稍后再设置。", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    private View.OnClickListener setSingleListener3 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (setWallpaperPopup != null && setWallpaperPopup.isShowing()) {
                setWallpaperPopup.dismiss();
            }

            if (currentItem != null) {
                if (FullScreenPicActivity.this instanceof WallpaperActivity) {
                    EventTracker.onEvent(FullScreenPicActivity.this, "CLICK_SET_SINGLE");
                }
                // 将设置为壁纸的图片添加至个人的收藏中去
                FavorateWallpaperList list = (FavorateWallpaperList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_IMAGE_LIST);
                list.addData(currentItem, true);

                if (loadState == LoadState.LOAD_FINISHED) {
                    SetWallpaperTask task = new SetWallpaperTask();
                    task.message = "正在设置壁纸...";
                    task.dataId = currentItem.dataid;
                    task.wallpaper = new WallpaperData((WallpaperData) currentItem);
                    task.scrollable = false;
                    task.execute(getCurrentBitmap());

                    refreshAfterSet();
                } else {
                    Toast.makeText(FullScreenPicActivity.this, "图片还没加载完毕，请稍后再设置。", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Returning true consumes the touch after closing the popup.
     */
    private View.OnTouchListener touchDismissListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            setWallpaperPopup.dismiss();
            return true;
        }
    };

    /**
     * Picks a bitmap size from the image's aspect ratio. Example: a 1080 by 1920 image gives
     * 0.5625; with a desired size of 2160 by 1920 the desired ratio is 1.125, and since 0.5625 is
     * below both 1.125 and 0.9 the bitmap is scaled to 2160 by 1920. A 1920 by 1080 image (1.78)
     * takes the other branch instead.
     */
    private void setWallpaperScaled() {
        if (currentItem == null) {
            return;
        }

        if (FullScreenPicActivity.this instanceof WallpaperActivity) {
            EventTracker.onEvent(FullScreenPicActivity.this, "CLICK_SET_SINGLE");
        }

        if (loadState != LoadState.LOAD_FINISHED) {
            Toast.makeText(FullScreenPicActivity.this, "图片还没加载完毕，请稍后再设置。", Toast.LENGTH_SHORT).show();
            return;
        }

        // The system's desired wallpaper size; when either part is 0 or less desiredRatio stays 0,
        // no image ratio is below it, and the screen-height branch is always used.
        int wpDesiredWidth = WallpaperManager.getInstance(AppUtils.getAppContext()).getDesiredMinimumWidth();
        int wpDesiredHeight = WallpaperManager.getInstance(AppUtils.getAppContext()).getDesiredMinimumHeight();
        ImageSize imgSize = getImageSize();

        if (imgSize == null || imgSize.width <= 0 || imgSize.height <= 0) {
            Toast.makeText(FullScreenPicActivity.this, "图片加载失败，请稍后再设置。", Toast.LENGTH_SHORT).show();
            return;
        }

        // Float division, so 1080 by 1920 gives 0.5625 rather than 0.
        float imgRatio = (float) imgSize.width / (float) imgSize.height;
        float desiredRatio = 0.0f;
        if (wpDesiredWidth > 0 && wpDesiredHeight > 0) {
            desiredRatio = (float) wpDesiredWidth / wpDesiredHeight;
        }

        FavorateWallpaperList list = (FavorateWallpaperList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_IMAGE_LIST);

        // Tall images narrower than both the device ratio and 0.9 are fitted to the desired
        // wallpaper size; all others keep their own ratio.
        if (imgRatio < desiredRatio && imgRatio < 0.9) {  // 图片的宽高比小于设备的宽高比。需要按照设备的宽高比进行裁切
            list.addData(currentItem, true);

            if (loadState == LoadState.LOAD_FINISHED) {
                SetWallpaperTask task = new SetWallpaperTask();
                task.message = "正在设置壁纸...";
                task.dataId = currentItem.dataid;
                task.wallpaper = new WallpaperData((WallpaperData) currentItem);
                task.scrollable = false;
                // The bitmap is scaled on the UI thread before it is handed to the task.
                Bitmap scaledPreview = getScaledBitmap(wpDesiredWidth, wpDesiredHeight);
                task.execute(scaledPreview);
                refreshAfterSet();
            } else {
                Toast.makeText(FullScreenPicActivity.this, "图片还没加载完毕，请稍后再设置。", Toast.LENGTH_SHORT).show();
            }
        } else {  // 按照原图进行裁切。裁切高度为屏幕高度。
            int screenHeight = getResources().getDisplayMetrics().heightPixels;
            // Integer arithmetic that keeps the image ratio at screen height: 1920 by 1080 on a
            // 1920-pixel-high screen gives 1920 * 1920 / 1080 = 3413, rounded down from 3413.33.
            int imgWidth = (imgSize.width * screenHeight) / imgSize.height;

            list.addData(currentItem, true);

            if (loadState == LoadState.LOAD_FINISHED) {
                SetWallpaperTask task = new SetWallpaperTask();
                task.message = "正在设置壁纸...";
                task.dataId = currentItem.dataid;
                task.wallpaper = new WallpaperData((WallpaperData) currentItem);
                task.scrollable = false;
                task.execute(getScaledBitmap(imgWidth, screenHeight));
                refreshAfterSet();
            } else {
                Toast.makeText(FullScreenPicActivity.this, "图片还没加载完毕，请稍后再设置。", Toast.LENGTH_SHORT).show();
            }
        }
    }


    private View.OnClickListener systemSettingListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openSystemSetting();
        }
    };

    /**
     * Casts currentItem to WallpaperData, so it is meant for pictures only. It saves the picture
     * on the UI thread, then hands the saved file to another app through a chooser holding an
     * ATTACH_DATA intent; a missing file or any exception while building or starting the chooser
     * ends in the same failure toast.
     */
    private void openSystemSetting() {
        WallpaperData currentWallpaper = (WallpaperData) currentItem;
        if (currentWallpaper == null) {
            Toast.makeText(FullScreenPicActivity.this, "很抱歉，打开系统设置失败。", Toast.LENGTH_SHORT).show();
            return;
        }

        if (currentWallpaper == null ||
                currentWallpaper.url == null || currentWallpaper.url.length() == 0) {
            Toast.makeText(FullScreenPicActivity.this, "很抱歉，打开系统设置失败。", Toast.LENGTH_SHORT).show();
            return;
        }

        if (FullScreenPicActivity.this instanceof WallpaperActivity) {
            EventTracker.onEvent(FullScreenPicActivity.this, "CLICK_SET_BY_SYS");
        }

        // The picture has to be fully loaded before it can be saved and handed on.
        if (loadState == LoadState.LOAD_FINISHED) {
            saveWallpaperLocally(currentWallpaper);

            File file = new File(currentWallpaper.localPath);
            if (!file.exists()) {
                Toast.makeText(FullScreenPicActivity.this, "很抱歉，打开系统设置失败。", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    // The JPEG MIME type is given whatever the file's real format.
                    Intent intent = createAttachIntent(Uri.fromFile(file), "image/jpeg");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(intent, "系统设置"));
                } catch (Exception e) {
                    Toast.makeText(FullScreenPicActivity.this, "很抱歉，打开系统设置失败。", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(FullScreenPicActivity.this, "图片还没加载完毕，请稍后再设置。", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds an ATTACH_DATA intent carrying the URI with the given MIME type, and repeats the type
     * in a mimeType extra.
     */
    public static Intent createAttachIntent(Uri uri, String type) {
        String scheme = uri.getScheme();
        if (scheme.equals("file")) {
            String path = uri.getPath();
            path.lastIndexOf('.');
        }
        Intent attach = new Intent("android.intent.action.ATTACH_DATA");
        attach.setDataAndType(uri, type);
        attach.putExtra("mimeType", type);
        return attach;
    }

    /**
     * Sets a scrolling wallpaper: unlike the single-screen paths, scrollable keeps the task's
     * default of true, and the progress message differs.
     */
    private View.OnClickListener setScrollListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (setWallpaperPopup != null && setWallpaperPopup.isShowing()) {
                setWallpaperPopup.dismiss();
            }

            if (currentItem != null) {

                if (FullScreenPicActivity.this instanceof WallpaperActivity) {
                    EventTracker.onEvent(FullScreenPicActivity.this, "CLICK_SET_MULTI");
                }

                // 将设置为壁纸的图片添加至个人的收藏中去
                FavorateWallpaperList list = (FavorateWallpaperList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_IMAGE_LIST);
                list.addData(currentItem, true);

                if (loadState == LoadState.LOAD_FINISHED) {
                    SetWallpaperTask task = new SetWallpaperTask();
                    task.message = "正在设置滚屏壁纸...";
                    task.dataId = currentItem.dataid;
                    task.wallpaper = new WallpaperData((WallpaperData) currentItem);
                    // The current full bitmap is used, not the preview or a scaled one.
                    task.execute(getCurrentBitmap());

                    refreshAfterSet();
                } else {
                    Toast.makeText(FullScreenPicActivity.this, "图片还没加载完毕，请稍后再设置。", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    private View.OnClickListener setLocalListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (setWallpaperPopup != null && setWallpaperPopup.isShowing()) {
                setWallpaperPopup.dismiss();
            }

            if (currentItem != null) {

                // 将设置为壁纸的图片添加至个人的收藏中去
                FavorateWallpaperList list = (FavorateWallpaperList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_IMAGE_LIST);
                list.addData(currentItem, true);

                refreshAfterSet();

                if (loadState == LoadState.LOAD_FINISHED) {
                    try {
                        WallpaperData wallpaper = (WallpaperData) currentItem;
                        saveWallpaperLocally(wallpaper);

                        if (wallpaper.localPath != null && wallpaper.localPath.length() > 0) {
                            File file = new File(wallpaper.localPath);
                            if (localPathListener != null && file.exists()) {
                                localPathListener.onLocalPath(wallpaper.localPath);
                                return;
                            }
                        }
                        Toast.makeText(FullScreenPicActivity.this, "加载图片失败，请重试。", Toast.LENGTH_SHORT).show();
                    } catch (SecurityException ex) {
                        com.google.a.a.a.a.a.a_2.b(ex);
                    }
                } else {
                    Toast.makeText(FullScreenPicActivity.this, "图片还没加载完毕，请稍后再设置。", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Single-use AsyncTask: onPreExecute shows a modal progress dialog on the UI thread,
     * doInBackground applies the wallpaper on a worker thread, and onPostExecute closes the dialog
     * and reports. All public fields have to be set before execute, because the worker reads them.
     */
    class SetWallpaperTask extends AsyncTask<Bitmap, Void, Boolean> {
        public String message;
        /**
         * Stays -1 unless the caller sets it; showResult marks this id as the wallpaper in the
         * image favourites on success.
         */
        public int dataId = -1;
        public WallpaperData wallpaper;
        /**
         * Defaults to scrolling; every single-screen caller sets it to false.
         */
        public boolean scrollable = true;

        public boolean done = false;
        private ProgressDialog mProgressDialog;

        private static final String PREF_SHOW_SET_WALLPAPER_TIP = "pref_show_set_wallpaper_tip";


        /**
         * Runs on the worker thread, so applyWallpaper and the subclass hooks it calls must not
         * touch views directly.
         */
        protected Boolean doInBackground(Bitmap... params) {
            return applyWallpaper(params);
        }

        /**
         * Runs on the UI thread with the value from doInBackground.
         */
        protected void onPostExecute(Boolean succ) {
            showResult(succ);
        }

        protected void onPreExecute() {
            // Exceptions from creating or showing the dialog are swallowed, so the task goes on
            // without a dialog and mProgressDialog may stay null.
            try {
                mProgressDialog = new ProgressDialog(FullScreenPicActivity.this);
                mProgressDialog.setCancelable(false);
                mProgressDialog.setMessage(message);
                mProgressDialog.show();
            } catch (Exception e) {

            }
        }

        /**
         * Saves the picture first, so the file is written even when the bitmap is missing or
         * setting fails.
         */
        protected Boolean applyWallpaper(Bitmap... params) {
            saveWallpaperLocally(wallpaper);

            Boolean result = false;
            // A null bitmap from the subclass getter ends as failure here, after the local save
            // has run.
            if (params == null || params[0] == null) {
                return result;
            }

            Bitmap bm = params[0];

            // Success depends only on AppUtils.setWallpaper; the scrollable flag is passed
            // straight on.
            if (AppUtils.setWallpaper(bm, scrollable)) {
                result = true;
            }

            // The subclass gets the bitmap whether or not setting succeeded.
            applyBitmap(bm);

            return result;
        }

        /**
         * The dismiss is wrapped because the dialog may be null when onPreExecute failed, and any
         * exception there is ignored.
         */
        protected void showResult(Boolean success) {
            try {
                mProgressDialog.dismiss();
            } catch (Exception e) {

            }

            if (success == true) {
                FavorateWallpaperList list = (FavorateWallpaperList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_IMAGE_LIST);
                // Marks the picture as the current wallpaper inside the image favourites, where
                // every caller has already added it.
                list.markAsWallpaper(dataId);
                Toast.makeText(FullScreenPicActivity.this, "设置壁纸成功！", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(FullScreenPicActivity.this, "很抱歉，设置壁纸失败。", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Uses the preview bitmap and sets scrollable to false. The item joins
     * favourites even when not loaded.
     */
    private void setSingleWallpaper() {
        if (setWallpaperPopup != null && setWallpaperPopup.isShowing()) {
            setWallpaperPopup.dismiss();
        }

        if (currentItem != null) {
            if (FullScreenPicActivity.this instanceof WallpaperActivity) {
                EventTracker.onEvent(FullScreenPicActivity.this, "CLICK_SET_SINGLE");
            }

            // 将设置为壁纸的图片添加至个人的收藏中去
            FavorateWallpaperList list = (FavorateWallpaperList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_IMAGE_LIST);
            list.addData(currentItem, true);

            if (loadState == LoadState.LOAD_FINISHED) {
                SetWallpaperTask task = new SetWallpaperTask();
                task.message = "正在设置壁纸...";
                task.dataId = currentItem.dataid;

                task.wallpaper = new WallpaperData((WallpaperData) currentItem);
                task.scrollable = false;
                // The bitmap is fetched on the UI thread and handed to the worker.
                task.execute(getPreviewBitmap());

                // refreshAfterSet runs right after execute, before the worker has applied the
                // wallpaper, so it cannot rely on the result.
                refreshAfterSet();
            } else {
                Toast.makeText(FullScreenPicActivity.this, "图片还没加载完毕，请稍后再设置。", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shares a loaded picture as a local file through the system share chooser; video items are
     * ignored, and an empty path or missing file shows the not-ready toast.
     */
    public void shareWallpaper() {
        if (currentItem instanceof WallpaperData) {
            WallpaperData wallpaper = (WallpaperData) currentItem;

            if (loadState == LoadState.LOAD_FINISHED) { // 加载完毕，才能分享。
                // Saving happens on the UI thread and must fill localPath, which is checked next.
                saveWallpaperLocally(wallpaper);
                if (wallpaper.localPath == null || wallpaper.localPath.length() <= 0) {
                    Toast.makeText(FullScreenPicActivity.this, getResources().getString(R.string.text_share_when_pic_not_ready), Toast.LENGTH_SHORT).show();
                    return;
                }
                File file = new File(wallpaper.localPath);
                if (file == null || !file.exists()) {
                    Toast.makeText(FullScreenPicActivity.this, getResources().getString(R.string.text_share_when_pic_not_ready), Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent shareIntent = null;

                try {
                    // Exceptions while building or starting the chooser are only logged, with no
                    // toast.
                    shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.text_share_message));
                    startActivity(Intent.createChooser(shareIntent, "分享到"));
                } catch (Exception ex) {
                    Logger.error(logTag, ex.getMessage());
                }
            } else {
                Toast.makeText(FullScreenPicActivity.this, "图片还没加载完毕，请稍后再设置。", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Items with a positive dataid go through SharePopup2, whose last argument is 1 for videos and
     * 0 for pictures, shown above the action panel by using actionPanelHeight as the offset. Other
     * items share their local file directly through ACTION_SEND. The shareButton argument is not
     * read.
     */
    protected void shareCurrentItem(ImageButton shareButton) {
        if (currentItem == null) {
            Toast.makeText(FullScreenPicActivity.this, "分享失败。", Toast.LENGTH_SHORT).show();
        } else {
            if (currentItem instanceof VideoData) {
                VideoData videoData = (VideoData) currentItem;
                // A video with a positive dataid always opens the popup; a local video with no
                // path or no file does nothing and shows no toast.
                if (videoData.dataid > 0) {
                    SharePopup2 sharePopup = new SharePopup2(activity, false, videoData.shareUrl, videoData.name, videoData.dataid, 1);
                    sharePopup.showAtLocation(FullScreenPicActivity.this.findViewById(R.id.btn_share_layout), Gravity.BOTTOM | Gravity.RIGHT, 0, actionPanelHeight);
                } else {
                    if (videoData.videoPath != null && videoData.videoPath.length() > 0) {
                        File file = new File(videoData.videoPath);

                        if (file != null && file.exists()) {
                            Intent shareIntent = null;

                            try {
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                                shareIntent.setType("video/mp4");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.text_share_message));
                                startActivity(Intent.createChooser(shareIntent, "分享到"));
                            } catch (Exception ex) {
                                Logger.error(logTag, ex.getMessage());
                            }
                        }
                    }
                }
            } else {
                if (currentItem instanceof WallpaperData) {
                    WallpaperData wallpaper = (WallpaperData) currentItem;
                    if (currentItem != null) {
                        if (currentItem.dataid > 0) {
                            // For picture items with a positive dataid the picture is saved only
                            // when loaded, but the popup opens either way using the picture URL.
                            if (loadState == LoadState.LOAD_FINISHED)
                                saveWallpaperLocally(wallpaper);
                            SharePopup2 sharePopup = new SharePopup2(this, false, wallpaper.url, currentItem.name, currentItem.dataid, 0);
                            sharePopup.showAtLocation(FullScreenPicActivity.this.findViewById(R.id.btn_share_layout), Gravity.BOTTOM | Gravity.RIGHT, 0, actionPanelHeight);
                            return;
                        }

                        // A local picture is saved whatever the load state, then shared if the
                        // save produced an existing file.
                        saveWallpaperLocally(wallpaper);
                        if (wallpaper.localPath != null && wallpaper.localPath.length() > 0) {
                            File file = new File(wallpaper.localPath);
                            if (file != null && file.exists()) {
                                Intent shareIntent = null;

                                try {
                                    shareIntent = new Intent(Intent.ACTION_SEND);
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                                    shareIntent.setType("image/*");
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.text_share_message));
                                    startActivity(Intent.createChooser(shareIntent, "分享到"));
                                    return;
                                } catch (Exception ex) {
                                    Logger.error(logTag, ex.getMessage());
                                    return;
                                }
                            }
                        }
                    }
                }
                // Reached when the item is neither a video nor a picture, or a local picture has
                // no path or no file.
                Toast.makeText(FullScreenPicActivity.this, "图片分享失败，请稍后再试。", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Handles three request codes: the nine-grid lock result, the upload result and request 101,
     * after which the live-wallpaper state is checked; every path except a successful upload also
     * calls the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 3087) { // 设定九宫锁屏结果
            if (resultCode == Activity.RESULT_OK) {  // 设定密码成功
                Toast.makeText(FullScreenPicActivity.this, "设置九宫格成功", Toast.LENGTH_SHORT).show();
            } else { // 取消密码设定。
                Toast.makeText(FullScreenPicActivity.this, "您已取消了九宫格密码设置", Toast.LENGTH_SHORT).show();

                String prefPassword = PrefUtils.getString(FullScreenPicActivity.this, "pref_sudoku_password", "");
                // 如果用户之前没有设置过密码，则返回时再检查一次
                if (prefPassword != null && prefPassword.length() < 4) {
                     // A missing password reads as the empty default, length 0 below 4, so
                     // cancelling reopens the setup by clicking the nine-grid button again; a
                     // stored password of four or more characters stops the retry.
                     sudokuButton.performClick();
                }
            }
        } else if (requestCode == uploadRequestCode) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Toast.makeText(FullScreenPicActivity.this, "上传成功", Toast.LENGTH_SHORT).show();

                // Each list is fetched by id and refreshed only when it exists, after the upload
                // succeeded.
                PostList huatiList = (PostList) WallpaperListManager.getInstance().getWallpaperList(108);
                if (huatiList != null) {
                    huatiList.forceRealtime();
                }

                UploadList uploadList = (UploadList) WallpaperListManager.getInstance().getWallpaperList(101);
                if (uploadList != null) {
                    uploadList.refresh();
                }
                // Returning here means a successful upload result is not passed to the superclass.
                return;
            }
        } else if (requestCode == 101) {
            // Only when the check reports a live wallpaper as set does AppUtils.onLiveWallpaperSet
            // run.
            if (VideoLiveWallpaperService.isLiveWallpaperSet(activity)) {
                AppUtils.onLiveWallpaperSet(activity);
            }
        }

        // Reached for every other request code, for failed uploads and for the 3087 and 101
        // results.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Always hides the similar-pictures and lock-screen entries. Items with a positive dataid get
     * the settings text hidden; others turn it into an upload button, which videos can have hidden
     * again by the path test below. currentItem must not be null here.
     */
    protected void updateUploadButton() {
        findViewById(R.id.btn_similar_pic_container).setVisibility(View.GONE);
        findViewById(R.id.btn_set_lockscreen_layout).setVisibility(View.GONE);

        TextView settingView = (TextView) findViewById(R.id.setting_tv);
        if (currentItem.dataid > 0) {
            settingView.setText("高级设置");
            settingView.setVisibility(View.GONE);
        } else {
            settingView.setText("上传");
            settingView.setOnClickListener(uploadListener);
            settingView.setVisibility(View.VISIBLE);

            if (currentItem instanceof VideoData) {
                String uploadPath = PrefUtils.getValue(activity, "pref_upload_path");
                String videoLocalPath = ((VideoData) currentItem).videoPath;
                // The button is hidden when the path already appears inside the pref_upload_path
                // string. It is also hidden when the path contains both "soldaren" and
                // "wallpaper", ignoring case.
                if ((uploadPath != null && videoLocalPath != null && uploadPath.contains(videoLocalPath)) ||
                        (videoLocalPath != null &&
                                videoLocalPath.toLowerCase().contains("soldaren") &&
                                videoLocalPath.toLowerCase().contains("wallpaper"))) {
                    settingView.setVisibility(View.GONE);
                }
            }


        }
    }

    // 更新设置桌面壁纸相关按钮：从非上传界面进入或者上传图片
    protected void updateSettingButtons() {
        TextView settingView = (TextView) findViewById(R.id.setting_tv);
        // Items with dataid of 0 or less are treated as the user's own and get an upload button in
        // place of advanced settings, with the similar-pictures and lock-screen entries hidden.
        if (currentItem.dataid <= 0) {
            settingView.setText("上传");
            settingView.setOnClickListener(uploadListener);
            settingView.setVisibility(View.VISIBLE);

            findViewById(R.id.btn_similar_pic_container).setVisibility(View.GONE);
            findViewById(R.id.btn_set_lockscreen_layout).setVisibility(View.GONE);

            if (currentItem instanceof WallpaperData) {
                String uploadPath = PrefUtils.getValue(activity, "pref_upload_path");
                String picLocalPath = ((WallpaperData) currentItem).localPath;
                // The same path test as in updateUploadButton, applied to the picture's localPath:
                // for example a localPath of /sdcard/Pictures/a.jpg that appears inside the stored
                // upload-path string hides the button.
                if ((uploadPath != null && picLocalPath != null && uploadPath.contains(picLocalPath)) || (picLocalPath != null && picLocalPath.toLowerCase().contains("soldaren") && picLocalPath.toLowerCase().contains("wallpaper"))) {
                    settingView.setVisibility(View.GONE);
                }
            }
        } else {
            settingView.setText("高级设置");
            settingView.setVisibility(View.VISIBLE);
            settingView.setOnClickListener(advancedSettingListener);

            // Other items get advanced settings and both extra entries shown again, undoing what
            // the upload branch hid.
            findViewById(R.id.btn_similar_pic_container).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_set_lockscreen_layout).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 下载视频。
     */
    private void downloadVideo() {
        //获取设置按钮值（0：隐藏，1：显示，2：直接使用动态壁纸）
        int settingbutton = ConfigUtils.parseInt(AppSettings.getInstance().getConfig("vwp_setting"), 3);
        // With vwp_setting 0 nothing happens. Otherwise the video is favourited if it is not
        // already, then either downloaded or, when the file is already there, reported or applied.
        if(settingbutton != 0) {
            if (currentItem == null)
                return;

            VideoData video = (VideoData) currentItem;

            FavorateVideoList favorateList = (FavorateVideoList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_LIVEWALLPAPER_LIST);
            // Adds the video to the video favourites without a matching favourite tap, so the icon
            // is refreshed right after.
            if (!favorateList.contains(video.dataid)) {
                //收藏
                favorateList.addData(video, false);
                updateFavorateState();
            }

            // An empty path or a path whose file does not exist yet means the video must be
            // downloaded first.
            if (StringUtils.isEmpty(video.videoPath) || !new File(video.videoPath).exists()) {
                // 先检查用户设置是否允许使用移动数据进行下载。
                String mobilAlertSetting = PrefUtils.getValue(activity, "pref_need_mobil_data_alert");

                // The prompt appears only off Wi-Fi and when the alert preference is true, which
                // is the default for missing or unparseable values.
                if(!AppUtils.isWifi() && ConfigUtils.parseBoolean(mobilAlertSetting, true)) {
                    //在手机网络并且允许提示时才弹出提示框
                    final boolean[] showAlert = {!ConfigUtils.parseBoolean(mobilAlertSetting, true)};
                    // Inside this branch the flag always starts false, so the box opens unchecked.
                    // Either button stores the opposite of the box: ticking it stores false, and
                    // the next call off Wi-Fi downloads without asking; leaving it unticked stores
                    // true and keeps the prompt.
                    new AlertDialogHelper.DialogBuilder(activity)
                            .setTitle("温馨提示")
                            .setMessage("正在使用流量下载，要继续吗？")
                            .setPositiveButton("继续下载", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int arg1) {
                                    // The preference is written before the download starts.
                                    PrefUtils.putString(activity, "pref_need_mobil_data_alert", String.valueOf(!showAlert[0]));
                                    dialog.dismiss();
                                    setLiveVideoWallpaper();
                                }
                            })
                            .setNegativeButton("暂不下载", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int arg1) {
                                    PrefUtils.putString(activity, "pref_need_mobil_data_alert", String.valueOf(!showAlert[0]));
                                    dialog.dismiss();
                                }
                            })
                            .setCheckBox("不再提示", showAlert[0], new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                                    showAlert[0] = isChecked;
                                }
                            }).show();
                } else {
                    setLiveVideoWallpaper();
                }
            } else {
                // With vwp_setting 1 an existing file only produces a toast; any other non-zero
                // value applies it as a live wallpaper.
                if (settingbutton == 1){//设置展示壁纸直接下载
                    ToastUtils.show(activity, "该视频已下载");
                }else {
                    String voiceSetting = PrefUtils.getValue(activity, "pref_live_wallpaper_voice");
                    // The voice preference defaults to false when missing or unparseable; the
                    // apply event is logged with the same type code as the download.
                    VideoLiveWallpaperService.setLiveWallpaper(activity, video.videoPath, ConfigUtils.parseBoolean(voiceSetting, false), String.valueOf(video.dataid));
                    DownloadUtils.logApply(video.dataid, 106);
                }
            }
        }
    }

    /**
     * Puts a video's progress views into one of three states: the file at localPath exists, giving
     * a full ring and no animation; the URL is in downloadStates, giving the stored percent and a
     * started pulse; or neither, giving 0 and no animation. Static, so download callbacks on the
     * UI thread can call it with the views kept in DownloadState.
     */
    protected static void updateDownloadProgress(VideoData videoData, DownloadProgressView progressView,ImageView imageView, String localPath) {

        if (progressView == null || imageView ==null) {
            return;
        }

        // Existence is checked on the final path, which appears only after the temporary file is
        // renamed, so a partial download never shows as complete.
        if (FileUtils.exists(localPath)) {
            progressView.setDonut_progress(100);
            if (progressAnimator != null) {
                progressAnimator.cancel();
                progressAnimator = null;
            }
        } else {
            // Running downloads are looked up by videoUrl, not by the local path.
            if(isDownloading(videoData.videoUrl)) {
                DownloadState state = downloadStates.get(videoData.videoUrl);
                // Rebinding lets a running download draw on the views of the screen now showing
                // the video, for example after it is closed and opened again.
                if (state != null && state.progressView != null && state.progressView.get() != progressView) {
                    state.progressView = new WeakReference<>(progressView);
                }
                if (state != null && state.imageView != null && state.imageView.get() != imageView) {
                    state.imageView = new WeakReference<>(imageView);
                }
                // The animator is shared, so a second screen on a running download does not start
                // another pulse, and the ring is set only when a new pulse starts.
                if (progressAnimator == null) {
                    progressView.setDonut_progress(getDownloadProgress(videoData.videoUrl));
                    progressAnimator = ViewAnimator.with(imageView);
                    progressAnimator.from(1f).to(0.8f).delay(100L).duration(800L).start();
                }
            } else {
                // No file and no running download, including right after a failure, leave an empty
                // ring.
                progressView.setDonut_progress(0);
                if (progressAnimator != null) {
                    progressAnimator.cancel();
                    progressAnimator = null;
                }
            }
        }
    }

    /**
     * A null map means no download was ever started in this process.
     */
    protected static boolean isDownloading(String key) {
        if(downloadStates == null) {
            return false;
        }
        return downloadStates.containsKey(key);
    }

    /**
     * Returns the stored whole percent as a float, or 0 when nothing is recorded for the key.
     */
    public static float getDownloadProgress(String key) {
        if(downloadStates == null) {
            return 0;
        }

        DownloadState state = downloadStates.get(key);
        return state==null?0:state.progress;
    }

    /**
     * 开始下载视频并且设置成动态壁纸。<br/>
     * 先启动下载，下载完成后将视频设置成动态壁纸。
     */
    private void setLiveVideoWallpaper() {
        // Starts the download only; the finish callback then calls downloadVideo again, which now
        // finds the file and either applies it as a live wallpaper or, with vwp_setting 1, just
        // reports completion.
        if (currentItem instanceof VideoData) {
            VideoData videoData = (VideoData) currentItem;

            if (StringUtils.isEmpty(videoData.videoPath)) { // 先生成视频的本地路径
                // The generated cache path is written back into the item, so later existence
                // checks on it find the downloaded file.
                videoData.videoPath = AppUtils.getVideoCachePath(videoData.videoUrl);
            }

            final String filePath = videoData.videoPath;

            // A second tap while the same URL is downloading does nothing; the state is put into
            // the map on the UI thread before the thread starts, so this check sees it straight
            // away.
            if(isDownloading(videoData.videoUrl)){
                return;
            }

            EventTracker.onEvent(activity, "LIVE_WALLPAPER_DOWNLOAD");

            DownloadUtils.logDownload(videoData.dataid, 106);


            // Binds the download to this screen's ring and preview image.
            DownloadState state = new DownloadState(videoData.videoUrl, filePath, donutView,previewView);
            if(downloadStates == null) {
                downloadStates = new ConcurrentHashMap<>();
            }
            // The map is created on first use.
            downloadStates.put(videoData.videoUrl, state);

            // Called after the state is stored, so it finds the URL as downloading and starts the
            // pulse with a 0 percent ring.
            updateDownloadProgress(videoData, donutView, previewView, filePath);


            final String url = state.key;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Downloads into the path plus the temporary suffix; the real path appears
                    // only through the rename in onDownloadFinish.
                    DownloadUtils.download(url, filePath.concat(tempSuffix), 0L, new DownloadListener() {
                        @Override
                        public void onDownloadStart(long length) {

                        }

                        @Override
                        public void onDownloadProgress(final long finish, final long sum) {
                            Log.e(logTag,"onDownloadProgress: "+currentItem);
                            if(downloadStates == null) {
                                return;
                            }

                            // A missing state means the download already ended, so late progress
                            // reports are dropped.
                            final DownloadState state = downloadStates.get(url);
                            if (state == null){
                                return;
                            }

                            // Long arithmetic keeps finish * 100 from overflowing on large files;
                            // for example 5242880 bytes of 20971520 gives 524288000 / 20971520 =
                            // 25.
                            final int progress = (int) (finish*100/sum);
                            state.progress = progress;
                            // The ring is updated only while this screen still shows the same
                            // video and its view has not been collected.
                            if (currentItem instanceof VideoData &&
                                    StringUtils.isEqual(((VideoData)currentItem).videoUrl, url) &&
                                    state.progressView != null &&
                                    state.progressView.get() != null) {
                                final DownloadProgressView view = state.progressView.get();
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Checked again on the UI thread, since the current item
                                        // may have changed before the runnable ran.
                                        if (currentItem instanceof VideoData && StringUtils.isEqual(((VideoData)currentItem).videoUrl, url))
                                            view.setDonut_progress(progress);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onDownloadFailed(final int code) {

                            if (downloadStates == null) {
                                return;
                            }

                            final DownloadState state = downloadStates.get(url);
                            // The entry is removed first, so updateDownloadProgress sees no
                            // running download, empties the ring and stops the pulse; the toast is
                            // shown only while the same video is still shown and both views are
                            // alive.
                            downloadStates.remove(url);
                            if (currentItem instanceof VideoData) {
                                final VideoData video = (VideoData)currentItem;
                                if (StringUtils.isEqual(video.videoUrl, url)) {
                                    if (state != null &&
                                            state.progressView != null &&
                                            state.progressView.get() != null) {
                                        final DownloadProgressView view = state.progressView.get();
                                        if (state != null &&
                                                state.imageView != null &&
                                                state.imageView.get() != null) {
                                            final ImageView imageView = state.imageView.get();
                                            FullScreenPicActivity.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    updateDownloadProgress(video, view,imageView, state.filePath);
                                                    Toast.makeText(FullScreenPicActivity.this, "下载失败，请稍后重试。", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onDownloadFinish() {
                            // The temporary file is renamed to the final path; a failed rename is
                            // handled as a download failure with code -1, which also clears the
                            // state.
                            File tempFile = new File(filePath.concat(tempSuffix));
                            File newFile = new File(filePath);
                            if (!tempFile.renameTo(newFile)) {
                                Logger.error(logTag, "VideoDetailActivity$onDownloadFinish: video重命名失败！");
                                // 将该下载事件传递去失败状态
                                onDownloadFailed(-1);
                                return;
                            }

                            if (downloadStates == null) {
                                return;
                            }

                            final DownloadState state = downloadStates.get(url);
                            // Removing the entry before the update lets updateDownloadProgress see
                            // the finished file and show a full ring.
                            downloadStates.remove(url);
                            if (currentItem instanceof VideoData) {
                                final VideoData video = (VideoData)currentItem;
                                if (StringUtils.isEqual(video.videoUrl, url)) {
                                    if (state != null &&
                                            state.progressView != null &&
                                            state.progressView.get() != null) {
                                        final DownloadProgressView view = state.progressView.get();
                                        if (state != null &&
                                                state.imageView != null &&
                                                state.imageView.get() != null) {
                                            final ImageView imageView = state.imageView.get();
                                            FullScreenPicActivity.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    updateDownloadProgress(video, view, imageView, state.filePath);

                                                    // vwp_setting is read again at completion; 1 only
                                                    // reports the download, any other value calls
                                                    // downloadVideo so the file now present is applied
                                                    // as a live wallpaper.
                                                    if (ConfigUtils.parseInt(AppSettings.getInstance().getConfig("vwp_setting"), 3) == 1) {
                                                        if (activity != null) {
                                                            ToastUtils.show(activity, "视频下载完成");
                                                        }
                                                    } else {
                                                        // Runs only when this video is still the shown item
                                                        // and both views are alive; otherwise the file stays
                                                        // on disk without being applied.
                                                        downloadVideo();
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onDownloadStop() {

                        }
                    });
                }
            }).start();
        }
    }
}
