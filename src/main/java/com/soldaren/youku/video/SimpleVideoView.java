/*
 * Wraps a centered VideoView in a RelativeLayout and, once attachController runs, lays a
 * SimpleController overlay over it. playUrl loads and starts a stream and reports PREPAREING or
 * ERROR to the controller. MediaPlayer prepared, completion and error callbacks go to separate
 * listener objects that receive this view. A self-reposting runnable pushes buffer and position to
 * the controller every second while playing. Activity lifecycle calls map to onPause, onResume and
 * onDestroy, and a SimplePlayerListener hears start, prepare, pause and resume events.
 */
package com.soldaren.youku.video;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.VideoView;

/**
 *
 * 功能：视频播放组件
 */
public class SimpleVideoView extends RelativeLayout implements ISimplePlayer {
    private static final String TAG = "SimpleVideoView";
    SimpleController controller;
    /**
     * 是不是第一次onResume,如果是就不恢复播放
     */
    private boolean firstResume = true;
    VideoView mVideoView;
    SimplePlayerListener listener;
    private Context context;

    public SimpleVideoView(Context context) {
        this(context, null);
    }

    public SimpleVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    /**
     * Must run before playUrl, which calls the controller without a null check. The overlay is
     * added after the VideoView, so it draws on top and fills the layout.
     */
    public void attachController(Activity activity, boolean showFullscreenButton) {
        controller = new SimpleController(activity, this);
        controller.setFullscreenButtonVisible(showFullscreenButton);
        addView(controller.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void init() {
        mVideoView = new VideoView(context);
        // Field initializers for the MediaPlayer listeners have already run at this point, so the
        // registrations below receive non-null objects.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        addView(mVideoView, params);
        // 注册准备完成监听
        mVideoView.setOnPreparedListener(preparedListener);
        // 注册播放完成监听
        mVideoView.setOnCompletionListener(completionListener);
        // 注册失败监听
        mVideoView.setOnErrorListener(onErrorListener);
    }

    final void showVideoView() {
        mVideoView.setVisibility(VISIBLE);
    }


    /**
     * 播放准备完成监听器
     */
    private final MediaPlayer.OnPreparedListener preparedListener = new PreparedListener(this);
    private final MediaPlayer.OnCompletionListener completionListener = new CompletionListener(this);
    private final MediaPlayer.OnErrorListener onErrorListener = new ErrorListener(this);


    @Override
    public void onPrepared() {
        if (listener != null) {
            listener.onPrepared();
        }
    }

    @Override
    public void togglePlayPause() {
        if (mVideoView != null) {
            // Pausing also cancels the progress loop and resuming restarts it at once, so position
            // updates flow only while playing.
            if (mVideoView.isPlaying()) {
                mVideoView.pause();
                removeCallbacks(progressUpdater);
                if (listener != null) {
                    listener.onPaused();
                }
            } else {
                mVideoView.start();
                post(progressUpdater);
                if (listener != null) {
                    listener.onResumed();
                }
            }
        }
    }

    @Override
    public void enterFullScreen() {

    }

    @Override
    public void exitFullScreen() {

    }

    @Override
    public boolean isFullScreen() {
        // Always false, so the controller's exit-fullscreen steps on completion and error never
        // run for this view.
        return false;
    }

    @Override
    public int getDuration() {
        if (mVideoView != null) {
            return mVideoView.getDuration();//播放时长
        }
        return 0;
    }

    @Override
    public int getPlayProgress() {
        if (mVideoView != null) {
            return mVideoView.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public boolean isPlaying() {
        return mVideoView != null && mVideoView.isPlaying();
    }

    final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Reposts itself one second later only while both the VideoView and a controller
            // exist; with no controller attached, the loop ends after one run. Position is passed
            // in milliseconds as the seek bar's progress.
            if (mVideoView != null && controller != null) {
                controller.setBufferProgress(mVideoView.getBufferPercentage());
                controller.setPlayProgress(mVideoView.getCurrentPosition());
                postDelayed(progressUpdater, 1000);
            }
        }
    };

    public void onDestroy() {
        stop();//有可能已经释放了,不过没有关系
    }

    public void onPause() {
        if (mVideoView != null && mVideoView.isPlaying()) {

            mVideoView.pause();
        }
    }

    public void onResume() {
        // The first resume is skipped, since playback is started by playUrl; each later resume
        // restarts playback after onPause.
        if (firstResume) {
            firstResume = false;
        } else {
            if (mVideoView != null) {
                mVideoView.start();
            }
        }
    }

    @Override
    public void replay() {
        if (mVideoView != null) {
            mVideoView.start();
        }
    }

    @Override
    public boolean seekTo(int progress) {
        if (mVideoView != null) {
            // Returns true whenever the VideoView exists, without waiting for the seek to finish.
            mVideoView.seekTo(progress);
            return true;
        } else {
            return false;
        }
    }

    public void setOnVideoPlayListener(SimplePlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public void stop() {
        if (mVideoView != null) {
            mVideoView.stopPlayback();
            // Clearing the URI may throw. Any failure there is ignored, so the progress callbacks
            // below are still removed.
            try {
                mVideoView.setVideoURI(null);
            } catch (Exception e) {
                // ignore it
            }
            removeCallbacks(progressUpdater);
        }
    }

    public void playUrl(String url) {
        try {
            // Stops any previous stream and removes the default media controller before loading.
            // Calling start on an unprepared VideoView records the request, and playback begins
            // once preparation finishes.
            mVideoView.stopPlayback();
            mVideoView.setMediaController(null);
            Uri uri = Uri.parse(url);
            mVideoView.setVideoURI(uri);
            mVideoView.requestFocus();
            mVideoView.start();
            controller.onPlayStateChanged(PlayState.PREPAREING);
            if (listener != null) {
                listener.onStart();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            // Failures of these three exception types switch the controller to its error layout
            // instead of propagating.
            controller.onPlayStateChanged(PlayState.ERROR);
        } catch (SecurityException e) {
            e.printStackTrace();
            controller.onPlayStateChanged(PlayState.ERROR);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            controller.onPlayStateChanged(PlayState.ERROR);
        }
    }
}
