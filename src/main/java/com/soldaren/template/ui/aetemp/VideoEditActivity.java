/*
 * Video editing screen. A MediaPlayer previews the source video by drawing into a DrawPad video
 * layer, three tab fragments pick music, stickers and filters, and a VideoEditTask exports the
 * result. Each resume prepares a new player asynchronously; once it is prepared the DrawPad is
 * sized to the video, and playback starts 300 ms later and reapplies the stored filter and music
 * choice. Background music runs in a bound MusicPlayService whose binder calls are guarded by
 * musicLock. Saving asks for storage permission, then shows the resolution popup, and startRecord
 * runs the export while a progress dialog blocks touch and back input.
 */
package com.soldaren.template.ui.aetemp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.lansosdk.box.DrawPad;
import com.lansosdk.box.DrawPadUpdateMode;
import com.lansosdk.box.VideoLayer;
import com.lansosdk.box.ViewLayer;
import com.lansosdk.videoeditor.DrawPadView;
import com.lansosdk.videoeditor.FilterLibrary;
import com.soldaren.common.BaseApplication;
import com.soldaren.common.engine.DateFormatController;
import com.soldaren.common.engine.MusicPlayService;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.permission.PermissionDialog;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.wallpaper.model.TabFragmentData;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.common.utils.UserPermissionUtils;
import com.soldaren.commonres.ui.RewardLoadingPopupWindow;
import com.soldaren.template.App;
import com.soldaren.template.R;
import com.soldaren.template.UmengEvent;
import com.soldaren.template.model.StickerDetailInfo;
import com.yanzhenjie.permission.Action;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import com.soldaren.wallpaper.slide.EResolution;

@StatisticsPage("视频编辑页面")
public class VideoEditActivity extends BaseActivity implements VideoEditFilterFragment.IAETempFilter,
        VideoEditMusicFragment.IAETempMusic, VideoEditStickerFragment.IVideoEditSticker {
    /**
     * Tab ids double as fragment tags (through String.valueOf) and as TabLayout positions in
     * selectTab, so 0, 1 and 2 must match the order in which initVariables adds the tabs.
     */
    public static final int FRAGMENT_MUSIC = 0;
    public static final int FRAGMENT_STICKER = 1;
    public static final int FRAGMENT_FILTER = 2;

    private static final String TAG = "VideoEditActivity";

    private static final String KEY_LIST_ID = "key_list_id";
    private static final String KEY_VIDEO_ID = "key_video_id";
    private static final String KEY_VIDEO_PATH = "key_video_path";
    private static final String KEY_RECORD_NAME = "key_record_name";
    private static final int TAB_COUNT = 2;

    DrawPadView drawPadView;
    EditPlaySeekView playSeekView;
    private WPViewLayerRelativeLayout viewLayerLayout;
    private StickerView stickerView;

    private List<TabFragmentData> tabs;
    /**
     * -1 means no tab is shown yet, so the first selectTab(0) does not return early and has
     * nothing to hide.
     */
    private int currentTabId = -1;

    private int listId;
    private int videoId;
    private String videoPath;
    private String recordName;
    private int videoWidth;
    private int videoHeight;
    private int videoDuration;
    /**
     * Once this is true, startPlayback stops auto-playing and only seeks to 1 ms.
     */
    private boolean exportDone; // 是否加成成功。

    private AETempProgressDialog progressDialog;
    private SelectTextPopupWindow textPopup;
    private SelectResolutionPopupWindow resolutionPopup;
    /**
     * Package-visible so ResolutionSelectListener can create and show it; dismissRewardPopup sets
     * it to null after dismissing it.
     */
    RewardLoadingPopupWindow rewardPopup;

    private MediaPlayer mediaPlayer = null;
    private Surface videoSurface = null;
    private VideoLayer videoLayer = null;
    private ViewLayer viewLayer = null;

    private FilterLibrary.FilterType filterType = null;

    /**
     * Guards setting and releasing musicBinder and the binder calls that depend on musicEnabled,
     * musicPath or the play state; those conditions are checked again inside each locked block.
     */
    private final Object musicLock = new Object();

    private MusicPlayService.MusicControlBinder musicBinder = null;
    private ServiceConnection serviceConnection = null;

    private String musicPath = null;
    private boolean musicEnabled = true;

    /**
     * playReady turns true once startPlayback has set up the surface and the seek bar, and
     * serviceBound once the music binder connects. Whichever event comes second starts playback,
     * so the two may arrive in either order.
     */
    private boolean playReady = false;
    private boolean serviceBound = false;

    boolean adShown = false; // 分辨率广告时使用，一个页面的生命周期只显示一次

    private VideoFrameHelper frameHelper;
    private int tabCount;

    /**
     * initVariables reads these extras back; a missing listId defaults to -1 and a missing videoId
     * to 0.
     */
    public static void start(Context context, int listId, int videoId, String videoPath, String recordName) {
        Intent intent = new Intent(context, VideoEditActivity.class);
        intent.putExtra(KEY_LIST_ID, listId);
        intent.putExtra(KEY_VIDEO_ID, videoId);
        intent.putExtra(KEY_VIDEO_PATH, videoPath);
        intent.putExtra(KEY_RECORD_NAME, recordName);
        context.startActivity(intent);
    }

    /**
     * Same extras as start, but the caller receives a result for requestCode.
     */
    public static void startForResult(Activity activity, int requestCode, int listId, int videoId, String videoPath, String recordName) {
        Intent intent = new Intent(activity, VideoEditActivity.class);
        intent.putExtra(KEY_LIST_ID, listId);
        intent.putExtra(KEY_VIDEO_ID, videoId);
        intent.putExtra(KEY_VIDEO_PATH, videoPath);
        intent.putExtra(KEY_RECORD_NAME, recordName);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initStatusBar() {
    }

    /**
     * Order matters here. The SDK must initialise and initVariables must build the frame helper
     * and tab list before initViews reads both. selectTab(0) needs the tab list and the fragment
     * container. The music binder arrives later, asynchronously, in MusicServiceConnection.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On either failure the activity finishes before any content view is set, so onDestroy
        // must cope with null fields.
        if (!AETempUtils.initSDK()) {
            ToastUtils.showShort("初始化失败");
            super.finish();
            return;
        }

        if (!initVariables()) {
            ToastUtils.showShort("获取数据失败");
            finish();
            return;
        }

        setContentView(R.layout.template_activity_ae_temp_edit);

        initViews();

        selectTab(0);

        frameHelper.loadThumbs();

        serviceConnection = new MusicServiceConnection();
        // BIND_AUTO_CREATE creates the service if needed; the binder is then delivered to
        // onServiceConnected.
        bindService(new Intent(mActivity, MusicPlayService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Releases resources in this order: the frame helper, the music binder (under musicLock, so it
     * runs apart from the other locked binder calls), the binding and the service, then any open
     * popups and the reward popup.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (frameHelper != null) {
            frameHelper.release();
            frameHelper = null;
        }

        if (musicBinder != null){
            synchronized (musicLock) {
                musicBinder.releaseMusic();
                musicBinder = null;
            }
        }

        // The connection is non-null only after a successful onCreate, so the unbind and
        // stopService happen only then.
        if (serviceConnection != null) {
            unbindService(serviceConnection);
            serviceConnection = null;

            stopService(new Intent(this, MusicPlayService.class));
        }

        if (textPopup != null && textPopup.isShowing()) {
            textPopup.dismiss();
            textPopup = null;
        }

        if (resolutionPopup != null && resolutionPopup.isShowing()) {
            resolutionPopup.dismiss();
            resolutionPopup = null;
        }

        dismissRewardPopup();
    }

    /**
     * 屏蔽返回事件，视频加成中不能退出页面。
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (progressDialog != null && progressDialog.isShow()) {
                return true;
            }

            // Back is also swallowed while the reward-loading popup is visible.
            if (rewardPopup != null && rewardPopup.isShowing()) {
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 屏蔽所有事件，保证加成时不会响应其他事件。
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (progressDialog != null && progressDialog.isShow()) {
            return true;
        }

        // Returning true marks every touch as consumed, so no view receives it while either the
        // progress dialog or the reward popup is showing.
        if (rewardPopup != null && rewardPopup.isShowing()) {
            return true;
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * Tears the preview down fully: the player and its surface are released and the DrawPad is
     * stopped, so onResume must rebuild them through startPlayer and the prepared callback. The
     * seek view is paused before the player goes away.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (playSeekView != null) {
            playSeekView.changePlayStatus(false);
        }

        if (mediaPlayer != null) {
            // stop throws when the player is in a state that does not allow it; the finally block
            // still releases the player and clears the field.
            try {
                mediaPlayer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }

        if (videoSurface != null) {
            videoSurface.release();
            videoSurface = null;
        }

        if (drawPadView != null) {
            drawPadView.stopDrawPad();
        }

        if (textPopup != null && textPopup.isShowing()) {
            textPopup.dismiss();
            textPopup = null;
        }
    }

    /**
     * A new player is created on every resume, including the first one right after onCreate,
     * because onPause released the previous one.
     */
    @Override
    protected void onResume() {
        super.onResume();

        startPlayer();
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onSaveClick(View view) {
        requestSave();
    }

    private void onStickerAdded(StickerItem sticker) {
        if (playSeekView != null) {
            playSeekView.addSticker(sticker);
        }
    }

    private void onStickerDeleted(StickerItem sticker) {
        if (playSeekView != null) {
            playSeekView.deleteSticker(sticker);
        }
    }

    /**
     * When a sticker's helper tool appears during playback, playback pauses; in every other case
     * the seek bar only redraws. The change is then forwarded to each tab fragment already
     * instantiated that implements the tool listener, and fragments not yet created are skipped.
     */
    private void onStickerToolChanged(StickerItem sticker) {
        if (playSeekView != null) {
            if (sticker != null && sticker.isDrawHelpTool() && playSeekView.isPlaying()) {
                playSeekView.changePlayStatus(false);
            } else {
                playSeekView.invalidate();
            }
        }

        if (tabs != null) {
            for (TabFragmentData item : tabs) {
                if (item.hasInstantiation() && item.getInstance() instanceof StickerView.OnStickerToolChangedListener) {
                    ((StickerView.OnStickerToolChangedListener)item.getInstance()).onToolChanged(sticker);
                }
            }
        }
    }

    /**
     * Only stickers whose detail info has text open the text editor.
     */
    private void onStickerTextClick(StickerItem sticker) {
        if (sticker != null && sticker.getStickerDetailInfo() != null
                && sticker.getStickerDetailInfo().hasText()) {
            showTextEditor(sticker);
        }
    }

    private void onStickerSeek(StickerItem sticker, boolean isDown) {
    }

    /**
     * Set on the music binder: when a track ends it is switched to looping and restarted, so the
     * music keeps repeating under a longer video.
     */
    private final class LoopCompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        }
    }

    /**
     * Clearing musicPath makes every later play, pause and seek skip the music, because each of
     * them requires a non-null path; returning true marks the error as handled.
     */
    private final class MusicErrorListener implements MediaPlayer.OnErrorListener {
        @Override
        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
            ToastUtils.showLong("播放错误，请更换配乐");
            musicPath = null;

            return true;
        }
    }

    /**
     * Each extracted thumbnail redraws the seek bar, which pulls frames through the IBitmapCache
     * built in initViews.
     */
    private final class FrameProgressListener implements VideoFrameHelper.OnProgressListener {
        @Override
        public void onProgress(Bitmap bitmap, long time) {
            if (playSeekView != null) {
                playSeekView.invalidate();
            }
        }
    }

    private final class FrameCompletedListener implements VideoFrameHelper.OnCompletedListener {
        @Override
        public void onCompleted(IBitmapCache cache) {
            // do nothing
        }
    }

    /**
     * The delayed retry from onSavePermissionGranted shows the popup only if a player exists by
     * then; otherwise nothing is shown.
     */
    private void showResolutionPopupIfReady() {
        if (mediaPlayer != null) {
            showResolutionPopup(videoWidth, videoHeight, tabCount);
        }
    }

    // 录制时把贴纸绘制到当前帧上
    private void drawStickers(Canvas canvas, long presentationTimeUs) {
        StickerView stickerView = this.stickerView;
        if (stickerView != null) {
            // Converts microseconds to milliseconds for the sticker timeline, e.g. 2,500,000 us
            // gives 2500 ms.
            stickerView.drawItemForRecord(canvas, (int) (presentationTimeUs / 1000.0F));
        }
    }

    /**
     * Only a MusicControlBinder counts as a bound service; any other binder is ignored.
     */
    private class MusicServiceConnection implements android.content.ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            if (iBinder instanceof MusicPlayService.MusicControlBinder) {
                serviceBound = true;

                // The binder is stored and its loop and error listeners are attached under the
                // lock.
                synchronized (musicLock) {
                    musicBinder = (MusicPlayService.MusicControlBinder) iBinder;
                    musicBinder.setOnCompletionListener(new LoopCompletionListener());
                    musicBinder.setOnErrorListener(new MusicErrorListener());
                }

                // If startPlayback has already run, this is the later of the two events, so
                // playback starts here.
                if (playReady && playSeekView != null) {
                    playSeekView.changePlayStatus(true);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    }

    /**
     * Hands the output path and the source metadata to the config's completion hook, closes the
     * dialog, then sets exportDone so a later startPlayback does not auto-play.
     */
    private void onExportSuccess(String destVideoFile) {
        App.getConfig().config().onVideoEditComplete(this, listId, videoId, recordName, destVideoFile, videoDuration,
                musicEnabled, videoWidth, videoHeight);

        dismissProgressDialog();

        exportDone = true;

        UmengEvent.logVideoEditFinish(videoId);
    }

    private void onExportError(String errorMessage, int error) {
        dismissProgressDialog();

        ToastUtils.showShort("录制失败");

        // The logged message joins the error text and the code with a space, e.g. text "x" and
        // code 5 give "x 5".
        UmengEvent.logVideoEditError(videoId, errorMessage + " " + String.valueOf(error));
    }

    /**
     * The permission list is not read (requestSave passes null). The record directory is recreated
     * if it is missing, then the resolution popup is shown.
     */
    private void onSavePermissionGranted(List<String> permissions) {
        if (!FileUtils.fileExists(App.getConfig().config().getVideoEditRecordDir())) {
            App.getConfig().config().checkStorageDir();
        }

        // mediaPlayer is null between onPause and the next startPlayer; in that case one retry is
        // made after 500 ms.
        if (mediaPlayer == null) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> showResolutionPopupIfReady(), 500);
        } else {
            showResolutionPopup(videoWidth, videoHeight, tabCount);
        }
    }

    /**
     * At the end of the video the music rewinds to 0 and the play status turns off, so the next
     * play starts both from the beginning.
     */
    private void onVideoCompletion(MediaPlayer mediaPlayer) {
        if (musicBinder != null) {
            musicBinder.seekTo(0);
        }

        if (playSeekView != null) {
            playSeekView.changePlayStatus(false);
        }
    }

    /**
     * Returns false when the source file is missing or the frame helper cannot prepare, and
     * onCreate then finishes. Otherwise it sets up thumbnail extraction and the three tab entries.
     */
    private boolean initVariables() {
        listId = getIntent().getIntExtra(KEY_LIST_ID, -1);
        videoId = getIntent().getIntExtra(KEY_VIDEO_ID, 0);
        videoPath = getIntent().getStringExtra(KEY_VIDEO_PATH);
        recordName = getIntent().getStringExtra(KEY_RECORD_NAME);

        if (!FileUtils.fileExists(videoPath)) {
            return false;
        }

        frameHelper = new VideoFrameHelper(videoPath);
        if (!frameHelper.prepare()) {
            return false;
        }

        // Thumbnail height is fixed at 34 dp and the width follows the video's aspect ratio with
        // integer division. For example, a 1080x1920 video at 102 px height gives 1080*102/1920 =
        // 57 px.
        int frameHeight = (int) DensityUtils.dp2px(34.0F);
        int frameWidth =  frameHelper.getVideoWidth() * frameHeight / frameHelper.getVideoHeight();

        frameHelper.setFrameSize(frameWidth, frameHeight);
        frameHelper.setType(1);
        frameHelper.setOnProgressListener(new FrameProgressListener());
        frameHelper.setOnCompletedListener(new FrameCompletedListener());

        tabs = new ArrayList<>();

        // After recreation the fragment manager may already hold the fragment under its tag. It is
        // then re-wired to this activity and hidden, so selectTab alone decides what is visible.
        // Otherwise a factory method is stored, and TabFragmentData creates the fragment from it.
        Fragment musicFragment = getSupportFragmentManager().findFragmentByTag(String.valueOf(FRAGMENT_MUSIC));
        if (musicFragment instanceof VideoEditMusicFragment) {
            ((VideoEditMusicFragment) musicFragment).setAETempMusic(this);

            getSupportFragmentManager()
                    .beginTransaction()
                    .hide(musicFragment)
                    .commitAllowingStateLoss();

            tabs.add(new TabFragmentData(FRAGMENT_MUSIC, "音乐", musicFragment));
        } else {
            tabs.add(new TabFragmentData(FRAGMENT_MUSIC, "音乐", this::createMusicFragment));
        }

        Fragment stickerFragment = getSupportFragmentManager().findFragmentByTag(String.valueOf(FRAGMENT_STICKER));
        if (stickerFragment instanceof VideoEditStickerFragment) {
            ((VideoEditStickerFragment) stickerFragment).setVideoEditSticker(this);

            getSupportFragmentManager()
                    .beginTransaction()
                    .hide(stickerFragment)
                    .commitAllowingStateLoss();

            tabs.add(new TabFragmentData(FRAGMENT_STICKER, "贴纸", stickerFragment));
        } else {
            tabs.add(new TabFragmentData(FRAGMENT_STICKER, "贴纸", this::createStickerFragment));
        }

        Fragment filterFragment = getSupportFragmentManager().findFragmentByTag(String.valueOf(FRAGMENT_FILTER));
        if (filterFragment instanceof VideoEditFilterFragment) {
            ((VideoEditFilterFragment) filterFragment).setAETempFilter(this);

            getSupportFragmentManager()
                    .beginTransaction()
                    .hide(filterFragment)
                    .commitAllowingStateLoss();

            tabs.add(new TabFragmentData(FRAGMENT_FILTER, "滤镜", filterFragment));
        } else {
            tabs.add(new TabFragmentData(FRAGMENT_FILTER, "滤镜", this::createFilterFragment));
        }

        tabCount = 3;

        return true;
    }

    private Fragment createMusicFragment() {
        return VideoEditMusicFragment.newInstance(this);
    }

    private Fragment createStickerFragment() {
        return VideoEditStickerFragment.newInstance(this);
    }

    private Fragment createFilterFragment() {
        return VideoEditFilterFragment.newInstance(this);
    }

    /**
     * The width and height come from the player passed in and the duration from the field; real
     * playback starts from setupDrawPad's delayed task.
     */
    private void onVideoPrepared(MediaPlayer mediaPlayer) {
        videoWidth = mediaPlayer.getVideoWidth();
        videoHeight = mediaPlayer.getVideoHeight();
        videoDuration = this.mediaPlayer.getDuration();

        setupDrawPad(videoWidth, videoHeight);
    }

    /**
     * Starts or pauses the video and the background music together. It is the seek view's
     * play-status listener and is also called from ResolutionSelectListener. Starting playback
     * also hides the sticker icon borders.
     */
    final void setPlayState(boolean isPlaying) {
        if (isPlaying) {
            if (mediaPlayer != null) {
                mediaPlayer.start();
            }

            // Music is touched only while it is enabled and a path is set. This is checked again
            // under musicLock because the music tab and the error listener change these fields.
            if (musicBinder != null && musicEnabled && musicPath != null) {
                synchronized (musicLock) {
                    if (musicEnabled && musicPath != null) {
                        musicBinder.playMusic(musicPath);
                    }
                }
            }

            if (stickerView != null) {
                stickerView.disappearIconBorder();
            }
        } else {
            if (mediaPlayer != null) {
                mediaPlayer.pause();
            }

            if (musicBinder != null && musicEnabled && musicPath != null) {
                synchronized (musicLock) {
                    if (musicEnabled && musicPath != null) {
                        musicBinder.pauseMusic();
                    }
                }
            }
        }
    }

    /**
     * Only seeks made by the user act: playback pauses, then the video, the music and the stickers
     * all move to the offset in milliseconds.
     */
    private void onSeek(float offsetMs, boolean fromUser) {
        if (fromUser && playSeekView != null) {
            playSeekView.changePlayStatus(false);

            if (playSeekView != null && stickerView != null) {
                if (mediaPlayer != null) {
                    mediaPlayer.seekTo((int) offsetMs);

                    if (musicBinder != null && musicEnabled && musicPath != null) {
                        synchronized (musicLock) {
                            if (musicEnabled && musicPath != null) {
                                // The music position wraps with its duration, e.g. a 70,000 ms
                                // offset over a 30,000 ms track seeks to 10,000 ms. A float modulo
                                // by a zero duration gives NaN, which casts to 0.
                                musicBinder.seekTo((int) (offsetMs % musicBinder.getDuration()));
                            }
                        }
                    }

                    stickerView.setProgress(offsetMs);
                }
            }
        }
    }

    /**
     * The field is cleared only when the popup was showing.
     */
    final void dismissRewardPopup() {
        if (rewardPopup != null && rewardPopup.isShowing()) {
            rewardPopup.dismiss();
            rewardPopup = null;
        }
    }

    /**
     * A view layer can be added only while the DrawPad is running; the relative layout is then
     * bound to it and redrawn.
     */
    private void attachViewLayer() {
        if (drawPadView != null && drawPadView.isRunning()) {
            viewLayer = drawPadView.addViewLayer();
            viewLayerLayout.bindViewLayer(viewLayer);
            viewLayerLayout.invalidate();
        }
    }

    /**
     * Output size comes from computeScale when the video size is known, which keeps the video's
     * aspect ratio; otherwise it is the resolution's own width and height.
     */
    final void startRecord(int presetWidth, int presetHeight, int frameRate, EResolution resolution) {
        float scaleValue = computeScale(resolution);

        int recordWidth = resolution.getWidth();
        int recordHeight = resolution.getHeight();

        // -1 means the video size is unknown. For example, a 1080x1920 video with a 720x1280
        // resolution gives a scale of 1280/1920 and a 720x1280 output.
        if (scaleValue != -1) {
            recordWidth = (int) (videoWidth * scaleValue);
            recordHeight = (int) (videoHeight * scaleValue);
        }

        DDLog.d(TAG, "mVideoWidth = " + videoWidth + " mVideoHeight = " + videoHeight + " scaleValue = " + scaleValue);
        DDLog.d(TAG, "recordWidth = " + recordWidth + " recordHeight = " + recordHeight);

        // The save is logged without a callback.
        App.getConfig().config().logAETempSave(videoId, listId).enqueue(null);

        if (drawPadView != null) {
            playSeekView.changePlayStatus(false);
        }

        // 生成文件名
        String recordRoot = App.getConfig().config().getVideoEditRecordDir();
        // The file name is the record dir, the record name, the formatted current time and .mp4.
        String destVideoFileName = recordRoot + recordName + "_"
                + DateFormatController.getInstance().formatFileDate(System.currentTimeMillis())
                + ".mp4";

        // If the name is taken, _1, _2 and so on are appended until a free name is found; the time
        // is read again on each pass.
        int index = 1;
        while (FileUtils.fileExists(destVideoFileName)) {
            destVideoFileName = recordRoot + recordName + "_"
                    + DateFormatController.getInstance().formatFileDate(System.currentTimeMillis())
                    + "_"
                    + index++
                    + ".mp4";
        }

        VideoEditTask task = new VideoEditTask(videoPath, destVideoFileName);
        task.setDestVideoSize(recordWidth, recordHeight, frameRate);

        // With music enabled the audio is replaced by musicPath, which is null after
        // switchMusicToRaw; when music is silenced there is no replacement and the volume is 0.
        if (musicEnabled) {
            task.setReplaceAudio(musicPath);
        } else {
            task.setReplaceAudio(null);
            task.setVolume(0);
        }

        task.setVideoFilter(filterType);

        // 设置Sticker
        if (stickerView != null) {
            // The sticker view is set up with the output size, the source size and the frame rate
            // before the task starts calling drawStickers for each frame.
            stickerView.resetRecord(recordWidth, recordHeight, videoWidth, videoHeight, frameRate);
        }
        task.setStickerListener(this::drawStickers);

        // A final copy lets the completion lambda capture the chosen name.
        String destVideoFile = destVideoFileName;
        task.setOnProgressListener(percent -> updateProgressDialog(percent));
        task.setOnCompleteListener(() -> onExportSuccess(destVideoFile));
        task.setOnErrorListener((serr, what) -> onExportError(serr, what));

        // The dialog is shown before the task starts, so touch and back input stay blocked for the
        // whole export.
        showProgressDialog();

        task.start();

        UmengEvent.logVideoEditStart(videoId);
    }

    /**
     * index serves as both the tab position and the TabFragmentData id. The method returns early
     * on a reselect or when no entry has that id. The previous fragment is hidden and the new one
     * shown.
     */
    private void selectTab(int index) {
        if (currentTabId == index) {
            return;
        }

        Fragment fragment = null;
        Fragment hideFragment = null;

        for (TabFragmentData data : tabs) {
            if (data.getId() == index) {
                fragment = data.getInstance();
            }

            if (data.getId() == currentTabId) {
                hideFragment = data.getInstance();
            }
        }

        if (fragment == null) {
            return;
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        if (hideFragment != null) {
            ft.hide(hideFragment);
        }

        // The first time, the fragment is added under its id tag, which is the tag initVariables
        // looks up after recreation; after that it is only shown.
        if (!fragment.isAdded()) {
            ft.add(R.id.container_fl, fragment, String.valueOf(index));
        } else {
            ft.show(fragment);
        }

        ft.commitAllowingStateLoss();

        currentTabId = index;
    }

    /**
     * Skipped once the dialog is gone or the player has been released. percent is capped at 100
     * and then truncated, e.g. 100.7 shows 100 and 42.9 shows 42.
     */
    private void updateProgressDialog(float percent) {
        if (progressDialog != null && mediaPlayer != null) {
            progressDialog.setProgress((int) (percent > 100 ? 100 : percent));
        }
    }

    /**
     * Fits the video's aspect inside the resolution's box. Returns -1 when the video size is still
     * unknown.
     */
    private float computeScale(EResolution resolution) {
        if (videoWidth == 0 || videoHeight == 0) {
            return -1;
        }

        float scale;

        // If the target is at least as wide relative to its height as the video, height limits the
        // scale; otherwise width does. For example, a 1920x1080 target and a 1080x1920 video give
        // 1.78 >= 0.5625, so the scale is 1080/1920 = 0.5625 and the output is 607x1080.
        if (1.0f * resolution.getWidth() / resolution.getHeight() >= 1.0f * videoWidth / videoHeight) {
            scale = 1.0f * resolution.getHeight() / videoHeight;

        } else {
            scale = 1.0f * resolution.getWidth() / videoWidth;
        }

        return scale;
    }

    /**
     * Any earlier dialog is released first, so only one is tracked.
     */
    private void showProgressDialog() {
        dismissProgressDialog();

        progressDialog = new AETempProgressDialog();
        progressDialog.show(mActivity);
        progressDialog.setProgress(0);
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.release();
            progressDialog = null;
        }
    }

    /**
     * Ignored while an export is running.
     */
    private void showResolutionPopup(int presetWidth, int presetHeight, int frameRate) {
        if (progressDialog != null && progressDialog.isShow()) {
            return;
        }

        // The popup and its listener are created once per activity, so the preset values from the
        // first call are kept for every later save.
        if (resolutionPopup == null) {
            resolutionPopup = new SelectResolutionPopupWindow(this, EResolution.SUPER);
            resolutionPopup.setOnSelectListener(new ResolutionSelectListener(this, presetWidth, presetHeight, frameRate));
        }

        resolutionPopup.show(this);
    }

    @Override
    public void addStick(int id, StickerDetailInfo info) {
        if (playSeekView == null || stickerView == null) {
            return;
        }

        // Capped at 15: with 15 stickers placed and none currently selected, a new one is refused;
        // when a sticker is selected this check is skipped.
        if (stickerView.getCurrentSticker() == null && stickerView.getStickerCount() + 1 > 15) {
            ToastUtils.showLong("您已经添加太多的贴纸了，放不下了哦");
            return;
        }

        playSeekView.changePlayStatus(false);

        stickerView.addSticker(id, info);
    }

    /**
     * Runs the DrawPad in AUTO_FLUSH mode with recording paused, since this is a preview. The size
     * callback does nothing.
     */
    private void setupDrawPad(int videoWidth, int videoHeight) {
        drawPadView.setUpdateMode(DrawPadUpdateMode.AUTO_FLUSH, 25);
        drawPadView.pauseDrawPadRecord();
        // On each runtime tick of the DrawPad, the seek bar and the stickers are synced to the
        // player.
        drawPadView.setOnDrawPadRunTimeListener((drawPad, presentationTimeUs) -> syncProgress(drawPad, presentationTimeUs));

        drawPadView.setDrawPadSize(videoWidth, videoHeight,
                (width, height) -> {
                    // do nothing now
                });

        // Playback starts 300 ms later on the main thread, through startPlayback.
        new Handler(Looper.getMainLooper()).postDelayed(() -> startPlayback(), 300);
    }

    /**
     * While playback runs, the player's current position in milliseconds drives both the seek bar
     * and the sticker timeline.
     */
    private void syncProgress(DrawPad drawPad, long presentationTimeUs) {
        if (playSeekView != null && mediaPlayer != null && stickerView!= null && playSeekView.isPlaying()) {
            float position = mediaPlayer.getCurrentPosition();

            playSeekView.seek(position);
            stickerView.setProgress(position);
        }
    }

    @SuppressLint("CheckResult")
    private void requestSave() {
        // A live player is required; without one a failure toast is shown and nothing else
        // happens.
        if (mediaPlayer == null) {
            ToastUtils.showShort("保存失败");
            return;
        }

        // On grant the action is called with null instead of the granted list; on denial nothing
        // happens.
        Action<List<String>> action = (data) -> {
            onSavePermissionGranted(data);
        };

        UserPermissionUtils.requestStoragePermission(mActivity, new UserPermissionUtils.PermissionListener() {
            @Override
            public void onGranted(List<String> permissions) {
                action.onAction(null);
            }

            @Override
            public void onDenied(List<String> permissions) {
                // do nothing
            }

            @Override
            public String getReasonText() {
                return PermissionDialog.ACTION_MESSAGE_TEMP_SAVE_VIDEO;
            }

            @Override
            public String getDeniedText() {
                return "视频保存需要使用存储权限，请您授权该权限";
            }
        });
    }

    /**
     * Finds the views, builds the tab bar and the thumbnail cache, and wires the click, seek and
     * sticker listeners.
     */
    private void initViews() {
        drawPadView  = findViewById(R.id.drawpad_view);
        playSeekView = findViewById(R.id.play_seek_view);
        // This local TabLayout hides the tabs field, so the loop below reads this.tabs to add one
        // tab per entry in list order, keeping positions equal to ids.
        TabLayout tabs = findViewById(R.id.effect_tab_view);
        viewLayerLayout = findViewById(R.id.view_layer_rl);
        stickerView = findViewById(R.id.stick_view);

        tabs.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabs.setTabTextColors(Color.argb((int)(255 * 0.4), 255, 255, 255), Color.WHITE);
        tabs.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.template_theme_color));
        for (TabFragmentData item : this.tabs) {
            tabs.addTab(tabs.newTab().setText(item.getName()));
        }

        playSeekView.setThumbSize(frameHelper.getFrameWidth(), frameHelper.getFrameHeight());
        // The thumbnail cache is backed by frameHelper. An index past the frames extracted so far
        // falls back to frame 0, and null is returned only when no frame exists. add and clear do
        // nothing, and size always reports 25.
        playSeekView.setThumbCache(new IBitmapCache() {
            @Override
            public Bitmap get(int time) {
                if (time < frameHelper.getFrameCount()) {
                    return frameHelper.getFrame(time);
                } else if (frameHelper.getFrameCount() > 0) {
                    return frameHelper.getFrame(0);
                }

                return null;
            }

            @Override
            public void add(Bitmap bitmap) {

            }

            @Override
            public void clear() {

            }

            @Override
            public int size() {
                return 25;
            }
        });

        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        findViewById(R.id.title_back_iv).setOnClickListener(this::onBackClick);
        findViewById(R.id.save_tv).setOnClickListener(this::onSaveClick);

        playSeekView.setOnPlayStatusChangedListener(status -> setPlayState(status));
        playSeekView.setOnSeekListener(this::onSeek);
        playSeekView.setOnStickerSeekListener(this::onStickerSeek);
        stickerView.setOnStickerAddListener(this::onStickerAdded);
        stickerView.setOnStickerDeleteListener(this::onStickerDeleted);
        stickerView.setOnStickerToolVisibleListener(this::onStickerToolChanged);
        stickerView.setOnStickerTextClickListener(this::onStickerTextClick);
    }

    /**
     * Needs a player and a DrawPad that starts successfully; if no video layer is created, it
     * stops before making the surface.
     */
    private void startPlayback() {
        // 播放视频
        if (mediaPlayer != null && drawPadView != null && drawPadView.startDrawPad()) {
            videoLayer = drawPadView.addVideoLayer(videoWidth, videoHeight, null);

            if (videoLayer == null) {
                return;
            }

            // The player renders into the video layer's texture through this Surface, which
            // onPause releases.
            videoSurface = new Surface(videoLayer.getVideoTexture());
            mediaPlayer.setSurface(videoSurface);

            if (playSeekView != null) {
                playSeekView.setMax(videoDuration);
                playSeekView.setStickerMinValue(2000.0F);

                playReady = true;

                // Playback starts automatically only if the music service is bound, no export has
                // finished and no dialog is showing; otherwise it seeks to 1 ms.
                if (serviceBound && !exportDone && (progressDialog == null || !progressDialog.isShow())) {
                    playSeekView.changePlayStatus(true);
                } else {
                    mediaPlayer.seekTo(1);
                }
            }

            attachViewLayer();

            // The player and the layer are new after each resume, so the stored filter and the
            // music choice are applied again here.
            switchFilterTo(filterType);

            if (!musicEnabled) {
                musicSilence();
            } else if (musicPath != null) {
                switchMusicToPath(musicPath);
            }
        }
    }

    /**
     * Prepares asynchronously, and onVideoPrepared continues the chain. Errors from setDataSource
     * and prepareAsync are logged and not rethrown, and the error listener returns false.
     */
    private void startPlayer() {
        mediaPlayer = new MediaPlayer();

        try {
            mediaPlayer.setDataSource(videoPath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        mediaPlayer.setOnPreparedListener(mp -> onVideoPrepared(mp));
        mediaPlayer.setOnCompletionListener(mp -> onVideoCompletion(mp));
        mediaPlayer.setOnErrorListener((mp, what, extra) -> false);

        try {
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The text is limited to 50 characters, and each change is written straight into the sticker.
     */
    private void showTextEditor(StickerItem sticker) {
        textPopup = new SelectTextPopupWindow.Builder(mActivity)
                .setText(sticker.getText())
                .setMaxLength(50)
                .setOnTextChangedListener((popup, text) -> sticker.setText(text))
                .build();

        textPopup.show();
    }

    /**
     * The filter is stored even when there is no video layer, so startPlayback can apply it later
     * and startRecord can pass it to the export task.
     */
    @Override
    public void switchFilterTo(FilterLibrary.FilterType type) {
        filterType = type;

        if (videoLayer != null) {
            videoLayer.switchFilterTo(FilterLibrary.getFilterObject(BaseApplication.getContext(), type));
        }
    }

    /**
     * Mutes the video's own sound so the chosen track replaces it. The track starts here only
     * during playback; otherwise setPlayState plays it on the next start.
     */
    @Override
    public void switchMusicToPath(String path) {
        musicEnabled = true; // 自定义音乐使能
        musicPath = path;

        if (mediaPlayer != null) {
            mediaPlayer.setVolume(0.0f, 0.0f);
        }

        if (musicBinder != null) {
            // 加锁后再次确认仍在播放
            if (playSeekView != null && playSeekView.isPlaying()) {
                synchronized (musicLock){
                    if (playSeekView != null && playSeekView.isPlaying()) {
                        musicBinder.playMusic(path);
                    }
                }
            }
        }
    }

    /**
     * Restores the video's own sound at full volume and pauses the background music. musicEnabled
     * stays true with a null path, so startRecord passes a null replacement audio.
     */
    @Override
    public void switchMusicToRaw() {
        musicEnabled = true;
        musicPath = null;

        if (mediaPlayer != null) {
            mediaPlayer.setVolume(1.0f, 1.0f);
        }

        if (musicBinder != null) {
            synchronized (musicLock) {
                musicBinder.pauseMusic();
            }
        }
    }

    /**
     * Mutes both sources. With musicEnabled false, startRecord exports with volume 0 and
     * startPlayback applies the silence again after each resume.
     */
    @Override
    public void musicSilence() {
        musicEnabled = false;
        musicPath = null;

        if (mediaPlayer != null) {
            mediaPlayer.setVolume(0.0f, 0.0f);
        }

        if (musicBinder != null) {
            synchronized (musicLock) {
                musicBinder.pauseMusic();
            }
        }
    }
}
