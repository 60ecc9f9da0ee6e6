/*
 * Builds the default overlay: a title bar, center and bottom play/pause buttons, a seek bar with
 * time labels, a loading indicator, a thumbnail, and error, completion and drag-preview layouts.
 * The player reports state and mode changes through onPlayStateChanged and onPlayModeChanged,
 * which show and hide these views and start or stop the base class timers. Clicks and seek-bar
 * drags call back into the player. The seek bar and all progress math use a 0..1000 scale, so a
 * position is duration * progress / 1000, and controllerHidden tracks whether the bars are shown
 * so that taps on the video area can toggle them.
 */
package com.soldaren.videoplayer.controller;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.soldaren.videoplayer.R;
import com.soldaren.videoplayer.constant.ConstantKeys.PlayMode;
import com.soldaren.videoplayer.constant.ConstantKeys.PlayState;
import com.soldaren.videoplayer.listener.IVideoViewListener;
import com.soldaren.videoplayer.listener.OnVideoBackListener;
import com.soldaren.videoplayer.utils.CommonUtil;

/**
 * 标准视频控制器
 */
public class StandardVideoController extends BaseVideoController implements View.OnClickListener {
    /**
     * Called by the back button only when the player is not in full screen.
     */
    private OnVideoBackListener backListener;
    private ImageView backBtn;
    private TextView titleTv;
    private View topCtrl; // 控制条顶部
    private ImageView playPauseBtn; // 播放按钮，控制播放暂停状态
    private ImageView bottomPauseBtn; // 播放按钮，控制播放暂停状态
    private SeekBar seekBar; // 进度条
    private View bottomCtrl; // 控制条底部
    private TextView currentTimeTv; // 当前视频播放时长
    private TextView totalTimeTv; // 当前视频总时长
    private ImageView fullscreenBtn; // 全屏模式设置按钮
    private ProgressBar loadingProgress; // 视频缓冲提示进度条
    private ImageView thumbImage; // 视频中间没开始播放前的缩略图
    private View errorLayout; // 视频播放错误提示布局
    private View completedLayout; // 视频播放完毕提示布局
    private TextView replayTv;
    private View layoutCtrl; // 控制器区域，单击时，显示或隐藏控制条
    /**
     * Kept in step by showController, hideController, reset and the PREPARED, PLAYING and PAUSED
     * states; onClick reads it to choose between showing and hiding the bars.
     */
    private boolean controllerHidden = false; // 跟踪控制器是否已显示或隐藏

    /**
     * 滑动快进或快退时，主要用于显示 手势动作
     */
    private View changePositionLayout;
    private TextView changePositionTv; // 滑动视频 变更时间时显示的时间文本框

    // 视频画面中间的播放箭头按钮，默认要显示的
    private boolean centerPauseBtnEnabled = true;
    // 全屏幕下，底部的播放暂停按钮，默认不显示的
    private boolean bottomPauseBtnEnabled = false;

    public StandardVideoController(Context context) {
        super(context);
        setVisible(playPauseBtn, centerPauseBtnEnabled);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_player_controller;
    }

    /**
     * This is called from the base constructor, before this class's field initializers run. The
     * reset() below therefore sees centerPauseBtnEnabled and bottomPauseBtnEnabled as false and
     * hides both pause buttons. The initializers then set the flags, and the constructor applies
     * the center button's flag to its view.
     */
    @Override
    protected void initControllerView() {
        backBtn = (ImageView) mRoot.findViewById(R.id.back_iv);
        layoutCtrl = mRoot.findViewById(R.id.layout_ctrl);
        titleTv = (TextView) mRoot.findViewById(R.id.video_title);
        thumbImage = (ImageView) mRoot.findViewById(R.id.thumb);
        playPauseBtn = (ImageView) mRoot.findViewById(R.id.play_pause_button);
        currentTimeTv = (TextView) mRoot.findViewById(R.id.current_time_tv);
        totalTimeTv = (TextView) mRoot.findViewById(R.id.total_time_tv);
        seekBar = (SeekBar) mRoot.findViewById(R.id.seek_progress);
        fullscreenBtn = (ImageView) mRoot.findViewById(R.id.fullscreen_button);
        loadingProgress = (ProgressBar) mRoot.findViewById(R.id.loading_progress);
        topCtrl = mRoot.findViewById(R.id.top_ctrl);
        bottomCtrl = mRoot.findViewById(R.id.bottom_ctrl);
        errorLayout = mRoot.findViewById(R.id.error_layout);
        completedLayout = mRoot.findViewById(R.id.completed_layout);
        replayTv = (TextView) mRoot.findViewById(R.id.replay);
        changePositionLayout = mRoot.findViewById(R.id.change_position_layout);
        changePositionTv = (TextView) mRoot.findViewById(R.id.change_position_tv);
        bottomPauseBtn = (ImageView) mRoot.findViewById(R.id.bottom_pause_button);
        if (seekBar != null) {
            // A scale of 1000 steps gives thousandths of the duration; the base drag math and both
            // updateProgress methods assume this maximum.
            seekBar.setMax(1000);
        }
        bindEvents();
        // Puts every view into its idle look, so the initial visibility does not depend on the
        // layout file.
        reset();
    }

    private void bindEvents() {
        // Every click goes to onClick, which dispatches on the view id.
        CommonUtil.setOnClickListener(backBtn, this);
        CommonUtil.setOnClickListener(playPauseBtn, this);
        CommonUtil.setOnClickListener(bottomPauseBtn, this);
        CommonUtil.setOnClickListener(fullscreenBtn, this);
        CommonUtil.setOnClickListener(replayTv, this);
        // 对整个控制条进行点击，单击控制显示或隐藏控制器
        CommonUtil.setOnClickListener(layoutCtrl, this);
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // setProgress calls made from updateProgress and showChangePosition also fire
                    // this callback; the fromUser filter keeps them from rewriting the time label.
                    if (!fromUser) {
                        return;
                    }
                    // 这样，及时的显示当前进度的时长刷新。但是视频没有真正同步
                    updateProgress(progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // 开始拖动，应该把进度条拖动过程中的进度也显示
                    mDragging = true;
                    // 关闭进度刷新
                    cancelUpdateProgressTimer();
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    mDragging = false;
                    if (mVideoPlayer != null) {
                        // With duration 200000 and progress 250, the position is 200000 * 250 /
                        // 1000 = 50000.
                        int position = (int) (mVideoPlayer.getDuration() * seekBar.getProgress() / 1000f);
                        mVideoPlayer.seekTo(position);
                        // Playback is started after the seek, whatever the player's state was
                        // before the drag.
                        mVideoPlayer.start();
                    }
                    // 打开进度刷新
                    startUpdateProgressTimer();
                    // Restarts the five-second countdown, so the bars stay up for a full interval
                    // after the release.
                    startHideControllerTimer();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id != R.id.layout_ctrl) {
            if (id == R.id.back_iv) {
                // This branch and the layout_ctrl branch use mVideoPlayer directly, so
                // setVideoPlayer must be called before these views are clicked.
                if (mVideoPlayer.isFullScreen()) {
                    mVideoPlayer.exitFullScreen();
                } else {
                    if (backListener != null) {
                        backListener.onBackClick();
                    }
                }
            } else if (id == R.id.play_pause_button || id == R.id.bottom_pause_button) {
                if (mVideoPlayer != null) {
                    // 如果当前视频尚未开始播放，按播放键开始播放视频
                    if (mVideoPlayer.isIdle()) {
                        mVideoPlayer.start();
                        return;
                    }
                    // 视频播放状态为 播放中，暂停，则播放按钮，或者暂停按钮都相同作用，取反
                    if (mVideoPlayer.isPlaying()) {
                        mVideoPlayer.pause();
                    } else if (mVideoPlayer.isPaused()) {
                        mVideoPlayer.restart();
                    }
                }
            } else if (id == R.id.fullscreen_button) {
                if (mVideoPlayer != null) {
                    if (mVideoPlayer.isFullScreen()) {
                        mVideoPlayer.exitFullScreen();
                    } else {
                        mVideoPlayer.enterFullScreen();
                    }
                }
            } else if (id == R.id.replay) {
                if (mVideoPlayer != null) {
                    mVideoPlayer.restart();
                }
            }
        } else {
            // A tap on the video area while idle starts playback instead of toggling the bars.
            if (mVideoPlayer.isIdle()) {
                mVideoPlayer.start();
                return;
            }
            // A tap toggles the bars only in these three states; in the other states it does
            // nothing.
            if (mVideoPlayer.isPlaying() || mVideoPlayer.isPaused() || mVideoPlayer.isBuffering()) {
                if (controllerHidden) { // 控制条已经隐藏
                    showController();
                    // Showing the bars starts the auto-hide countdown, and hiding them cancels it
                    // so that no countdown stays pending.
                    startHideControllerTimer();
                } else { // 控制条正在显示
                    hideController();
                    cancelHideControllerTimer();
                }
            }
        }
    }

    /**
     * 播放状态改变，控制器做对应显示
     */
    @Override
    public void onPlayStateChanged(int state) {
        // A state that is not listed leaves every view as it is.
        switch (state) {
            case PlayState.STATE_IDLE:
                setVisible(topCtrl, false);
                setVisible(bottomCtrl, false);
                setVisible(thumbImage, true);
                setVisible(loadingProgress, false);
                setVisible(errorLayout, false);
                setVisible(completedLayout, false);
                if (centerPauseBtnEnabled) {
                    setVisible(playPauseBtn, true);
                }
                break;
            case PlayState.STATE_PREPARING:
                setVisible(topCtrl, false);
                setVisible(bottomCtrl, false);
                setVisible(loadingProgress, true);
                setVisible(errorLayout, false);
                setVisible(completedLayout, false);
                if (centerPauseBtnEnabled) {
                    setVisible(playPauseBtn, false);
                }
                break;
            case PlayState.STATE_PREPARED:
                // The bars become visible, so the hidden flag is cleared to match; the loading
                // indicator stays shown.
                controllerHidden = false;
                setVisible(topCtrl, true);
                setVisible(bottomCtrl, true);
                setVisible(loadingProgress, true);
                if (centerPauseBtnEnabled) {
                    setVisible(playPauseBtn, true);
                }
                break;
            case PlayState.STATE_PLAYING:
                controllerHidden = false;
                setVisible(topCtrl, true);
                setVisible(bottomCtrl, true);
                setVisible(loadingProgress, false);
                setVisible(thumbImage, false);
                setVisible(errorLayout, false);
                setVisible(completedLayout, false);
                // The progress refresh begins with playback, and the bars hide themselves after
                // five seconds.
                startUpdateProgressTimer();
                startHideControllerTimer();
                if (centerPauseBtnEnabled) {
                    setVisible(playPauseBtn, true);
                    // While playing, the buttons show the pause icon because a tap pauses; the
                    // paused state swaps back to the play icon.
                    setImageResource(playPauseBtn, R.drawable.video_btn_pause_selector);
                }
                if (bottomPauseBtnEnabled) {
                    setImageResource(bottomPauseBtn, R.drawable.video_icon_bottom_pause);
                }
                break;
            case PlayState.STATE_PAUSED:
                controllerHidden = false;
                setVisible(topCtrl, true);
                setVisible(bottomCtrl, true);
                setVisible(loadingProgress, false);
                // The refresh stops during a pause, but the hide countdown is not cancelled here,
                // so one started while playing can still hide the bars.
                cancelUpdateProgressTimer();
                if (centerPauseBtnEnabled) {
                    setVisible(playPauseBtn, true);
                    setImageResource(playPauseBtn, R.drawable.video_btn_play_selector);
                }
                if (bottomPauseBtnEnabled) {
                    setImageResource(bottomPauseBtn, R.drawable.video_icon_bottom_play);
                }
                break;
            case PlayState.STATE_BUFFERING:
                // Only the loading indicator and the center button change; the bars and
                // controllerHidden keep their current values.
                setVisible(loadingProgress, true);
                if (centerPauseBtnEnabled) {
                    setVisible(playPauseBtn, false);
                }
                break;
            case PlayState.STATE_ERROR:
                setVisible(topCtrl, false);
                setVisible(bottomCtrl, false);
                setVisible(loadingProgress, false);
                setVisible(completedLayout, false);
                setVisible(errorLayout, true);
                cancelUpdateProgressTimer();
                if (centerPauseBtnEnabled) {
                    setVisible(playPauseBtn, false);
                }
                break;

            case PlayState.STATE_COMPLETED:
                setVisible(topCtrl, false);
                setVisible(bottomCtrl, false);
                // Unlike the other states, the center button is hidden here whatever
                // centerPauseBtnEnabled holds.
                setVisible(playPauseBtn, false);
                setVisible(loadingProgress, false);
                setVisible(thumbImage, true);
                setVisible(errorLayout, false);
                setVisible(completedLayout, true);
                cancelUpdateProgressTimer();
                break;
        }
    }

    /**
     * 屏幕模式改变，控制器需要界面，目前只针对全屏/小屏改变
     *
     * @param playMode 1 普通模式，
     *                 2 全屏模式
     */
    @Override
    public void onPlayModeChanged(int playMode) {
        // Stays 0 for any mode other than the two handled, and then both views are sized 0 by 0.
        int width = 0;
        switch (playMode) {
            case PlayMode.PLAY_MODE_NORMAL: // 非全屏
                setVisible(fullscreenBtn, isFullBtnVisible);
                // getDimension returns pixels as a float, and the cast truncates the fraction.
                width = (int) mContext.getResources().getDimension(R.dimen.video_play_button_w_h_normal);
                break;
            case PlayMode.PLAY_MODE_FULL: // 全屏
                // In full screen this button is always hidden; the back button is what leaves full
                // screen there.
                setVisible(fullscreenBtn, false);
                width = (int) mContext.getResources().getDimension(R.dimen.video_play_button_w_h_fullscreen);
                break;
        }
        // The center button and the loading indicator get the same square size for the current
        // mode.
        setViewSize(playPauseBtn, width, width);
        setViewSize(loadingProgress, width, width);
    }

    @Override
    public void showController() {
        controllerHidden = false;
        setVisible(topCtrl, true);
        setVisible(bottomCtrl, true);
        if (centerPauseBtnEnabled) {
            setVisible(playPauseBtn, true);
        }
    }

    @Override
    public void hideController() {
        controllerHidden = true;
        setVisible(topCtrl, false);
        setVisible(bottomCtrl, false);
        // The center button follows the bars only when it is enabled, so a disabled button is
        // never shown by these methods.
        if (centerPauseBtnEnabled) {
            setVisible(playPauseBtn, false);
        }
    }

    @Override
    public ImageView getThumbImage() {
        return thumbImage;
    }

    @Override
    protected void updateProgress(int position) {
        // position here is a seek-bar value, not a time: progress 500 with duration 120000 gives
        // 60000 for the label.
        long duration = mVideoPlayer.getDuration();
        int newPosition = (int) (duration * position / 1000f);
        currentTimeTv.setText(CommonUtil.stringForTime(newPosition));
    }

    /**
     * 更新进度，包括更新缓冲进度和播放进度
     */
    @Override
    protected void updateProgress() {
        // Runs once a second from the base timer; it is skipped during a drag so it cannot move
        // the thumb away from the user's finger.
        if (mVideoPlayer == null || mDragging) {
            return;
        }
        long position = mVideoPlayer.getCurrentPosition();
        long duration = mVideoPlayer.getDuration();
        int bufferPercentage = mVideoPlayer.getBufferedPercentage();
        // The buffered percentage 0..100 is multiplied by 10 to fit the 0..1000 bar: 40 becomes
        // 400.
        seekBar.setSecondaryProgress(bufferPercentage * 10);
        // A position of 45000 out of 180000 gives 250.
        int progress = (int) (position * 1000f / duration);
        seekBar.setProgress(progress);
        currentTimeTv.setText(CommonUtil.stringForTime((int) position));
        totalTimeTv.setText(CommonUtil.stringForTime((int) mVideoPlayer.getDuration()));
    }

    /**
     * 滑动快进或快退时，主要用于显示 手势动作
     *
     * @param duration           视频总时长
     * @param newPositionPercent 滑动改变的进度
     */
    @Override
    protected void showChangePosition(long duration, int newPositionPercent) {
        setVisible(changePositionLayout, true);
        // newPositionPercent is on the 0..1000 scale: 750 with duration 80000 gives 60000. This
        // method only updates views; the base class seeks on release.
        int newPosition = (int) (duration * newPositionPercent / 1000f);
        changePositionTv.setText(CommonUtil.stringForTime(newPosition));
        // Moves the thumb along with the preview; the periodic refresh was cancelled when the drag
        // began, so it cannot overwrite the thumb.
        seekBar.setProgress(newPositionPercent);
        currentTimeTv.setText(CommonUtil.stringForTime(newPosition));
    }

    @Override
    protected void hideChangePosition() {
        setVisible(changePositionLayout, false);
    }

    @Override
    public void setFullBtnVisible(boolean isFullBtnVisible) {
        // Stored so that onPlayModeChanged can restore the button when the normal mode returns.
        this.isFullBtnVisible = isFullBtnVisible;
        setVisible(fullscreenBtn, isFullBtnVisible);
    }

    public void setCenterPauseBtnVisible(boolean isVisible) {
        // The flag also controls later state changes, so a disabled center button stays hidden
        // through them.
        centerPauseBtnEnabled = isVisible;
        setVisible(playPauseBtn, isVisible);
    }

    public void setBottomPauseBtnVisible(boolean isVisible) {
        bottomPauseBtnEnabled = isVisible;
        // The flag decides whether PLAYING and PAUSED swap this button's icon; state changes never
        // change its visibility.
        setVisible(bottomPauseBtn, isVisible);
    }

    @Override
    public void setTitle(String strTitle) {
        titleTv.setText(strTitle);
    }

    @Override
    public void reset() {
        // Restores the idle look: empty title, zeroed times and bar, thumbnail shown, play icons
        // and bars hidden.
        controllerHidden = false;
        titleTv.setText("");
        currentTimeTv.setText("00:00");
        totalTimeTv.setText("00:00");
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        setVisible(thumbImage, true);
        setVisible(playPauseBtn, centerPauseBtnEnabled);
        setImageResource(playPauseBtn, R.drawable.video_btn_play_selector);
        setVisible(bottomPauseBtn, bottomPauseBtnEnabled);
        setImageResource(bottomPauseBtn, R.drawable.video_icon_bottom_play);
        setVisible(loadingProgress, false);
        setVisible(topCtrl, false);
        setVisible(bottomCtrl, false);
        setVisible(errorLayout, false);
        setVisible(completedLayout, false);
        // Both timers are cancelled so that no pending refresh or auto-hide acts on the views
        // after the reset.
        cancelUpdateProgressTimer();
        cancelHideControllerTimer();
    }

    public void setOnVideoBackListener(OnVideoBackListener backListener) {
        this.backListener = backListener;
    }
}
