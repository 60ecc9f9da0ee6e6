/*
 * Inflates the control layout and wires its views. Play/pause, fullscreen, panel, retry and back
 * clicks go to separate listener objects that receive this controller. A SeekBarController handles
 * the progress bar and forwards released seeks to the player. Duration, buffer and play progress
 * from the player go straight to the seek bar, while state changes switch the loading spinner,
 * play/pause button and retry layout. setFullScreen and setFullscreenButtonVisible together decide
 * whether the fullscreen button appears.
 */
package com.soldaren.youku.video;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldaren.youku.R;

public class SimpleController implements ISimpleController, SeekBarController.PlayerSeekBarListener {
    private static final String TAG = "SimpleController";

    private FrameLayout rootView;


    View controlsContainer;

    private ProgressBar progressBar;
    private TextView titleView;

    private SeekBarController seekBarController;

    /**
     * 播放/暂停按钮
     */
    ImageView playPauseButton;

    /**
     * 全屏按钮
     */
    private ImageView fullscreenButton;

    /**
     * 重试布局
     */
    private View retryLayout;

    /**
     * 重试(重播)按钮
     */
    private TextView retryButton;

    /**
     * 异常提示
     */
    private TextView errorTipView;
    private Activity mActivity;
    ISimplePlayer player;

    /**
     * Reset to false whenever PREPAREING arrives.
     */
    boolean preparing = false;
    /**
     * 全屏按钮是否展示
     * true-展示
     * false-隐藏
     */
    boolean fullscreenButtonVisible = true;

    /**
     * Views are built only when both activity and player are non-null. Otherwise rootView and the
     * views stay null and getView returns null. setTitle, setFullScreen and onPlayStateChanged
     * would then dereference null, while the seek-bar forwarding methods do nothing.
     */
    public SimpleController(Activity context, ISimplePlayer player) {
        this.mActivity = context;
        this.player = player;
        if (mActivity != null && player != null) {
            initViews();
        }
    }


    private void initViews() {

        // The click listener fields used below are already set, because Java runs field
        // initializers before the constructor body regardless of where they appear in the source.
        // Inflating with a null parent leaves sizing to whoever adds the view.
        rootView = (FrameLayout) mActivity.getLayoutInflater().inflate(R.layout.youku_simple_player_ctrl, null);

        controlsContainer = rootView.findViewById(R.id.controls_container);
        rootView.findViewById(R.id.panel).setOnClickListener(panelListener);

        titleView = (TextView) rootView.findViewById(R.id.video_title);
        titleView.setVisibility(View.GONE);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
        // SeekBarController looks up its own seek bar and time labels inside this same root.
        seekBarController = new SeekBarController(mActivity, rootView);
        seekBarController.setSeekListener(this);

        playPauseButton = (ImageView) rootView.findViewById(R.id.play_pause_button);
        playPauseButton.setOnClickListener(playPauseListener);
        fullscreenButton = (ImageView) rootView.findViewById(R.id.fullscreen_button);
        fullscreenButton.setOnClickListener(fullscreenListener);

        rootView.findViewById(R.id.back_iv).setOnClickListener(backListener);
        rootView.findViewById(R.id.retry_back_iv).setOnClickListener(backListener);

        retryLayout = rootView.findViewById(R.id.retry_layout);
        retryButton = (TextView) rootView.findViewById(R.id.retry_btn);
        retryButton.setOnClickListener(retryListener);
        errorTipView = (TextView) rootView.findViewById(R.id.error_tip_tv);

    }

    @Override
    public void setDuration(int duration) {
        if (seekBarController != null) {
            seekBarController.setDuration(duration);
        }
    }

    @Override
    public void setTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public void setBufferProgress(int percent) {
        if (seekBarController != null) {
            seekBarController.setBufferProgress(percent);
        }
    }

    @Override
    public void setPlayProgress(int percent) {
        if (seekBarController != null) {
            seekBarController.setProgress(percent);
        }
    }

    @Override
    public View getView() {
        return rootView;
    }

    public void setFullscreenButtonVisible(boolean show) {
        fullscreenButtonVisible = show;
        // Records the preference and applies it now; setFullScreen(false) reapplies it after
        // fullscreen has hidden the button.
        fullscreenButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public ISimplePlayer getPlayer() {
        return player;
    }

    @Override
    public void setFullScreen(boolean full) {
        // The title shows only in fullscreen, and fullscreen always hides the fullscreen button.
        titleView.setVisibility(full ? View.VISIBLE : View.GONE);
        if (full) {
            fullscreenButton.setVisibility(View.GONE);
        } else {
            fullscreenButton.setVisibility(fullscreenButtonVisible ? View.VISIBLE : View.GONE);
        }
        // getDimension returns pixels as a float, which is truncated here. The same size is
        // written into the existing layout params of both the play button and the spinner.
        int wh = (int) (full ? mActivity.getResources().getDimension(R.dimen.youku_play_button_w_h_fullscreen)
                : mActivity.getResources().getDimension(R.dimen.youku_play_button_w_h_normal));
        ViewGroup.LayoutParams params = playPauseButton.getLayoutParams();
        params.height = wh;
        params.width = wh;
        params = progressBar.getLayoutParams();
        params.height = wh;
        params.width = wh;
    }

    @Override
    public void seekTo(int progress) {
        // Called when the user releases the seek bar. Progress is in milliseconds because the
        // bar's max is the duration.
        if (player != null) {
            player.seekTo(progress);
        }
    }

    @Override
    public void setPlayer(ISimplePlayer player) {
        this.player = player;
    }

    @Override
    public void onPlayStateChanged(PlayState state) {
        // PREPARED, PAUSED and STOPPED have no case and leave the views unchanged.
        switch (state) {
            case PREPAREING:
                controlsContainer.setVisibility(View.GONE);
                preparing = false;
                retryLayout.setVisibility(View.GONE);
                // The spinner shows during preparation only when the fullscreen button is hidden.
                if (!fullscreenButtonVisible) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                break;
            case BUFFERING:
                progressBar.setVisibility(View.VISIBLE);
                // Buffering hides the play button so it and the spinner do not show together;
                // PLAYING restores the button with the pause icon.
                playPauseButton.setVisibility(View.GONE);
                break;
            case PLAYING:
                progressBar.setVisibility(View.GONE);
                playPauseButton.setVisibility(View.VISIBLE);
                playPauseButton.setImageResource(R.drawable.youku_btn_pause_selector);
                break;
            case COMPLETED:
                // Leaves fullscreen before showing the retry layout. The button reads as replay,
                // and the error tip stays hidden.
                if (player != null && player.isFullScreen()) {
                    player.exitFullScreen();
                }
                retryLayout.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.VISIBLE);
                errorTipView.setVisibility(View.GONE);
                retryButton.setText("重播");
                break;
            case ERROR:
                // Same as completion, except the error tip is shown and the button text invites a
                // retry.
                if (player != null && player.isFullScreen()) {
                    player.exitFullScreen();
                }
                retryLayout.setVisibility(View.VISIBLE);
                retryButton.setVisibility(View.VISIBLE);
                errorTipView.setVisibility(View.VISIBLE);
                retryButton.setText("点击重试");
                break;
        }
    }

    // 播放\暂停按钮
    private final View.OnClickListener playPauseListener = new PlayPauseClickListener(this);

    //全屏按钮
    private final View.OnClickListener fullscreenListener = new FullscreenClickListener(this);

    //控制面板
    private final View.OnClickListener panelListener = new PanelClickListener(this);

    //重试
    private final View.OnClickListener retryListener = new RetryClickListener(this);

    //返回
    private final View.OnClickListener backListener = new BackClickListener(this);


    @Override
    public void onDestroy() {

    }

    @Override
    public void onSeekComplete() {

    }

    @Override
    public void setVisible(boolean visibility) {

    }
}
