/*
 * Plays a local video file as a live wallpaper through a single MediaPlayer whose lifetime follows
 * the wallpaper surface. onCreate stores the engine and registers a phone-state receiver, and
 * onSurfaceCreated builds the player and its listeners. changeLiveWallpaper needs both of those
 * steps to have run: it loads the saved params into the engine, resets the player and starts
 * asynchronous preparation. The prepared, isRinging and hasAudioFocus flags, together with the
 * engine's visibility, decide in changeVoiceState whether sound is on. Completion either restarts
 * the video or hands off to the auto-change helper.
 */
package com.soldaren.wallpaper.video.service;

import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.ScreenUtils;
import com.soldaren.common.utils.VideoUtils;
import com.soldaren.wallpaper.di.AppDepend;
import com.soldaren.wallpaper.kernel.Constant;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.model.CurrentLiveWallpaperParamsData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.video.LiveWallpaperModule;
import com.soldaren.wallpaper.video.autochange.AutoChangeWallpaperHelper;

/**
 * 动态视频壁纸
 * 处理控制逻辑
 *
 */
public class VideoWallpaperEngineImpl implements ILiveWallpaperEngine {
	private static final String TAG = VideoWallpaperEngineImpl.class.getSimpleName();
	// 来电状态接收器
	private PhoneStateReceiver phoneStateReceiver;
	// VideoPlayer
	private MediaPlayer mediaPlayer;
	/**
	 * Set to true in onPrepared and read only by changeVoiceState; both this and isRinging must be
	 * false-free for sound to play.
	 */
	public boolean hasAudioFocus; // 音频焦点
	public boolean isRinging;     // 是否正在通话
	/**
	 * Cleared whenever a new data source is loaded or the player is released, so changeVoiceState
	 * leaves the volume alone until onPrepared fires.
	 */
	private boolean prepared = false;
	private LiveWallpaperService.WallpaperEngine wallpaperConfig;

	public void setRinging(boolean ringing) {
		this.isRinging = ringing;
	}

	@Override
	public void changeLiveWallpaper(SurfaceHolder holder) {
		// Returns silently before onSurfaceCreated or onCreate has run, so the saved params are
		// not applied until both the player and the engine exist.
		if(mediaPlayer == null || wallpaperConfig == null){
			return;
		}
		// 1. read params
		Bundle params = LiveWallpaperModule.readSimpleLiveWallpaperParams();
		String videoPath = params.getString("key_params_path");
		if(!FileUtils.fileExists(videoPath)){
			UmengEvent.logLiveWallpaperServiceException("video path not exits");
			DDLog.e(TAG, "VideoEngine#changedVideo path not exits");
			return;
		}
		// The engine fields are written before the player is touched, so changeVideoRatio below
		// sees the new path and the new keepVideoRatio flag.
		wallpaperConfig.wallpaperPath = videoPath;
		wallpaperConfig.voiceEnabled = params.getBoolean("key_params_has_voice");
		wallpaperConfig.name = params.getString("key_params_video_id");
		wallpaperConfig.keepVideoRatio = params.getBoolean("key_params_change_video_ratio");
		DDLog.d(TAG, "changeLiveWallpaper path = "+wallpaperConfig.wallpaperPath);
		// 3. doChange
		prepared = false;
		UmengEvent.logWallpaperServiceEngineSetWallpaper(0, "start");
		try {
			// setDataSource is only valid from the Idle state, so the player is reset first; a
			// failed reset is logged and the data source is still attempted.
			mediaPlayer.reset();
		} catch (Exception e) {
			e.printStackTrace();
			DDLog.e(TAG, "changeLiveWallpaper: "+ e.getMessage());
			UmengEvent.logLiveWallpaperServiceException("播放视频错误："+ e.getMessage());
			UmengEvent.logWallpaperServiceEngineSetWallpaper(0, "exception");
		}

		try {
			// 设置video path
			mediaPlayer.setDataSource(wallpaperConfig.wallpaperPath);
			changeVideoRatio();
			// Asynchronous preparation: playback and the volume decision happen later in the
			// OnPreparedListener, not here.
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			DDLog.e(TAG, "requestChangeVideo: setDataSource/prepare "+e.getMessage());
			UmengEvent.logLiveWallpaperServiceException("播放视频错误："+ e.getMessage());
			UmengEvent.logWallpaperServiceEngineSetWallpaper(0, "exception");
		}
	}

	@Override
	public void changeVideoRatio() {
		if(wallpaperConfig == null){
			return;
		}
		//获取屏幕长宽比
		int screenWidth = 0;
		int screenHeight = 0;
		float screenAspect = 0f;
		//根据实际情况计算
		float videoAspect = 0f;
		//实际高度和理论高度
		float videoHeight_real;
		float videoWidth_real;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
				mediaPlayer != null){
			try {
				if(wallpaperConfig.keepVideoRatio) {
					mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
				}else{
					mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(wallpaperConfig.wallpaperPath == null){
			return;
		}
		videoAspect = VideoUtils.getVideoAspect(wallpaperConfig.wallpaperPath);
		screenWidth = ScreenUtils.getScreenWidth();
		// 使用getScreenRealHeight获取屏幕高度
		screenHeight = ScreenUtils.getScreenRealHeight();
		// A zero aspect or zero screen size would make the ratio math meaningless or divide by
		// zero, so the surface size is left unchanged.
		if(videoAspect == 0f || screenHeight == 0 || screenWidth == 0){
			return;
		}
		screenAspect = 1f* screenHeight /screenWidth;
		DDLog.d(TAG,"screenHeight == "+ screenHeight +" screenWidth == "+screenWidth);
		DDLog.d(TAG,"videoAspect == "+videoAspect+" screenAspect == "+screenAspect);
		// 默认全屏
		if(wallpaperConfig.keepVideoRatio && (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)){
			// 自己实现全屏显示
			if(videoAspect < screenAspect){
				// video比screen宽,适配screenWidth
				videoWidth_real = screenWidth;
				videoHeight_real = videoWidth_real * videoAspect;
			}else {
				videoHeight_real = screenHeight;
				videoWidth_real = videoHeight_real / videoAspect;
			}
			wallpaperConfig.setFixedSize2((int) videoWidth_real, (int) videoHeight_real);
		}else{
			// 铺满全屏
			wallpaperConfig.setFixedSize2(screenWidth, screenHeight);
		}
	}

	@Override
	public void changeVoiceState() {
		if(mediaPlayer == null){
			return;
		}
		if (prepared) {
			// Sound is on only when all four conditions hold; any false one mutes the player, for
			// example during a call.
			if (wallpaperConfig.voiceEnabled && wallpaperConfig.isVisible() && !isRinging && hasAudioFocus) {
				try {
					mediaPlayer.setVolume(1.0f, 1.0f);
					DDLog.d(TAG, "changeVoiceState: setVolume 1");
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					mediaPlayer.setVolume(0, 0);
					DDLog.d(TAG, "changeVoiceState: setVolume 0");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onCreate(SurfaceHolder holder, LiveWallpaperService.WallpaperEngine engine) {
		// Must run before the player's listeners fire, because they dereference wallpaperConfig
		// without a null check.
		wallpaperConfig = engine;
		// register phone state
		phoneStateReceiver = new PhoneStateReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.PHONE_STATE");
		filter.addAction("android.intent.action.NEW_OUTGOING_CALL");
		BaseApplication.getContext().registerReceiver(phoneStateReceiver, filter);
		CurrentLiveWallpaperParamsData.getInstance().setCurrentMediaType(LiveWallpaperModule.MEDIA_TYPE_VIDEO);
	}

	@Override
	public void onDestroy() {
		if(phoneStateReceiver != null){
			try {
				BaseApplication.getContext().unregisterReceiver(phoneStateReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onSurfaceCreated(SurfaceHolder holder) {
		// 初始化播放器
		DDLog.d(TAG, "onSurfaceCreated: ");
		mediaPlayer = new MediaPlayer();
		// A new player always starts unprepared, so changeVoiceState ignores it until preparation
		// finishes.
		prepared = false;
		try {
			mediaPlayer.setSurface(holder.getSurface());
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		//设置预加载完成监听
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				UmengEvent.logWallpaperServiceEngineSetWallpaper(0, "prepared");
				prepared = true;
				if(wallpaperConfig.isVisible()) {
					try {
						mp.start();
					} catch (Exception e) {
						DDLog.e(TAG, "requestChangeVideo: start "+ e.getMessage());
					}
				}
				// Audio focus is set to true on every successful prepare, before the volume is
				// recomputed.
				hasAudioFocus = true;
				changeVoiceState();
			}
		});
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				DDLog.d(TAG,"setOnErrorListener what == "+ what + " extra == "+extra);
				if (CommonUtils.isFastClick()) {
					return true;
				}
				if(wallpaperConfig.isPreview()) {
					DDLog.d(TAG,"setOnErrorListener: setOnCompletionListener isPreview = "+ wallpaperConfig.isPreview());
					return true;
				}
				LiveWallpaperModule.setSimpleVideoLiveWallpaper(BaseApplication.getContext(), null);
				return true;
			}
		});

		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Preview always loops. The real wallpaper defers to onVideoComplete, which checks
				// the loop mode.
				if(wallpaperConfig.isPreview()) {
					// 预览界面循环播放
					mp.start();
					DDLog.d(TAG,"setOnCompletionListener isPreview = "+ wallpaperConfig.isPreview());
				}else{
					onVideoComplete(mp);
				}
			}
		});
	}

	@Override
	public void onSurfaceDestroyed(SurfaceHolder holder) {
		// 释放播放器
		DDLog.d(TAG, "onSurfaceDestroyed: ");
		if(mediaPlayer != null){
			try {
				// The player is reset before release and then nulled, so later calls see null and
				// return early until the next onSurfaceCreated.
				mediaPlayer.reset();
				mediaPlayer.release();
			} catch (Exception e) {
				e.printStackTrace();
				DDLog.e(TAG, "onSurfaceDestroyed: "+ e.getMessage());
			}
			prepared = false;
			mediaPlayer = null;
		}
	}

	@Override
	public void onVisibilityChanged(boolean visible) {
		// Runs before start or pause, using the engine's visibility to decide mute or sound.
		changeVoiceState();
		if(mediaPlayer == null){
			UmengEvent.logLiveWallpaperServiceException("MediaPlyer is null");
		}
		if (visible) {
			// Every time the wallpaper becomes visible, a play event is reported for the current
			// video id, whether or not a player exists.
			AppDepend.Ins.provideDataManager().logVideoWPPLAY(wallpaperConfig.name).enqueue(null);
			if(mediaPlayer != null) {
				try {
					mediaPlayer.start();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
		} else {
			if(mediaPlayer != null) {
				try {
					mediaPlayer.pause();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void onVideoComplete(MediaPlayer mp) {
		// 202: 单个视频循环播放模式
		if(mp != null && CurrentLiveWallpaperParamsData.getInstance().getMode() == Constant.MODE_LOOPER){
			mp.start();
			DDLog.d(TAG, "onVideoCompletion: mode_looper");
		}else{
			AutoChangeWallpaperHelper.autoChangeOneWallpaper();
		}
	}
}
