/*
 * Video view that wraps a black inner container holding a texture view and an optional controller,
 * and drives a BaseVideoPlayer while tracking its own play state and play mode. start() registers
 * the view with VideoPlayerManger and creates a texture view. When that view's surface is ready,
 * startPlayback wraps it in a Surface, creates a SystemPlayerWrapper if none exists, and installs
 * a listener whose callbacks move playState through preparing, prepared, playing, buffering,
 * completed or error. Every state and mode change is passed on to the controller. Full screen
 * moves the whole container into the activity's content view and back, and release tears down the
 * texture view, player and surface texture and returns to idle.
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

import com.soldaren.videoplayer.constant.ConstantKeys.PlayMode;
import com.soldaren.videoplayer.constant.ConstantKeys.PlayState;
import com.soldaren.videoplayer.controller.BaseVideoController;
import com.soldaren.videoplayer.listener.IVideoViewListener;
import com.soldaren.videoplayer.listener.OnPlayerListener;
import com.soldaren.videoplayer.listener.OnSurfaceListener;
import com.soldaren.videoplayer.manage.VideoPlayerManger;
import com.soldaren.videoplayer.model.VideoModel;
import com.soldaren.videoplayer.player.BaseVideoPlayer;
import com.soldaren.videoplayer.player.SystemPlayerWrapper;
import com.soldaren.videoplayer.utils.CommonUtil;
import com.soldaren.videoplayer.utils.MeasureHelper;
import com.soldaren.videoplayer.view.DDTextureView;

public class DDVideoView extends FrameLayout implements IVideoViewListener,
        MeasureHelper.MeasureFormVideoParamsListener {

    /**
     * Kept for creating child views and for finding the hosting Activity in the full-screen
     * methods.
     */
    private Context context;
    /**
     * The only child of this view; it is reparented to the activity content view in full screen,
     * so the texture view and the controller move with it.
     */
    private FrameLayout container; // 播放器容器
    private BaseVideoPlayer videoPlayer; //播放器实例
    private DDTextureView textureView;
    /**
     * The first surface handed out by a texture view, kept across texture view rebuilds so the
     * player keeps one render target; setting it to null in release is what lets
     * onSurfaceTextureDestroyed free a surface.
     */
    private SurfaceTexture surfaceTexture;
    private String videoPath; //视频路径
    /**
     * Kept so it can be applied in onPrepared before the player exists, and so onCompletion can
     * skip the completed state while looping.
     */
    private boolean looping; //是否循环播放
    //播放状态：1空闲 2准备中 3已准备 4播放中 5暂停 6缓冲中 7出错 8播放完成
    private int playState = PlayState.STATE_IDLE;
    //播放模式：1普通 2全屏
    private int playMode = PlayMode.PLAY_MODE_NORMAL;
    //比例
    private int aspectRatio = 1;
    /**
     * Sits in the container beside the texture view and receives every play state and play mode
     * change.
     */
    private BaseVideoController controller; //控制层

    public DDVideoView(Context context) {
        this(context, null);
    }

    public DDVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DDVideoView(Context context,
                       AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        initViews();
    }

    /**
     * The container fills this view and is the parent that the texture view and the controller are
     * added to.
     */
    private void initViews() {
        //创建container
        container = new FrameLayout(context);
        container.setBackgroundColor(Color.BLACK);
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.addView(container, params);
    }

    //设置播放器模式
    private void setPlayMode(int playMode) {
        // Stored before notifying, so a controller that calls getPlayMode or isFullScreen from the
        // callback sees the new mode.
        this.playMode = playMode;
        if (controller != null) {
            controller.onPlayModeChanged(playMode);
        }
    }
    //设置播放器播放状态
    private void setPlayState(int playState) {
        // Stored before notifying, so controller queries made from inside the callback already see
        // the new state.
        this.playState = playState;
        if (controller != null) {
            controller.onPlayStateChanged(playState);
        }
    }

    @Override
    public boolean enterFullScreen() {
        // Works only from normal mode; calling it again while in full screen changes nothing and
        // returns false.
        if (playMode == PlayMode.PLAY_MODE_NORMAL) {
            Activity activity = CommonUtil.scanForActivity(context);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            // The container has to leave this view before it is added to the content view, because
            // an Android view can have only one parent.
            this.removeView(container);
            ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
            LayoutParams params = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            contentView.addView(container, params);

            CommonUtil.hideActionBar(context);
            setPlayMode(PlayMode.PLAY_MODE_FULL);

            return true;
        }
        return false;
    }

    @Override
    public boolean enterVerticalFullScreen() {
        // Same reparenting as enterFullScreen, but the orientation is locked to portrait in place
        // of landscape.
        if (playMode == PlayMode.PLAY_MODE_NORMAL) {
            Activity activity = CommonUtil.scanForActivity(context);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            this.removeView(container);
            ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
            LayoutParams params = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            contentView.addView(container, params);

            CommonUtil.hideActionBar(context);
            setPlayMode(PlayMode.PLAY_MODE_FULL);

            return true;
        }
        return false;
    }

    @Override
    public boolean exitFullScreen() {
        // Undoes either full-screen entry; the orientation is set to portrait whichever
        // full-screen method was used.
        if (playMode == PlayMode.PLAY_MODE_FULL) {
            Activity activity = CommonUtil.scanForActivity(context);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
            // The container is removed from the content view first, for the same one-parent rule,
            // then added back to this view.
            contentView.removeView(container);
            LayoutParams params = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            this.addView(container, params);

            CommonUtil.showActionBar(context);
            setPlayMode(PlayMode.PLAY_MODE_NORMAL);

            return true;
        }
        return false;
    }

    @Override
    public int getBufferedPercentage() {
        // This getter and the others below return 0 or false whenever there is no player or the
        // state is idle, preparing or error.
        if (isInPlaybackState()){
            return videoPlayer.getBufferedPercentage();
        }
        return 0;
    }

    public BaseVideoController getController() {
        return controller;
    }

    @Override
    public long getCurrentPosition() {
        if (isInPlaybackState()){
            return videoPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public int getCurrentVideoHeight() {
        if (isInPlaybackState()){
            return videoPlayer.getVideoHeight();
        }
        return 0;
    }

    @Override
    public int getCurrentVideoWidth() {
        if (isInPlaybackState()){
            return videoPlayer.getVideoWidth();
        }
        return 0;
    }

    @Override
    public long getDuration() {
        if (isInPlaybackState()){
            return videoPlayer.getDuration();
        }
        return 0;
    }

    @Override
    public int getPlayMode() {
        return playMode;
    }

    @Override
    public int getVideoSarDen() {
        if (isInPlaybackState()){
            return videoPlayer.getVideoWidth();
        }
        return 0;
    }

    @Override
    public int getVideoSarNum() {
        if (isInPlaybackState()){
            return videoPlayer.getVideoWidth();
        }
        return 0;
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
        if (isInPlaybackState()) {
            return videoPlayer.isPlaying();
        }
        return false;
    }

    @Override
    public void pause() {
        // Pauses only from the playing state, so a pause during buffering or preparing is ignored.
        if (playState == PlayState.STATE_PLAYING && videoPlayer != null) {
            videoPlayer.pause();
            setPlayState(PlayState.STATE_PAUSED);
        }
    }

    @Override
    public void release() {
        if (container != null) {
            container.removeView(textureView);
            textureView = null;
        }
        if (videoPlayer != null) {
            // stop() checks isInPlaybackState, which needs videoPlayer, so it must run before the
            // field is nulled.
            stop();
            videoPlayer.releaseSurface();
            videoPlayer.release();
            videoPlayer = null;
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
            // Nulling this field also makes a later onSurfaceTextureDestroyed return true, so that
            // surface gets freed too.
            surfaceTexture = null;
        }

        if (controller != null) {
            controller.reset();
        }

        // Back to idle, so a later start() builds a fresh texture view and player.
        setPlayState(PlayState.STATE_IDLE);
    }

    @Override
    public void restart() {
        // A paused player resumes in place; after an error or completion the same player is reset
        // and prepared again on the existing SurfaceTexture.
        if (playState == PlayState.STATE_PAUSED &&
                videoPlayer != null) {
            videoPlayer.start();
            setPlayState(PlayState.STATE_PLAYING);
        } else if (playState == PlayState.STATE_ERROR ||
                playState == PlayState.STATE_COMPLETED) {
            if (videoPlayer != null) {
                // Reset first, because startPlayback calls initVideoPlayer again on this same
                // player instance.
                videoPlayer.reset();
                startPlayback();
            }
        }
    }

    @Override
    public void seekTo(int pos) {
        if (isInPlaybackState()) {
            videoPlayer.seekTo(pos);
        }
    }

    //设置播放比例
    public void setAspectRatio(int aspectRatio) {
        // Read only in createTextureView, so it affects only texture views created after this
        // call.
        this.aspectRatio = aspectRatio;
    }

    public void setController(BaseVideoController controller) {
        // A null controller is ignored and the current one stays attached.
        if (controller == null) {
            return;
        }

        // 先移除原有控制器
        if (this.controller != null) {
            // The old controller is removed so that only one controller sits in the container at a
            // time.
            this.container.removeView(this.controller);
        }

        this.controller = controller;
        // The new controller is reset and given this view before it is shown, so it begins from a
        // clean state and can call back into the player.
        this.controller.reset();

        // 为BaseVideoController设置实例
        this.controller.setVideoPlayer(this);

        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        container.addView(this.controller, params);
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        // Outside a playback state the flag is only stored and is applied later in onPrepared.
        if (isInPlaybackState()) {
            videoPlayer.setLooping(looping);
        }
    }

    @Override
    public void setNeedMute(boolean needMute) {
        // Outside a playback state the request is dropped; playback is muted in onPrepared anyway
        // and unmuted when the first frame renders.
        if (isInPlaybackState()) {
            videoPlayer.setNeedMute(needMute);
        }
    }

    public void setVideoPath(String path) {
        videoPath = path;
    }

    @Override
    public void start() {
        // Runs only from idle; in other states the call does nothing, and restart() is the way to
        // resume or replay.
        if (playState == PlayState.STATE_IDLE) {
            VideoPlayerManger.getInstance().setVideoPlayer(this);
            // Any old texture view is removed first, so the container never holds two at once.
            if (textureView != null) container.removeView(textureView);
            createTextureView();
        }
    }

    @Override
    public void stop() {
        if (isInPlaybackState()) {
            videoPlayer.stop();
        }
    }

    private void startPlayback() {
        // Needs both a surface and a path; if either is missing it returns with no player created
        // and the state still idle.
        if (surfaceTexture == null || videoPath == null) {
            return;
        }

        if (videoPlayer == null) {
            // The player is reused when it exists, e.g. when restart() comes here after an error
            // or completion.
            videoPlayer = new SystemPlayerWrapper();
        }
        // Each call wraps the same SurfaceTexture in a new Surface for the player.
        videoPlayer.setSurface(new Surface(surfaceTexture));

        VideoModel videoModel = new VideoModel(videoPath, "");
        videoPlayer.initVideoPlayer(context, videoModel);
        // While preparing, isInPlaybackState is false, so the getters return 0 until onPrepared
        // moves the state on.
        setPlayState(PlayState.STATE_PREPARING);

        videoPlayer.setOnPlayerListener(new OnPlayerListener() {
            @Override
            public void onCompletion(BaseVideoPlayer player) {
                // While looping, completion leaves the state unchanged, so the controller keeps
                // seeing playing.
                if (!looping) {
                    setPlayState(PlayState.STATE_COMPLETED);
                }
            }

            @Override
            public boolean onError(BaseVideoPlayer player, int error, int extra) {
                // Any error moves to the error state, from which restart() can reset the player
                // and try again.
                setPlayState(PlayState.STATE_ERROR);
                return true;
            }

            @Override
            public boolean onInfo(BaseVideoPlayer player, int state, int extra) {
                switch (state) {
                    // The first rendered frame unmutes the audio muted in onPrepared and marks
                    // playback as playing, so between prepare and the first frame the state stays
                    // prepared and no sound plays.
                    case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        player.setNeedMute(false);
                        setPlayState(PlayState.STATE_PLAYING);
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        setPlayState(PlayState.STATE_BUFFERING);
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        setPlayState(PlayState.STATE_PLAYING);
                        break;
                }
                return true;
            }

            @Override
            public void onPrepared(BaseVideoPlayer player) {
                // The state becomes prepared before start(), so isInPlaybackState is already true
                // while looping and mute are applied.
                setPlayState(PlayState.STATE_PREPARED);
                player.setLooping(looping);
                player.setNeedMute(true);
                player.start();
            }

            @Override
            public void onVideoSizeChanged(BaseVideoPlayer player, int width, int height) {
                // The size is read through the getters, which return 0 outside playback states, so
                // a relayout is asked for only once a real size is known.
                if (getCurrentVideoWidth() > 0 && getCurrentVideoHeight() > 0) {
                    if (textureView != null) {
                        textureView.requestLayout();
                    }
                }
            }
        });
    }

    private void createTextureView() {
        // The aspect ratio, measure listener and surface listener are all set before the view is
        // added, so the surface callback finds its listener in place.
        textureView = new DDTextureView(context);
        textureView.setAspectRatio(aspectRatio);
        textureView.setMeasureParamsListener(this);
        textureView.setSurfaceListener(surfaceListener);
        textureView.addTextureView(container, textureView);
    }

    private boolean isInPlaybackState() {
        // True for any state other than idle, preparing or error, and only once a player exists.
        return videoPlayer != null &&
                playState != PlayState.STATE_ERROR &&
                playState != PlayState.STATE_IDLE &&
                playState != PlayState.STATE_PREPARING;
    }

    // 监听textureView返回的surface
    private OnSurfaceListener surfaceListener = new OnSurfaceListener() {
        // textureView获取surface成功时回调
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface) {
            // The first surface is stored and starts playback; later surfaces come from rebuilt
            // texture views, which get the stored SurfaceTexture attached instead.
            if (surfaceTexture == null) {
                // 首次获取surface，开始播放视频
                surfaceTexture = surface;
                startPlayback();
            } else {
                // 非首次获取surface时，复用已有的surfaceTexture
                textureView.setSurfaceTexture(surfaceTexture);
                // A player is created only if none exists yet, e.g. after release; otherwise the
                // running player keeps rendering into the reattached SurfaceTexture.
                if (videoPlayer == null) startPlayback();
            }
        }

        // textureView销毁surface时回调
        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            //surfaceTexture为空说明已经release了，可以直接释放掉
            //否则保留surfaceTexture，以便之后重新设置
            return surfaceTexture == null;
        }
    };
}
