/*
 * Draws and drives the on-screen controls for the inherited mVideoPlayer: it inflates the layout
 * from getLayoutId, binds its views in initControllerView, attaches click and seek-bar listeners,
 * and then calls reset to return everything to a blank state. Player callbacks arrive in
 * onPlayStateChanged, which shows or hides the controls for each state and starts or cancels the
 * inherited progress and auto-hide timers, while onPlayModeChanged resizes the center button for
 * normal or full-screen mode. Progress is kept on a 0–1000 scale, and each conversion to
 * milliseconds multiplies the duration by that fraction. The flags controllerHidden,
 * centerBtnVisible and bottomBtnVisible are shared by every method that changes visibility, and
 * the inherited mDragging flag keeps the timer-driven updateProgress() from moving the bar while
 * the user drags it.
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
import com.soldaren.videoplayer.listener.OnVideoBackListener;
import com.soldaren.videoplayer.utils.CommonUtil;

/**
 * Handles its own clicks for the back, play/pause, full-screen, replay and tap-area views, and a
 * seek-bar listener is added in initListeners.
 */
public class MediaController extends BaseVideoController implements View.OnClickListener {

    private SeekBar seekBar;
    private ImageView fullScreenBtn;
    private TextView currentTimeTv, totalTimeTv;

    private View topControl;
    private View bottomControl;
    private ImageView thumbBtn;
    private ImageView ivBack;
    private ImageView playBtn;
    private TextView videoTitle;
    private ProgressBar loadingProgress;

    private View errorLayout;
    private View completedLayout;
    private TextView replayTv;
    private View layoutCtrl;

    //手势拖动进度
    private View changePositionLayout;
    private TextView changePositionTv;

    private ImageView bottomPauseBtn;

    //控制器是否隐藏
    private boolean controllerHidden = false;
    //中间播放/暂停按钮是否可见
    private boolean centerBtnVisible = true;
    //底部暂停按钮是否可见
    private boolean bottomBtnVisible = false;

    //返回按钮监听
    private OnVideoBackListener backListener;

    public MediaController(Context context) {
        // Field initializers such as centerBtnVisible = true run only after super(context)
        // returns, so this line applies the center button visibility again using the initialized
        // value.
        super(context);
        setVisible(playBtn, centerBtnVisible);
    }

    // 具体UI控件的监听
    private void initListeners() {
        // All six views send their clicks to onClick, which tells them apart by view id.
        CommonUtil.setOnClickListener(ivBack, this);
        CommonUtil.setOnClickListener(playBtn, this);
        CommonUtil.setOnClickListener(bottomPauseBtn, this);
        CommonUtil.setOnClickListener(fullScreenBtn, this);
        CommonUtil.setOnClickListener(replayTv, this);
        CommonUtil.setOnClickListener(layoutCtrl, this);

        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Programmatic setProgress calls from updateProgress() arrive with fromUser
                    // false, so only a real drag refreshes the time text here.
                    if (!fromUser) {
                        return;
                    }
                    updateProgress(progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // While mDragging is set, updateProgress() returns early, so the periodic
                    // update can't snap the thumb back under the user's finger.
                    mDragging = true;
                    cancelUpdateProgressTimer();
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    mDragging = false;
                    if (mVideoPlayer != null) {
                        // Converts the 0–1000 thumb value to milliseconds, e.g. a 60000 ms video
                        // with progress 250 gives 60000 * 250 / 1000f = 15000; playback is then
                        // started even if it was paused before the drag.
                        int newPosition = (int) (mVideoPlayer.getDuration() * seekBar.getProgress() / 1000f);
                        mVideoPlayer.seekTo(newPosition);
                        mVideoPlayer.start();
                    }
                    // Both timers are restarted here because the progress timer was cancelled when
                    // the drag began.
                    startUpdateProgressTimer();
                    startHideControllerTimer();
                }
            });
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_player_controller;
    }

    @Override
    protected void initControllerView() {
        ivBack = mRoot.findViewById(R.id.back_iv); //返回按钮
        layoutCtrl = mRoot.findViewById(R.id.layout_ctrl); //播放区域
        videoTitle = mRoot.findViewById(R.id.video_title); //视频标题
        thumbBtn = mRoot.findViewById(R.id.thumb);         //视频缩略图
        playBtn = mRoot.findViewById(R.id.play_pause_button);         //中间区域的播放/暂停按钮
        currentTimeTv = mRoot.findViewById(R.id.current_time_tv);         //开始时间
        totalTimeTv = mRoot.findViewById(R.id.total_time_tv);             //总时长
        seekBar = mRoot.findViewById(R.id.seek_progress);         //进度条
        fullScreenBtn = mRoot.findViewById(R.id.fullscreen_button);         //全屏切换按钮
        loadingProgress = mRoot.findViewById(R.id.loading_progress);         //圆形进度条
        topControl = mRoot.findViewById(R.id.top_ctrl);
        bottomControl = mRoot.findViewById(R.id.bottom_ctrl);
        errorLayout = mRoot.findViewById(R.id.error_layout);                 //错误提示视图
        completedLayout = mRoot.findViewById(R.id.completed_layout);         //播放完成视图
        replayTv = mRoot.findViewById(R.id.replay);                           //播放完成，重新播放按钮
        changePositionLayout = mRoot.findViewById(R.id.change_position_layout);  //手指点击拖动快进或快退视图
        changePositionTv = mRoot.findViewById(R.id.change_position_tv);  //手指拖动快进或快退显示的进度
        bottomPauseBtn = mRoot.findViewById(R.id.bottom_pause_button); //底部暂停按钮

        //设置进度条总长，统一成1000为了统一计算
        if (seekBar != null) {
            // Each position conversion in this class divides by 1000, so this maximum must match
            // those formulas.
            seekBar.setMax(1000);
        }

        // 添加各个监听及方法
        initListeners();

        // Runs after the views are bound, since reset writes to videoTitle, the time views and
        // seekBar directly.
        reset();
    }

    // 视图UI复位
    @Override
    public void reset() {
        // Clears the text, progress and overlays but keeps the centerBtnVisible and
        // bottomBtnVisible choices, so the buttons come back the way the caller set them.
        controllerHidden = false;
        videoTitle.setText("");
        currentTimeTv.setText("00:00");
        totalTimeTv.setText("00:00");
        seekBar.setProgress(0);     //进度条
        seekBar.setSecondaryProgress(0);
        setVisible(thumbBtn, true);

        setVisible(playBtn, centerBtnVisible);
        setImageResource(playBtn, R.drawable.video_btn_play_selector);

        setVisible(bottomPauseBtn, bottomBtnVisible);
        setImageResource(bottomPauseBtn, R.drawable.video_icon_bottom_play);

        setVisible(loadingProgress, false);   //圆形进度条隐藏
        setVisible(topControl, false);
        setVisible(bottomControl, false);

        setVisible(errorLayout, false);   //错误显示View隐藏
        setVisible(completedLayout, false);

        // Stops both timers so no stale update or auto-hide fires on the freshly reset views.
        cancelUpdateProgressTimer();
        cancelHideControllerTimer();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layout_ctrl) {
            // A tap on the play area starts an idle player; during playing, paused or buffering it
            // toggles the controls, and in the other states it does nothing.
            if (mVideoPlayer.isIdle()) {
                mVideoPlayer.start();
            } else if (mVideoPlayer.isPlaying() || mVideoPlayer.isPaused() || mVideoPlayer.isBuffering()) {
                if (controllerHidden) {
                    showController();
                    // Showing arms the auto-hide timer; hiding cancels it so a pending hide can't
                    // fire on controls that are already hidden.
                    startHideControllerTimer();
                } else {
                    hideController();
                    cancelHideControllerTimer();
                }
            }
        } else if (id == R.id.back_iv) {
            // In full screen, back only leaves full screen, and the listener is told only when the
            // player is in normal mode.
            if (mVideoPlayer.isFullScreen()) {
                mVideoPlayer.exitFullScreen();
            } else {
                if (backListener != null)
                    backListener.onBackClick();
            }
        } else if (id == R.id.play_pause_button || id == R.id.bottom_pause_button) {
            if (mVideoPlayer == null) return;
            // Idle starts, playing pauses and paused calls restart; a click during preparing,
            // buffering, error or completed changes nothing.
            if (mVideoPlayer.isIdle()) {
                mVideoPlayer.start();
            } else if (mVideoPlayer.isPlaying()) {
                mVideoPlayer.pause();
            } else if (mVideoPlayer.isPaused()) {
                mVideoPlayer.restart();
            }
        } else if (id == R.id.fullscreen_button) {
            if (mVideoPlayer == null) return;
            if (mVideoPlayer.isFullScreen()) {
                mVideoPlayer.exitFullScreen();
            } else {
                mVideoPlayer.enterFullScreen();
            }
        } else if (id == R.id.replay) {  //重播
            if (mVideoPlayer != null) {
                mVideoPlayer.restart();
            }
        }

    }

    // 显示视频总视图
    @Override
    public void showController() {
        controllerHidden = false;
        setVisible(topControl, true);
        setVisible(bottomControl, true);

        // The center button follows the controls only when enabled, so a button turned off with
        // setCenterPauseBtnVisible stays hidden.
        if (centerBtnVisible) {
            setVisible(playBtn, true);
        }
    }

    // 隐藏视频总视图
    @Override
    public void hideController() {
        controllerHidden = true;
        setVisible(topControl, false);
        setVisible(bottomControl, false);

        if (centerBtnVisible) {
            setVisible(playBtn, false);
        }
    }

    @Override
    public void setTitle(String title) {
        videoTitle.setText(title);
    }

    @Override
    public void onPlayModeChanged(int playMode) {
        // A mode other than the two cases leaves wh at 0, and 0 is then passed as both width and
        // height.
        int wh = 0;
        switch (playMode) {
            case PlayMode.PLAY_MODE_NORMAL:
                // Normal mode brings back the full-screen button according to the stored
                // isFullBtnVisible preference, while full-screen mode always hides it.
                setVisible(fullScreenBtn, isFullBtnVisible);
                wh = (int) mContext.getResources().getDimension(R.dimen.video_play_button_w_h_normal);
                break;
            case PlayMode.PLAY_MODE_FULL:
                setVisible(fullScreenBtn, false);
                wh = (int) mContext.getResources().getDimension(R.dimen.video_play_button_w_h_fullscreen);
                break;
        }
        setViewSize(playBtn, wh, wh);
        setViewSize(loadingProgress, wh, wh);
    }

    @Override
    public void onPlayStateChanged(int playState) {
        switch (playState) {
            // Idle shows the thumbnail and the center play button with no controls, the same look
            // as after reset.
            case PlayState.STATE_IDLE:
                setVisible(topControl, false);
                setVisible(bottomControl, false);

                setVisible(thumbBtn, true);
                setVisible(loadingProgress, false);

                setVisible(errorLayout, false);
                setVisible(completedLayout, false);

                if (centerBtnVisible) {
                    setVisible(playBtn, true);
                }
                break;
            case PlayState.STATE_PREPARING:
                setVisible(topControl, false);
                setVisible(bottomControl, false);

                setVisible(loadingProgress, true);
                setVisible(errorLayout, false);
                setVisible(completedLayout, false);
                if (centerBtnVisible) {
                    setVisible(playBtn, false);
                }
                break;
            case PlayState.STATE_PREPARED:
                controllerHidden = false;
                setVisible(topControl, true);
                setVisible(bottomControl, true);

                // The spinner stays on after prepare and is only hidden once the PLAYING state
                // arrives.
                setVisible(loadingProgress, true);
                if (centerBtnVisible) {
                    setVisible(playBtn, true);
                }
                break;
            case PlayState.STATE_PLAYING:
                controllerHidden = false;
                setVisible(topControl, true);
                setVisible(bottomControl, true);

                setVisible(loadingProgress, false);
                setVisible(thumbBtn, false); //隐藏封面

                // Progress polling and auto-hide both start from playing; paused, error and
                // completed cancel the progress timer again.
                startUpdateProgressTimer();
                startHideControllerTimer();

                if (centerBtnVisible) {
                    setVisible(playBtn, true);
                    setImageResource(playBtn, R.drawable.video_btn_pause_selector);
                }

                // The bottom icon is only swapped when that button is enabled, and reset sets it
                // back to the play icon.
                if (bottomBtnVisible)
                    setImageResource(bottomPauseBtn, R.drawable.video_icon_bottom_pause);

                break;
            case PlayState.STATE_PAUSED:
                controllerHidden = false;
                setVisible(topControl, true);
                setVisible(bottomControl, true);

                setVisible(loadingProgress, false);

                cancelUpdateProgressTimer();
                if (centerBtnVisible) {
                    setVisible(playBtn, true);
                    setImageResource(playBtn, R.drawable.video_btn_play_selector);
                }

                if (bottomBtnVisible)
                    setImageResource(bottomPauseBtn, R.drawable.video_icon_bottom_play);
                break;
            case PlayState.STATE_BUFFERING:
                // Buffering leaves the top and bottom controls as they were and only swaps the
                // center button for the spinner.
                setVisible(loadingProgress, true);

                if (centerBtnVisible) {
                    setVisible(playBtn, false);
                }
                break;
            case PlayState.STATE_ERROR:
                setVisible(topControl, false);
                setVisible(bottomControl, false);

                setVisible(loadingProgress, false);
                setVisible(completedLayout, false);
                setVisible(errorLayout, true);

                cancelUpdateProgressTimer();
                if (centerBtnVisible) {
                    setVisible(playBtn, false);
                }
                break;
            case PlayState.STATE_COMPLETED:
                setVisible(topControl, false);
                setVisible(bottomControl, false);

                // Completion hides the center button even when centerBtnVisible is set, leaving
                // replay in completedLayout as the way to start again.
                setVisible(playBtn, false);
                setVisible(loadingProgress, false);
                setVisible(thumbBtn, true);

                setVisible(errorLayout, false);
                setVisible(completedLayout, true);
                cancelUpdateProgressTimer();
                break;
        }
    }

    @Override
    protected void showChangePosition(long duration, int newPositionProgress) {
        setVisible(changePositionLayout, true);

        // Same 0–1000 scale as the seek bar, e.g. a duration of 120000 ms with progress 500 gives
        // 60000.
        int newPosition = (int) (long) (duration * newPositionProgress / 1000f);
        changePositionTv.setText(CommonUtil.stringForTime(newPosition));

        //同时更新滚动条和当前位置信息
        seekBar.setProgress(newPositionProgress);
        currentTimeTv.setText(CommonUtil.stringForTime(newPosition));
    }

    @Override
    public void setFullBtnVisible(boolean isFullBtnVisible) {
        // The stored flag is read again by onPlayModeChanged each time normal mode is restored.
        this.isFullBtnVisible = isFullBtnVisible;
        setVisible(fullScreenBtn, this.isFullBtnVisible);
    }

    public void setCenterPauseBtnVisible(boolean isVisible) {
        this.centerBtnVisible = isVisible;
        // The stored flag gates every later visibility change of the center button in
        // showController, hideController and onPlayStateChanged.
        setVisible(playBtn, this.centerBtnVisible);
    }

    public void setBottomPauseBtnVisible(boolean isVisible) {
        this.bottomBtnVisible = isVisible;
        // The stored flag also decides whether playing and paused swap the bottom button's icon.
        setVisible(bottomPauseBtn, this.bottomBtnVisible);
    }

    @Override
    protected void hideChangePosition() {
        setVisible(changePositionLayout, false);
    }

    /**
     * 滑动滚动条时更新显示文字
     *
     * @param position
     */
    @Override
    protected void updateProgress(int position) {
        // Called only for user drags; for example, position 750 of a 40000 ms video shows 30000
        // ms.
        int newPosition = (int) (mVideoPlayer.getDuration() * position / 1000f);
        currentTimeTv.setText(CommonUtil.stringForTime(newPosition));
    }

    /**
     * 如果没有拖动滚动条时更新SeekBar中的值
     */
    @Override
    protected void updateProgress() {
        // Returning early while dragging keeps the user's thumb position until onStopTrackingTouch
        // seeks.
        if (mVideoPlayer == null || mDragging) { //没有播放或者正在拖动滚动条时不执行更新
            return;
        }
        long position = mVideoPlayer.getCurrentPosition();
        long duration = mVideoPlayer.getDuration();
        int bufferPercentage = mVideoPlayer.getBufferedPercentage();
        // The buffered percentage is scaled by 10 for the secondary progress, on the same bar
        // whose maximum is 1000.
        seekBar.setSecondaryProgress(bufferPercentage * 10);
        // Maps the playback position to the bar, e.g. 30000 of 120000 ms gives 250; with a
        // duration of 0 the float division gives Infinity, which casts to Integer.MAX_VALUE, or
        // NaN when the position is also 0, which casts to 0.
        int progress = (int) (1000f * position / duration);
        seekBar.setProgress(progress);
        currentTimeTv.setText(CommonUtil.stringForTime((int) position));
        // The total time is refreshed on each update, so it fills in once the player reports a
        // duration.
        totalTimeTv.setText(CommonUtil.stringForTime((int) mVideoPlayer.getDuration()));
    }

    @Override
    public ImageView getThumbImage() {
        // Returns the same view that is shown in idle and completed states and hidden in playing,
        // so an image set on it acts as the cover.
        return thumbBtn;
    }

    public void setOnVideoBackListener(OnVideoBackListener listener) {
        // The listener is only called from the back button in normal mode; while it is null, that
        // click does nothing.
        backListener = listener;
    }
}
