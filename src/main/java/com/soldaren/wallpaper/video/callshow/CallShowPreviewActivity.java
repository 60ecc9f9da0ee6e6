/*
 * Hosts the call-show preview screen: it loops the chosen video behind a slide-in settings drawer
 * and applies it as the incoming-call video when the user confirms. The set button starts a chain:
 * runtime permissions, then special permissions through PermissionCompat, then applyCallshow.
 * applyCallshow either uses the file already at the video's path or downloads it there first, and
 * then runs SettingTask off the main thread. The task's result comes back through
 * onSettingFinished to onSettingCallshowResult, which closes the progress dialog and may offer
 * default-dialer setup. Player creation and release follow the texture surface's lifecycle, and
 * the paused and playWhenReady flags decide when playback may start.
 */
package com.soldaren.wallpaper.video.callshow;

import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.nativeclass.CacheConfig;
import com.aliyun.player.source.UrlSource;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.soldaren.callshow.CallShowHelper;
import com.soldaren.callshow.ui.CustomTextureView;
import com.soldaren.callshow.ui.VideoContentView;
import com.soldaren.common.BaseApplication;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.StatusBarUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.core.permissioncompat.PermissionCompat;
import com.soldaren.core.permissioncompat.utils.CommonUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.data.file.cache.DirManager;
import com.soldaren.wallpaper.data.file.cache.EExternalCacheDir;
import com.soldaren.wallpaper.manager.OriginManager;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.InCallUiUtils;
import com.soldaren.wallpaper.view.dialog.DownloadDialog;
import com.soldaren.wallpaper.widget.SlideDrawerLayout;
import com.soldaren.wallpaper.widget.SurfaceTextureListenerAdapter;
import com.soldaren.wallpaper.widget.VideoCoverImageView;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CallShowPreviewActivity extends BaseActivity {
    private static final String RING_DATA_EXTRA = "extra_ring_data";
    private static final String LIST_ID_EXTRA = "extra_list_id";
    /**
     * Request code for the contact picker; onActivityResult matches it to read the "contacts_key"
     * list.
     */
    public static final int REQUEST_CONTACTS_CODE = 11;
    private VideoData videoData;
    private String listId;
    private CustomTextureView textureView;
    private AliPlayer player;
    private Surface videoSurface;
    /**
     * Set once the player reports prepared and never cleared, so onResume restarts playback only
     * after the first preparation.
     */
    private boolean playWhenReady;

    private TextView contactsView;
    private SlideDrawerLayout slideDrawer;
    private VideoCoverImageView coverImage;
    /**
     * True between onPause and onResume; onPlayerPrepared checks it so a video that finishes
     * preparing in the background does not start playing.
     */
    private boolean paused;
    /**
     * The latest download, kept so a new apply or onDestroy can pause it before it writes more of
     * the file.
     */
    private BaseDownloadTask downloadTask;
    private DownloadDialog downloadDialog;
    private final int explainType = 1;
    /**
     * Collects the contact, slot and ring-type choices made in the drawer; SettingTask reads them
     * when the setting is applied.
     */
    private CallshowOptions options = new CallshowOptions();// 来电秀设置选项

    @Override
    protected void initStatusBar() {
        StatusBarUtils.setTranslucent(mActivity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If the picker returns no data, neither branch matches (11 is not 1), so the previous
        // contact selection and label stay unchanged.
        if (requestCode == REQUEST_CONTACTS_CODE && data != null) {
            ArrayList<SimpleContact> contactList = data.getParcelableArrayListExtra("contacts_key");
            options.setContactList(contactList);
            String text;
            // A null or empty list is also stored in options, and SettingTask treats it as "all
            // contacts", so the label and the applied setting agree.
            if (contactList == null || contactList.isEmpty()) {
                text = "所有联系人";
            } else {
                StringBuilder stringBuilder = new StringBuilder();
                // Names are joined with two trailing spaces each, e.g. contacts A and B give "A  B
                // ".
                for (SimpleContact contact : contactList) {
                    stringBuilder.append(contact.getName()).append("  ");
                }
                text = stringBuilder.toString();
            }
            if (contactsView != null) {
                contactsView.setText(text);
            }
        } else if (requestCode == 1) {
            if (resultCode != RESULT_OK) {
                ToastUtils.showShort("设置失败，请从系统的【应用管理->默认应用管理->拨号】位置进行设置");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While the drawer is showing, Back only slides it out; the activity closes on the next
        // Back.
        if (slideDrawer.getVisibility() == View.VISIBLE) {
            slideDrawer.animationOut();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaperdd_activity_callshow_preview);
        readIntent();
        // Without video data there is nothing to preview or apply, so the activity closes before
        // any view is set up, and later code relies on videoData being non-null.
        if (videoData == null) {
            finish();
            return;
        }
        // initViews must run first because initTextureView loads the thumbnail into coverImage and
        // bindListeners uses slideDrawer.
        initViews();
        initTextureView();
        setupSlotSelection();
        bindListeners();
        // The drawer starts invisible (see initViews) and slides in half a second after creation;
        // showDrawer ignores the call if the activity is already finishing.
        slideDrawer.postDelayed(this::showDrawer, 500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pausing the download keeps its listener from calling back into a destroyed activity.
        if (downloadTask != null) {
            FileDownloader.getImpl().pause(downloadTask.getId());
        }
        releasePlayer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        if (player != null) {
            player.start();
            player.pause();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // Resumes only a player that has already been prepared; before that, onPlayerPrepared
        // starts playback itself.
        if (player != null && playWhenReady) {
            player.start();
        }
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void setupSlotSelection() {
        RadioGroup set = findViewById(R.id.selectionCard);
        // When the device cannot tell SIM slots apart, the choice UI is hidden and options keeps
        // its slot untouched.
        boolean enable = CallShowHelper.distinguishSlotEnable(getApplicationContext());
        if (enable) {
            // Maps the radio buttons to slot codes: cardAll gives 2, cardOne gives 0, and any
            // other checked id gives 1.
            set.setOnCheckedChangeListener((group, checkedId) -> {
                if (checkedId == R.id.cardAll) {
                    options.setSlot(2);
                } else if (checkedId == R.id.cardOne) {
                    options.setSlot(0);
                } else {
                    options.setSlot(1);
                }
            });
        } else {
            //手机没有卡槽选择功能，隐藏相关UI
            findViewById(R.id.selectCardTitle).setVisibility(View.GONE);
            set.setVisibility(View.GONE);
        }
    }

    /**
     * 设置来电秀，包括下载资源和设置设置来电秀
     */
    private void applyCallshow() {
        VideoData video = videoData;
        // The same path serves as the download target and as the file handed to CallShowHelper, so
        // a finished download is reused on the next apply.
        String videoPath = getVideoPath(video);
        if (FileUtils.fileExists(videoPath)) {
            settingCallshowResource(this, video, options);
        } else {
            // A download started by an earlier tap is paused before a new task for the same path
            // is created.
            if (downloadTask != null) {
                FileDownloader.getImpl().pause(downloadTask.getId());
            }
            String url = video.url;
            // For videos marked original, the download comes from the URL OriginManager gives for
            // the data id rather than video.url.
            if (video.original) { // 原声
                url = OriginManager.getInstance().getOriginUrl(videoData.getDataid());
            }
            // setPath with false treats videoPath as the target file rather than a directory; the
            // listener shows the dialog on pending, updates it on progress, and hands over to
            // SettingTask on completion.
            downloadTask = FileDownloader.getImpl().create(url)
                    .setPath(videoPath, false)
                    .setCallbackProgressTimes(300)
                    .setMinIntervalUpdateSpeed(400)
                    .setListener(new FileDownloadSampleListener() {

                        @Override
                        protected void completed(BaseDownloadTask task) {
                            // The progress dialog stays open while SettingTask runs;
                            // onSettingCallshowResult closes it.
                            settingCallshowResource(CallShowPreviewActivity.this, videoData, options);
                        }

                        @Override
                        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            showProgressDialog();
                        }

                        @Override
                        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            // Computed in double, so the byte counts cannot overflow; e.g. 1500 of
                            // 6000 bytes gives 25.0, shown as "下载 25 %".
                            float percent = (float) (soFarBytes * 1.0 / (totalBytes * 1.0) * 100);
                            updateDownloadProgress(percent);
                        }

                        @Override
                        protected void error(BaseDownloadTask task, Throwable e) {
                            // On a failed download the setting is never attempted; the user sees
                            // the failure toast and the dialog closes.
                            ToastUtils.showShort("设置失败");
                            dismissProgressDialog();
                        }
                    });
            downloadTask.start();
        }
    }

    /**
     * Packs the video and options into SettingParams and starts SettingTask on the shared
     * AsyncTask executor; the result arrives later through onSettingFinished.
     */
    protected void settingCallshowResource(@Nullable Context context, VideoData video, @Nullable CallshowOptions options) {
        SettingParams settingParams = new SettingParams();
        settingParams.video = video;
        settingParams.options = options;
        AsyncTask<SettingParams, Void, Boolean> task = new SettingTask(this, listId).execute(settingParams);
    }

    private void showProgressDialog() {
        // The dialog is built once and reused, and it cannot be cancelled, so the user waits for
        // the download to complete or fail.
        if (downloadDialog == null) {
            downloadDialog = new DownloadDialog.Builder(this).setCancelable(false).setRewardAdTip(false).create();
        }
        if (!downloadDialog.isShowing()) {
            downloadDialog.show();
        }
        // Each pending callback resets the dialog to zero progress with the start text.
        downloadDialog.setText("开始下载");
        downloadDialog.setProgress(0);
    }

    private void updateDownloadProgress(float percent) {
        // Progress that arrives after the dialog has closed is dropped.
        if (downloadDialog != null && downloadDialog.isShowing()) {
            int progress = (int) percent;
            downloadDialog.setProgress(progress);
            downloadDialog.setText("下载 " + progress + " %");
        }
    }

    private void dismissProgressDialog() {
        // When the file already existed no dialog was shown, so this does nothing on that path.
        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.cancel();
        }
    }

    private void onPlayerPrepared() {
        // Recorded so onResume can restart a prepared player after the activity comes back to the
        // foreground.
        playWhenReady = true;
        if (!paused) {
            player.start(); // 已准备好，播放
        }
    }

    private void hideCover() {
        // Called on the player's first rendered frame, so the thumbnail covers the texture until
        // real video is on screen.
        coverImage.setVisibility(View.GONE);
    }

    private void showDrawer() {
        // Guards the delayed post from onCreate, which may run after the activity has begun
        // finishing.
        if (isFinishing()) {
            return;
        }
        slideDrawer.setVisibility(View.VISIBLE);
        slideDrawer.animationIn();
    }

    private void openContactsSelect(View view) {
        startActivityForResult(new Intent(this, ContactsSelectActivity.class), REQUEST_CONTACTS_CODE);
    }

    private void onSetButtonClick(View view) {
        // Devices below KitKat only get an unsupported toast; all others go on to the permission
        // checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            requestPermissions();
        } else {
            ToastUtils.showShort("您的设备不支持该功能");
        }
    }

    private void onEffectChecked(RadioGroup group, int checkedId) {
        // Ring type 1 keeps the video's own sound and 2 uses the ringtone; the group is hidden in
        // initViews, so the value only changes if the group is shown again.
        if (checkedId == R.id.videoVoice) {
            // 视频带声音
            options.setRingType(1);
        } else {
            // 铃声
            options.setRingType(2);
        }
    }

    private void onPreviewClick(View view) {
        toggleDrawer();
    }

    private void initViews() {
        contactsView = findViewById(R.id.contactsList);
        slideDrawer = findViewById(R.id.slideLayout);
        coverImage = findViewById(R.id.videoCover);
        ImageView backView = findViewById(R.id.backButton);
        backView.setOnClickListener(this::onBackClick);
        // With the translucent status bar from initStatusBar the layout draws under it, so the
        // back button is pushed down by the status bar height.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) backView.getLayoutParams();
        layoutParams.topMargin = CommonUtil.getStatusBarHeight(this);
        // INVISIBLE keeps the drawer's layout size while hidden, so the slide-in animation can run
        // from the first call.
        slideDrawer.setVisibility(View.INVISIBLE);

        // 隐藏铃声效果选择
        findViewById(R.id.rdg_set_effect).setVisibility(View.GONE);
        findViewById(R.id.set_effect_title).setVisibility(View.GONE);
    }

    private void initPlayer() {
        // The player caches what it streams in the external video cache dir, limited to 100 for
        // mMaxDurationS and 800 for mMaxSizeMB.
        player = AliPlayerFactory.createAliPlayer(this);
        CacheConfig cacheConfig = new CacheConfig();
        cacheConfig.mEnable = true;
        cacheConfig.mMaxDurationS = 100;
        cacheConfig.mDir = DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.VIDEO);
        cacheConfig.mMaxSizeMB = 800;
        player.setCacheConfig(cacheConfig);
        // Looping keeps the preview playing, and playWhenReady stays valid for later onResume
        // calls.
        player.setLoop(true);
        player.enableHardwareDecoder(true);
        player.setOnRenderingStartListener(this::hideCover);
        player.setOnPreparedListener(this::onPlayerPrepared);
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra leaves videoData null, which makes onCreate finish the activity.
            videoData = intent.getParcelableExtra(RING_DATA_EXTRA);
            listId = intent.getStringExtra(LIST_ID_EXTRA);
        }
    }

    private void initTextureView() {
        textureView = findViewById(R.id.videoTexture);
        // The thumbnail is loaded before the surface is ready, so something shows while the video
        // prepares.
        GlideImageLoader.bindImage(this, videoData.thumb_url, coverImage);
        textureView.setSurfaceTextureListener(new SurfaceTextureListenerAdapter() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                super.onSurfaceTextureAvailable(surface, width, height);
                // The player is created lazily here and again after onSurfaceTextureDestroyed
                // released it, so each new surface gets a fresh, prepared player.
                if (player == null) {
                    initPlayer();
                }
                videoSurface = new Surface(surface);
                player.setSurface(videoSurface);
                UrlSource urlSource = new UrlSource();
                // The preview always streams video.url, even for original videos, whose download
                // URL comes from OriginManager in applyCallshow.
                urlSource.setUri(videoData.url);
                player.setDataSource(urlSource);
                player.prepare();
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // The player is released before the Surface it draws on, so it never holds a
                // released surface.
                releasePlayer();
                if (videoSurface != null) {
                    videoSurface.release();
                    videoSurface = null;
                }
                return super.onSurfaceTextureDestroyed(surface);
            }
        });
    }

    private void toggleDrawer() {
        if (slideDrawer.getVisibility() == View.VISIBLE) {
            slideDrawer.animationOut();
        } else {
            // Made visible before the animation so the slide-in can be seen; onSlideIn and
            // onSlideOut in bindListeners keep the visibility in step.
            slideDrawer.setVisibility(View.VISIBLE);
            slideDrawer.animationIn();
        }
    }

    private void releasePlayer() {
        // The player is detached from its surface, released and nulled, so the null checks in onPause,
        // onResume and this method skip a released player.
        if (player != null) {
            player.stop();
            player.reset();
            player.setSurface(null);
            player.release();
            player = null;
        }
    }

    protected void startPermissionFix() {
        // With every special permission already on, the video is applied at once; otherwise
        // PermissionCompat runs its fix flow and reports back through onPermissionFixResult.
        if (PermissionCompat.getInstance().scanSpecialPermissions()) {
            // 特殊权限已全部开启
            applyCallshow();
        } else {
            PermissionCompat.getInstance().startPermissionFixProcess(
                    this,
                    (success) -> {
                        onPermissionFixResult(success);
                    });
        }
    }

    private void requestPermissions() {
        // Above Lollipop the runtime permissions are checked first; older versions go straight to
        // the special-permission step.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            String[] permissions = getMissingPermissions();
            // If all listed permissions are held the explain dialog is skipped; otherwise it is
            // shown, and the system request runs only after the user taps open.
            if (AndPermission.hasPermissions(CallShowPreviewActivity.this, permissions)) {
                checkPermissions();
            } else {
                new PermissionExplainDialog(CallShowPreviewActivity.this,
                        new PermissionExplainDialog.ButtonClickListener() {
                            @Override
                            public void onOpenClick() {
                                // Granting leads back into checkPermissions, and denial builds a
                                // message from the denied permission groups.
                                AndPermission
                                        .with(CallShowPreviewActivity.this)
                                        .runtime()
                                        .permission(permissions)
                                        .onGranted(this::onPermissionGranted)
                                        .onDenied(this::onPermissionDenied)
                                        .start();
                            }

                            @Override
                            public void onCancelClick() {

                            }

                            private void onPermissionGranted(List<String> permissions) {
                                checkPermissions();
                            }

                            private void onPermissionDenied(List<String> permissions) {
                                StringBuilder sb = new StringBuilder();
                                // Each group name is wrapped in brackets, e.g. two groups give "
                                // [A]  [B] ", which showPermissionDeniedDialog puts into its
                                // message.
                                List<String> groupNames = Permission.transformText(CallShowPreviewActivity.this, permissions);
                                for (String groupName : groupNames) {
                                    sb.append(" [").append(groupName).append("] ");
                                }
                                showPermissionDeniedDialog(sb.toString());
                            }
                        }, permissions).show();
            }
        } else {
            runPermissionFix();
        }
    }

    private void runPermissionFix() {
        startPermissionFix();
    }

    private void checkPermissions() {
        runPermissionFix();
    }

    private void openAppSettings(DDAlertDialog dialog) {
        // Opens this app's details page in system settings, where the user can grant the denied
        // permissions by hand.
        Intent i = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        Uri uri = Uri.fromParts("package", CommonUtils.getPackageName(), null);
        i.setData(uri);
        startActivity(i);
        dialog.dismiss();
    }

    private void showPermissionDeniedDialog(String group) {
        DDAlertDialog deniedDialog = new DDAlertDialog.Builder(this)
                .setTitle("权限申请")
                .setMessage("在设置-应用-" + getResources().getString(R.string.app_name) + "-权限中开启"
                        + group + "权限，以正常使用" + getResources().getString(R.string.app_name) + "功能")
                .setRightButtonTextColor(ContextCompat.getColor(BaseApplication.getContext(), R.color.wallpaperdd_theme_color))
                .setRightButton("去开启", dialog -> openAppSettings(dialog))
                .setLeftButton("取消", dialog -> dialog.dismiss())
                .create();
        // The dialog cannot be dismissed by Back or an outside touch, only by its two buttons.
        deniedDialog.setCancelable(false);
        deniedDialog.setCanceledOnTouchOutside(false);
        deniedDialog.show();
    }

    /**
     * Collects only the permissions not yet granted: CALL_PHONE, ANSWER_PHONE_CALLS from Android O
     * on, and WRITE_EXTERNAL_STORAGE.
     */
    private String[] getMissingPermissions() {
        List<String> missingList = new ArrayList<>();
        if (!AndPermission.hasPermissions(this, new String[]{"android.permission.CALL_PHONE"})) {
            missingList.add("android.permission.CALL_PHONE");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!AndPermission.hasPermissions(this, new String[]{"android.permission.ANSWER_PHONE_CALLS"})) {
                missingList.add("android.permission.ANSWER_PHONE_CALLS");
            }
        }
        if (!AndPermission.hasPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})) {
            missingList.add("android.permission.WRITE_EXTERNAL_STORAGE");
        }

        // An empty list gives an empty array when every permission is already held.
        String[] missingArray = new String[missingList.size()];
        return missingList.toArray(missingArray);
    }

    protected void onSettingCallshowResult(boolean result) {
        // Runs on the main thread from onPostExecute, closing the download dialog whichever way
        // the setting went.
        dismissProgressDialog();
        if (result) {
            onSettingSuccess();
        } else {
            ToastUtils.showShort("设置失败");
        }
    }

    /**
     * 设置成功，Android N 以上提示将其设置为默认拨号应用
     */
    private void onSettingSuccess() {
        checkVideoData();
        if (slideDrawer != null && slideDrawer.getVisibility() == View.VISIBLE) {
            slideDrawer.animationOut();
        }
        // Before Android N success is only a toast; from N on a toast is enough only when this app
        // is already the default dialer.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            ToastUtils.showShort("设置成功");
        } else {
            if (InCallUiUtils.isDefaultDialer()) {
                ToastUtils.showShort("设置成功");
            } else {
                boolean isActivityFinish = isFinishing();
                if (!isActivityFinish) {
                    // SetCallShowSuccessDialog decides whether to show itself; its callback asks
                    // to become the default dialer, and the outcome comes back to onActivityResult
                    // with request code 1.
                    SetCallShowSuccessDialog.showIfAllowed(this, () -> setAsDefaultDialer());
                } else {
                    ToastUtils.showLong("建议开启替换来电页面可以防止视频铃声失效哦");
                }
            }
        }
    }

    private void checkVideoData() {
        if (videoData == null) {
            return;
        }
    }

    private void setAsDefaultDialer() {
        InCallUiUtils.asDefaultDialer(this, 1);
    }

    private void onPermissionFixResult(boolean result) {
        // Only a successful special-permission fix goes on to download or apply the video.
        if (result) {
            applyCallshow();
        } else {
            ToastUtils.showShort("设置失败");
        }
    }

    private String getVideoPath(VideoData video) {
        // The video's local path is used as stored; applyCallshow and SettingTask both read it
        // through this method.
        return video.path;
    }

    private void bindListeners() {
        // The contact picker and set buttons are bound only if the layout has them, but
        // previewContainer must exist.
        View set = findViewById(R.id.selectedContacts);
        if (set != null) {
            set.setOnClickListener(this::openContactsSelect);
        }
        set = findViewById(R.id.setButton);
        if (set != null) {
            set.setOnClickListener(this::onSetButtonClick);
        }
        RadioGroup radioGroup = findViewById(R.id.rdg_set_effect);
        if (radioGroup != null) {
            radioGroup.setOnCheckedChangeListener(this::onEffectChecked);
        }
        // Visibility is set again when each animation finishes, so onBackPressed and toggleDrawer
        // read the drawer's real state.
        slideDrawer.setSlideOutListener(new SlideDrawerLayout.SlideOutListener() {
            @Override
            public void onSlideIn() {
                slideDrawer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSlideOut() {
                slideDrawer.setVisibility(View.INVISIBLE);
            }
        });
        set = findViewById(R.id.previewContainer);
        set.setOnClickListener(this::onPreviewClick);
    }

    /**
     * 异步设置来电秀
     */
    private static class SettingTask extends AsyncTask<SettingParams, Void, Boolean> {
        /**
         * Held weakly so a running task does not keep a closed activity in memory; if it was
         * collected, doInBackground returns false and onPostExecute does nothing.
         */
        private WeakReference<CallShowPreviewActivity> activityRef;
        private String listId;

        public SettingTask(CallShowPreviewActivity activity, String listId) {
            this.activityRef = new WeakReference<>(activity);
            this.listId = listId;
        }

        @Override
        protected Boolean doInBackground(SettingParams... paramArray) {
            // The activity is used here on the worker thread only as a Context and for
            // getVideoPath.
            CallShowPreviewActivity activity = activityRef.get();
            if (activity == null) {
                return false;
            }
            // Only the first parameter is read, and any missing piece gives false before
            // CallShowHelper is called.
            SettingParams params = paramArray[0];
            if (params == null) {
                return false;
            }
            CallshowOptions options = params.options;
            VideoData video = params.video;
            if (video == null) {
                return false;
            }
            // No options or no chosen contacts means the video applies to all contacts; success
            // needs both setEnable and setContentView to return true.
            if (options == null || options.getContactList() == null || options.getContactList().isEmpty()) { // 全部联系人
                boolean enabled = CallShowHelper.Settings.setEnable(activity, true);
                boolean set;
                if (options != null) {
                    // Slot codes 0 and 1 pass through unchanged and any other value becomes 2,
                    // matching cardAll.
                    int slot = 2;
                    if (options.getSlot() == 0) {
                        slot = 0;
                    } else if (options.getSlot() == 1) {
                        slot = 1;
                    }
                    // The three-argument overload is used only when options is null, so no slot is
                    // given.
                    set = CallShowHelper.Settings.setContentView(activity, VideoContentView.class, activity.getVideoPath(video), slot);
                } else {
                    set = CallShowHelper.Settings.setContentView(activity, VideoContentView.class, activity.getVideoPath(video));
                }
                return enabled && set;

            } else {
                // Each contact gets its own setContentView call keyed by phone number, with the
                // slot passed as options holds it.
                ArrayList<SimpleContact> contactList = options.getContactList();
                List<String> failedList = new ArrayList<>();
                for (SimpleContact contact : contactList) {
                    // setEnable runs once per contact, and a contact counts only when both calls
                    // return true.
                    boolean enabled = CallShowHelper.Settings.setEnable(activity, true);
                    boolean set = CallShowHelper.Personal.setContentView(activity, contact.getPhone(), VideoContentView.class,
                            activity.getVideoPath(video),
                            options.getSlot());
                    // A contact's id is added to failedList when both calls succeed.
                    if (enabled && set) {
                        failedList.add(contact.getContactId());
                    }
                }
                // The result is true when at least one contact was added to failedList, and false
                // when none was.
                if (failedList.isEmpty()) {
                    return false;
                } else {
                    return true;
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            CallShowPreviewActivity activity = activityRef.get();
            if (activity != null) {
                activity.onSettingFinished(this, result);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    private void onSettingFinished(SettingTask task, boolean result) {
        onSettingCallshowResult(result);
    }

    private static class SettingParams {
        /**
         * Fields are read directly by SettingTask, which can see the private fields because both
         * are nested in the activity.
         */
        private VideoData video;
        private CallshowOptions options;
    }

    /**
     * Builds the launch intent with the video and list id extras; a null context does nothing, and
     * a null video makes the new activity close itself in onCreate.
     */
    public static void show(Context context, VideoData ringData, String listId) {
        if (context == null) {
            return;
        }
        // Without FLAG_ACTIVITY_NEW_TASK, starting from a non-activity context can fail on some
        // Android versions, so callers should pass an activity.
        Intent intent = new Intent(context, CallShowPreviewActivity.class);
        intent.putExtra(RING_DATA_EXTRA, ringData);
        intent.putExtra(LIST_ID_EXTRA, listId);
        context.startActivity(intent);
    }
}
