/*
 * Drives a preview screen that turns a list of picture paths into a slideshow video.
 * SlideDataResolver loads the pictures, a draggable horizontal strip shows them, SlideSurfaceView
 * plays them with music from a bound MusicPlayService, and SlideRecordVideoService encodes the
 * ordered data. The status field, set in updateViewsForStatus, picks the visible layout and
 * decides which clicks are refused. Changes to resolution, stay time, order, deleted pictures and
 * music clear isEncodedCurrent, so another recording of the same settings asks for confirmation
 * first. Encoding results come back as local broadcasts to EncodeStatusReceiver, and onDestroy
 * releases everything the earlier steps registered or bound.
 */
package com.soldaren.slidevideo.slide;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.melnodex.componentbase.template.config.OnRewardVerifyListener;
import com.soldaren.common.BaseApplication;
import com.soldaren.common.engine.MusicPlayService;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.permission.PermissionDialog;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.ui.view.DownloadProgressButton;
import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.soldaren.common.ui.view.popup.CenterPopupWindow;
import com.soldaren.common.ui.view.recycler.FixLinearLayoutManager;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.SPUtils;
import com.soldaren.common.utils.ScreenUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.common.utils.UserPermissionUtils;
import com.soldaren.commonres.ui.RewardLoadingPopupWindow;
import com.soldaren.commonres.view.DDTopBar;
import com.soldaren.slidevideo.App;
import com.soldaren.slidevideo.R;
import com.soldaren.slidevideo.UmengEvent;
import com.soldaren.slidevideo.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import com.soldaren.wallpaper.slide.EImageAnimateTime;
import com.soldaren.wallpaper.slide.EResolution;
import com.soldaren.wallpaper.slide.ESlidePreviewStatus;
import com.soldaren.wallpaper.model.SlideSourceData;

/**
 * 图片转视频预览界面
 */
@StatisticsPage("图片转视频")
public class SlidePreviewActivity extends BaseActivity {
    /**
     * Folder for finished videos. startEncode joins it to the generated file name with no
     * separator added, so any separator has to be part of this value.
     */
    public static final String SLIDE_ABSOLUTE_DIR = App.getConfig().config().getUserSlideDir();
    public static final String SLIDE_CACHE_DIR = App.getConfig().config().getSlideRecordDir();
    public static final String DEFAULT_MUSIC_NAME = "default.mp3";

    private static final String TAG = SlidePreviewActivity.class.getSimpleName();
    /**
     * Intent extra keys that start writes and initVariables reads back. The four music keys below
     * are read from the music picker's result in onActivityResult.
     */
    private static final String KEY_DATAS_NAME = "key_datas";
    private static final String KEY_FROM_NAME_TAG = "key_from";
    private static final String KEY_FROM_NAME_LABEL = "key_from_name";
    private static final String KEY_FROM_ID_NAME = "key_from_id";
    private static final String KEY_MUSIC_PATH_NAME = "key_music_path";
    private static final String KEY_MUSIC_NAME_NAME = "key_music_name";
    private static final String KEY_MUSIC_URL_NAME = "key_music_url";
    private static final String KEY_MUSIC_ID_NAME = "key_music_id";
    /**
     * Holds the ordinal of the last chosen EResolution, and initVariables uses it directly as an
     * index into EResolution.values(). Because the ordinal is stored, reordering the enum
     * constants changes which resolution a saved value maps to.
     */
    private static final String PREF_RESOLUTION_LAST = "pref_resolution_last";
    private static final String PREF_RESOLUTION_SUPER_TIP = "pref_resolution_super_tip";

    /**
     * While playback runs, the play button hides itself this long after it was last shown: 2000
     * ms.
     */
    private static final long HIDE_CONTROLS_DELAY_MS = 2000L;
    /**
     * Request code passed to the music picker and matched in onActivityResult.
     */
    private static final int REQUEST_SELECT_MUSIC = 100;

    private ViewGroup rootView;

    private RelativeLayout surfaceLayout;
    private SlideSurfaceView surfaceView;
    private ImageView playImage;
    private FrameLayout seekBarLayout;
    private SeekBar slideSeekBar;
    private TextView totalTimeText;
    private TextView progressText;
    private FrameLayout loadingLayout;
    private ImageView loadingAnimImage;
    private TextView loadingProgressText;
    private FrameLayout failedLayout;
    private TextView failedPromptText;
    private RecyclerView picRecyclerView;
    private TextView selectTotalTimeText;
    private FrameLayout encodingLayout;
    private ImageView encodingAnimImage;
    private TextView encodingProgressText;
    private TextView selectMusicText;
    private ResolutionSelectView resolutionSelectView;
    private DownloadProgressButton recordButton;

    /**
     * Created and registered on the first startEncode, then kept for later recordings in the same
     * screen. onDestroy unregisters it.
     */
    private EncodeStatusReceiver encodeReceiver = null;

    /**
     * Raw picture paths from the launching intent, read once in initVariables and handed only to
     * SlideDataResolver.
     */
    private ArrayList<String> pictureList;
    /**
     * The same list object is handed to the picture adapter and to the animation controller. It
     * starts empty and fills as the resolver reports each picture.
     */
    private ArrayList<SlideSourceData> slideDataList;
    private SlideTranslationAnimationController animationController;
    private SlidePreviewPicAdatper picAdapter;
    private ItemTouchHelper itemTouchHelper;

    private String musicPath; // 音乐路径
    private String musicUrl; // 音乐url，用于统计
    private String musicId; // 配乐标识
    private String fromName; // 来源名称
    private int fromId; // 来源id
    private String fromPage; // 页面名，用于统计

    private ESlidePreviewStatus status; // 页面状态
    private EResolution resolution; // 视频分辨率
    /**
     * Holds the time each picture stays on screen: updateTotalTime multiplies its getTime() by the
     * picture count to get the whole length.
     */
    private EImageAnimateTime animateTime; // 总时长

    /**
     * onPause sets this to whether playback was running, and a music service connection sets it to
     * true. onResume restarts playback only when it is set and the status is PREVIEW.
     */
    private boolean shouldResumePlay;
    /**
     * True between onResume and onPause. MusicServiceConnection checks it so playback is not
     * started while the screen is in the background.
     */
    private boolean isResumed;

    /**
     * Null until MusicServiceConnection connects, which only happens after resolving finishes, so
     * every use is null-checked.
     */
    private MusicPlayService.MusicControlBinder musicBinder = null;
    private ServiceConnection musicConnection = null;

    private DDAlertDialog confirmDialog;
    private DDAlertDialog exitDialog;

    /**
     * Created once in scheduleHideControls and reused, so Utils.removeCallbacks can cancel a
     * pending hide that was posted earlier.
     */
    private Runnable hideControlsRunnable;

    private boolean isEncodedCurrent; // 当前参数是否已经制作过，默认为false，以弹窗提示用户
    /**
     * Only affects the label sent with the exit analytics event in exitPreview. It is set after a
     * successful encode.
     */
    private boolean hasRecorded; //用于退出页面时的统计

    private CenterPopupWindow popupWindow;
    private RewardLoadingPopupWindow rewardPopup;
    /**
     * Set once a reward ad has shown. Later encodes in this screen skip the ad even at a
     * resolution that asks for one.
     */
    private boolean adShown;

    /**
     * Built in startEncode and passed to onVideoRecordComplete when the finish broadcast arrives.
     */
    private String outputPath = null;
    private DDAlertDialog encodingHintDialog = null;

    /**
     * Rewinds the preview to time 0 after the timeline changes (reorder, delete or new stay time)
     * and keeps the play state. A running preview restarts from the start, and a paused one only
     * redraws its first frame. The music is also moved to 0 so sound and pictures start together.
     */
    private void resetPlayback() {
        if (surfaceView != null && animationController != null) {
            // 重新设置一下动画
            boolean isPlaying = surfaceView.isRunning();
            // Pausing before setTime and restarting below makes a running preview start again from
            // 0 rather than carry on from its old position.
            surfaceView.pause();
            // The controller's cache is cleared only when getCacheIndex() returns 0. Otherwise it
            // is left as it is.
            if (animationController.getCacheIndex() == 0) {
                animationController.clearCache();
            }
            surfaceView.setTime(0);
            if (musicBinder != null) {
                musicBinder.seekTo(0);
            }

            if (isPlaying) {
                surfaceView.start();
            } else {
                surfaceView.updateFrame();
            }
        }
    }

    // 取消制作
    private void showCancelEncodeDialog() {
        // confirmDialog is also used by finish(), so any open one is dismissed first to keep a
        // single confirmation on screen.
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }

        confirmDialog = new DDAlertDialog.Builder(mActivity)
                .setTitle("确定取消制作么？")
                .setLeftButtonTextColor(ContextCompat.getColor(mActivity, R.color.common_theme_color))
                .setButtonStyle(1)
                .setRightButton("取消", null)
                .setLeftButton("确定", dialog -> {
                    UmengEvent.logSlidePreviewClick("取消录制");
                    // This only asks the service to cancel. The screen returns to PREVIEW when
                    // EncodeStatusReceiver gets action_encode_cancel, not here.
                    SlideRecordVideoService.Ins.cancel();
                    dialog.dismiss();
                })
                .show();
    }

    /**
     * 显示播放按钮，播放中则延迟隐藏
     */
    private void showControls() {
        // A pending hide is always cancelled first. If the button is already visible nothing else
        // happens, so a visible button during playback stays up until it is toggled again.
        Utils.removeCallbacks(hideControlsRunnable);
        if (playImage != null && playImage.getVisibility() != View.VISIBLE) {
            playImage.setVisibility(View.VISIBLE);

            // Selected means playing, as set by startPlayback and pausePlayback, so the button
            // hides itself only during playback.
            if (playImage.isSelected()) {
                scheduleHideControls(HIDE_CONTROLS_DELAY_MS);
            }
        }
    }

    /**
     * 开始录制
     */
    private void startEncode() {
        UmengEvent.logSlidePreviewClick("开始录制");
        // Records the chosen resolution's width as an analytics value before any setup.
        StatisticsHelper.onEvent(BaseApplication.getContext(), "EVENT_SLIDE_RESOLUTION_SELECT", String.valueOf(resolution.getWidth()));

        // The receiver is registered before the service starts, so the start broadcast and early
        // progress broadcasts have somewhere to go.
        if (encodeReceiver == null) {
            encodeReceiver = new EncodeStatusReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("action_encode_start");
            intentFilter.addAction("action_encode_progress");
            intentFilter.addAction("action_encode_finish");
            intentFilter.addAction("action_encode_error");
            intentFilter.addAction("action_encode_cancel");
            LocalBroadcastManager.getInstance(BaseApplication.getApplication()).registerReceiver(encodeReceiver, intentFilter);
        }

        // Switching to ENCODING first makes the music, stay-time and record clicks refuse input.
        // It also makes finish() show the "cancel first" hint instead of the exit dialog.
        updateViewsForStatus(ESlidePreviewStatus.ENCODING);

        // The file name comes from the source name, source id and music id.
        String outputFileName = App.getConfig().config().generateSlideVideoName(fromName, fromId, musicId);
        String absoluteOutputFileDir = SLIDE_ABSOLUTE_DIR;
        outputPath = absoluteOutputFileDir + outputFileName;

        // The controller leaves preview mode for the recording. The finish, cancel and
        // failed-click paths each set it back to preview.
        animationController.setPreview(false);

        // 点击录制，停止播放预览
        if (surfaceView.isRunning()) {
            // The service receives this same controller below, so the preview is paused rather
            // than left drawing from it.
            pausePlayback();
        }
        // Dragging is blocked so the picture order cannot change while encoding. It is enabled
        // again on finish, cancel or the failed-click path.
        picAdapter.disableDragItem();

        // 传到服务中开始制作
        String tempThumbPath = slideDataList.get(0).getThumbPath();

        encodingAnimImage.setImageResource(R.drawable.slidevideo_encoding_anim);
        if (encodingAnimImage.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) encodingAnimImage.getDrawable()).start();
        }
        // The service gets the live controller and slideDataList instances, plus the first
        // picture's thumbnail path. RecordClickListener has already checked that the list is
        // non-empty and its first item is non-null.
        SlideRecordVideoService.Ins.start(BaseApplication.getApplication(), animationController, musicPath, absoluteOutputFileDir, outputFileName, tempThumbPath, resolution.getWidth(), resolution.getHeight(), slideDataList);
    }

    /**
     * Runs the encode only after storage permission is granted; if permission is denied, nothing
     * happens. A reward ad is shown first when the resolution asks for one, the app config enables
     * slide ads, and no ad has been shown yet. Otherwise encoding starts at once.
     */
    private void checkAdThenEncode() {
        checkStoragePermission(mActivity, new Runnable() {
            @Override
            public void run() {
                boolean isShowAd = resolution.isShowAd();
                // All three conditions must hold. For example, an ad resolution still encodes
                // directly once adShown is true.
                if (isShowAd && !adShown && App.getConfig().config().isShowSlideVideoAd()) {
                    // 广告
                    if (surfaceView.isRunning()) {
                        pausePlayback();
                    }
                    // The popup and its dismiss listener are built once. The ad request runs from
                    // the listener, so the ad flow begins only after the loading popup closes.
                    if (rewardPopup == null) {
                        rewardPopup = new RewardLoadingPopupWindow(mActivity);
                        rewardPopup.setOnDismissListener(new RewardLoadingPopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                App.getConfig().config().checkShowRewardAd(SlidePreviewActivity.this, new OnRewardVerifyListener() {
                                    @Override
                                    public void onAdShow() {
                                        // Only onAdShow leads to encoding. A closed or failed ad
                                        // just removes the popup, and the user has to press record
                                        // again.
                                        adShown = true;
                                        dismissRewardPopup();
                                        startEncode();
                                    }

                                    @Override
                                    public void onAdClose() {
                                        dismissRewardPopup();
                                    }

                                    @Override
                                    public void onAdFailed() {
                                        dismissRewardPopup();
                                    }
                                });
                            }
                        });
                    }
                    rewardPopup.show(mActivity);
                } else {
                    startEncode();
                }
            }
        });
    }

    /**
     * Does nothing until all the checked views exist, and in that case the status field is not
     * updated either. onDestroy nulls surfaceView, so calls made after it are ignored.
     */
    private void updateViewsForStatus(ESlidePreviewStatus status) {
        if (loadingLayout == null || surfaceView == null || seekBarLayout == null || encodingLayout == null || failedLayout == null || recordButton == null) {
            return;
        }

        this.status = status;
        // The resolution picker gets every status change too.
        resolutionSelectView.setPreviewStatus(status);

        switch (status) {
            case LOADING: {
                loadingLayout.setVisibility(View.VISIBLE);
                surfaceLayout.setVisibility(View.GONE);
                seekBarLayout.setVisibility(View.GONE);
                encodingLayout.setVisibility(View.GONE);
                failedLayout.setVisibility(View.GONE);

                // LOADING and PREVIEW reset the record button to its idle state and label.
                // ENCODING and FAILED leave the button to EncodeStatusReceiver, which switches it
                // to state 1 and sets its progress.
                recordButton.setState(0);
                recordButton.setCurrentText("开始制作");
                break;
            }
            case PREVIEW: {
                loadingLayout.setVisibility(View.GONE);
                surfaceLayout.setVisibility(View.VISIBLE);
                seekBarLayout.setVisibility(View.VISIBLE);
                encodingLayout.setVisibility(View.GONE);
                failedLayout.setVisibility(View.GONE);

                recordButton.setState(0);
                recordButton.setCurrentText("开始制作");
                break;
            }
            case ENCODING: {
                loadingLayout.setVisibility(View.GONE);
                surfaceLayout.setVisibility(View.GONE);
                seekBarLayout.setVisibility(View.GONE);
                encodingLayout.setVisibility(View.VISIBLE);
                failedLayout.setVisibility(View.GONE);
                break;
            }
            case FAILED: {
                loadingLayout.setVisibility(View.GONE);
                surfaceLayout.setVisibility(View.GONE);
                seekBarLayout.setVisibility(View.GONE);
                encodingLayout.setVisibility(View.GONE);
                failedLayout.setVisibility(View.VISIBLE);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Takes a position in milliseconds and shows it both on the seek bar and as m:ss text.
     */
    private void updateProgress(int progress) {
        if (slideSeekBar == null || progressText == null) return;

        slideSeekBar.setProgress(progress);

        progressText.setText(formatTime(progress));
    }

    /**
     * Stores the new per-picture time and sets the seek bar's maximum to count × time. For
     * example, if getTime() returns 3000, five pictures give 15000, shown as 0:15 in both time
     * labels. Callers use it after deletions as well, so the maximum shrinks with the list.
     */
    private void updateTotalTime(EImageAnimateTime animateTime) {
        if (slideDataList == null || slideSeekBar == null || totalTimeText == null || selectTotalTimeText == null) {
            return;
        }

        this.animateTime = animateTime;
        int stayTime = slideDataList.size() * animateTime.getTime();
        // The maximum is written only when it differs from the current one.
        if (slideSeekBar.getMax() != stayTime) {
            slideSeekBar.setMax(stayTime);
        }

        // “1:02”
        String timeString = formatTime(stayTime);
        totalTimeText.setText(timeString);
        selectTotalTimeText.setText(timeString);
    }

    /**
     * Reads the launching extras and sets the defaults: fromId -1, last resolution from
     * preferences, TIME3 and LOADING. It returns false when the picture list is null or empty, and
     * onCreate then closes the screen.
     */
    private boolean initVariables() {
        pictureList = getIntent().getStringArrayListExtra(KEY_DATAS_NAME);
        fromPage = getIntent().getStringExtra(KEY_FROM_NAME_TAG);
        fromName = getIntent().getStringExtra(KEY_FROM_NAME_LABEL);
        fromId = getIntent().getIntExtra(KEY_FROM_ID_NAME, -1);

        slideDataList = new ArrayList<>();

        int resolutionSelect = SPUtils.loadPrefInt(mActivity, PREF_RESOLUTION_LAST, EResolution.SUPER.ordinal());
        // The stored ordinal is used directly as an index, so it must be within the current number
        // of EResolution constants.
        resolution = EResolution.values()[resolutionSelect];
        animateTime = EImageAnimateTime.TIME3;
        status = ESlidePreviewStatus.LOADING;

        shouldResumePlay = false;
        isEncodedCurrent = false;
        hasRecorded = false;

        return !(pictureList == null || pictureList.size() <= 0);
    }

    private String formatTime(int progress) {
        // Converts milliseconds to whole seconds by truncation, so 62999 becomes 62 and shows as
        // 1:02. Minutes are not capped, so 3725000 shows as 62:05.
        int totalSecond = progress / 1000;
        return  String.format(Locale.getDefault(), "%d:%02d", totalSecond / 60, totalSecond % 60);
    }

    private void hideControls() {
        scheduleHideControls(0L);
    }

    private void scheduleHideControls(long delayMillis) {
        Utils.removeCallbacks(hideControlsRunnable);
        // Hides only a visible button that is marked as playing. When paused, hideControls leaves
        // the button on screen.
        if (playImage == null || playImage.getVisibility() == View.GONE || !playImage.isSelected()) {
            return;
        }
        // A delay of zero or less hides the button at once, which is what hideControls relies on.
        if (delayMillis <= 0L) {
            playImage.setVisibility(View.GONE);
            return;
        }
        if (hideControlsRunnable == null) {
            // The runnable calls hidePlayImage, which hides without rechecking the play state, so
            // the cancel at the top of this method keeps it from firing after a pause.
            hideControlsRunnable = () -> hidePlayImage();
        }
        Utils.postDelayed(hideControlsRunnable, delayMillis);
    }

    /**
     * Connects the strip's adapter to an ItemTouchHelper for drag reordering and listens for
     * delete clicks and drag moves. It lays the strip out horizontally.
     */
    private void initPictureList() {
        picAdapter = new SlidePreviewPicAdatper(slideDataList);
        itemTouchHelper = new ItemTouchHelper(new ItemDragAndSwipeCallback(picAdapter));
        itemTouchHelper.attachToRecyclerView(picRecyclerView);

        // Dragging is enabled here, but the resolver's onStart disables it again until onFinish.
        picAdapter.enableDragItem(itemTouchHelper);
        picAdapter.setOnItemChildClickListener(new ItemChildClickListener());
        picAdapter.setOnItemDragListener(new ItemDragListener());

        // 横向布局的Linear
        picRecyclerView.setLayoutManager(new FixLinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
        picRecyclerView.addItemDecoration(new SlidePreviewPicItemDecoration());
        picRecyclerView.setAdapter(picAdapter);
    }

    private void initViews() {
        rootView = (ViewGroup)findViewById(R.id.root_view);

        DDTopBar topbar = (DDTopBar) findViewById(R.id.top_bar);
        surfaceLayout = (RelativeLayout) findViewById(R.id.surface_rl);
        surfaceView = (SlideSurfaceView) findViewById(R.id.surface_view);
        playImage = (ImageView) findViewById(R.id.play_iv);

        seekBarLayout = (FrameLayout) findViewById(R.id.seek_bar_fl);
        slideSeekBar = (SeekBar) findViewById(R.id.slide_seek_bar_view);
        totalTimeText = (TextView) findViewById(R.id.total_tv);
        progressText = (TextView) findViewById(R.id.progress_tv);

        loadingLayout = (FrameLayout) findViewById(R.id.loading_fl);
        loadingAnimImage = (ImageView) findViewById(R.id.loading_anim_iv);
        loadingProgressText = (TextView) findViewById(R.id.loading_progress_tv);

        failedLayout = (FrameLayout) findViewById(R.id.failed_fl);
        failedPromptText = (TextView) findViewById(R.id.failed_prompt_tv);

        picRecyclerView = (RecyclerView) findViewById(R.id.preview_pic_rv);
        selectTotalTimeText = (TextView) findViewById(R.id.select_total_time_tv);
        encodingLayout = (FrameLayout) findViewById(R.id.encoding_fl);
        encodingAnimImage = (ImageView) findViewById(R.id.encoding_anim_iv);
        encodingProgressText = (TextView) findViewById(R.id.encoding_progress_tv);
        selectMusicText = (TextView) findViewById(R.id.select_music_tv);

        // 分辨率
        resolutionSelectView = (ResolutionSelectView) findViewById(R.id.resolution_select_view);

        // 开始录制按钮
        recordButton = (DownloadProgressButton) findViewById(R.id.record_btn);

        // 没有广告，隐藏广告提示
        if (!App.getConfig().config().isShowSlideVideoAd()) {
            // When slide ads are off, the ad tip is hidden and the resolution row is reduced to a
            // fixed 50 dp height.
            View tip = findViewById(R.id.resolution_ad_tip_ll);
            tip.setVisibility(View.GONE);
            RelativeLayout rlSelect = (RelativeLayout)findViewById(R.id.select_resolution_ll);
            ViewGroup.LayoutParams lp = rlSelect.getLayoutParams();
            lp.height = (int)DensityUtils.dp2px(50.0F);
            rlSelect.setLayoutParams(lp);
        }


        // 标题栏
        topbar.setTitle("图片转视频");

        initPictureList();

        // The controller is built on the still-empty shared list and fills as the resolver reports
        // each picture. The stay time comes from the current animateTime.
        animationController = new SlideTranslationAnimationController(slideDataList);
        animationController.setPreview(true);
        animationController.setStayTime(animateTime.getTime());
        surfaceView.setSlideAnimationController(animationController);
        // The list is still empty here, so this shows 0:00 and a zero maximum.
        // SlideResolveListener.onFinish calls it again with the real count.
        updateTotalTime(animateTime);
        updateProgress(0);

        applyResolution(resolution);

        topbar.setLeftBackClickListener(new BackClickListener());

        surfaceLayout.setOnClickListener(new PreviewClickListener());
        surfaceView.setOnProgressChangedListener(new ProgressListener());
        surfaceView.setOnPlayFinishListener(new PlayFinishListener());
        slideSeekBar.setOnSeekBarChangeListener(new SeekBarListener());
        playImage.setOnClickListener(new PlayClickListener());

        // The picker starts on the resolution loaded from preferences in initVariables.
        resolutionSelectView.setDefaultResolution(resolution);
        resolutionSelectView.setOnSelectListener(new ResolutionSelectListener());

        findViewById(R.id.failed_tv).setOnClickListener(new EncodeFailedClickListener());

        // 总时长
        findViewById(R.id.select_total_time_ll).setOnClickListener(new TotalTimeClickListener());
        // 配乐
        findViewById(R.id.select_music_ll).setOnClickListener(new SelectMusicClickListener());
        // 开始录制按钮
        recordButton.setOnClickListener(new RecordClickListener());

        // 编码中的取消按钮
        findViewById(R.id.cancel_tv).setOnClickListener(new CancelClickListener());
    }

    /**
     * Calls super.finish because this class's finish() only opens a confirmation dialog, and
     * calling it here would open the dialog again. The exit event records whether a video was
     * made.
     */
    private void exitPreview(DDAlertDialog dialog) {
        UmengEvent.logSlidePreviewBack(fromPage, hasRecorded ? "已录制" : "未录制");
        super.finish();
        dialog.dismiss();
    }

    private void exitPreviewToBackground(DDAlertDialog dialog) {
        UmengEvent.logSlidePreviewClick("切换到后台");
        UmengEvent.logSlidePreviewBack(fromPage, "录制中");
        super.finish();
        dialog.dismiss();
    }

    /**
     * Launches the screen with the picture paths and source info as extras. Passing a null or
     * empty list makes the screen close itself with a toast in onCreate.
     */
    public static void start(Context context, String fromPage, String fromLabel, int fromId, ArrayList<String> pictures) {
        Intent intent = new Intent(context, SlidePreviewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(KEY_DATAS_NAME, pictures);
        bundle.putString(KEY_FROM_NAME_TAG, fromPage);
        bundle.putString(KEY_FROM_NAME_LABEL, fromLabel);
        bundle.putInt(KEY_FROM_ID_NAME, fromId);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    private void hidePlayImage() {
        if (playImage != null) {
            playImage.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the layout for the current status, which is LOADING at this point. It then starts
     * resolving, and SlideResolveListener handles the callbacks.
     */
    private void startResolve() {
        updateViewsForStatus(status);
        slideDataResolver = new SlideDataResolver(pictureList);
        slideDataResolver.setSlideDataResolveListener(new SlideResolveListener());
        slideDataResolver.start();
    }
    /**
     * Kept as a field so onDestroy can cancel the resolver and detach its listener.
     */
    private SlideDataResolver slideDataResolver;

    /**
     * Pauses both frames and music, marks the button as not playing and shows it. Since the button
     * is no longer selected, showControls posts no hide.
     */
    private void pausePlayback() {
        if (surfaceView != null) {
            surfaceView.pause();
        }
        if (musicBinder != null) {
            musicBinder.pauseMusic();
        }
        if (playImage != null) {
            playImage.setSelected(false);
        }
        showControls();
    }

    /**
     * Starts frames and music together, marks the button as playing and posts a hide after
     * HIDE_CONTROLS_DELAY_MS.
     */
    private void startPlayback() {
        if (surfaceView != null) {
            surfaceView.start();
        }
        if (musicBinder != null) {
            musicBinder.playMusic(musicPath);
        }
        if (playImage != null) {
            playImage.setSelected(true);
        }
        scheduleHideControls(HIDE_CONTROLS_DELAY_MS);
    }

    /**
     * Passes the surface's playback position to updateProgress. The seek bar ignores these changes
     * because they do not happen while the user is dragging.
     */
    private class ProgressListener implements SlideSurfaceView.OnProgressChangedListener {

        @Override
        public void onProgressChanged(int progress) {
            updateProgress(progress);
        }
    }

    /**
     * A tap on the preview area toggles the play button. Hiding only works while playing, so a tap
     * on a paused screen keeps the button visible.
     */
    private class PreviewClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (playImage == null) return;

            if (playImage.getVisibility() == View.VISIBLE) {
                hideControls();
            } else {
                showControls();
            }
        }
    }

    /**
     * Goes through the overridden finish(), so the back button in the title bar still asks for
     * confirmation.
     */
    private class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            UmengEvent.logSlidePreviewClick("标题退出页面");

            finish();
        }
    }

    /**
     * Chooses pause or play from the surface's own running state rather than the button's selected
     * flag.
     */
    private class PlayClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (surfaceView != null) {
                if (surfaceView.isRunning()) {
                    pausePlayback();
                } else {
                    startPlayback();
                }
            }
        }
    }

    /**
     * At the end of the slides, playback pauses and the music rewinds. The frame time is left at
     * the end.
     */
    private class PlayFinishListener implements SlideSurfaceView.OnPlayFinishListener {
        @Override
        public void onPlayFinishListener() {
            pausePlayback();
            if (musicBinder != null) {
                musicBinder.seekTo(0);
            }
        }
    }

    private class SlideResolveListener implements SlideDataResolver.SlideDataResolveListener {

        @Override
        public void onStart(int size) {
            UmengEvent.logSlidePreviewStatus("data_resolve_start");

            // The loading animation starts here and is stopped in onFinish.
            loadingAnimImage.setImageResource(R.drawable.slidevideo_slide_loading_anim);
            if (loadingAnimImage.getDrawable() instanceof AnimationDrawable) {
                ((AnimationDrawable)loadingAnimImage.getDrawable()).start();
            }

            // Drag is disabled while items are still arriving, so the order cannot change
            // mid-load.
            picAdapter.disableDragItem();

            // Shows 0 of size before the first picture is reported.
            loadingProgressText.setText(String.format(Locale.getDefault(), "载入中...%d/%d", 0, size));
        }

        @Override
        public void onProgress(SlideSourceData slideSourceData, int size, int progress) {
            if (loadingProgressText == null || slideDataList == null) return;

            loadingProgressText.setText(String.format(Locale.getDefault(), "载入中...%d/%d", progress, size));
            if (picAdapter != null) {
                // Each resolved picture is added to the adapter as soon as it arrives, so the
                // strip grows during loading.
                picAdapter.addData(slideSourceData);
            }
        }

        @Override
        public void onLoadMusicFinish(String musicPath) {
            // A resolver-supplied music path becomes the playback track. musicId stays null, so
            // pressing record still asks to confirm recording without a chosen track.
            SlidePreviewActivity.this.musicPath = musicPath;
        }

        @Override
        public void onLoadMusic() {
        }

        @Override
        public void onFinish() {
            UmengEvent.logSlidePreviewStatus("data_resolve_finish");

            if (picAdapter != null) {
                picAdapter.enableDragItem(itemTouchHelper);
                // A full refresh after loading finishes, together with re-enabling drag.
                picAdapter.notifyDataSetChanged();
            }
            updateTotalTime(animateTime);
            // Moving to PREVIEW shows the surface and seek bar and makes delete and stay-time
            // clicks possible.
            updateViewsForStatus(ESlidePreviewStatus.PREVIEW);

            if (loadingAnimImage != null && loadingAnimImage.getDrawable() instanceof AnimationDrawable) {
                ((AnimationDrawable)loadingAnimImage.getDrawable()).stop();
            }

            musicConnection = new MusicServiceConnection();
            // The music service is bound only once loading is done. Playback starts when
            // MusicServiceConnection receives the binder.
            bindService(new Intent(mActivity, MusicPlayService.class), musicConnection, BIND_AUTO_CREATE);
        }
    }

    private class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        /**
         * Only changes made while the user holds the thumb move the preview. Position updates from
         * updateProgress arrive with this false and are ignored, which keeps playback reports from
         * feeding back into seeking.
         */
        private boolean isTracking = false;
        private boolean wasPausedBeforeSeek = false;
        private Runnable frameRefreshTask;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (!isTracking) {
                return;
            }

            // Frame drawing is debounced. Each change cancels the last pending refresh and posts a
            // new one 100 ms later, so a fast drag draws only where it pauses.
            if (frameRefreshTask == null) {
                frameRefreshTask = () -> refreshFrame();
            }
            Utils.removeCallbacks(frameRefreshTask);

            surfaceView.setTime(progress);
            if (musicBinder != null) {
                // The music position wraps around the track length. For example, 70000 ms on a
                // 60000 ms track seeks to 10000. The duration must be non-zero for the modulo.
                musicBinder.seekTo(progress % musicBinder.getDuration());
            }

            Utils.postDelayed(frameRefreshTask, 100L);
        }

        private void refreshFrame() {
            if (surfaceView != null) surfaceView.updateFrame();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // The pressed thumb and its 12-pixel offset last only while dragging, and
            // onStopTrackingTouch restores both.
            seekBar.setThumb(getResources().getDrawable(R.drawable.slidevideo_preview_thumb_pressed));
            seekBar.setThumbOffset(12);

            isTracking = true;
            // The pause state is read before pausePlayback changes it. That way, releasing the
            // thumb restarts playback only if it was playing when the drag began.
            wasPausedBeforeSeek = surfaceView.isPause();
            pausePlayback();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            seekBar.setThumb(getResources().getDrawable(R.drawable.slidevideo_preview_thumb_normal));
            seekBar.setThumbOffset(0);
            isTracking = false;

            // The debounced refresh is dropped, and the final position is applied and drawn
            // directly below.
            Utils.removeCallbacks(frameRefreshTask);

            surfaceView.setTime(seekBar.getProgress());
            if (musicBinder != null) {
                musicBinder.seekTo(seekBar.getProgress() % musicBinder.getDuration());
            }
            if (!wasPausedBeforeSeek) {
                startPlayback();
            } else {
                surfaceView.updateFrame();
            }
        }
    }

    private class CancelClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            showCancelEncodeDialog();
        }
    }

    private class SelectMusicClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The picker is refused while encoding. The choice comes back through onActivityResult
            // with REQUEST_SELECT_MUSIC.
            if (status == ESlidePreviewStatus.ENCODING) {
                ToastUtils.showShort("正在制作，无法更换配乐");
                return;
            }
            UmengEvent.logSlidePreviewClick("配乐");

            App.getConfig().config().startSlideSelectMusicActivity(mActivity, REQUEST_SELECT_MUSIC);
        }
    }

    private class ResolutionClickListener implements View.OnClickListener {

        private void onResolutionPicked(ItemSelectPopupWindow popupWindow, int position, String label) {
            EResolution picked = EResolution.values()[position];
            if (picked == resolution) {
                popupWindow.dismiss();
                return;
            }

            isEncodedCurrent = false;
            applyResolution(picked);
            popupWindow.dismiss();
        }

        @Override
        public void onClick(View v) {
            if (status == ESlidePreviewStatus.ENCODING) {
                ToastUtils.showShort("正在制作，无法更换分辨率");
                return;
            }

            if (mActivity == null || resolution == null) {
                return;
            }

            ArrayList<String> descs = new ArrayList<>(EResolution.values().length);
            for (EResolution r : EResolution.values()) {
                descs.add(r.getDesc());
            }

            new ItemSelectPopupWindow.Builder(mActivity)
                    .setList(descs)
                    .setItemView(v)
                    .setSelect(resolution.ordinal())
                    .setOnSelectListener((popupWindow, position, label) -> onResolutionPicked(popupWindow, position, label))
                    .show();
        }
    }

    /**
     * Offers every EImageAnimateTime as a whole length for the current picture count. It is
     * refused while encoding or loading.
     */
    private class TotalTimeClickListener implements View.OnClickListener {

        private void onTimePicked(ItemSelectPopupWindow popupWindow, int position, String label) {
            UmengEvent.logSlidePreviewClick("总时长");

            EImageAnimateTime animateTime = EImageAnimateTime.values()[position];
            // Picking the current time just closes the popup and leaves the encoded flag set.
            if (animateTime == SlidePreviewActivity.this.animateTime) {
                popupWindow.dismiss();
                return;
            }

            UmengEvent.logSlidePreviewTotalTimeSelect(animateTime.getTime());

            isEncodedCurrent = false;
            updateTotalTime(animateTime);
            // Reads the field that updateTotalTime has just assigned, so the two calls must stay
            // in this order. Otherwise the controller would get the old stay time.
            animationController.setStayTime(SlidePreviewActivity.this.animateTime.getTime());
            resetPlayback();

            popupWindow.dismiss();
        }

        @Override
        public void onClick(View v) {
            if (status == ESlidePreviewStatus.ENCODING) {
                ToastUtils.showShort("正在制作，无法更换总时长");
                return;
            }
            if (status == ESlidePreviewStatus.LOADING) {
                ToastUtils.showShort("图片加载中，无法更换总时长");
                return;
            }

            if (mActivity == null || slideDataList == null || animateTime == null || animationController == null) {
                return;
            }

            ArrayList<String> times = new ArrayList<>(EImageAnimateTime.values().length);
            for (EImageAnimateTime at : EImageAnimateTime.values()) {
                // Each entry is count × time, formatted like the total label. For example, four
                // pictures at 5000 ms each show as 0:20.
                int stayTime = slideDataList.size() * at.getTime();
                times.add(formatTime(stayTime));
            }

            new ItemSelectPopupWindow.Builder(mActivity)
                    .setList(times)
                    .setItemView(v)
                    .setSelect(animateTime.ordinal())
                    .setOnSelectListener((popupWindow, position, label) -> onTimePicked(popupWindow, position, label))
                    .show();
        }
    }

    /**
     * Stores and saves the chosen resolution's ordinal, so the choice is used for the next encode
     * and restored the next time the screen opens.
     */
    private class ResolutionSelectListener implements ResolutionSelectView.OnSelectListener {

        @Override
        public void onSelect(EResolution resolution) {
            SlidePreviewActivity.this.resolution = resolution;
            isEncodedCurrent = false;
            if (SlidePreviewActivity.this.resolution != null) {
                SPUtils.savePrefInt(SlidePreviewActivity.this.mActivity, PREF_RESOLUTION_LAST, SlidePreviewActivity.this.resolution.ordinal());
            }
        }
    }

    private void applyResolution(EResolution resolution) {
    }

    /**
     * Turns the encoding service's local broadcasts into screen updates. It does nothing if the
     * intent is null or any of the checked views is null, for example after onDestroy.
     */
    private class EncodeStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || encodingProgressText == null || surfaceView == null || failedPromptText == null || recordButton == null) {
                return;
            }

            if ("action_encode_start".equals(intent.getAction())) {
                // The start broadcast shows 0% and switches the record button to its progress
                // state at 0.
                encodingProgressText.setText(String.format(Locale.getDefault(), "视频制作中...%.0f%%", (float)0 / surfaceView.getAllTime()));
                recordButton.setState(1);
                recordButton.setProgress(0.0F);
                recordButton.setCurrentText(encodingProgressText.getText().toString());
            } else if ("action_encode_progress".equalsIgnoreCase(intent.getAction())) {
                SlideRecordVideoService.SlideRecordData slideRecordData = SlideRecordVideoService.Ins.getSlideRecordData();
                // The percentage comes from the service singleton, not from the broadcast, and is
                // 0 when no record data exists. For example, 37 shows as "37%".
                int progress = (slideRecordData != null) ? slideRecordData.getProgress() : 0;
                encodingProgressText.setText(String.format(Locale.getDefault(), "视频制作中...%.0f%%", (float)progress));
                recordButton.setProgress((float) progress);
                recordButton.setCurrentText(encodingProgressText.getText().toString());
            } else if ("action_encode_finish".equalsIgnoreCase(intent.getAction())) {
                UmengEvent.logSlidePreviewClick("制作完成");
                if (slideDataList != null && animationController != null && resolution != null) {
                    // The completion event is sent only if the list, controller and resolution are
                    // all still present.
                    UmengEvent.logSlidePreviewRecordFinish(fromPage, slideDataList.size(), animationController.getAllTime(), resolution.getDesc(), musicUrl);
                }

                if (animationController != null) {
                    animationController.setPreview(true);
                }
                updateViewsForStatus(ESlidePreviewStatus.PREVIEW);
                picAdapter.enableDragItem(itemTouchHelper);

                if (encodingHintDialog != null && encodingHintDialog.isShowing()) {
                    encodingHintDialog.dismiss();
                }

                // The thumbnail path falls back to an empty string when the list is empty or the
                // first item or its thumbnail is null. The duration falls back to 0 without a
                // controller.
                String tempThumbPath = ((slideDataList != null && slideDataList.size() > 0) && slideDataList.get(0) != null && slideDataList.get(0).getThumbPath() != null) ? slideDataList.get(0).getThumbPath() : "";
                int mp4Duration = (animationController != null) ? animationController.getAllTime() : 0;
                App.getConfig().config().onVideoRecordComplete(SlidePreviewActivity.this, outputPath, tempThumbPath, mp4Duration);
                // After this, pressing record with unchanged settings first asks whether to record
                // again.
                isEncodedCurrent = true;
                hasRecorded = true;
            } else if ("action_encode_error".equalsIgnoreCase(intent.getAction())) {
                UmengEvent.logSlidePreviewStatus("encode_error");

                // Showing FAILED keeps the controller out of preview mode and drag disabled.
                // EncodeFailedClickListener undoes both.
                updateViewsForStatus(ESlidePreviewStatus.FAILED);

                int errorCode = intent.getIntExtra("key_encode_error_code", 0);
                UmengEvent.logSlidePreviewEncodeError(errorCode);
                // Error code -101 gets a message saying another video is being made. Any other
                // code is shown in parentheses after a generic failure text.
                if (errorCode == -101){
                    failedPromptText.setText("正在制作其他视频");
                } else {
                    failedPromptText.setText(String.format(Locale.getDefault(), "制作失败（%d）", errorCode));
                }
            } else if ("action_encode_cancel".equalsIgnoreCase(intent.getAction())) {
                UmengEvent.logSlidePreviewStatus("encode_cancel");

                ToastUtils.showShort("已取消制作");
                // Cancelling brings back the same preview state as finishing, but does not set the
                // encoded flag.
                if (animationController != null) {
                    animationController.setPreview(true);
                }
                updateViewsForStatus(ESlidePreviewStatus.PREVIEW);
                picAdapter.enableDragItem(itemTouchHelper);
            }
        }
    }

    /**
     * Checks the status and the data before any recording. A press while ENCODING is ignored
     * silently, while LOADING or FAILED shows a toast, and with no first picture or no controller
     * also shows a toast.
     */
    private class RecordClickListener implements View.OnClickListener {

        private void confirmReRecord(DDAlertDialog dialog) {
            checkAdThenEncode();
            dialog.dismiss();
        }

        private void confirmEncodeWithoutMusic(DDAlertDialog dialog) {
            checkAdThenEncode();
            dialog.dismiss();
        }

        @Override
        public void onClick(View v) {
            if (status == ESlidePreviewStatus.ENCODING) {
                return;
            }

            if (status == ESlidePreviewStatus.LOADING) {
                ToastUtils.showShort("图片加载中...");
                return;
            }

            if (status == ESlidePreviewStatus.FAILED) {
                ToastUtils.showShort("制作失败...");
                return;
            }

            if (slideDataList == null || slideDataList.size() == 0 || slideDataList.get(0) == null) {
                ToastUtils.showShort("没有图片无法制作");
                return;
            }

            if (animationController == null) {
                ToastUtils.showShort("制作失败，重新进入页面试一试吧");
                return;
            }

            if (musicPath == null) {
                ToastUtils.showShort("请选择配乐");
            }

            // A previous recording with these settings takes priority. After that, a missing
            // musicId asks for confirmation, and with neither case the encode proceeds. Both
            // confirmations end in checkAdThenEncode.
            if (isEncodedCurrent) {
                new DDAlertDialog.Builder(mActivity)
                        .setTitle("您已经制作过该视频，确定要重新录制吗？")
                        .setLeftButton("确定", dialog -> confirmReRecord(dialog))
                        .setRightButton("取消", null)
                        .show();
            } else if (musicId == null) {
                new DDAlertDialog.Builder(mActivity)
                        .setTitle("您还没有选择配乐，确定制作吗？")
                        .setLeftButton("确定", dialog -> confirmEncodeWithoutMusic(dialog))
                        .setRightButton("取消", null)
                        .show();
            } else {
                checkAdThenEncode();
            }
        }
    }

    /**
     * Reorders that actually moved an item rewind playback and clear the encoded flag.
     */
    private class ItemDragListener implements OnItemDragListener {
        // 避免出现点击放下也会重置的情形
        private boolean hasMoved = false;

        @Override
        public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {
            hasMoved = false;
        }

        @Override
        public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {
            hasMoved = true;
        }

        @Override
        public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos) {
            // A drag that started and ended without onItemDragMoving changes nothing.
            if (!hasMoved) return;
            isEncodedCurrent = false;
            resetPlayback();
        }
    }

    /**
     * Stores the binder when the service connects and attaches the looping and error listeners.
     */
    private class MusicServiceConnection implements ServiceConnection {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            UmengEvent.logSlidePreviewStatus("music_service_disconnected");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service instanceof MusicPlayService.MusicControlBinder) {
                UmengEvent.logSlidePreviewStatus("music_service_connected");

                musicBinder = (MusicPlayService.MusicControlBinder) service;
                musicBinder.setOnCompletionListener(new OnMusicCompletionListener());
                musicBinder.setOnErrorListener(new OnMusicErrorListener());
                // Marks playback as wanted so that, if the screen is in the background now,
                // onResume starts it later, provided the status is PREVIEW.
                shouldResumePlay = true;
                if (isResumed) {
                    startPlayback();
                }
            }
        }
    }

    private class OnMusicCompletionListener implements MediaPlayer.OnCompletionListener {

        @Override
        public void onCompletion(MediaPlayer mp) {
            // Restarting and setting looping makes the track repeat for slideshows longer than the
            // music.
            mp.start();
            mp.setLooping(true);
        }
    }

    private class OnMusicErrorListener implements MediaPlayer.OnErrorListener {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            if (surfaceView != null && musicBinder != null) {
                UmengEvent.logSlidePreviewStatus("music_error");

                ToastUtils.showLong("播放错误，请更换配乐");
                // Clearing the music fields means the next record press asks to confirm recording
                // without a track.
                musicPath = null;
                musicId = null;
                musicUrl = null;
                pausePlayback();
            }
            // Returning true marks the error as handled, so MediaPlayer does not call
            // OnMusicCompletionListener afterwards.
            return true;
        }
    }

    private class EncodeFailedClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // 关闭编码服务
            UmengEvent.logSlidePreviewStatus("encoding_failed_click");

            // Cancels the service and puts back the preview mode, PREVIEW layout and drag that
            // startEncode had turned off.
            SlideRecordVideoService.Ins.cancel();
            if (animationController != null) {
                animationController.setPreview(true);
            }
            updateViewsForStatus(ESlidePreviewStatus.PREVIEW);
            if (picAdapter != null) {
                picAdapter.enableDragItem(itemTouchHelper);
            }
        }
    }

    private class ItemChildClickListener implements BaseQuickAdapter.OnItemChildClickListener {

        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            // Deleting works only in PREVIEW, which blocks it during loading and encoding.
            if (status != ESlidePreviewStatus.PREVIEW) return;

            if (view.getId() == R.id.delete_iv) {
                if (picAdapter == null || slideDataList == null) return;

                // The last remaining picture cannot be deleted.
                if (slideDataList.size() == 1) {
                    ToastUtils.showShort("至少需要保留一张图片哦");
                    return;
                }

                isEncodedCurrent = false;
                UmengEvent.logSlidePreviewClick("删除图片");

                // The adapter removes the item first, then the total time is recomputed from the
                // shorter list and the preview rewinds.
                picAdapter.remove(position);
                updateTotalTime(animateTime);

                resetPlayback();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the reward loading popup is showing, every touch on the screen is swallowed.
        if (rewardPopup != null && rewardPopup.isShowing()) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        if (status != ESlidePreviewStatus.ENCODING) {
            // Outside ENCODING a confirmation dialog is shown, and only its confirm button closes
            // the screen through exitPreview. During ENCODING the user is only told to cancel
            // first, and the screen stays open.
            confirmDialog = new DDAlertDialog.Builder(mActivity)
                    .setTitle("确定要退出图片转视频么？")
                    .setButtonStyle(1)
                    .setRightButton("取消", null)
                    .setLeftButton("确定", dialog -> exitPreview(dialog))
                    .show();
        } else {
            encodingHintDialog = new DDAlertDialog.Builder(mActivity)
                    .setLeftButtonTextColor(Color.rgb(67, 206, 77))
                    .setRightButtonTextColor(Color.rgb(67, 206, 77))
                    .setButtonStyle(2)
                    .setTitle("请先取消视频制作")
                    .setLeftButton("确定", null)
                    .show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result from the music picker is handled.
        if (requestCode == REQUEST_SELECT_MUSIC && resultCode == RESULT_OK) {
            String musicPath = data.getStringExtra(KEY_MUSIC_PATH_NAME);
            String musicName = data.getStringExtra(KEY_MUSIC_NAME_NAME);
            String musicUrl = data.getStringExtra(KEY_MUSIC_URL_NAME);
            String pickMusicId = data.getStringExtra(KEY_MUSIC_ID_NAME);

            // A path whose file is missing leaves the previous music selection untouched.
            if (!FileUtils.fileExists(musicPath)) {
                UmengEvent.logSlidePreviewStatus("select_music_failed");
                ToastUtils.showShort("选择配乐失败");
                return;
            }
            // Picking the track that is already selected changes nothing and does not restart
            // playback.
            if (musicId != null && musicId.equals(pickMusicId)) {
                return;
            }

            this.musicPath = musicPath;
            this.musicUrl = musicUrl;
            this.musicId = pickMusicId;
            isEncodedCurrent = false;

            if (selectMusicText != null) {
                selectMusicText.setText(musicName);
            }

            // In PREVIEW the new track starts together with the frames from time 0. In other
            // states it is only stored for later.
            if (status == ESlidePreviewStatus.PREVIEW) {
                if (surfaceView != null) {
                    surfaceView.setTime(0);
                }
                startPlayback();
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slidevideo_activity_slide_preview);

        // Picture extras are read before any view setup, and a missing or empty list closes the
        // screen with super.finish, skipping the exit dialog.
        if(!initVariables()) {
            ToastUtils.showShort("打开页面失败！");
            super.finish();
            return;
        }

        // Wide color gamut mode is requested only on API 26 and above, and only when the screen
        // reports wide color support.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean isScreenWideColorGamut = ScreenUtils.isScreenWideColorGamut();
            DDLog.d(TAG, "isScreenWideColorGamut == " + isScreenWideColorGamut);
            if (isScreenWideColorGamut) {
                getWindow().setColorMode(ActivityInfo.COLOR_MODE_WIDE_COLOR_GAMUT);
            }
        }

        UmengEvent.logSlidePreviewCreate(fromPage, fromName, fromId);

        // The views and adapter must exist before resolving starts, because the resolver callbacks
        // write into them.
        initViews();
        startResolve();
    }

    @Override
    protected boolean isThemeStatusBar() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The nulled views make the null checks in late listener and receiver callbacks return
        // early.
        surfaceView = null;
        slideSeekBar = null;
        playImage = null;
        totalTimeText = null;
        progressText = null;
        loadingProgressText = null;
        picRecyclerView = null;
        selectTotalTimeText = null;

        // 当音乐播放服务起来了，音乐需要释放
        if (musicBinder != null) {
            // The track is paused and released before unbinding. The service is then stopped as
            // well, because it was only bound for this screen.
            musicBinder.pauseMusic();
            musicBinder.releaseMusic();
        }
        if (musicConnection != null) {
            unbindService(musicConnection);
            musicConnection = null;

            stopService(new Intent(this, MusicPlayService.class));
        }
        musicBinder = null;

        if (encodeReceiver != null) {
            // Unregistering ends broadcasts from an encode that is still running.
            LocalBroadcastManager.getInstance(BaseApplication.getApplication()).unregisterReceiver(encodeReceiver);
            encodeReceiver = null;
        }

        // Any hide still posted to Utils is removed before the runnable reference is dropped.
        Utils.removeCallbacks(hideControlsRunnable);
        hideControlsRunnable = null;

        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
            exitDialog = null;
        }
        if (popupWindow != null) {
            popupWindow.dismiss();
        }

        dismissRewardPopup();

        pictureList = null;
        slideDataList = null;
        animationController = null;
        picAdapter = null;
        itemTouchHelper = null;
        if (slideDataResolver != null) {
            // The resolver is cancelled and its listener detached, so no more callbacks reach this
            // screen after it is destroyed.
            slideDataResolver.cancel();
            slideDataResolver.setSlideDataResolveListener(null);
            slideDataResolver = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is logged and swallowed while the reward popup shows. Otherwise it gets the
        // normal handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            UmengEvent.logSlidePreviewClick("back键退出页面");

            if (rewardPopup != null && rewardPopup.isShowing()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Remembers whether frames were running and pauses them and the music. onResume uses the
        // remembered value to restart.
        shouldResumePlay = surfaceView != null && surfaceView.isRunning();
        isResumed = false;
        if (shouldResumePlay) {
            pausePlayback();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        // Playback comes back only in PREVIEW, when it was wanted and is not already running.
        if (status == ESlidePreviewStatus.PREVIEW && shouldResumePlay && surfaceView != null) {
            if (!surfaceView.isRunning()) {
                startPlayback();
            }
        }
    }

    private void dismissRewardPopup() {
        if (rewardPopup != null && rewardPopup.isShowing()) {
            // The reference is cleared only when the popup was showing and has been dismissed
            // here.
            rewardPopup.dismiss();
            rewardPopup = null;
        }
    }

    /**
     * Asks for storage permission with the slide video message and runs the callback only when it
     * is granted.
     */
    public void checkStoragePermission(Activity activity, Runnable callback) {
        UserPermissionUtils.requestStoragePermission(activity, new UserPermissionUtils.PermissionListener() {
            @Override
            public String getReasonText() {
                return PermissionDialog.ACTION_MESSAGE_SLIDE_VIDEO;
            }

            @Override
            public void onGranted(List<String> permissions) {
                callback.run();
            }

            @Override
            public String getDeniedText() {
                return "视频录制需要使用存储权限，请您授权该权限";
            }

            // A denial does nothing, so the recording is simply not started.
            @Override
            public void onDenied(List<String> permissions) {
            }
        });
    }
}
