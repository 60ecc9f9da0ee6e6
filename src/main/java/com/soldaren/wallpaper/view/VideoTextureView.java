/*
 * Plays a looping video from a URL on a TextureView and tracks it with two fields: state, what the
 * MediaPlayer is doing, and targetState, what the caller last asked for. The player exists only
 * while the surface is alive. Until then, start() just records PLAYING, and
 * onSurfaceTextureAvailable creates the player and calls start() again. prepareAsync finishes in
 * onPrepared, which starts playback if PLAYING is still wanted, and the first rendered frame marks
 * PLAYING. Size changes rescale the picture through a transform matrix chosen by videoMode.
 */
package com.soldaren.wallpaper.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import androidx.annotation.NonNull;

import com.soldaren.common.log.DDLog;

public class VideoTextureView extends TextureView implements TextureView.SurfaceTextureListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener {
	private static final String TAG = "VideoTextureView";
	public static final int CENTER_CROP_MODE = 1;
	public static final int CENTER_MODE = 2;
	private MediaPlayer mediaPlayer;
	private Surface videoSurface;
	private int videoWidth;
	private int videoHeight;
	private String url;
	/**
	 * Either CENTER_MODE (fit inside) or CENTER_CROP_MODE (fill and crop); any other value leaves
	 * the transform untouched.
	 */
	private int videoMode;// 视频处理模式
	private EVideoState state;
	private EVideoState targetState;

	private OnErrorListener errorListener;
	private OnPlayingListener playingListener;
	private OnPreparedListener preparedListener;

	private enum EVideoState {
		IDLE, PREPARING, PREPARED, PLAYING, PAUSE, STOPPED
	}

	public VideoTextureView(Context context) {
		super(context);
		init();
	}

	public VideoTextureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public VideoTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void checkUrl() {
		if (url == null || url.isEmpty()){
			throw new IllegalStateException("You have to set the url first");
		}
	}

	private void init() {
		setVideoMode(CENTER_MODE);
		setState(EVideoState.IDLE, EVideoState.IDLE);
		setSurfaceTextureListener(this);
	}

	private void prepare() {
		checkUrl();
		EVideoState current, target;
		// 记录播放器当前状态和播放器之前想要达到的状态
		current = state;
		target = targetState;
		/*
		 * 设置播放器当前状态和想要达到的状态。
		 * 或者：如果想要达到的状态为PLAYING的话，
		 * 指定当前状态为state,目标状态为PLAYING
		 */
		if (target == EVideoState.PLAYING) {
			// A pending PLAYING request survives preparation; any other target becomes PREPARED,
			// so onPrepared will not start playback.
			setState(state, EVideoState.PLAYING);
		} else {
			setState(state, EVideoState.PREPARED);
		}
		// Without a player the surface is not ready yet, so only the target is kept.
		if (mediaPlayer == null) return;
		/*
		 * 不同状态下的播放器，改变其状态
		 */
		if (current == EVideoState.PREPARED || current == EVideoState.PREPARING || current == EVideoState.PLAYING) {
			// do nothing
		} else if (current == EVideoState.PAUSE) {
			// MediaPlayer allows prepareAsync only from the stopped or initialized state, so a
			// paused player must be stopped first.
			mediaPlayer.stop();
			// 暂停状态，重新播放时，需要重新准备一下
			mediaPlayer.prepareAsync();
			setState(EVideoState.PREPARING, targetState);
		} else if (current == EVideoState.STOPPED) {
			mediaPlayer.prepareAsync();
			setState(EVideoState.PREPARING, targetState);
		} else {
			// From IDLE the URL becomes the data source. On any exception the error is reported
			// and the player is reset, which also clears the target.
			try {
				mediaPlayer.setDataSource(url);
				mediaPlayer.setLooping(true);
				mediaPlayer.prepareAsync();
				setState(EVideoState.PREPARING, targetState);
			} catch (Exception e) {
				if (errorListener != null) {
					errorListener.onError("prepare error", url);
				}
				reset();
			}
		}
	}

	/**
	 * 重置播放器的状态到IDLE
	 */
	private void reset() {
		if (mediaPlayer != null) {
			mediaPlayer.reset();
		}
		setState(EVideoState.IDLE, EVideoState.IDLE);
	}

	/**
	 * 让视频居中显示
	 */
	private void applyCenterMode() {
		// TextureView stretches the frame to the view. The preScale undoes that stretch to the
		// video's own size, the preTranslate centres it, and the postScale about the centre
		// applies the smaller ratio so the whole frame fits. For a 1080x1920 view and a 1920x1080
		// video, sx=0.5625 and sy≈1.78, so the frame shows as 1080x607.5, centred.
		float sx = (float) getWidth() / videoWidth;
		float sy = (float) getHeight() / videoHeight;
		Matrix matrix = new Matrix();
		matrix.preTranslate((getWidth() - videoWidth) / 2, (getHeight() - videoHeight) / 2);// 将图像的中心移动到画布的中心
		matrix.preScale(((float) videoWidth) / getWidth(), ((float) videoHeight) / getHeight());
		if (sx >= sy) {
			matrix.postScale(sy, sy, getWidth() / 2, getHeight() / 2); // 中心不变，缩放
		} else {
			matrix.postScale(sx, sx, getWidth() / 2, getHeight() / 2); // 中心不变，缩放
		}
		setTransform(matrix);
		postInvalidate();
	}

	/**
	 * 让视频充满父控件，可能会有一边是超出控件范围的
	 */
	private void applyCenterCropMode() {
		float sx = (float) getWidth() / videoWidth;
		float sy = (float) getHeight() / videoHeight;
		Matrix matrix = new Matrix();
		// The larger ratio fills the view instead: the same 1920x1080 video becomes about
		// 3413x1920, and its sides are cut off.
		float scaleSize = Math.max(sx, sy);
		matrix.preTranslate((getWidth() - videoWidth) / 2, (getHeight() - videoHeight) / 2);// 将图像的中心移动到画布的中心
		matrix.preScale(((float) videoWidth) / getWidth(), ((float) videoHeight) / getHeight());
		matrix.postScale(scaleSize,scaleSize, getWidth() / 2, getHeight() / 2);//中心不变，缩放
		setTransform(matrix);
		postInvalidate();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		DDLog.e(TAG, "onError: what = " + what + "  extra = " + extra + "  url = " + url);
		if (errorListener != null) {
			errorListener.onError("onError: (" + what + "," + extra + ")", url);
		}
		// After reset, the next start() goes through setDataSource again. Returning false also
		// makes MediaPlayer call onCompletion, which does nothing here.
		mediaPlayer.reset();
		setState(EVideoState.IDLE, EVideoState.IDLE);
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {

	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// PLAYING is entered only when the first frame renders, so onPlaying means a picture is
		// visible.
		mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
					setState(EVideoState.PLAYING, targetState);
					return true;
				} else {
					return false;
				}
			}
		});
		// With a PREPARED target the video stops here, ready but not started.
		setState(EVideoState.PREPARED, targetState);
		if (targetState == EVideoState.PLAYING) {
			mp.start();
		}
	}

	@Override
	public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
		// A new player is created for each surface, and an earlier start() is replayed now because
		// it left the target at PLAYING.
		mediaPlayer = new MediaPlayer();
		videoSurface = new Surface(surface);
		mediaPlayer.setSurface(videoSurface);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnVideoSizeChangedListener(this);
		// 如果之前就想要播放视频，那么Surface可用时，就调用start方法
		if (targetState == EVideoState.PLAYING) {
			start();
		} else if (targetState == EVideoState.PREPARING) {
			prepare();
		}
	}

	/**
	 * Keeps targetState, so a video that was playing is prepared and started again when the
	 * surface returns. Returning true lets the TextureView release the SurfaceTexture.
	 */
	@Override
	public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (videoSurface != null) {
			videoSurface.release();
			videoSurface = null;
		}
		setState(EVideoState.IDLE, targetState);
		return true;
	}

	@Override
	public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {
		updateTextureViewSize(videoMode);
	}

	@Override
	public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {

	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		videoHeight = mp.getVideoHeight();
		videoWidth = mp.getVideoWidth();
		updateTextureViewSize(videoMode);
	}

	public void pause() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			// The target drops to IDLE, so a recreated surface will not resume playback on its
			// own.
			setState(EVideoState.PAUSE, EVideoState.IDLE);
		}
	}

	/**
	 * 设置播放器的状态，并且把状态回调到上层
	 *
	 * @param currentState 当前状态
	 * @param targetState  想达到的目标状态
	 */
	private void setState(EVideoState currentState, EVideoState targetState) {
		// Listeners fire on every call that sets PLAYING or PREPARED, even when the state is
		// unchanged.
		this.state = currentState;
		this.targetState = targetState;
		if (currentState == EVideoState.PLAYING) {
			if (playingListener != null) {
				playingListener.onPlaying(url);
			}
		} else if (currentState == EVideoState.PREPARED) {
			if (preparedListener != null) {
				preparedListener.onPrepared();
			}
		}
	}

	public interface OnStateChangedListener {
		void onStateChanged(EVideoState state);
	}

	public static class OnErrorListener {
		public void onError(String errorMsg, String url) {
			DDLog.e(TAG, "onError: url = " + url);
		}
	}

	public static class OnPlayingListener {
		public void onPlaying(String url) {
			DDLog.e(TAG, "onPlaying: url = " + url);
		}
	}

	public interface OnPreparedListener {
		void onPrepared();
	}

	public void setOnErrorListener(OnErrorListener listener) {
		this.errorListener = listener;
	}

	public void setOnPlayingListener(OnPlayingListener listener) {
		this.playingListener = listener;
	}

	public void setOnPreparedListener(OnPreparedListener listener) {
		this.preparedListener = listener;
	}

	/**
	 * 设置视频播放地址，地址变化时重置播放器
	 *
	 * @param url 视频播放地址
	 */
	public void setUrl(@NonNull String url) {
		// Changing the URL on an active player resets it and clears the target, so start() must be
		// called again.
		if (url.equals(this.url)) return;
		if (this.url != null && state != EVideoState.IDLE) {
			reset();
		}
		this.url = url;
	}

	public void setVideoMode(int mode) {
		this.videoMode = mode;
	}

	public void start() {
		checkUrl();
		setState(state, EVideoState.PLAYING);
		if (mediaPlayer == null) {
			return;
		}
		/*
		 * 当前状态为prepared或者paused时，直接调用start
		 */
		if (state == EVideoState.PREPARING) {
			// do nothing,准备工作已经在进行了
		} else if (state == EVideoState.PREPARED || state == EVideoState.PAUSE) {
			// Resumes from the current position; after stop() that position is 0.
			mediaPlayer.start();
			setState(EVideoState.PLAYING, targetState);
		} else {
			// IDLE and STOPPED go through prepare(), which keeps the PLAYING target just set.
			prepare();
		}
	}

	public void stop() {
		if (mediaPlayer != null && state == EVideoState.PLAYING) {
			// Seeks to 0 and pauses instead of calling MediaPlayer.stop, so the player stays
			// prepared and start() can resume it directly.
			mediaPlayer.seekTo(0);
			mediaPlayer.pause();
			setState(EVideoState.PAUSE, EVideoState.IDLE);
		}
	}

	public void updateTextureViewSize(int mode) {
		if (mode == CENTER_MODE) {
			applyCenterMode();
		} else if (mode == CENTER_CROP_MODE) {
			applyCenterCropMode();
		}
	}
}
