/*
 * Turns a list of image paths into a slideshow video: SlideDataLoader resolves the images into
 * slideSources, which feed a draggable horizontal thumbnail list and the animation controller
 * behind SlideSurfaceView's preview. Background music plays through a bound MusicPlayService, and
 * the seek bar drives both the surface time and the music position. The status field moves from
 * LOADING to PREVIEW, then to ENCODING and back to PREVIEW or to FAILED. It decides which
 * containers are visible and which clicks are accepted. Recording hands the controller, music,
 * resolution and slides to SlideRecordVideoService, whose progress arrives as local broadcasts.
 * After a finish broadcast, a popup offers upload (with login), share or viewing, and
 * videoRecorded is cleared by any edit that would change the output.
 */
package com.soldaren.wallpaper.slide;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.melnodex.componentbase.template.config.OnRewardVerifyListener;
import com.soldaren.common.engine.MusicPlayService;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.share.ShareMedia;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.ui.view.popup.CenterPopupWindow;
import com.soldaren.common.ui.view.dialog.DDAlertDialog;
import com.soldaren.common.ui.view.DownloadProgressButton;
import com.soldaren.commonres.ui.RewardLoadingPopupWindow;
import com.soldaren.common.ui.view.recycler.SafeLinearLayoutManager;
import com.soldaren.common.utils.CacheUtil;
import com.soldaren.common.utils.DensityUtil;
import com.soldaren.common.utils.FileUtil;
import com.soldaren.common.utils.SPUtil;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.adapter.SlidePreviewPicAdatper;
import com.soldaren.wallpaper.data.file.cache.DirManager;
import com.soldaren.wallpaper.data.file.cache.EExternalCacheDir;
import com.soldaren.wallpaper.data.file.cache.EExternalFileDir;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.model.SlideSourceData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.ui.upload.UploadEntranceActivity;
import com.soldaren.wallpaper.user.UserMadeActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;
import com.soldaren.wallpaper.utils.WallpaperShareUtils;
import com.soldaren.wallpaper.utils.advertisement.rewardad.WallpaperddRewardAd;
import com.soldaren.wallpaper.view.UserLoginPopup;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 图片预览页面
 */
@StatisticsPage("图片转视频")
public class SlidePreviewActivity extends BaseActivity {
	public static final String DEFAULT_MUSIC_NAME = "default.mp3";

	// 上次使用的分辨率类型
	private static final String PREF_RESOLUTION_LAST = "pref_resolution_last";
	// 曾经使用过极高清的提示
	private static final String PREF_RESOLUTION_SUPER_TIP = "pref_resolution_super_tip";

	/**
	 * Request code passed to SlideSelectMusicActivity.startForResult; onActivityResult acts only
	 * when both this code and RESULT_OK match.
	 */
	private static final int REQUEST_SELECT_MUSIC = 100;
	// 2s后隐藏控制条
	private static final long HIDE_CONTROLS_DELAY_MS = 2000;
	private static final String TAG = SlidePreviewActivity.class.getSimpleName();
	// 相册绝对路径
	public static final String SLIDE_ABSOLUTE_DIR = DirManager.getInstance().getExternalFileDir(EExternalFileDir.USER_SLIDE);
	// 图片缓存路径
	public static final String SLIDE_CACHE_DIR = DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.RECORD);

	/**
	 * Bundle keys shared by start() and parseIntent(); renaming one side breaks the hand-off and
	 * makes onCreate close the page because the path list reads as null.
	 */
	private static final String EXTRA_DATAS = "key_datas";
	private static final String EXTRA_FROM = "key_from";
	private static final String EXTRA_FROM_NAME = "key_from_name";
	private static final String EXTRA_FROM_ID = "key_from_id";

	/**
	 * 启动本页面的方法
	 *
	 * @param context 上下文
	 * @param from 来源页面
	 * @param paths 图片列表
	 */
	public static void start(Context context, String from, String fromName, int fromId, ArrayList<String> paths) {
		// The paths list must be non-empty, otherwise parseIntent returns false and onCreate
		// finishes the activity straight away with a toast.
		Intent intent = new Intent(context, SlidePreviewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putStringArrayList(EXTRA_DATAS, paths);
		bundle.putString(EXTRA_FROM, from);
		bundle.putString(EXTRA_FROM_NAME, fromName);
		bundle.putInt(EXTRA_FROM_ID, fromId);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	private ViewGroup rootView;
	private RelativeLayout surfaceContainer;
	private SlideSurfaceView surfaceView;
	private FrameLayout seekBarContainer;
	private SeekBar seekBar;    //播放条
	private ImageView playButton;   //播放按钮
	private TextView totalTimeText;//总时长
	private TextView progressText;//进度
	private FrameLayout loadingContainer;
	private ImageView loadingAnim;
	private TextView loadingProgressText;
	private FrameLayout failedContainer;
	private TextView failedPromptText;
	private RecyclerView picList;
	private CenterPopupWindow recordFinishPopup;
	private TextView selectTotalTimeText;//选择框的总时间
	private FrameLayout encodingContainer;
	private ImageView encodingAnim;//编码动画
	private TextView encodingProgressText;
	private TextView selectMusicText; // 选择的音乐名字
	private ResolutionSelectView resolutionSelectView; // 分辨率选择布局
	private DownloadProgressButton recordButton;//录制按钮
	private DDAlertDialog confirmDialog;
	private DDAlertDialog extraDialog;
	private RewardLoadingPopupWindow rewardPopup;

	private ArrayList<String> imagePaths;//图片完整路径列表
	private ArrayList<SlideSourceData> slideSources;//图片列表信息
	private SlidePreviewPicAdatper picAdapter;
	private SlideTranslationAnimationController animationController;//图片列表播放的控制器
	private String musicPath;//背景音乐的完整路径
	private String musicId;//背景音乐的id
	private String musicUrl;//背景音乐的地址

	/**
	 * Captured in onPause and read in onResume; MusicServiceConnection also sets it to true so
	 * that playback starts automatically once the service binds.
	 */
	private boolean wasPlayingBeforePause;//暂停前是否在播放
	private EResolution resolution;//分辨率
	private SlideStayTime stayTime;//每张图片的停留时间
	/**
	 * Set only through setStatus, and only once all containers are bound; RecordClickListener,
	 * ItemChildClickListener and the music/duration pickers read it to reject actions during
	 * loading or encoding.
	 */
	private PreviewStatus status; // 预览状态 -- 用来编辑播放录制的状态的
	/**
	 * True between onResume and onPause; MusicServiceConnection starts playback immediately only
	 * when this is true.
	 */
	private boolean resumed; // 页面是否处于前台
	/**
	 * Cleared whenever music, resolution, duration, slide order or slide count changes; when set,
	 * a record click asks before encoding the same settings again.
	 */
	private boolean videoRecorded; // 当前设置是否已录制过视频
	/**
	 * Set once a recording finishes and never cleared; finish() reports it when the user confirms
	 * leaving.
	 */
	private boolean hasRecorded; // 是否曾经录制过视频
	private MusicPlayService.MusicControlBinder musicBinder; // 音乐播放服务
	private EncodeReceiver encodeReceiver; // 视频录制完成广播接收
	private ServiceConnection musicConnection; // 音乐播放服务连接
	private SlideDataLoader dataLoader; // 加载数据
	private Runnable hideControlsRunnable;// 隐藏控制条的任务
	private String outputPath; // 生成的视频的路径
	private String fromPage; // 来自哪个页面
	private String fromName; // 来自哪张专辑、标题等
	private int fromId; // 来自哪张专辑等id

	/**
	 * Once a rewarded ad has been shown, later recordings in this activity instance skip the ad
	 * even after the resolution changes.
	 */
	private boolean rewardUnlocked; // 奖励已被解锁

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Consumes every touch while the reward loading popup is up, so no view underneath can be
		// tapped until the ad flow dismisses it.
		if (rewardPopup != null && rewardPopup.isShowing()) {
			return true;
		} else {
			return super.dispatchTouchEvent(ev);
		}
	}

	private DDAlertDialog encodingWarningDialog = null;//编码警告Dialog


	@Override
	public void finish() {
		// Outside ENCODING the real close happens only through super.finish() inside the confirm
		// button. While encoding, only a warning is shown and the page stays open. Other paths
		// that must leave without asking call super.finish() directly.
		if (status != PreviewStatus.ENCODING) {
			confirmDialog = new DDAlertDialog.Builder(mActivity)
					.setTitle("确定要退出么？")
					.setButtonStyle(1)
					.setRightButton("取消", null)
					.setLeftButton("确定", (dialog) -> {
						UmengEvent.logSlidePreviewBack(fromPage, hasRecorded ? "已录制" : "未录制");
						super.finish();
						dialog.dismiss();
					})
					.show();
		} else {
			encodingWarningDialog = new DDAlertDialog.Builder(mActivity)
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
		// The music picker returns path, name, url and id as string extras; only path existence
		// and an id change decide whether anything is applied.
		if (requestCode == REQUEST_SELECT_MUSIC && resultCode == RESULT_OK) {//选择配乐的回调
			String path = data.getStringExtra("key_music_path");
			String name = data.getStringExtra("key_music_name");
			String url = data.getStringExtra("key_music_url");
			String id = data.getStringExtra("key_music_id");
			// A missing file (for example a failed download) keeps the previous music untouched
			// and only logs and toasts the failure.
			boolean fileExists = FileUtil.fileExists(path);
			if (fileExists) {//存在选择的音乐
				// Choosing the already selected id is a no-op: the preview keeps running and
				// videoRecorded is left as it was.
				if (musicId == null || !musicId.equals(id)) {//选择了别的音乐
					this.musicPath = path;
					this.musicUrl = url;
					this.musicId = id;
					// New music means an existing recording no longer matches the current
					// settings.
					videoRecorded = false;
						if (selectMusicText != null) {
							selectMusicText.setText(name);
						}
						// During ENCODING or LOADING the new music is stored but playback is not
						// restarted; in PREVIEW the surface rewinds to 0 and startPreview plays
						// the new path from the beginning.
						if (status == PreviewStatus.PREVIEW) {//预览状态下从头播放
							if (surfaceView != null) {
								surfaceView.setTime(0);//surfaceView 从头开始播放
							}
							startPreview();//选好音乐后开始播放
						}
				}
			} else {//不存在选择的音乐
				UmengEvent.logSlidePreviewStatus("select_music_failed");
				ToastUtil.showShort("选择配乐失败");
			}
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallpaperdd_activity_slide_preview);
		// parseIntent also initializes resolution, stayTime and status, which initViews and
		// startLoading read, so it has to run before them.
		if (!parseIntent()) {
			DDLog.e(TAG, "onCreate: 打开页面失败！");
			ToastUtil.showShort("打开页面失败！");
			super.finish();
			return;
		}
		UmengEvent.logSlidePreviewCreate(fromPage, fromName, fromId);
		initViews();
		// Loading is asynchronous; views switch to PREVIEW and the music service is bound only in
		// SlideLoadListener.onFinish.
		startLoading();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// View fields are nulled so that late callbacks (loader, receiver, delayed runnables,
		// surface listeners) fall through their null checks instead of touching a destroyed
		// layout.
		surfaceView = null;
		seekBar = null;
		playButton = null;
		totalTimeText = null;
		progressText = null;
		loadingProgressText = null;
		picList = null;
		selectTotalTimeText = null;
		// Music is paused and released through the binder before unbinding, while the binder
		// reference is still usable.
		if (musicBinder != null) {
			musicBinder.pauseMusic();
			musicBinder.releaseMusic();
		}
		// musicConnection exists only after loading finished, so unbind and stopService run only
		// when a bind was actually made.
		if (musicConnection != null) {
			this.unbindService(musicConnection);
			musicConnection = null;
			stopService(new Intent(this, MusicPlayService.class));
		}
		musicBinder = null;
		// The receiver is registered lazily on the first recording and unregistered here, on the
		// same application-context LocalBroadcastManager.
		if (encodeReceiver != null) {
			LocalBroadcastManager.getInstance(CommonUtils.getAppContext()).unregisterReceiver(encodeReceiver);
			encodeReceiver = null;
		}
		// Cancels a pending hide of the play button before the runnable reference is dropped.
		CommonUtils.removeCallbacks(hideControlsRunnable);
		hideControlsRunnable = null;
		if (confirmDialog != null && confirmDialog.isShowing()) {//dialog还存在时
			confirmDialog.dismiss();
			confirmDialog = null;
		}
		if (extraDialog != null && extraDialog.isShowing()) {
			extraDialog.dismiss();
			extraDialog = null;
		}
		if (recordFinishPopup != null) {
			recordFinishPopup.dismiss();
		}
		dismissRewardPopup();
		imagePaths = null;
		slideSources = null;
		animationController = null;
		picAdapter = null;
		itemTouchHelper = null;
		// Cancels loading and detaches the listener so SlideLoadListener callbacks cannot fire
		// into the nulled fields above.
		if (dataLoader != null) {
			dataLoader.cancel();
			dataLoader.setLoadListener(null);
			dataLoader = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			UmengEvent.logSlidePreviewClick("back键退出页面");
			// Back is swallowed while the reward popup is showing; otherwise it goes to the
			// default handling, which calls the overridden finish() and its confirm dialog.
			if (rewardPopup != null && rewardPopup.isShowing()) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Records whether the slideshow was running so onResume can resume only what the user had
		// playing.
		wasPlayingBeforePause = surfaceView != null && surfaceView.isRunning();
		resumed = false;
		if (wasPlayingBeforePause) {
			pausePreview();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		// Resumes only in PREVIEW, so a pause during LOADING or ENCODING never restarts the
		// preview, and only if the surface is not already running.
		if (status == PreviewStatus.PREVIEW && wasPlayingBeforePause && surfaceView != null && !surfaceView.isRunning()) {
			startPreview();
		}
	}

	/**
	 * 初始化布局
	 */
	private void initViews() {
		rootView = findViewById(R.id.root_view);
		TextView titleNameText = findViewById(R.id.title_name_tv);
		surfaceContainer = findViewById(R.id.surface_rl);
		surfaceView = findViewById(R.id.surface_view);
		playButton = findViewById(R.id.play_iv);
		seekBarContainer = findViewById(R.id.seek_bar_fl);
		seekBar = findViewById(R.id.slide_seek_bar_view);
		totalTimeText = findViewById(R.id.total_tv);
		progressText = findViewById(R.id.progress_tv);
		loadingContainer = findViewById(R.id.loading_fl);
		loadingAnim = findViewById(R.id.loading_anim_iv);
		loadingProgressText = findViewById(R.id.loading_progress_tv);
		failedContainer = findViewById(R.id.failed_fl);
		failedPromptText = findViewById(R.id.failed_prompt_tv);
		picList = findViewById(R.id.preview_pic_rv);
		selectTotalTimeText = findViewById(R.id.select_total_time_tv);
		encodingContainer = findViewById(R.id.encoding_fl);
		encodingAnim = findViewById(R.id.encoding_anim_iv);
		encodingProgressText = findViewById(R.id.encoding_progress_tv);
		selectMusicText = findViewById(R.id.select_music_tv);
		resolutionSelectView = findViewById(R.id.resolution_select_view);
		recordButton = findViewById(R.id.record_btn);
		// 如果不显示广告，隐藏广告提示
		if (!WallpaperddRewardAd.isShowRewardAd(1002)) {
			// With the reward ad off for id 1002 (the same id checked in checkRewardThenRecord),
			// the ad hint is removed and the resolution row is shrunk to 50dp to close the gap.
			findViewById(R.id.resolution_ad_tip_ll).setVisibility(View.GONE);
			RelativeLayout selectResolutionLayout = findViewById(R.id.select_resolution_ll);
			ViewGroup.LayoutParams layoutParams = selectResolutionLayout.getLayoutParams();
			layoutParams.height = (int) DensityUtil.dp2px(50);
			selectResolutionLayout.setLayoutParams(layoutParams);
		}

		// 设置标题
		titleNameText.setText("图片转视频");

		// The adapter and the animation controller are handed the same slideSources list, which
		// parseIntent created empty; loader callbacks fill it through the adapter.
		initPicList();

		// setPreview(true) puts the controller in preview mode; startRecording switches it to
		// false, and the finish, cancel and failure paths switch it back.
		animationController = new SlideTranslationAnimationController(slideSources);
		animationController.setPreview(true);

		// The controller's stay time and the seek bar maximum set by applyStayTime must match, or
		// the progress bar and the animation disagree on length.
		animationController.setStayTime(stayTime.getStayTime());
		surfaceView.setSlideAnimationController(animationController);
		// Runs while slideSources is still empty, so the total starts at 0:00; onFinish calls it
		// again once every slide is loaded.
		applyStayTime(stayTime);
		updateProgress(0);
		onResolutionChanged(resolution);

		//为各种组件设置监听
		findViewById(R.id.title_back_iv).setOnClickListener(new BackClickListener());
		surfaceContainer.setOnClickListener(new PreviewClickListener());
		surfaceView.setOnProgressChangedListener(new ProgressListener());
		surfaceView.setOnPlayFinishListener(new PlayFinishListener());
		seekBar.setOnSeekBarChangeListener(new SeekBarListener());
		playButton.setOnClickListener(new PlayPauseClickListener());
		// The selector opens on the resolution restored from preferences in parseIntent.
		resolutionSelectView.setDefaultResolution(resolution);
		resolutionSelectView.setOnSelectListener(new ResolutionSelectListener());
		findViewById(R.id.failed_tv).setOnClickListener(new EncodingFailedClickListener());
		findViewById(R.id.select_total_time_ll).setOnClickListener(new StayTimeClickListener());
		findViewById(R.id.select_music_ll).setOnClickListener(new SelectMusicClickListener());
		recordButton.setOnClickListener(new RecordClickListener());

		findViewById(R.id.cancel_tv).setOnClickListener(new CancelClickListener());
	}

	/**
	 * 配置图片列表
	 */
	private void initPicList() {
		// Dragging is wired now but switched off during loading and encoding, and switched back on
		// in onFinish and when encoding ends.
		picAdapter = new SlidePreviewPicAdatper(slideSources);
		itemTouchHelper = new ItemTouchHelper(new ItemDragAndSwipeCallback(picAdapter));
		itemTouchHelper.attachToRecyclerView(picList);
		picAdapter.enableDragItem(itemTouchHelper);//支持拖动排序
		picAdapter.setOnItemChildClickListener(new ItemChildClickListener());
		picAdapter.setOnItemDragListener(new ItemDragListener());
		// A horizontal, non-reversed list, so thumbnail order matches the order of the shared
		// slideSources list that the controller plays.
		picList.setLayoutManager(new SafeLinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
		picList.addItemDecoration(new SlidePreviewItemDecoration());
		picList.setAdapter(picAdapter);
	}

	/**
	 * 解析页面参数
	 *
	 * @return 如果为 true，参数正常；如果为 false，参数异常
	 */
	private boolean parseIntent() {
		imagePaths = getIntent().getStringArrayListExtra(EXTRA_DATAS);//从intent中拿到图片列表信息
		fromPage = getIntent().getStringExtra(EXTRA_FROM);
		fromName = getIntent().getStringExtra(EXTRA_FROM_NAME);
		fromId = getIntent().getIntExtra(EXTRA_FROM_ID, -1);
		slideSources = new ArrayList<>();
		// The last used resolution is stored by ordinal, with SUPER as the default. Reordering
		// EResolution would silently change what a saved value maps to, and a stored ordinal past
		// the end would throw here.
		int reoslutionOrdinal = SPUtil.loadPrefInt(mActivity, PREF_RESOLUTION_LAST, EResolution.SUPER.ordinal());
		resolution = EResolution.values()[reoslutionOrdinal];
		stayTime = SlideStayTime.TIME3;
		status = PreviewStatus.LOADING;
		wasPlayingBeforePause = false;
		videoRecorded = false;
		hasRecorded = false;
		// Only a null or empty path list is rejected; individual paths are not checked here.
		return imagePaths != null && imagePaths.size() > 0;
	}

	/**
	 * 开始加载图片数据
	 */
	private void startLoading() {
		// Reapplies the LOADING status set in parseIntent, now that initViews has bound the
		// containers setStatus needs.
		setStatus(status);//进入加载状态
		dataLoader = new SlideDataLoader(imagePaths);
		dataLoader.setLoadListener(new SlideLoadListener());
		dataLoader.start();
	}

	/**
	 * Pauses picture and music together and shows the play button; a selected play button means
	 * playing, which hideControlsAfter relies on.
	 */
	private void pausePreview() {
		if (surfaceView != null) {
			surfaceView.pause();
		}
		if (musicBinder != null) {
			musicBinder.pauseMusic();
		}
		if (playButton != null) {
			playButton.setSelected(false);
		}
		showPlayButton();//暂停后把play按钮显示出来
	}

	/**
	 * Plays musicPath from the binder; until the music service connects, only the picture starts.
	 * The play button hides after 2 seconds.
	 */
	private void startPreview() {
		if (surfaceView != null) {
			surfaceView.start();
		}
		if (musicBinder != null) {
			musicBinder.playMusic(musicPath);
		}
		if (playButton != null) {
			playButton.setSelected(true);
		}
		// 播放后延迟隐藏play按钮
		hideControlsAfter(HIDE_CONTROLS_DELAY_MS);
	}

	/**
	 * 关闭奖励加载弹窗
	 */
	private void dismissRewardPopup() {
		// The reference is cleared only when the popup was showing, so checkRewardThenRecord
		// reuses a popup that was created but never shown.
		if (rewardPopup != null && rewardPopup.isShowing()) {
			rewardPopup.dismiss();
			rewardPopup = null;
		}
	}

	private void onResolutionChanged(EResolution resolution) {
	}

	/**
	 * 从头重新开始预览
	 */
	private void restartPreview() {
		// Rewinds to time 0 but keeps the previous play state: a running preview continues from
		// the start, a paused one just redraws its first frame.
		if (surfaceView != null && animationController != null) {
			boolean running = surfaceView.isRunning();
			surfaceView.pause();
			if (animationController.getCacheIndex() == 0) {
				animationController.clearCache();
			}
			// Music is rewound together with the surface so picture and sound start aligned.
			surfaceView.setTime(0);
			if (musicBinder != null) {
				musicBinder.seekTo(0);
			}
			if (running) {
				surfaceView.start();
			} else {
				surfaceView.updateFrame();
			}
		}
	}

	/**
	 * 显示取消制作的提示
	 */
	private void showCancelDialog() {
		// Replaces any open confirm dialog so that only one can exist and the field always points
		// at the visible one.
		if (confirmDialog != null && confirmDialog.isShowing()) {
			confirmDialog.dismiss();
		}
		confirmDialog = new DDAlertDialog.Builder(mActivity)
				.setTitle("确定取消制作么？")
				.setLeftButtonTextColor(Color.rgb(67, 206, 77))
				.setRightButtonTextColor(Color.rgb(67, 206, 77))
				.setButtonStyle(1)
				.setRightButton("取消", null)
				.setLeftButton("确定", (dialog) -> {
					UmengEvent.logSlidePreviewClick("取消录制");
					// Only asks the service to cancel; the UI returns to PREVIEW when the
					// action_encode_cancel broadcast arrives in EncodeReceiver.
					SlideRecordVideoService.Ins.cancel();//取消 图片转视频 的制作
					dialog.dismiss();
				})
				.show();
	}

	/**
	 * 录制完成
	 */
	private void showRecordFinishPopup() {
		// The finish popup replaces an exit warning that may still be open from a back press
		// during encoding.
		if (encodingWarningDialog != null && encodingWarningDialog.isShowing()) {
			encodingWarningDialog.dismiss();
		}
		// The upload listener reads the recordFinishPopup field when clicked, after the assignment
		// below, so it receives the built popup.
		View contentView = LayoutInflater.from(mActivity).inflate(R.layout.wallpaperdd_dialog_slide_record_finish, rootView, false);
		//点击上传
		contentView.findViewById(R.id.upload_fl).setOnClickListener((view) -> uploadRecordedVideo(recordFinishPopup));
		//点击分享
		contentView.findViewById(R.id.share_fl).setOnClickListener((view) -> {
			UmengEvent.logSlidePreviewClick("录制完成-分享");
			WallpaperShareUtils.shareLocalVideo(mActivity, outputPath,
					getResources().getString(R.string.wallpaperdd_text_share_video_message));
		});
		//点击关闭
		contentView.findViewById(R.id.close_iv).setOnClickListener((view) -> {
			if (recordFinishPopup != null) {
				recordFinishPopup.dismiss();
			}
		});
		//点击查看
		contentView.findViewById(R.id.look_fl).setOnClickListener((view) -> {
			UmengEvent.logSlidePreviewClick("录制完成-查看");
			UserMadeActivity.start(mActivity);
			if (recordFinishPopup != null) {
				recordFinishPopup.dismiss();
			}
			// super.finish() skips the exit confirm dialog, because leaving to view the created
			// video is intended.
			super.finish();
		});
		// 显示录制完成弹窗
		recordFinishPopup = new CenterPopupWindow.Builder(mActivity)
				.setContentView(contentView)
				.build();
		recordFinishPopup.show();
		// Marking the current settings as recorded makes the next record click ask before encoding
		// again.
		videoRecorded = true;
		hasRecorded = true;
	}

	private void showPlayButton() {
		// Cancelling first stops an older hide task from hiding the button that is about to be
		// shown.
		CommonUtils.removeCallbacks(hideControlsRunnable);
		if (this.playButton != null && this.playButton.getVisibility() != View.VISIBLE) {
			this.playButton.setVisibility(View.VISIBLE);
			// Schedules a new auto-hide only while playing; a paused preview keeps its play button
			// visible.
			if (this.playButton.isSelected()) {
				this.hideControlsAfter(HIDE_CONTROLS_DELAY_MS);
			}
		}
	}

	private ItemTouchHelper itemTouchHelper;

	/**
	 * 开始录制
	 */
	private void startRecording() {
		UmengEvent.logSlidePreviewClick("开始录制");
		// Logs the chosen resolution by its width.
		StatisticsHelper.onEvent(AppDepend.Ins.provideContext(), "EVENT_SLIDE_RESOLUTION_SELECT", String.valueOf(resolution.getWidth()));
		// Registered once per activity; each encode action added here has a branch in
		// EncodeReceiver.
		if (encodeReceiver == null) {//注册接收录制过程广播
			encodeReceiver = new EncodeReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("action_encode_start");
			intentFilter.addAction("action_encode_progress");
			intentFilter.addAction("action_encode_finish");
			intentFilter.addAction("action_encode_error");
			intentFilter.addAction("action_encode_cancel");
			LocalBroadcastManager.getInstance(CommonUtils.getAppContext()).registerReceiver(encodeReceiver, intentFilter);
		}
		// Switches to the encoding view; recordButton keeps its previous state until
		// action_encode_start arrives.
		setStatus(PreviewStatus.ENCODING);//进行 图片转视频 的状态
		// The file name is built from the source name, id and music id. SLIDE_ABSOLUTE_DIR is
		// prefixed without adding a separator, so that directory string has to end with one.
		String fileName = CommonUtils.generateSlideVideoName(fromName, fromId, musicId);//生成视频文件名
		// 视频输出路径
		outputPath = SlidePreviewActivity.SLIDE_ABSOLUTE_DIR + fileName;
		// The controller leaves preview mode before being passed to the record service; every path
		// back to PREVIEW sets it to true again.
		animationController.setPreview(false);
		if (surfaceView.isRunning()) {
			pausePreview();
		}
		// Disabled so the slide order cannot change while the service is encoding from the same
		// list.
		picAdapter.disableDragItem();//录制期间禁止拖动排序
		//取第一张图片的缩略图作为封面
		String thumbPath = slideSources.get(0).getThumbPath();
		// 开始编码动画
		encodingAnim.setImageResource(R.drawable.wallpaperdd_slide_encoding_anim);
		// Starts the encoding animation only when the drawable resource is an AnimationDrawable;
		// otherwise it is shown as a static image.
		if (encodingAnim.getDrawable() instanceof AnimationDrawable) {
			((AnimationDrawable) encodingAnim.getDrawable()).start();
		}
		// 开始编码录制
		SlideRecordVideoService.Ins.start(CommonUtils.getAppContext(), animationController, musicPath, SLIDE_ABSOLUTE_DIR, fileName, thumbPath,
				resolution.getWidth(), resolution.getHeight(), slideSources);
	}

	private void checkRewardThenRecord() {//检查奖励然后录制
		// An ad is needed only when the resolution requests one, no reward was earned yet in this
		// activity, and ads are enabled for id 1002; otherwise recording starts right away.
		if (resolution.isShowAd() && !rewardUnlocked && WallpaperddRewardAd.isShowRewardAd(1002)) {
			if (surfaceView.isRunning()) {
				pausePreview();//暂停所有的画面与音乐
			}
			// The popup and its dismiss listener are created once and reused on later clicks.
			if (rewardPopup == null) {
				rewardPopup = new RewardLoadingPopupWindow(this);
				// The rewarded ad is requested only after the loading popup is dismissed, so the
				// popup covers the screen until then.
				rewardPopup.setOnDismissListener(new RewardLoadingPopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						WallpaperddRewardAd.checkShowRewardAd(SlidePreviewActivity.this, 1002, new OnRewardVerifyListener() {
							@Override
							public void onAdFailed() {
								dismissRewardPopup();
							}

							@Override
							public void onRewardShow() {
								// Only onRewardShow starts recording; a failed ad or
								// onRewardVerify just closes the popup and nothing is recorded.
								rewardUnlocked = true;
								dismissRewardPopup();
								startRecording();
							}

							@Override
							public void onRewardVerify() {
								dismissRewardPopup();
							}
						});
					}
				});
			}
			// While this popup shows, dispatchTouchEvent and onKeyDown swallow touches and back
			// presses.
			rewardPopup.show(this);
		} else {
			startRecording();
		}
	}

	private void updateProgress(int progress) {//更新进度，播放一次时的时间进度
		// Progress is in milliseconds; for example 75000 sets the bar to 75000 and the label to
		// "1:15".
		if (this.seekBar != null && this.progressText != null) {
			this.seekBar.setProgress(progress);
			String timeText = this.formatTime(progress);
			this.progressText.setText(timeText);
		}
	}

	private void hideControls() {//隐藏进度控制条
		// A delay of 0 hides immediately, but still only when the button is visible and selected
		// (playing).
		hideControlsAfter(0);
	}

	/**
	 * 将 stayTime 显示到界面上，修改 seekBar.setMax
	 *
	 * @param stayTime 切换间隔
	 */
	private void applyStayTime(SlideStayTime stayTime) {
		// Skipped until the views are bound, and in that case this.stayTime is not updated either.
		if (slideSources != null && this.seekBar != null && this.totalTimeText != null && this.selectTotalTimeText != null) {
			this.stayTime = stayTime;
			// The total is the slide count times the stay time in milliseconds; for example 5
			// slides at 3000 ms give 15000, shown as "0:15" on both the total label and the
			// duration selector.
			int allTime = slideSources.size() * stayTime.getStayTime();  //计算总时长
			if (seekBar.getMax() != allTime) {
				this.seekBar.setMax(allTime);
			}
			String timeText = formatTime(allTime);
			this.totalTimeText.setText(timeText);// 总时间view设置
			this.selectTotalTimeText.setText(timeText);// 选择框的总时间设置
		}
	}

	/**
	 * 构建上传用的视频数据
	 */
	private VideoData buildVideoData() {
		VideoData videoData = new VideoData();
		// The local data id is derived from the output path, so the same file always maps to the
		// same id.
		videoData.setDataid(CacheUtil.generateLocalDataID(outputPath));//根据视频路径生成本地id
		videoData.setName("");//视频名字
		if (slideSources != null && slideSources.size() > 0 && slideSources.get(0) != null && slideSources.get(0).getThumbPath() != null) {
			videoData.thumb_url = slideSources.get(0).getThumbPath();//第一张图片作为封面
		}
		videoData.path = outputPath;
		videoData.url = outputPath;
		videoData.has_sound = true;
		videoData._id = 0;
		// The size comes from getDirSize on the video path and is cast to int.
		videoData.size_in_byte = (int) FileUtil.getDirSize(outputPath);
		// Formats the current local time as the upload date string.
		videoData.upload_date = DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date()).toString();//上传时间
		if (animationController != null) {
			videoData.duration = animationController.getAllTime();//视频的持续时间
		}
		return videoData;
	}

	/**
	 * @param time  时间为毫秒值
	 */
	private String formatTime(int time) {
		// Integer division truncates: 75999 ms shows as "1:15", and minutes are not wrapped, so
		// 3600000 ms shows as "60:00".
		return String.format(Locale.getDefault(), "%d:%02d", time / 1000 / 60, (time / 1000) % 60);
	}

	private void setStatus(PreviewStatus status) {
		// Does nothing until all these views are bound; the status field keeps its old value in
		// that case.
		if (this.loadingContainer != null && this.surfaceView != null
				&& this.seekBarContainer != null && this.encodingContainer != null && this.failedContainer != null
				&& this.recordButton != null) {
			// The resolution selector receives each status, so it can react to loading and
			// encoding.
			this.status = status;
			this.resolutionSelectView.setPreviewStatus(status);
			// 根据状态 设置 控件的可/不可视化
			switch (status) {
				case LOADING: // 加载中
					this.loadingContainer.setVisibility(View.VISIBLE);
					this.surfaceContainer.setVisibility(View.GONE);
					this.seekBarContainer.setVisibility(View.GONE);
					this.encodingContainer.setVisibility(View.GONE);
					this.failedContainer.setVisibility(View.GONE);
					this.recordButton.setState(0);
					this.recordButton.setCurrentText("开始制作");
					break;
				case PREVIEW: // 图片播放中
					this.loadingContainer.setVisibility(View.GONE);
					this.surfaceContainer.setVisibility(View.VISIBLE);
					this.seekBarContainer.setVisibility(View.VISIBLE);
					this.encodingContainer.setVisibility(View.GONE);
					this.failedContainer.setVisibility(View.GONE);
					this.recordButton.setState(0);
					this.recordButton.setCurrentText("开始制作");
					break;
				// ENCODING and FAILED leave recordButton alone; during encoding, EncodeReceiver
				// drives its state, progress and text.
				case ENCODING: // 编码中
					this.loadingContainer.setVisibility(View.GONE);
					this.surfaceContainer.setVisibility(View.GONE);
					this.seekBarContainer.setVisibility(View.GONE);
					this.encodingContainer.setVisibility(View.VISIBLE);
					this.failedContainer.setVisibility(View.GONE);
					break;
				// Only the failed container shows; EncodingFailedClickListener brings the page
				// back to PREVIEW.
				case FAILED: // 编码失败
					this.loadingContainer.setVisibility(View.GONE);
					this.surfaceContainer.setVisibility(View.GONE);
					this.seekBarContainer.setVisibility(View.GONE);
					this.encodingContainer.setVisibility(View.GONE);
					this.failedContainer.setVisibility(View.VISIBLE);
					break;
			}
		}
	}

	/**
	 * 录制时，退出页面
	 *
	 * @param confirmDialog 退出对话框
	 */
	private void exitToBackground(DDAlertDialog confirmDialog) {
		UmengEvent.logSlidePreviewClick("切换到后台");
		UmengEvent.logSlidePreviewBack(fromPage, "录制中");
		super.finish();
		confirmDialog.dismiss();
	}

	/**
	 * 上传录制好的视频
	 */
	private void uploadRecordedVideo(CenterPopupWindow recordFinishPopup) {
		// A window is needed to anchor the login popup on its decor view.
		if (mActivity.getWindow() == null) {
			return;
		}
		if (recordFinishPopup != null && recordFinishPopup.isShowing()) {
			recordFinishPopup.dismiss();
		}
		StatisticsHelper.onEvent(mActivity, "UPLOAD_CLICK_UPLOAD");
		// When logged in, upload starts right away. Otherwise the login popup's dismiss handler
		// decides from the clicked id whether to upload anyway, log in first, or reopen the finish
		// popup.
		if (!WallpaperLoginUtils.getInstance().isLogin()) {//没有登录的话，显示登录的弹框
			StatisticsHelper.onEvent(mActivity, "UPLOAD_CLICK_UPLOAD_UNLOGIN");
			UserLoginPopup popup = new UserLoginPopup(mActivity);
			popup.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
			popup.setOnDismissListener(() -> {
				// The clicked id is read when the popup is dismissed, so any dismissal without a
				// choice falls to the default branch.
				switch (popup.getClilckID()) {
					case R.id.no_login://不登录，但是仍要上传

						StatisticsHelper.onEvent(mActivity, "UPLOAD_CLICK_UPLOAD_LOGIN");
						UmengEvent.logSlidePreviewClick("录制完成-上传");
						UploadEntranceActivity.start(mActivity, buildVideoData(), true);
						super.finish();//关闭本页
						break;
					case R.id.login_by_qq:
						loginThenUpload(recordFinishPopup, ShareMedia.QQ);
						break;
					case R.id.login_by_wechat:
						loginThenUpload(recordFinishPopup, ShareMedia.WEIXIN);
						break;
					// Closing the login popup without a choice brings back the finish popup,
					// unless the activity is already finishing.
					default://未选择登录方式时，重新显示录制完成弹窗
						if (!(mActivity.isFinishing())) {
							if (recordFinishPopup != null) {
								if (!recordFinishPopup.isShowing()) {
									recordFinishPopup.show();
								}
							}
						}
				}
			});
		} else {//有登录
			// Upload receives the VideoData built from outputPath; super.finish() closes this page
			// without the confirm dialog.
			StatisticsHelper.onEvent(mActivity, "UPLOAD_CLICK_UPLOAD_LOGIN");
			UmengEvent.logSlidePreviewClick("录制完成-上传");
			UploadEntranceActivity.start(mActivity, buildVideoData(), true);
			super.finish();
		}
	}

	/**
	 * 登录后上传视频
	 *
	 * @param recordFinishPopup 录制完成弹窗
	 * @param shareMedia        登录方式
	 */
	private void loginThenUpload(CenterPopupWindow recordFinishPopup, ShareMedia shareMedia) {
		// The login dialog stays open until success, which closes it.
		WallpaperLoginUtils.showLoginDialog(mActivity);
		WallpaperLoginUtils.getInstance().login(mActivity, shareMedia, new WallpaperLoginUtils.OnLoginListener() {
			@Override
			protected void onCancel() {
				// A cancelled login reopens the finish popup so the user can still share, view or
				// retry the upload.
				super.onCancel();
				if (!(mActivity.isFinishing())) {
					if (recordFinishPopup != null) {
						if (!recordFinishPopup.isShowing()) {
							recordFinishPopup.show();
						}
					}
				}
			}

			@Override
			protected void onLoginFailed(String error) {
				super.onLoginFailed(error);
				if (!(mActivity.isFinishing())) {
					if (recordFinishPopup != null) {
						if (!recordFinishPopup.isShowing()) {
							recordFinishPopup.show();
						}
					}
				}
			}

			@Override
			protected void onLoginSuccess() {
				// On success, the upload starts and the page closes through the outer class's
				// super.finish(), skipping the exit confirmation.
				WallpaperLoginUtils.closeLoginDialog();
				StatisticsHelper.onEvent(mActivity, "UPLOAD_LOGIN_SUCCESS");
				UmengEvent.logSlidePreviewClick("录制完成-上传");
				UploadEntranceActivity.start(mActivity, buildVideoData(), true);
				SlidePreviewActivity.super.finish();
			}
		});
	}

	/**
	 * 在limitMills毫秒之后隐藏playButton，小于等于0时立即隐藏
	 *
	 * @param limitMills 延迟毫秒值
	 */
	private void hideControlsAfter(long limitMills) {
		// Always cancels the previous task first, so only the latest request can hide the button.
		CommonUtils.removeCallbacks(hideControlsRunnable);//移除任务，hideControlsRunnable
		// A paused preview (button not selected) or an already hidden button is left alone.
		if (playButton != null && playButton.getVisibility() != View.GONE && playButton.isSelected()) {
			if (limitMills <= 0) {
				playButton.setVisibility(View.GONE);
			} else {
				// One runnable is kept and reused so that removeCallbacks can cancel it from
				// showPlayButton and from here.
				if (hideControlsRunnable == null) {
					hideControlsRunnable = () -> {
						if (playButton != null) {
							playButton.setVisibility(View.GONE);
						}
					};
				}
				// Posted through CommonUtils; onDestroy removes it before dropping the reference.
				CommonUtils.postDelayed(hideControlsRunnable, limitMills);
			}
		}
	}

	// 音乐播放服务连接
	private class MusicServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Only a MusicControlBinder is accepted; any other binder leaves musicBinder null, and
			// the preview runs without music.
			if (service instanceof MusicPlayService.MusicControlBinder) {
				UmengEvent.logSlidePreviewStatus("music_service_connected");
				musicBinder = (MusicPlayService.MusicControlBinder) service;
				musicBinder.setOnCompletionListener(new MusicCompletionListener());
				musicBinder.setOnErrorListener(new MusicErrorListener());
				// Connecting counts as having been playing, so if the page is in the background
				// now, onResume starts playback later.
				wasPlayingBeforePause = true;//服务连接后默认处于播放状态
				if (resumed) {
					startPreview();
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			UmengEvent.logSlidePreviewStatus("music_service_disconnected");
		}
	}

	private class MusicCompletionListener implements MediaPlayer.OnCompletionListener {
		@Override
		public void onCompletion(MediaPlayer mp) {
			// Restarts the track and turns on looping, so the music keeps playing under a
			// slideshow longer than the track.
			mp.start();
			mp.setLooping(true);
		}
	}

	private class MusicErrorListener implements MediaPlayer.OnErrorListener {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			// The error counts as handled even when the views are gone, because true is returned
			// in every case.
			if (surfaceView != null && musicBinder != null) {
				UmengEvent.logSlidePreviewStatus("music_error");
				ToastUtil.showLong("播放错误，请更换配乐");
				// Clearing the music makes the next record click toast for music and ask for
				// confirmation, since musicId is null.
				musicPath = null;
				musicId = null;
				musicUrl = null;
				pausePreview();
			}
			// Returning true tells MediaPlayer the error was handled, so the completion listener
			// is not called for it.
			return true;
		}
	}

	// 图片数据加载的回调
	private class SlideLoadListener implements SlideDataLoader.SlideLoadCallback {
		/**
		 * Loader callbacks drive the loading screen, fill the shared slide list, and on completion
		 * switch to preview and bind the music service.
		 */
		@Override
		public void onStart() {
		}

		@Override
		public void onResolveStart(int size) {
			UmengEvent.logSlidePreviewStatus("data_resolve_start");
			loadingAnim.setImageResource(R.drawable.wallpaperdd_slide_loading_anim);//图片解析中，给张加载图
			if (loadingAnim.getDrawable() instanceof AnimationDrawable) {
				((AnimationDrawable) loadingAnim.getDrawable()).start();
			}
			// Dragging stays off while slides are being added, so the order cannot change
			// mid-load.
			picAdapter.disableDragItem();
			loadingProgressText.setText(String.format(Locale.getDefault(), "载入中...%d/%d", 0, size));
		}

		@Override
		public void onSlideAdded(SlideSourceData slideData, int size, int cur) {
			// Both guards go null in onDestroy, so late loader callbacks after destruction add
			// nothing.
			if (loadingProgressText != null && slideSources != null) {
				loadingProgressText.setText(String.format(Locale.getDefault(), "载入中...%d/%d", cur, size));
				if (picAdapter != null) {
					picAdapter.addData(slideData);
				}
			}
		}

		@Override
		public void onMusicResolved(String musicPath) {
			SlidePreviewActivity.this.musicPath = musicPath;
		}

		/**
		 * Re-enables dragging and recomputes the total now that the slide count is final, before
		 * PREVIEW makes the seek bar visible.
		 */
		@Override
		public void onFinish() {//图片数据加载完成
			UmengEvent.logSlidePreviewStatus("data_resolve_finish");
			// Re-enables dragging with the same ItemTouchHelper that initPicList attached.
			if (picAdapter != null) {
				picAdapter.enableDragItem(itemTouchHelper);
				picAdapter.notifyDataSetChanged();
			}
			applyStayTime(stayTime);
			setStatus(PreviewStatus.PREVIEW);//加载完成了，进入预览状态
			if (loadingAnim != null && loadingAnim.getDrawable() instanceof AnimationDrawable) {
				((AnimationDrawable) loadingAnim.getDrawable()).stop();
			}
			// Bound only after loading, so music cannot start before any slide exists; playback
			// begins in MusicServiceConnection.
			musicConnection = new MusicServiceConnection();
			bindService(new Intent(mActivity, MusicPlayService.class), musicConnection, BIND_AUTO_CREATE);//绑定音乐播放服务
		}
	}

	/**
	 * 用于开始播放以及暂停播放
	 */
	private class PlayPauseClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// Toggles by the surface's running state, not by the button's selected state.
			if (surfaceView != null) {
				if (surfaceView.isRunning()) {
					pausePreview();
				} else {
					startPreview();
				}
			}
		}
	}

	private class EncodeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts arriving after onDestroy nulled these views are ignored.
			if (intent != null && encodingProgressText != null && surfaceView != null
					&& failedPromptText != null && recordButton != null) {
				if ("action_encode_start".equals(intent.getAction())) {
					// Start always shows 0% and switches recordButton into its progress state with
					// progress 0.
					encodingProgressText.setText(String.format(Locale.getDefault(),"视频制作中...%.0f%%", 0.0F / surfaceView.getAllTime()));
					recordButton.setState(1);
					recordButton.setProgress(0);
					recordButton.setCurrentText(encodingProgressText.getText().toString());
				} else if ("action_encode_progress".equalsIgnoreCase(intent.getAction())) {
					// Progress is read from the service's record data rather than from the intent,
					// and falls back to 0 when there is none.
					SlideRecordVideoService.SlideRecordData recordServiceEncodingData = SlideRecordVideoService.Ins.getSlideRecordData();
					float percent = recordServiceEncodingData != null ?
							((float) recordServiceEncodingData.getProgress()) :
							0;
					encodingProgressText.setText(String.format(Locale.getDefault(),"视频制作中...%.0f%%", percent));
					recordButton.setProgress(percent);
					recordButton.setCurrentText(encodingProgressText.getText().toString());
				} else if ("action_encode_finish".equalsIgnoreCase(intent.getAction())) {
					UmengEvent.logSlidePreviewClick("制作完成");
					if (slideSources != null && animationController != null && resolution != null) {
						UmengEvent.logSlidePreviewRecordFinish(fromPage, slideSources.size(), animationController.getAllTime(), resolution.getDesc(), musicUrl);
					}
					if (animationController != null) {
						animationController.setPreview(true);
					}
					setStatus(PreviewStatus.PREVIEW);
					picAdapter.enableDragItem(itemTouchHelper);//恢复拖动排序
					showRecordFinishPopup();
				} else if ("action_encode_error".equalsIgnoreCase(intent.getAction())) {
					UmengEvent.logSlidePreviewStatus("encode_error");
					setStatus(PreviewStatus.FAILED);
					// Any code except -101 is shown inside the failure text, for example "制作失败（3）"
					// for 3; with no extra it reads 0.
					int errorCode = intent.getIntExtra("key_encode_error_code", 0);
					UmengEvent.logSlidePreviewEncodeError(errorCode);
					if (errorCode == -101) {
						failedPromptText.setText("正在制作其他视频");
					} else {
						failedPromptText.setText(String.format(Locale.getDefault(), "制作失败（%d）", errorCode));
					}
				} else if ("action_encode_cancel".equalsIgnoreCase(intent.getAction())) {
					UmengEvent.logSlidePreviewStatus("encode_cancel");
					ToastUtil.showShort("已取消制作");
					// Cancel mirrors finish without the popup: preview mode on, PREVIEW status,
					// dragging back on.
					if (animationController != null) {
						animationController.setPreview(true);
					}
					setStatus(PreviewStatus.PREVIEW);
					picAdapter.enableDragItem(itemTouchHelper);
				}
			}
		}
	}

	// 点击开始制作
	private class RecordClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// Clicks are ignored while encoding, and loading or failure only toast, so recording
			// starts only from PREVIEW.
			if (status == PreviewStatus.ENCODING) {
				return;
			}
			if (status == PreviewStatus.LOADING) {
				ToastUtil.showShort("图片加载中...");
				return;
			}
			if (status == PreviewStatus.FAILED) {
				ToastUtil.showShort("制作失败...");
				return;
			}
			// Recording needs a non-empty list with a first slide, because startRecording takes
			// its cover thumbnail from index 0.
			if (slideSources != null && slideSources.size() != 0 && slideSources.get(0) != null) {
				if (animationController == null) {
					ToastUtil.showShort("制作失败，重新进入页面试一试吧");
					return;
				}
				if (musicPath == null) {
					ToastUtil.showShort("请选择配乐");
				}
				// After the current settings were recorded, the user must confirm before the same
				// video is encoded again.
				if (videoRecorded) {
					new DDAlertDialog.Builder(mActivity)
							.setTitle("您已经制作过该视频，确定要重新录制吗？")
							.setLeftButton("确定", (dialog) -> {
								checkRewardThenRecord();
								dialog.dismiss();
							})
							.setRightButton("取消", null)
							.show();
					return;
				}
				// Without a chosen music id, the user confirms before the video is made.
				if (musicId == null) {
					new DDAlertDialog.Builder(mActivity)
							.setTitle("您还没有选择配乐，确定制作吗？")
							.setLeftButton("确定", (dialog) -> {
								checkRewardThenRecord();
								dialog.dismiss();
							})
							.setRightButton("取消", null)
							.show();
					return;
				}
				// All confirmations lead to checkRewardThenRecord, so the reward ad gate applies
				// on every path.
				checkRewardThenRecord();
				return;
			}
			ToastUtil.showShort("没有图片无法制作");
		}
	}

	// 选择配乐
	private class SelectMusicClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Changing music is refused during encoding because the service is already using the
			// current musicPath.
			if (status == PreviewStatus.ENCODING) {
				ToastUtil.showShort("正在制作，无法更换配乐");
			} else {
				UmengEvent.logSlidePreviewClick("配乐");
				SlideSelectMusicActivity.startForResult(mActivity, REQUEST_SELECT_MUSIC);
			}
		}
	}

	private class CancelClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// Cancelling always goes through the confirmation dialog.
			showCancelDialog();
		}
	}

	// 通过弹窗选择分辨率
	@SuppressWarnings("unused")
	private class ResolutionClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			if (status == PreviewStatus.ENCODING) {
				ToastUtil.showShort("正在制作，无法更换分辨率");
				return;
			}
			if (mActivity != null && resolution != null) {
				ArrayList<String> list = new ArrayList<>(EResolution.values().length);
				for (EResolution resolution : EResolution.values()) {
					list.add(resolution.getDesc());
				}
				new ItemSelectPopupWindow.Builder(mActivity)
						.setList(list)
						.setItemView(view)
						.setSelect(resolution.ordinal())
						.setOnSelectListener((window, pos, item) -> {
							EResolution newResolution = EResolution.values()[pos];
							if (newResolution == resolution) {//不变
								window.dismiss();
							} else {//选择了改变时
								videoRecorded = false;//设置改变后允许重新录制
								onResolutionChanged(newResolution);
								window.dismiss();
							}
						})
						.show();
			}
		}
	}

	// 拖动进度条
	private class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
		/**
		 * True only between start and stop of a user drag, so progress set by updateProgress does
		 * not seek.
		 */
		private boolean tracking = false;
		/**
		 * Whether the preview was paused when the drag began; releasing resumes only a preview
		 * that was playing.
		 */
		private boolean wasPaused = false;
		/**
		 * One reusable redraw task, so each new drag position cancels the previous pending redraw.
		 */
		private Runnable progressUpdateTask;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// While dragging, time and music follow every move, but the frame redraw runs only
			// once movement stops for 100 ms.
			if (tracking) {
				if (progressUpdateTask == null) {
					progressUpdateTask = () -> {
						if (surfaceView != null) {
							surfaceView.updateFrame();
						}
					};
				}
				// Cancels the redraw queued for the previous position before queueing one for this
				// position.
				CommonUtils.removeCallbacks(progressUpdateTask);
				surfaceView.setTime(progress);
				if (musicBinder != null) {
					// The slideshow time wraps onto the music length: 50000 ms against a 30000 ms
					// track seeks the music to 20000.
					musicBinder.seekTo(progress % musicBinder.getDuration());
				}
				//同步音乐的播放进度，以达到音画同步
				CommonUtils.postDelayed(progressUpdateTask, 100);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			seekBar.setThumb(getResources().getDrawable(R.drawable.wallpaperdd_slide_preview_thumb_pressed));
			seekBar.setThumbOffset(12);
			tracking = true;
			// isPause is read before pausePreview, so it reflects the state before this drag.
			wasPaused = SlidePreviewActivity.this.surfaceView.isPause();
			pausePreview();
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			seekBar.setThumb(getResources().getDrawable(R.drawable.wallpaperdd_slide_preview_thumb_normal));
			seekBar.setThumbOffset(0);
			tracking = false;
			// Drops the pending debounced redraw, since the release sets the final time and
			// redraws or resumes itself.
			CommonUtils.removeCallbacks(progressUpdateTask);
			surfaceView.setTime(seekBar.getProgress());
			if (musicBinder != null) {
				// The same wrap as during the drag keeps looped music in step at the release
				// point.
				musicBinder.seekTo(seekBar.getProgress() % musicBinder.getDuration());
			}
			// A preview that was playing resumes; a paused one only redraws the frame at the new
			// time.
			if (!wasPaused) {
				startPreview();
			} else {
				surfaceView.updateFrame();
			}
		}
	}

	private class ProgressListener implements SlideSurfaceView.OnProgressChangedListener {
		@Override
		public void onProgressChanged(int progress) {
			updateProgress(progress);//更新进度，播放一次时的时间进度
		}
	}

	private class PlayFinishListener implements SlideSurfaceView.OnPlayFinishListener {//图片展示完毕的时候
		@Override
		public void onPlayFinishListener() {
			// At the end of the slideshow, picture and music are paused and the music is rewound
			// to 0.
			pausePreview();
			if (musicBinder != null) {
				musicBinder.seekTo(0);
			}
		}
	}

	private class PreviewClickListener implements View.OnClickListener {//点击图片预览区域
		@Override
		public void onClick(View view) {
			if (playButton == null) {
				return;
			}
			// Tapping the preview toggles the play button; when playing, a shown button hides
			// again after the delay.
			if (playButton.getVisibility() == View.VISIBLE) {//是可见的
				hideControls();//隐藏进度控制条
			} else {//不可见的
				showPlayButton();//显示进度控制条
			}
		}
	}

	//点击标题上的返回
	private class BackClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			UmengEvent.logSlidePreviewClick("标题退出页面");
			// Calls the overridden finish(), so the exit confirmation or the encoding warning
			// appears.
			finish();
		}
	}

	// 选择分辨率
	private class ResolutionSelectListener implements ResolutionSelectView.OnSelectListener {
		@Override
		public void onSelect(EResolution resolution) {
			// A new resolution marks the current recording as outdated even if the same one is
			// chosen again.
			SlidePreviewActivity.this.resolution = resolution;
			videoRecorded = false;
			// 记录本次使用的分辨率
			if (SlidePreviewActivity.this.resolution != null) {
				// Stores the ordinal that parseIntent restores on the next launch.
				SPUtil.savePrefInt(mActivity, PREF_RESOLUTION_LAST, SlidePreviewActivity.this.resolution.ordinal());
			}
		}
	}

	// 图片列表子控件的点击
	private class ItemChildClickListener implements BaseQuickAdapter.OnItemChildClickListener {
		@Override
		public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
			// Deleting is allowed only in PREVIEW, never during loading or encoding.
			if (status != PreviewStatus.PREVIEW) { // 如果不属于图片预览状态中
				return;
			}
			if (view.getId() == R.id.delete_iv && picAdapter != null && slideSources != null) {
				// The last slide cannot be deleted, which keeps slideSources non-empty for
				// recording and for the total time.
				if (slideSources.size() == 1) {
					ToastUtil.showShort("至少需要保留一张图片哦");
					return;
				}
				videoRecorded = false;
				UmengEvent.logSlidePreviewClick("删除图片");
				// Removing through the adapter updates the shared list, so the total and the
				// preview below see the new count.
				picAdapter.remove(position);
				// The total is recomputed before restarting, so the seek bar maximum matches the
				// shorter slideshow.
				applyStayTime(stayTime);
				restartPreview();
			}
		}
	}

	private class ItemDragListener implements OnItemDragListener {
		/**
		 * Set by any move during a drag, so a drag that ends where it began does not restart the
		 * preview.
		 */
		private boolean dragging = false;// 本次拖动是否移动过

		@Override
		public void onItemDragStart(RecyclerView.ViewHolder holder, int pos) {
			dragging = false;
		}

		@Override
		public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {
			dragging = true;
		}

		@Override
		public void onItemDragEnd(RecyclerView.ViewHolder holder, int pos) {
			// The order is unchanged when nothing moved, so the recording stays valid and the
			// preview keeps playing.
			if (!dragging) {
				return;
			}
			videoRecorded = false;
			restartPreview();
		}
	}

	/**
	 * 编码失败的点击，直接将编码状态改成显示状态
	 */
	private class EncodingFailedClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			UmengEvent.logSlidePreviewStatus("encoding_failed_click");
			// Cancels the service before restoring preview mode, status and dragging, the same
			// steps as the cancel broadcast, but without a toast.
			SlideRecordVideoService.Ins.cancel();
			if (animationController != null) {
				animationController.setPreview(true);
			}
			setStatus(PreviewStatus.PREVIEW);
			if (picAdapter != null) {
				picAdapter.enableDragItem(itemTouchHelper);
			}
		}
	}

	// 选择总时长
	private class StayTimeClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Duration changes are refused while encoding or loading; during loading the slide
			// count is not final yet.
			if (status == PreviewStatus.ENCODING) {
				ToastUtil.showShort("正在制作，无法更换总时长");
			} else if (status == PreviewStatus.LOADING) {
				ToastUtil.showShort("图片加载中，无法更换总时长");
			} else {
				if (mActivity != null && slideSources != null && stayTime != null && animationController != null) {
					// Each option shows its total time for the current slide count; with 4 slides
					// and a 3000 ms stay the entry reads "0:12".
					ArrayList<String> list = new ArrayList<>(SlideStayTime.values().length);
					for (SlideStayTime stayTime : SlideStayTime.values()) {
						// The loop variable shadows the stayTime field only inside this loop; the
						// listener below compares against the field.
						list.add(formatTime(slideSources.size() * stayTime.getStayTime()));
					}
					new ItemSelectPopupWindow.Builder(mActivity)
							.setList(list)
							.setItemView(v)
							.setSelect(stayTime.ordinal())
							.setOnSelectListener((window, pos, item) -> {
								UmengEvent.logSlidePreviewClick("总时长");
								SlideStayTime newStayTime = SlideStayTime.values()[pos];
								// The stayTime here is the field, so choosing the current option
								// just closes the window.
								if (newStayTime == stayTime) {
									window.dismiss();
								} else {
									UmengEvent.logSlidePreviewTotalTimeSelect(newStayTime.getStayTime());
									videoRecorded = false;
									// applyStayTime replaces the field first, so the setStayTime
									// call below already reads the new value.
									applyStayTime(newStayTime);
									// The controller uses the new stay time before restartPreview
									// rewinds and replays with the new length.
									animationController.setStayTime(stayTime.getStayTime());
									restartPreview();
									window.dismiss();
								}
							})
							.show();
				}
			}
		}
	}
}
