/*
 * Runs one slideshow-to-video export at a time as an enum singleton and reports each stage through
 * local broadcasts. start copies the output settings into a SlideRecordData, then posts
 * startDrawPad to the main thread. startDrawPad checks the settings, lets the
 * SlideAnimationController add its layer to a DrawPadAutoExecute, adds the music and starts the
 * pad. The pad's completion callback moves the result file into the target directory and
 * broadcasts finish, while its error callback broadcasts an error code. The flags isRecording,
 * isRecordFinish and isCancel are shared by these callbacks and by cancel, and each failure,
 * cancel and completion path clears isRecording so a later start is accepted.
 */
package com.soldaren.slidevideo.slide;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lansosdk.box.OnLanSongSDKCompletedListener;
import com.lansosdk.box.OnLanSongSDKErrorListener;
import com.lansosdk.box.OnLanSongSDKProgressListener;
import com.lansosdk.box.OnLanSongSDKThreadProgressListener;
import com.lansosdk.videoeditor.DrawPadAutoExecute;
import com.lansosdk.videoeditor.MediaInfo;
import com.lansosdk.videoeditor.VideoOneDo2;
import com.soldaren.common.AppExecutors;
import com.soldaren.common.BaseApplication;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.CacheUtils;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.slidevideo.App;
import com.soldaren.slidevideo.UmengEvent;

import java.util.ArrayList;
import java.util.Date;
import com.soldaren.wallpaper.model.SlideSourceData;

/**
 * 使用单例形式。
 */
public enum SlideRecordVideoService {
  /**
   * The single instance; every export and its callbacks share the fields below.
   */
  Ins;

  /**
   * Only the error intent carries an extra (the code under KEY_ENCODE_ERROR_CODE); the others are
   * bare, so a progress receiver reads the value through getSlideRecordData().progress.
   */
  public static final String ACTION_ENCODE_START = "action_encode_start";
  public static final String ACTION_ENCODE_PROGRESS = "action_encode_progress";
  public static final String ACTION_ENCODE_FINISH = "action_encode_finish";
  public static final String ACTION_ENCODE_CANCEL = "action_encode_cancel";
  public static final String ACTION_ENCODE_ERROR = "action_encode_error";
  public static final String KEY_ENCODE_ERROR_CODE = "key_encode_error_code";
  // 下面是合成过程中的错误码
  public static final int ENCODE_ERROR_IS_RECORDING = -101;  // 合成已在开始
  public static final int ENCODE_ERROR_ILLEGAL_PARAMS = -102;  // 参数异常
  public static final int ENCODE_ERROR_INCREDIBLE_DURATION = -103; // 异常的时长
  public static final int ENCODE_ERROR_INIT_FAILED = -104;  // sdk初始化失败
  public static final int ENCODE_ERROR_DRAW_ERROR = -105; // 图像编码失败
  public static final int ENCODE_ERROR_ENCODE_ERROR = -106; // 合成异常，视频声音编码失败
  public static final int ENCODE_ERROR_RELEASE_ERROR = -107; // 释放编码器失败
  public static final int ENCODE_ERROR_RENAME_ERROR = -108;  // 结果文件重命名失败
  public static final int ENCODE_ERROR_ADD_MUSIC_ERROR = -109;  // 添加音频层失败

  private static final String TAG = SlideRecordVideoService.class.getSimpleName();
  /**
   * Compared with allTime in milliseconds; both bounds are inclusive, so exactly 1 s or 10 min is
   * accepted.
   */
  private static final long MAX_DURATION_MS = 10 * 60 * 1000;  // 图片影集最大只能支持10分钟
  private static final long MIN_DURATION_MS = 1 * 1000;  // 图片影集最小只能支持1秒

  // 是否正在录制
  private boolean isRecording = false;
  // 录制已经完成
  private boolean isRecordFinish = false;
  // 录制已被取消，暂不支持“暂停录制”，所以，取消更像是“中断”
  private boolean isCancel = false;
  /**
   * Supplies the total animation time and draws the slides into the pad as a layer.
   */
  private SlideAnimationController mSlideAnimationController;
  private SlideRecordData mSlideRecordData;
  private DrawPadAutoExecute mDrawPad;
  private VideoOneDo2 mVideoOneDo;
  /**
   * Time of the last progress broadcast, used to throttle them to one per 500 ms.
   */
  private long mLastUpdateTime = 0;
  private long mRecordVideoTime = 0L;
  private ArrayList<SlideSourceData> mSlidImageList;

  /**
   * Passes the second callback argument on as the progress value, which onEncodeProgress then
   * scales and caps at 100.
   */
  private final OnLanSongSDKThreadProgressListener mDrawPadProgressListener = new OnLanSongSDKThreadProgressListener() {
    @Override
    public void onLanSongSDKProgress(long processedFrames, int totalFrames) {
      onEncodeProgress(totalFrames);
    }
  };

  private final OnLanSongSDKCompletedListener mDrawPadCompletedListener = new OnLanSongSDKCompletedListener() {
    @Override
    public void onLanSongSDKCompleted(String dstVideo) {
      // After cancel the pad has already been released, so a late completion is dropped without
      // renaming or releasing again.
      if (isCancel) return;
      DDLog.d(TAG, "drawPad onCompleted");
      onRecordCompleted(dstVideo);
      // Released only after onRecordCompleted has used dstVideo.
      if (mDrawPad != null) {
        mDrawPad.release();
        mDrawPad = null;
      }
    }
  };

  private final OnLanSongSDKErrorListener mDrawPadErrorListener = new OnLanSongSDKErrorListener() {
    @Override
    public void onLanSongSDKError(int errorCode) {
      DDLog.d(TAG, "drawPad errorCode = " + errorCode);
      // Cleared before broadcasting so a receiver may call start again at once.
      isRecording = false;
      sendErrorBroadcast(ENCODE_ERROR_DRAW_ERROR);
      if (mDrawPad != null) {
        mDrawPad.cancel();
        mDrawPad.release();
        mDrawPad = null;
      }
    }
  };

  private final OnLanSongSDKProgressListener mVideoOneProgressListener = new OnLanSongSDKProgressListener() {
    @Override
    public void onLanSongSDKProgress(long total, int progress) {
      DDLog.d(TAG, "add audio percent" + progress);
    }
  };

  /**
   * Same pattern as the draw pad callbacks, for the VideoOneDo2 job that adds audio to a finished
   * video.
   */
  private final OnLanSongSDKCompletedListener mVideoOneCompletedListener = new OnLanSongSDKCompletedListener() {
    @Override
    public void onLanSongSDKCompleted(String dstVideo) {
      if (isCancel) return;
      DDLog.d(TAG, "videoOneDo onCompleted dstVideo = " + dstVideo);
      onRecordCompleted(dstVideo);
      if (mVideoOneDo != null) {
        mVideoOneDo.release();
        mVideoOneDo = null;
      }
    }
  };

  private final OnLanSongSDKErrorListener mVideoOneErrorListener = new OnLanSongSDKErrorListener() {
    @Override
    public void onLanSongSDKError(int errorCode) {
      DDLog.d(TAG, "videoOneDo errorCode = " + errorCode);
      isRecording = false;
      sendErrorBroadcast(ENCODE_ERROR_ADD_MUSIC_ERROR);
      if (mVideoOneDo != null) {
        mVideoOneDo.cancel();
        mVideoOneDo.release();
        mVideoOneDo = null;
      }
    }
  };

  /**
   * Adds the chosen music to dstVideo with VideoOneDo2 and starts it; its completion goes through
   * onRecordCompleted like the draw pad's. Any exception during setup clears isRecording,
   * broadcasts ENCODE_ERROR_ADD_MUSIC_ERROR and releases the partly built job.
   */
  private void startVideoOne(String dstVideo) {
    try {
      mVideoOneDo = new VideoOneDo2(BaseApplication.getContext(), dstVideo);
      mVideoOneDo.setOnVideoOneDoErrorListener(mVideoOneErrorListener);
      mVideoOneDo.setOnVideoOneDoProgressListener(mVideoOneProgressListener);
      mVideoOneDo.setOnVideoOneDoCompletedListener(mVideoOneCompletedListener);
      mVideoOneDo.addAudioLayer(mSlideRecordData.musicPath, true, 1.f);
      mVideoOneDo.start();
      DDLog.d(TAG, "add audio start");
    } catch (Exception e) {
      e.printStackTrace();
      isRecording = false;
      sendErrorBroadcast(ENCODE_ERROR_ADD_MUSIC_ERROR);
      if (mVideoOneDo != null) {
        mVideoOneDo.release();
        mVideoOneDo = null;
      }
    }
  }

  /**
   * Reports failure by broadcast and clears isRecording itself, so callers only need to return on
   * false. The music file must exist here even though startDrawPad checks it again.
   */
  private boolean canStartRecord() {
    if (mSlideAnimationController == null
        || !FileUtils.fileExists(mSlideRecordData.musicPath)
        || mSlideRecordData.videoDir == null
        || mSlideRecordData.videoName == null) {
      isRecording = false;
      sendErrorBroadcast(ENCODE_ERROR_ILLEGAL_PARAMS);
      return false;
    }
    // Example: a controller time of 960 ms becomes allTime 1000 after the +40 in start, which
    // passes because the test is strict less-than.
    if (mSlideRecordData.allTime < MIN_DURATION_MS
        || mSlideRecordData.allTime > MAX_DURATION_MS) {
      isRecording = false;
      sendErrorBroadcast(ENCODE_ERROR_INCREDIBLE_DURATION);
      return false;
    }
    return true;
  }

  /**
   * Adds the music to the pad. When the track is shorter than the video it is repeated with a 1 s
   * gap; otherwise it is added once.
   */
  private void addMusicLayer(DrawPadAutoExecute executor, String audio) {
    MediaInfo info = new MediaInfo(audio);

    if (info.prepare()) {
      UmengEvent.logSlideAddMusicPrepare("prepare");
      DDLog.d(TAG, "audio file duration == " + info.aDuration);
      long time = 0;
      final int interval = 1 * 1000 * 1000;  // 两段音频之间间隔1秒，单位为微秒

      // Both values are turned into microseconds: allTime is in milliseconds and aDuration is in
      // seconds.
      long allTime = mSlideRecordData.allTime * 1000;
      long aDuration = (long) (info.aDuration * 1000.0 * 1000);
      // Example: allTime 10000 ms gives 10,000,000 µs and a 3 s track gives 3,000,000 µs. Layers
      // then start at 0, 4,000,000 and 8,000,000, and the loop stops at 12,000,000.
      if (aDuration > 0 && aDuration < allTime) {
        while (time < allTime) {
          executor.addAudioLayer(audio, time);
          time += aDuration + interval;
        }
        return;
      }
    } else {
      UmengEvent.logSlideAddMusicPrepare("not prepare");
    }

    DDLog.d(TAG, "addAudioLayer");
    // Reached when prepare fails, when the reported duration is zero or below, or when the track
    // is at least as long as the video.
    executor.addAudioLayer(audio, true, 1.f);
  }

  private void sendCancelBroadcast() {
    Intent intent = new Intent(ACTION_ENCODE_CANCEL);
    LocalBroadcastManager.getInstance(BaseApplication.getContext()).sendBroadcast(intent);
  }

  private void sendErrorBroadcast(int errorCode) {
    Intent intent = new Intent(ACTION_ENCODE_ERROR);
    intent.putExtra(KEY_ENCODE_ERROR_CODE, errorCode);
    LocalBroadcastManager.getInstance(BaseApplication.getContext()).sendBroadcast(intent);
  }

  private void sendFinishBroadcast() {
    Intent intent = new Intent(ACTION_ENCODE_FINISH);
    LocalBroadcastManager.getInstance(BaseApplication.getContext()).sendBroadcast(intent);
  }

  /**
   * Scales the value by 1.075, rounds up and caps at 100. For example, 50 gives 53.75 and so 54,
   * while 93 gives 99.975 and so 100. The stored value is always updated, but the broadcast is
   * throttled.
   */
  private void onEncodeProgress(int progress) {
    int rawProgress = (int) Math.ceil(progress * 1.075F);
    if (rawProgress > 100) {
      rawProgress = 100;
    }
    mSlideRecordData.progress = rawProgress;
    long now = System.currentTimeMillis();
    if (now - mLastUpdateTime > 500) {  // 最多500ms更新一次
      mLastUpdateTime = now;
      Intent intent = new Intent(ACTION_ENCODE_PROGRESS);
      LocalBroadcastManager.getInstance(BaseApplication.getContext()).sendBroadcast(intent);
    }
  }

  private void sendStartBroadcast() {
    Intent intent = new Intent(ACTION_ENCODE_START);
    LocalBroadcastManager.getInstance(BaseApplication.getContext()).sendBroadcast(intent);
  }

  /**
   * Moves the temporary output to videoDir + videoName. The two are joined with no separator, so
   * videoDir must end with one for the file to land inside it.
   */
  private void onRecordCompleted(String dstVideo) {
    if (isCancel) return;
    // Set before the rename so that cancel refuses to interrupt from this point on.
    isRecordFinish = true;
    // 将临时文件重命名为需要保存的文件
    if (!FileUtils.fileExists(mSlideRecordData.videoDir)) {
      // A failure to create the directory is ignored here; it shows up as a failed rename below.
      try {
        FileUtils.createDirectory(mSlideRecordData.videoDir);
      } catch (Exception e) {

      }
    }

    // A failed rename ends the export with ENCODE_ERROR_RENAME_ERROR and no finish broadcast.
    if (!FileUtils.rename(dstVideo, mSlideRecordData.videoDir + mSlideRecordData.videoName)) {
      isRecording = false;
      sendErrorBroadcast(ENCODE_ERROR_RENAME_ERROR);
      return;
    }

    isRecording = false;
    sendFinishBroadcast();
  }

  /**
   * Runs on the main thread after start. isCancel stays true until the next reset, so a cancel
   * made before this runs stops the export here.
   */
  private void startDrawPad() {
    if (isCancel || !canStartRecord()) return;

    // The start broadcast goes out before the SDK initialises, so a receiver can see start
    // followed by ENCODE_ERROR_INIT_FAILED.
    sendStartBroadcast();
    isRecording = true;
    mRecordVideoTime = System.currentTimeMillis();

    if (!App.getConfig().config().initLanSongSDK()) {
      isRecording = false;
      sendErrorBroadcast(ENCODE_ERROR_INIT_FAILED);
      return;
    }

    try {
      // The duration is passed in microseconds (allTime × 1000).
      mDrawPad = new DrawPadAutoExecute(BaseApplication.getContext(), mSlideRecordData.width, mSlideRecordData.height,
          mSlideRecordData.allTime * 1000, 25);
      mSlideAnimationController.addLayer(mDrawPad, mSlideRecordData.width, mSlideRecordData.height);
      if (FileUtils.fileExists(mSlideRecordData.musicPath)) {
        addMusicLayer(mDrawPad, mSlideRecordData.musicPath);
      }

      // Checked again after the layers are built; if the export was cancelled in between, the pad
      // is released without starting and no error is broadcast.
      if (!isCancel && mDrawPad != null) {
        mDrawPad.setOnLanSongSDKErrorListener(mDrawPadErrorListener);
        mDrawPad.setOnLanSongSDKCompletedListener(mDrawPadCompletedListener);
        mDrawPad.setOnLanSongSDKThreadProgressListener(mDrawPadProgressListener);
        DDLog.d(TAG, "drawPad start");
        mDrawPad.start();
      } else {
        isRecording = false;
        if (mDrawPad != null) {
          mDrawPad.release();
          mDrawPad = null;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      isRecording = false;
      if (mDrawPad != null) {
        mDrawPad.release();
        mDrawPad = null;
      }
      // After a cancel, the cancel broadcast has already ended the export, so no error is added.
      if (!isCancel) sendErrorBroadcast(ENCODE_ERROR_DRAW_ERROR);
    }
  }

  /**
   * Stops a running export, releases both SDK jobs and broadcasts cancel. Once completion has set
   * isRecordFinish, it only shows a toast and leaves the export to finish.
   */
  public void cancel() {
    if (isRecordFinish) {
      ToastUtils.showShort("录制马上完成了");
      return;
    }

    DDLog.d(TAG, "record video cancel");

    // Makes the completion callbacks and a pending startDrawPad ignore the export from now on.
    isCancel = true;
    isRecording = false;
    if (mDrawPad != null) {
      mDrawPad.cancel();
      mDrawPad.release();
      mDrawPad = null;
    }
    if (mVideoOneDo != null) {
      mVideoOneDo.cancel();
      mVideoOneDo.release();
      mVideoOneDo = null;
    }

    sendCancelBroadcast();
  }

  public SlideRecordData getSlideRecordData() {
    return mSlideRecordData;
  }

  public boolean isRecording() {
    return isRecording;
  }

  /**
   * Clears all state without cancelling or releasing the SDK objects; start calls it only while no
   * export is running.
   */
  public void reset() {
    isRecording = false;
    isRecordFinish = false;
    isCancel = false;

    mSlideRecordData = null;
    mSlideAnimationController = null;
    mSlidImageList = null;
    mDrawPad = null;
    mVideoOneDo = null;
    mLastUpdateTime = 0;
    mRecordVideoTime = 0L;
  }

  /**
   * 开始录制
   *
   * @param slideAnimationController SlideAnimationController
   * @param music                    输出视频的背景音乐路径
   * @param videoDir                 存放录制的视频的目录，录制完成后，给予视频名存入该目录
   * @param videoName                输出视频的文件名
   * @param thumbDir                 输出视频的缩略图
   * @param width                    输出视频的宽
   * @param height                   输出视频的高
   */
  public void start(Context context, SlideAnimationController slideAnimationController, String music,
                    String videoDir, String videoName, String thumbDir, int width, int height,
                    ArrayList<SlideSourceData> slideImageList) {
    // The caller gets ENCODE_ERROR_IS_RECORDING, and the running export and its data are left
    // untouched.
    if (isRecording) {
      sendErrorBroadcast(ENCODE_ERROR_IS_RECORDING);
      return;
    }

    // Also clears isCancel, so a previous cancel does not block this export.
    reset();
    mSlideAnimationController = slideAnimationController;
    mSlidImageList = slideImageList;

    // isRecording is still false from reset here, so a later start is accepted.
    if (slideAnimationController == null) {
      sendErrorBroadcast(ENCODE_ERROR_ILLEGAL_PARAMS);
      return;
    }

    // Set here, not only in startDrawPad, so a second start before that runs is rejected.
    isRecording = true;
    // 首先复制“录制视频”的所有信息
    mSlideRecordData = new SlideRecordData();
    mSlideRecordData.musicPath = music;
    mSlideRecordData.videoDir = videoDir;
    mSlideRecordData.videoName = videoName;
    mSlideRecordData.thumbPath = thumbDir;
    mSlideRecordData.width = width;
    mSlideRecordData.height = height;
    mSlideRecordData.progress = 0;
    // 40 ms is added to the controller's total time; the duration limits and the pad length use
    // this padded value.
    mSlideRecordData.allTime = mSlideAnimationController.getAllTime() + 40;
    // The ID is derived from the full output path.
    mSlideRecordData.dataId = CacheUtils.generateLocalDataID(mSlideRecordData.videoDir + mSlideRecordData.videoName);
    mSlideRecordData.sizeInByte = 0;
    mSlideRecordData.uploadDate = DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date()).toString();

    // startDrawPad runs later on the main thread, so the result arrives only through broadcasts.
    AppExecutors.getInstance().mainThread().execute(new Runnable() {
      @Override
      public void run() {
        startDrawPad();
      }
    });
  }

  /**
   * Settings and progress of the current export. The enclosing service writes the private fields
   * directly, and other code can only read them through the getters.
   */
  public static class SlideRecordData {
    private String musicPath;  // 背景音乐
    private String videoDir;  // 输出视频的路径
    private String videoName;  // 输出视频文件名
    private String thumbPath;  // 输出视频缩略图的路径
    private int width;  // 宽
    private int height;  // 高
    private int progress;  // 生成进度
    /**
     * Total video length in milliseconds, including the 40 ms padding added in start.
     */
    private int allTime;  // 所有时间
    private int dataId;  // 自定义id
    private int sizeInByte;  // 文件大小
    private String uploadDate;

    public int getAllTime() {
      return allTime;
    }

    public int getDataid() {
      return dataId;
    }

    public int getHeight() {
      return height;
    }

    public String getMusicPath() {
      return musicPath;
    }

    public int getProgress() {
      return progress;
    }

    public int getSize_in_byte() {
      return sizeInByte;
    }

    public String getThumbPath() {
      return thumbPath;
    }

    public String getUpload_date() {
      return uploadDate;
    }

    public String getVideoDir() {
      return videoDir;
    }

    public String getVideoName() {
      return videoName;
    }

    public int getWidth() {
      return width;
    }
  }
}
