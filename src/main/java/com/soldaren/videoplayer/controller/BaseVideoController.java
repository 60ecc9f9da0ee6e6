/*
 * Provides the shared touch and timer machinery for video controller overlays, while subclasses
 * supply the layout, the widgets and how each player state is drawn. The constructor inflates the
 * subclass layout into this view and then calls initControllerView, so subclass setup runs before
 * the subclass's own field initializers. A horizontal drag in full screen previews a new position
 * through showChangePosition and seeks the player on release. A repeating timer refreshes progress
 * once a second on the main thread, and a five-second countdown hides the controls unless
 * mDragging is set. setVideoPlayer must be called before any touch reaches onTouch.
 */
package com.soldaren.videoplayer.controller;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.soldaren.videoplayer.listener.IVideoViewListener;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 控制器基类，使用者可继承此类，实现自定义控制器
 */

public abstract class BaseVideoController extends FrameLayout implements View.OnTouchListener {
    /**
     * Player that is queried for state and position; it is assigned only through setVideoPlayer.
     */
    protected IVideoViewListener mVideoPlayer;

    /**
     * The timer and its task are rebuilt on every start, because a cancelled Timer or TimerTask
     * cannot be scheduled again.
     */
    private Timer progressTimer; // 更新进度的计时器
    private TimerTask progressTask;
    /**
     * With attachToRoot true, inflate returns the root, so mRoot is this controller itself and
     * findViewById searches the whole inflated tree.
     */
    protected View mRoot; // 控制器布局
    protected boolean isFullBtnVisible = true;
    /**
     * Created once and then reused; cancelling it does not clear the field, so a later start runs
     * the full 5000 ms countdown again.
     */
    private CountDownTimer hideTimer; // 控制条自动隐藏计时器，5秒
    protected final Context mContext;

    private float downX; // onTouch 事件按下时的x值
    private float downY; // onTouch 事件按下时的Y值
    /**
     * Subclasses set this while a seek bar is being dragged, and the auto-hide countdown skips
     * hiding while it is true.
     */
    protected boolean mDragging;
    /**
     * Horizontal distance in pixels from the press point that a move must reach before it counts
     * as a seek drag.
     */
    private static final int DRAG_THRESHOLD = 80; // 触摸滑动的拖动条偏移距离阀值
    private boolean isChangingPosition = false; // 是否正在滑动视频进度条

    /**
     * Player position captured when the drag crosses the threshold; every later move is offset
     * from it.
     */
    private long startPosition;
    /**
     * Latest clamped target of the drag, applied to the player only on release.
     */
    private long seekPosition;
    /**
     * Bound to the main looper so work from the timer thread can reach the views.
     */
    private Handler mainHandler;

    public BaseVideoController(Context context) {
        super(context);
        mContext = context;
        setOnTouchListener(this);
        mainHandler = new Handler(Looper.getMainLooper());
        // Inflation has to come before initControllerView so the subclass can look up its views in
        // mRoot.
        mRoot = LayoutInflater.from(mContext).inflate(getLayoutId(), this, true);
        initControllerView();
    }

    /**
     * 获取布局id
     */
    protected abstract int getLayoutId();

    /**
     * 初始化控制器View
     */
    protected abstract void initControllerView();

    /**
     * 播放状态改变，控制器做对应显示
     */
    public abstract void onPlayStateChanged(int state);

    /**
     * 屏幕模式改变，控制器需要界面
     */
    public abstract void onPlayModeChanged(int playMode);

    /**
     * 显示控制器
     */
    public abstract void showController();

    /**
     * 隐藏控制器
     */
    public abstract void hideController();

    /**
     * 更新视频播放进度
     */
    protected abstract void updateProgress(int position);

    /**
     * 更新视频进度
     */
    protected abstract void updateProgress();

    /**
     * 滑动改变视频进度
     *
     * @param duration       视频总时长
     * @param newPositionProgress 滑动改变的进度
     */
    protected abstract void showChangePosition(long duration, int newPositionProgress);

    /**
     * 根据是否滑动调整进度，确定是否隐藏滑动进度Vie
     */
    protected abstract void hideChangePosition();

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * 触摸滑动改变进度，全屏模式才能滑动，小屏状态判断不了进度的维护
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // 只有全屏的时候才能拖动
        if (!mVideoPlayer.isFullScreen()) {
            // Returning false leaves the event to the normal touch handling.
            return false;
        }
        // 必须要在播放，暂停，和缓冲的时候才能拖动
        if (!mVideoPlayer.isPlaying() && !mVideoPlayer.isPaused() && !mVideoPlayer.isBuffering()) {
            // Clears any preview left from an earlier drag once playback is in another state.
            hideChangePosition();
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                // Each press begins a new gesture; nothing seeks until the threshold is crossed.
                isChangingPosition = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaX = x - downX;
                float absDeltaX = Math.abs(deltaX);
                if (!isChangingPosition && absDeltaX >= DRAG_THRESHOLD) {
                    // Stops the periodic refresh so it cannot overwrite the previewed position
                    // during the drag.
                    cancelUpdateProgressTimer();
                    isChangingPosition = true;
                    startPosition = mVideoPlayer.getCurrentPosition();
                }
                if (isChangingPosition) {
                    long duration = mVideoPlayer.getDuration();
                    // deltaX is measured from the press point, so the distance before the
                    // threshold also counts. With duration 100000, width 1000 px, start 30000 and
                    // deltaX 200, the target is 30000 + 20000 = 50000.
                    long toPosition = (long) (startPosition + (duration * deltaX / getWidth()));
                    seekPosition = Math.max(0, Math.min(duration, toPosition));
                    // Clamped to 0..duration and then scaled to thousandths: 50000 of 100000 gives
                    // 500.
                    int newPositionProgress = (int) (seekPosition * 1000f / duration);
                    showChangePosition(duration, newPositionProgress);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isChangingPosition) {
                    mVideoPlayer.seekTo((int) seekPosition);
                    hideChangePosition();
                    startUpdateProgressTimer();
                    // Returning true consumes the release, so this view's onTouchEvent does not
                    // handle it as well.
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * 开始更新进度的计时器
     */
    public void startUpdateProgressTimer() {
        // Cancelling first ensures at most one timer runs, even if this is called again while one
        // is active.
        cancelUpdateProgressTimer();
        if (progressTimer == null) {
            progressTimer = new Timer();
        }
        if (progressTask == null) {
            progressTask = new TimerTask() {
                @Override
                public void run() {
                    // The task runs on the Timer's background thread, so updateProgress is posted
                    // to the main thread, where views may be changed.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateProgress();
                        }
                    });
                }
            };
        }
        // The first refresh runs at once, then once every 1000 ms.
        progressTimer.schedule(progressTask, 0, 1000);
    }

    /**
     * 取消更新进度的计时器
     */
    public void cancelUpdateProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }
    }

    /**
     * 开始隐藏控制器计时器
     */
    public void startHideControllerTimer() {
        cancelHideControllerTimer();
        if (hideTimer == null) {
            // The tick interval equals the total time, so onTick has nothing to do and only
            // onFinish matters.
            hideTimer = new CountDownTimer(5000, 5000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    if (!mDragging) {
                        hideController();
                    }
                }
            };
        }
        hideTimer.start();
    }

    /**
     * 取消隐藏控制器计时器
     */
    public void cancelHideControllerTimer() {
        if (hideTimer != null) {
            hideTimer.cancel();
        }
    }

    /**
     * 设置是否显示全屏按钮
     */
    public abstract void setFullBtnVisible(boolean isFullBtnVisible);

    /**
     * 当前视频的标题传递
     */
    public abstract void setTitle(String strTitle);

    public abstract ImageView getThumbImage();

    /**
     * 重置控制器，将控制器恢复到初始状态
     */
    public abstract void reset();

    public void setVideoPlayer(IVideoViewListener mVideoPlayer) {
        this.mVideoPlayer = mVideoPlayer;
    }

    /**
     * 设置图片资源
     */
    public void setImageResource(ImageView view, int resId) {
        if (view == null) {
            return;
        }
        view.setImageResource(resId);
    }

    /**
     * The view must already have layout params, because they are changed in place and applied
     * again.
     */
    public void setViewSize(View view, int width, int height) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }

    /**
     * 设置控件显示或隐藏
     */
    public void setVisible(View view, boolean isVisible) {
        // A null view is ignored, so callers can pass views that the layout may not contain.
        if (view == null) {
            return;
        }
        if (isVisible) {
            if (view.getVisibility() != View.VISIBLE) {
                view.setVisibility(View.VISIBLE);
            }
        } else {
            if (view.getVisibility() == View.VISIBLE) {
                // A hidden view uses GONE, so it also gives up its layout space; visibility is
                // only written when it actually changes.
                view.setVisibility(View.GONE);
            }
        }
    }
}
