/*
 * A FrameLayout that plays one video path through an AbstractPlayer made by PlayFactory, drawing
 * into a ZTextureView inside an inner black container that also holds the controller view.
 * Playback starts in two steps: start() adds a fresh texture view while idle, and when its surface
 * becomes available the surface listener calls startPlayer, which prepares the player.
 * PlayerEventListener then moves the state through prepared, playing, buffering, completed or
 * error. Every state or mode change goes through setPlayState or setPlayMode, which notify the
 * controller and then the registered listeners. Full screen moves the container from this view
 * into the activity's content view and back.
 */
package com.soldaren.videoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.soldaren.common.log.DDLog;
import com.soldaren.videoplayer.constant.ConstantKeys.PlayMode;
import com.soldaren.videoplayer.constant.ConstantKeys.PlayState;
import com.soldaren.videoplayer.controller.BaseVideoController;
import com.soldaren.videoplayer.listener.IVideoViewListener;
import com.soldaren.videoplayer.listener.OnPlayerListener;
import com.soldaren.videoplayer.listener.OnStateChangeListener;
import com.soldaren.videoplayer.listener.OnSurfaceListener;
import com.soldaren.videoplayer.model.VideoModel;
import com.soldaren.videoplayer.player.AbstractPlayer;
import com.soldaren.videoplayer.player.AndroidMediaPlayer;
import com.soldaren.videoplayer.player.PlayFactory;
import com.soldaren.videoplayer.utils.MeasureHelper;
import com.soldaren.videoplayer.render.ZTextureView;
import com.soldaren.videoplayer.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频播放视图
 */
@SuppressWarnings("ALL")
public class ZVideoView extends FrameLayout implements IVideoViewListener, MeasureHelper.MeasureFormVideoParamsListener {

    private static final String TAG = ZVideoView.class.getSimpleName();

    //当前播放器的状态（1 空闲，2 加载中，3 已准备，4 播放中，5 暂停，6 缓冲中，7 出错，8 播放完成）
    private int playState = PlayState.STATE_IDLE;

    //当前播放器的模式（1 普通，2 全屏）
    private int playMode = PlayMode.PLAY_MODE_NORMAL;

    //当前播放器的尺寸
    private int aspectRatio = 1;

    //上下文对象
    private Context context;

    //抽象播放器
    private AbstractPlayer player;

    //控制器
    private BaseVideoController controller;

    //容器
    private FrameLayout container;

    //播放链接
    private String videoPath;

    // 是否循环播放
    private boolean looping = false;

    /**
     * onPrepared forces the player muted first; this flag is applied only once the first frame
     * renders (onInfo) or when setNeedMute is called on an available player.
     */
    private boolean needMute = false;

    //SurfaceTexture
    private SurfaceTexture surfaceTexture;

    //TextureView
    private ZTextureView textureView;

    // 播放状态监听
    private List<OnStateChangeListener> stateListeners;

    /**
     * Set by pause and cleared by start and restart; onPrepared reads it, so a pause issued while
     * still preparing stops the automatic start.
     */
    private boolean paused = false;

    /**
     * When false, onPrepared seeks to position 1 instead of starting, leaving the player prepared
     * but not playing.
     */
    private boolean playOnPrepared = true;

    public ZVideoView(@NonNull Context context) {
        this(context, null);
    }

    public ZVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The container is built immediately, so setController and setBgColor work right after
     * construction.
     */
    public ZVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initContainer();
    }

    /**
     * 初始化容器
     */
    private void initContainer() {
        container = new FrameLayout(context);
        container.setBackgroundColor(Color.BLACK);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        this.addView(container, params);
    }

    /*
     * 初始化抽象播放器
     */
    private void startPlayer() {
        // Does nothing until both a surface texture and a path exist; it is reached from the
        // surface-available callback and from restart after an error.
        if (surfaceTexture == null || videoPath == null) {
            return;
        }
        // An existing player is reused, for example after restart has reset it; a new one is
        // created only when the field is null.
        if (player == null) player = PlayFactory.create(AndroidMediaPlayer.class);
        // If the factory returns null, playback silently does not begin.
        if (player == null) return;
        // Each call wraps the stored SurfaceTexture in a new Surface for the player.
        player.setSurface(new Surface(surfaceTexture));
        player.setOnPlayerListener(new PlayerEventListener());
        player.initVideoPlayer(context, new VideoModel(videoPath, ""));
        // Stays PREPARING until onPrepared; meanwhile isPlayerAvailable is false, so position,
        // duration and size queries return 0.
        setPlayState(PlayState.STATE_PREPARING);
    }

    /**
     * 初始化Texture，用于渲染视频
     */
    private void initTextureView() {
        textureView = new ZTextureView(context);
        // Uses the stored ratio, so a value given to setAspectRatio before start still applies.
        textureView.setAspectRatio(aspectRatio);
        // This view acts as the measure listener, supplying the video size through its own
        // getters.
        textureView.setMeasureParamsListener(this);
        textureView.setSurfaceListener(surfaceListener);
        textureView.addTextureView(container, textureView);
    }

    /**
     * 判断播放器是否正常
     *
     * @return 判断结构
     */
    private boolean isPlayerAvailable() {
        // True only from PREPARED onward and while not in ERROR; for example, during PREPARING,
        // seekTo is ignored and getDuration returns 0.
        return player != null && playState != PlayState.STATE_ERROR &&
                playState != PlayState.STATE_IDLE && playState != PlayState.STATE_PREPARING;
    }

    /**
     * 设置播放模式
     *
     * @param playMode mode
     */
    private void setPlayMode(int playMode) {
        DDLog.d(TAG, "setPlayMode() == " + playMode);
        this.playMode = playMode;
        // The controller is told before the listeners, the same order setPlayState uses.
        if (controller != null) controller.onPlayModeChanged(playMode);
        if (stateListeners != null) {
            List<OnStateChangeListener> copy = CommonUtil.getSnapshot(stateListeners);

            for (OnStateChangeListener l : copy) {
                // Null entries in the listener list are skipped.
                if (l != null) l.onPlayModeChanged(playMode);
            }
        }
    }

    /**
     * 设置当前播放状态
     *
     * @param playState 播放状态值
     */
    private void setPlayState(int playState) {
        DDLog.d(TAG, "setPlayState() == " + playState);
        this.playState = playState;
        if (controller != null) controller.onPlayStateChanged(playState);
        if (stateListeners != null) {
            List<OnStateChangeListener> copy = CommonUtil.getSnapshot(stateListeners);

            for (OnStateChangeListener l : copy) {
                if (l != null) l.onPlayStateChanged(playState);
            }
        }
    }

    /**
     * The list is created lazily; adding the same listener twice means it is notified twice.
     */
    public void addOnStateChangeListener(@NonNull OnStateChangeListener listener) {
        if (stateListeners == null) stateListeners = new ArrayList<>();
        stateListeners.add(listener);
    }

    public void clearOnStateChangeListeners() {
        if (stateListeners != null) stateListeners.clear();
    }

    @Override
    public boolean enterFullScreen() {
        // Returns false if already full screen, so repeated calls do not move the container again.
        if (playMode != PlayMode.PLAY_MODE_NORMAL) return false;

// 横屏播放
        Activity activity = (Activity) CommonUtil.scanForActivity(context);
        // Forces landscape, then moves the whole container, with its texture and controller, into
        // the activity's content view.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        this.removeView(container);
        ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        contentView.addView(container, params);
        CommonUtil.hideActionBar(context);

        setPlayMode(PlayMode.PLAY_MODE_FULL);
        return true;
    }

    @Override
    public boolean enterVerticalFullScreen() {
        // Same as enterFullScreen but in portrait; both set PLAY_MODE_FULL, so exitFullScreen
        // undoes either one.
        if (playMode != PlayMode.PLAY_MODE_NORMAL) {
            return false;
        }

// 竖屏播放
        Activity activity = (Activity) CommonUtil.scanForActivity(context);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.removeView(container);
        ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        contentView.addView(container, params);
        CommonUtil.hideActionBar(context);

        setPlayMode(PlayMode.PLAY_MODE_FULL);
        return true;
    }

    @Override
    public boolean exitFullScreen() {
        if (playMode != PlayMode.PLAY_MODE_FULL) return false;

        Activity activity = (Activity) CommonUtil.scanForActivity(context);
        // Exit always requests portrait, whichever full-screen variant was used.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // 把容器从内容视图移回本视图
        ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
        contentView.removeView(container);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        this.addView(container, params);
        CommonUtil.showActionBar(context);

        setPlayMode(PlayMode.PLAY_MODE_NORMAL);
        return true;
    }

    @Override
    public int getBufferedPercentage() {
        // Reports 0 while the player is not available.
        return isPlayerAvailable() ? player.getBufferedPercentage() : 0;
    }

    public BaseVideoController getController() {
        return controller;
    }

    @Override
    public long getCurrentPosition() {
        return isPlayerAvailable() ? player.getCurrentPosition() : 0;
    }

    @Override
    public int getCurrentVideoHeight() {
        return isPlayerAvailable() ? player.getVideoHeight() : 0;
    }

    @Override
    public int getCurrentVideoWidth() {
        return isPlayerAvailable() ? player.getVideoWidth() : 0;
    }

    @Override
    public long getDuration() {
        return isPlayerAvailable() ? player.getDuration() : 0;
    }

    @Override
    public int getPlayMode() {
        return playMode;
    }

    @Override
    public boolean isBuffering() {
        return playState == PlayState.STATE_BUFFERING;
    }

    @Override
    public boolean isFullScreen() {
        return playMode == PlayMode.PLAY_MODE_FULL;
    }

    @Override
    public boolean isIdle() {
        return playState == PlayState.STATE_IDLE;
    }

    @Override
    public boolean isPaused() {
        return playState == PlayState.STATE_PAUSED;
    }

    @Override
    public boolean isPlaying() {
        // False whenever the player is missing, preparing, idle or in error.
        return isPlayerAvailable() ? player.isPlaying() : false;
    }

    @Override
    public void pause() {
        // Recorded even when the player is not yet available, so onPrepared can honour a pause
        // made during preparation.
        paused = true;
        if (!isPlayerAvailable()) return;
        // A completed video keeps its COMPLETED state instead of being marked paused.
        if (playState == PlayState.STATE_COMPLETED) return;
        player.pause();
        setPlayState(PlayState.STATE_PAUSED);
    }

    @Override
    public void release() {
        //移除显示器
        if (container != null) {
            // Removing the texture view lets the next start() add a fresh one.
            container.removeView(textureView);
            textureView = null;
        }
        if (player != null) {
            // The player is stopped before its surface and the player itself are released.
            stop();
            player.releaseSurface();
            player.release();
            player = null;
        }
        if (surfaceTexture != null) {
            // With the saved texture released and nulled, the next surface-available callback
            // stores a new one and starts a new player.
            surfaceTexture.release();
            surfaceTexture = null;
        }

        if (controller != null) controller.reset();
        // Returning to IDLE is what lets a later start() rebuild the texture view.
        setPlayState(PlayState.STATE_IDLE);
    }

    public void removeOnStateChangeListener(@NonNull OnStateChangeListener listener) {
        if (stateListeners != null) stateListeners.remove(listener);
    }

    @Override
    public void restart() {
        paused = false;
        // If available, resumes playback. After an error, the existing player is reset and
        // prepared again: ERROR leads to reset(), then startPlayer sets PREPARING. In IDLE or
        // PREPARING nothing happens beyond clearing paused.
        if (isPlayerAvailable()) {
            player.start();
            setPlayState(PlayState.STATE_PLAYING);
        } else if (playState == PlayState.STATE_ERROR) {
            if (player != null) {
                player.reset();
                startPlayer();
            }
        }
    }

    @Override
    public void seekTo(int pos) {
        if (isPlayerAvailable()) {
            player.seekTo(pos);
        }
    }

    /**
     * Stored for initTextureView, and applied at once if a texture view already exists.
     */
    public void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
        if (textureView != null) {
            textureView.setAspectRatio(this.aspectRatio);
            requestLayout();
        }
    }

    public void setBgColor(@ColorInt int backgroundColor) {
        if (container != null) container.setBackgroundColor(backgroundColor);
    }

    public void setController(BaseVideoController controller) {
        // A null controller is ignored and the current one is kept.
        if (controller == null) return;

        // Drops the old controller view before attaching the new one; the new one is reset and
        // given this view as its player before it is added.
        container.removeView(this.controller);
        this.controller = controller;
        this.controller.reset();
        this.controller.setVideoPlayer(this);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        container.addView(this.controller, params);
    }

    /**
     * onPrepared also applies the stored value, so setting it before preparation takes effect.
     */
    public void setLooping(boolean looping) {
        this.looping = looping;
        if (isPlayerAvailable()) player.setLooping(looping);
    }

    @Override
    public void setNeedMute(boolean needMute) {
        this.needMute = needMute;
        if (isPlayerAvailable()) {
            player.setNeedMute(needMute);
        }
    }

    /**
     * Replaces every registered listener with this single one.
     */
    public void setOnStateChangeListener(@NonNull OnStateChangeListener listener) {
        if (stateListeners == null) {
            stateListeners = new ArrayList<>();
        } else {
            stateListeners.clear();
        }
        stateListeners.add(listener);
    }

    public void setPlayOnPrepared(boolean playOnPrepared) {
        this.playOnPrepared = playOnPrepared;
    }

    /**
     * Only stored; it takes effect at the next startPlayer call.
     */
    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    @Override
    public void start() {
        paused = false;
        // Acts only in IDLE; in any other state it just clears paused. Playback continues from the
        // surface-available callback, not from here.
        if (playState == PlayState.STATE_IDLE) {
            if (textureView != null) container.removeView(textureView);
            initTextureView();
        }
    }

    @Override
    public void stop() {
        // Stops the player without changing playState.
        if (isPlayerAvailable()) player.stop();
    }

    /**
     * 播放监听器
     */
    private class PlayerEventListener extends OnPlayerListener {
        @Override
        public void onCompletion(AbstractPlayer mp) {
            // With looping on, no COMPLETED state is reported.
            if (!looping) {
                setPlayState(PlayState.STATE_COMPLETED);
            }
        }

        @Override
        public boolean onError(AbstractPlayer mp, int what, int extra) {
            // Returning true marks the error as handled.
            setPlayState(PlayState.STATE_ERROR);
            return true;
        }

        @Override
        public boolean onInfo(AbstractPlayer mp, int what, int extra) {
            // The first rendered frame marks PLAYING and applies the real mute flag after the
            // forced mute in onPrepared.
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                setPlayState(PlayState.STATE_PLAYING);
                mp.setNeedMute(needMute);
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                setPlayState(PlayState.STATE_BUFFERING);
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                setPlayState(PlayState.STATE_PLAYING);
            }
            return true;
        }

        @Override
        public void onPrepared(AbstractPlayer mp) {
            setPlayState(PlayState.STATE_PREPARED);
            mp.setLooping(looping);
            // Muted during preparation; the needMute flag replaces this once rendering starts.
            mp.setNeedMute(true);
            // Starts only if no pause came in during preparation and auto-play is enabled;
            // otherwise it seeks to position 1.
            if (!paused && playOnPrepared) {
                mp.start();
            } else {
                mp.seekTo(1);
            }
        }

        @Override
        public void onVideoSizeChanged(AbstractPlayer mp, int width, int height) {
            // These getters go through isPlayerAvailable, so a relayout is requested only once the
            // player is at least prepared and reports a non-zero size.
            if (getCurrentVideoWidth() > 0 && getCurrentVideoHeight() > 0) {
                if (textureView != null) textureView.requestLayout();
            }
        }
    }

    private final OnSurfaceListener surfaceListener = new OnSurfaceListener() {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface) {
            try {
                // On the first surface, it is saved and the player is started. Later, for example
                // after the container moves for full screen, the saved texture is put back on the
                // view, and a player is started only if none exists.
                if (ZVideoView.this.surfaceTexture == null) {
                    ZVideoView.this.surfaceTexture = surface;
                    startPlayer();
                } else {
                    textureView.setSurfaceTexture(ZVideoView.this.surfaceTexture);
                    if (player == null) startPlayer();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returns true only when no texture is saved; while one is held, it returns false so
            // the texture is kept for reuse.
            return ZVideoView.this.surfaceTexture == null;
        }
    };
}
