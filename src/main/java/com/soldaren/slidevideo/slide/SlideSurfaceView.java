/*
 * Plays a SlideAnimationController animation on a SurfaceView with its own drawing thread. The
 * thread is started each time the surface is created and stopped by clearing running when the
 * surface is destroyed. Its loop draws the frame for the current time and advances the time by at
 * least one 60 fps tick. On reaching the controller's total time it pauses, rewinds to 0 and
 * notifies the finish listener on the UI thread. start, pause, restart and setTime only change the
 * shared volatile flags and time, which the thread picks up on its next pass, and a controller
 * must be set before the surface is created or the draw thread throws on entry.
 */
package com.soldaren.slidevideo.slide;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.soldaren.common.log.DDLog;
import com.soldaren.slidevideo.Utils;

public class SlideSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
  private static final String TAG = SlideSurfaceView.class.getSimpleName();
  private SurfaceHolder surfaceHolder;
  private SlideAnimationController animationController;
  /**
   * Animation position in milliseconds, from 0 to the controller's total time. It is read by the
   * UI and the draw thread, and changed under this object's lock.
   */
  private volatile int time = 0;    //动画当前的时间点
  private volatile boolean running = true;   //运行标识
  /**
   * Starts out true, so the view shows a still frame until start is called.
   */
  private volatile boolean paused = true;    //暂停标识
  /**
   * Only the thread stored here keeps looping; an older thread exits on its next check.
   */
  private volatile Thread drawThread;
  protected OnPlayFinishListener mOnPlayFinishListener;
  protected OnProgressChangedListener mOnProgressChangedListener;

  /**
   * 监听器，播放结束通知监听者
   */
  public interface OnPlayFinishListener {
    void onPlayFinishListener();
  }


  public interface OnProgressChangedListener {
    void onProgressChanged(int progress);
  }


  public SlideSurfaceView(Context context) {
    this(context, null);
  }

  public SlideSurfaceView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SlideSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    surfaceHolder = getHolder();
    surfaceHolder.addCallback(this);
  }

  private void checkController(String message) {
    if (animationController == null)
      throw new RuntimeException(message);
  }

  /**
   * Posts to the UI thread because it is called from the draw thread.
   */
  private void notifyPlayFinish() {
    if (this.mOnPlayFinishListener != null) {
      Utils.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          mOnPlayFinishListener.onPlayFinishListener();
        }
      });
    }
  }

  private void notifyProgress(final int progress) {
    if (this.mOnProgressChangedListener != null) {
      Utils.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          mOnProgressChangedListener.onProgressChanged(progress);
        }
      });
    }
  }

  public int getAllTime() {
    checkController("you must set SlideAnimationController!");
    return animationController.getAllTime();
  }

  public long getTime(long item) {
    return time;
  }

  /**
   * 获取状态是否为暂停状态
   */
  public boolean isPause() {
    return paused;
  }

  /**
   * 获取状态是否为运行状态
   */
  public boolean isRunning() {
    // Reflects only the pause flag, not whether the draw thread is alive.
    return !paused;
  }

  /**
   * 暂停
   */
  public void pause() {
    paused = true;
  }

  /**
   * 重新开始
   */
  public void restart() {
    // Rewinds and plays; setTime also reports progress 0 right away.
    setTime(0);
    start();
  }

  @Override
  public void run() {
    checkController("you must set SlideAnimationController!");
    // The loop ends when the surface is destroyed, or when surfaceCreated has replaced drawThread
    // with a newer thread.
    while (running && Thread.currentThread() == drawThread) {
      if (paused) {
        try {
          // While paused it polls every 100 ms instead of drawing.
          Thread.sleep(100);
        } catch (InterruptedException e) {
          DDLog.e(TAG, "run mRunPause: " + e.getMessage());
        }
      } else {
        Canvas canvas = null;
        try {
          //开始画图时间
          long start = System.currentTimeMillis();
          canvas = surfaceHolder.lockCanvas(null);
          animationController.doDraw(canvas, getWidth(), getHeight(), time);

          // 更新进度条进度
          notifyProgress(time);

          //到时间就停止
          if (time == animationController.getAllTime()) {
            // The clamp below makes the time equal the total exactly, so the last frame is drawn
            // before this stop.
            paused = true;
            // Checked again under the lock so that a setTime made since the first check is not
            // overwritten with 0.
            synchronized (this) {
              if (time == animationController.getAllTime()) {
                time = 0;
              }
            }
            notifyPlayFinish();
          } else {
            long end = System.currentTimeMillis();

            //如果绘图时间大于60帧的间隔，那么直接用实际绘图时间间隔参与计算，否则等待到60帧的间隔
            long sleepTime = end - start;
            // 1000 / 60 is 16 in integer math. A 5 ms draw advances time by 16 and sleeps 11 ms,
            // while a 30 ms draw advances it by 30 with no sleep.
            if (sleepTime > 1000 / 60) {
              synchronized (this) {
                time += sleepTime;
              }
            } else {
              synchronized (this) {
                time += 1000 / 60;
              }
              Thread.sleep(1000 / 60 - sleepTime);
            }

            //如果时间大于动画执行时间
            synchronized (this) {
              // Clamps the overshoot so the next pass draws exactly the final frame and ends
              // playback.
              if (time >= animationController.getAllTime()) {
                time = animationController.getAllTime();
              }
            }
          }
        } catch (Exception e) {
          DDLog.e(TAG, "run: " + e.getMessage());
        } finally {
          //提交并释放画布
          if (canvas != null)
            surfaceHolder.unlockCanvasAndPost(canvas);
        }
      }
    }
  }

  public void setOnPlayFinishListener(OnPlayFinishListener listener) {
    this.mOnPlayFinishListener = listener;
  }

  public void setOnProgressChangedListener(OnProgressChangedListener listener) {
    this.mOnProgressChangedListener = listener;
  }

  public void setSlideAnimationController(SlideAnimationController slideAnimationController) {
    if (slideAnimationController != null) {
      animationController = slideAnimationController;
    }
  }

  /**
   * 设置时间点
   */
  public void setTime(int time) {
    // Locked so that it cannot interleave with the draw thread's read-modify-write of time.
    synchronized (this) {
      this.time = time;
    }
    // Called on the caller's thread, not posted to the UI thread like notifyProgress.
    if (this.mOnProgressChangedListener != null) {
      mOnProgressChangedListener.onProgressChanged(time);
    }
  }

  /**
   * 运行播放
   */
  public void start() {
    paused = false;
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    running = true;
    // Each new surface gets a new thread; the previous one, if it is still running, sees that it
    // is no longer drawThread and stops.
    drawThread = new Thread(this);
    drawThread.start();

    // Draws the current frame once so a paused view is not blank.
    if (paused) {
      // 至少跟新一帧
      updateFrame();
    }
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    // The draw thread exits its loop after finishing the current pass.
    running = false;
  }

  public void updateFrame() {
    // While playing, the draw thread already redraws every frame, so this only paints when paused,
    // on the caller's thread.
    if (isRunning()) {
      return;
    }
    Canvas canvas = null;
    try {
      canvas = surfaceHolder.lockCanvas(null);
      animationController.doDraw(canvas, getWidth(), getHeight(), time);
    } catch (Exception e) {
      DDLog.e(TAG, "run: " + e.getMessage());
    } finally {
      //提交并释放画布
      if (canvas != null)
        surfaceHolder.unlockCanvasAndPost(canvas);
    }
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

  }

}
