/*
 * Renders a slideshow into an MP4 file, optionally mixes in a music track, then moves the result
 * to the caller's chosen path. start() validates its inputs, fills a SlideRecordData and submits
 * startDrawPadRecord() to the thread pool. There the DrawPadPictureExecute draws the animation
 * layer into a temporary file in the record cache directory. Its completion listener hands off to
 * startAddAudio() (VideoOneDo) or directly to moveToDestination(). Each outcome is reported
 * through local broadcasts, and the user-made wallpaper list is updated, while the recording,
 * finished and cancelled flags decide which late callbacks still act.
 */
package com.soldaren.wallpaper.slide;

import android.content.Context;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.format.DateFormat;

import com.lansosdk.box.DrawPad;
import com.lansosdk.box.onDrawPadCompletedListener;
import com.lansosdk.box.onDrawPadErrorListener;
import com.lansosdk.box.onDrawPadProgressListener;
import com.lansosdk.videoeditor.DrawPadPictureExecute;
import com.lansosdk.videoeditor.VideoOneDo;
import com.lansosdk.videoeditor.onVideoOneDoCompletedListener;
import com.lansosdk.videoeditor.onVideoOneDoErrorListener;
import com.lansosdk.videoeditor.onVideoOneDoProgressListener;
import com.soldaren.common.BaseApplicatoin;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.CacheUtil;
import com.soldaren.common.utils.FileUtil;
import com.soldaren.common.utils.ToastUtil;
import com.soldaren.wallpaper.data.file.cache.DirManager;
import com.soldaren.wallpaper.data.file.cache.EExternalCacheDir;
import com.soldaren.wallpaper.data.file.cache.EExternalFileDir;
import com.soldaren.wallpaper.list.UserMadeList;
import com.soldaren.wallpaper.list.WallpaperListManager;
import com.soldaren.wallpaper.model.SlideSourceData;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.model.VideoData;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.FormatUtils;
import com.soldaren.wallpaper.utils.ThreadPoolManager;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * Single-element enum used as a process-wide singleton; every field below belongs to Ins, so one
 * render's state is tracked at a time and start() rejects a new one while recording is true.
 */
public enum SlideRecordVideoService {
    Ins;

    private static final String TAG = SlideRecordVideoService.class.getSimpleName();
    /**
     * 最小时长
     */
    private static final long MIN_DURATION = 1000L;
    /**
     * 最大时长, 10min
     */
    private static final long MAX_DURATION = 10 * 60 * 1000L;
    /**
     * Joined to recordDir by plain concatenation, so the temp path relies on recordDir already
     * ending with a separator.
     */
    private static final String SLIDE_VIDEO_NAME = "slide.mp4";
    /**
     * Resolved once when the enum class initialises, not per recording.
     */
    private static final String recordDir = DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.RECORD);

    /**
     * Only logs; the audio-mixing stage sends no progress broadcasts, so receivers see the last
     * drawing progress until finish or error.
     */
    private static final onVideoOneDoProgressListener audioProgressListener = new onVideoOneDoProgressListener() {
        @Override
        public void onProgress(VideoOneDo v, float percent) {
            DDLog.d(TAG, "add audio percent" + percent);
        }
    };

    /**
     * Every broadcast below is sent through LocalBroadcastManager; only ACTION_ENCODE_ERROR
     * carries an extra, the code under KEY_ENCODE_ERROR_CODE.
     */
    public static final String ACTION_ENCODE_START = "action_encode_start";
    public static final String ACTION_ENCODE_PROGRESS = "action_encode_progress";
    public static final String ACTION_ENCODE_FINISH = "action_encode_finish";
    public static final String ACTION_ENCODE_ERROR = "action_encode_error";
    public static final String ACTION_ENCODE_CANCEL = "action_encode_cancel";
    // 编码错误通知
    public static final String KEY_ENCODE_ERROR_CODE = "key_encode_error_code";
    /**
     * 录制过程中又开启了新录制
     */
    public static final int ENCODE_ERROR_IS_RECORDING = -101;
    /**
     * 录制过程中参数有误, 请检查图片列表、音乐和视频保存路径
     */
    public static final int ENCODE_ERROR_ILLEGAL_PARAMS = -102;
    /**
     * 时长不合法, 太短或者太长
     */
    public static final int ENCODE_ERROR_INCREDIBLE_DURATION = -103;
    /**
     * lsbox 初始化失败
     */
    public static final int ENCODE_ERROR_INIT_FAILED = -104;
    /**
     * 不可控的lsbox 内部错误, 目前数据流错错误
     */
    public static final int ENCODE_ERROR_DRAW_ERROR = -105;
    public static final int ENCODE_ERROR_ENCODE_ERROR = -106;
    /**
     *  release error
     */
    public static final int ENCODE_ERROR_RELEASE_ERROR = -107;
    /**
     *  rename error
     */
    public static final int ENCODE_ERROR_RENAME_ERROR = -108;
    /**
     * 加音乐出错
     */
    public static final int ENCODE_ERROR_ADD_MUSIC_ERROR = -109;

    /**
     * Created by start() and cleared by reset(); it is null before the first start(), and the
     * callbacks read it without null checks.
     */
    private SlideRecordData recordData;
    private SlideAnimationController animationController;
    private ArrayList<SlideSourceData> sourceData;
    /**
     * True from start() until the rename finishes, an error is reported, or cancel() runs.
     */
    private boolean recording = false;
    /**
     * Set when moveToDestination() begins; after that cancel() only shows a toast and leaves the
     * render alone.
     */
    private boolean finished = false;
    /**
     * Makes completion callbacks that arrive after cancel() return without doing anything.
     */
    private boolean cancelled = false;
    /**
     * Set to null after each release so cancel() and the listeners don't release the same executor
     * twice.
     */
    private DrawPadPictureExecute drawPadExecute;
    private VideoOneDo videoOneDo;
    /**
     * Timestamp of the last progress broadcast, used by reportProgress() to throttle.
     */
    private long lastProgressTime = 0L;
    private long startTime = 0L;

    private final onDrawPadProgressListener drawPadProgressListener = new onDrawPadProgressListener() {
        @Override
        public void onProgress(DrawPad v, long currentTimeUs) {
            // currentTimeUs is in microseconds and allTime in milliseconds, so dividing by
            // allTime*10 gives a percentage: for allTime 5000 and 2,500,000 µs, 2,500,000 / 50,000
            // = 50. With MAX_DURATION at 10 min the microsecond value stays within int range.
            reportProgress(((int) currentTimeUs) / (recordData.allTime * 10));
        }
    };
    private final onDrawPadCompletedListener drawPadCompletedListener = new onDrawPadCompletedListener() {
        @Override
        public void onCompleted(DrawPad v) {
            // A late completion after cancel() must not rename or mix the partial temp file.
            if (cancelled) return;
            DDLog.d(TAG,"drawPad onCompleted");
            // With a music file the temp MP4 goes through VideoOneDo; without one the temp file
            // itself is moved to the destination.
            if (FileUtil.fileExists(recordData.musicPath)) {
                startAddAudio();
            } else {
                moveToDestination(recordDir + SLIDE_VIDEO_NAME);
            }
            // Released only after the next stage has been started, since startAddAudio() reads the
            // temp file the pad wrote.
            if (drawPadExecute != null) {
                drawPadExecute.release();
                drawPadExecute = null;
            }
        }
    };
    private final onDrawPadErrorListener drawPadErrorListener = new onDrawPadErrorListener() {
        @Override
        public void onError(DrawPad v, int what) {
            DDLog.d(TAG,"drawPad errorCode = "+what);
            // Clearing recording first lets a new start() be accepted right after the error
            // broadcast.
            recording = false;
            notifyEncodeError(ENCODE_ERROR_DRAW_ERROR);
            if (drawPadExecute != null) {
                drawPadExecute.release();
                drawPadExecute = null;
            }
        }
    };
    private final onVideoOneDoCompletedListener videoOneDoCompletedListener
            = new onVideoOneDoCompletedListener() {
        @Override
        public void onCompleted(VideoOneDo v, String dstMp4Path) {
            if (cancelled) return;
            DDLog.d(TAG,"videoOneDo onCompleted dstVideo = "+dstMp4Path);
            // dstMp4Path is the output VideoOneDo wrote with the music added; the temp file
            // without audio stays in recordDir until the next start deletes it.
            moveToDestination(dstMp4Path);
            if (videoOneDo != null) {
                videoOneDo.release();
                videoOneDo = null;
            }
        }
    };
    private final onVideoOneDoErrorListener videoOneDoErrorListener = new onVideoOneDoErrorListener() {
        @Override
        public void oError(VideoOneDo v, int what) {
            DDLog.d(TAG,"videoOneDo errorCode = "+what);
            recording = false;
            notifyEncodeError(ENCODE_ERROR_ADD_MUSIC_ERROR);
            if (videoOneDo != null) {
                videoOneDo.release();
                videoOneDo = null;
            }
        }
    };

    /**
     * Runs only after a successful rename, so the destination file exists when its size is
     * measured and the list entry is built.
     */
    private void notifyEncodeFinish() {
        // getDirSize is applied to the single output file; the long result is cast to int.
        recordData.sizeInByte = (int)FileUtil.getDirSize(new File(recordData.videoDir + recordData.videoName));
        // Replaces the start-time date set in start(), so the list entry shows when encoding
        // finished.
        recordData.uploadDate = CommonUtils.getCommonFormatTime(System.currentTimeMillis());
        ((UserMadeList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_MADE_LIST)).addData(buildVideoData(),false);

        Intent intent = new Intent(ACTION_ENCODE_FINISH);
        LocalBroadcastManager.getInstance(BaseApplicatoin.getContext()).sendBroadcast(intent);
    }

    private void notifyEncodeStart() {
        Intent intent = new Intent(ACTION_ENCODE_START);
        LocalBroadcastManager.getInstance(BaseApplicatoin.getContext()).sendBroadcast(intent);
    }

    /**
     * Runs on a thread-pool thread. It resets recording to false on every failure path so the next
     * start() is accepted.
     */
    private void startDrawPadRecord() {
        // cancel() may run before the pool thread picks this up; it has already broadcast the
        // cancel, so this returns silently.
        if(cancelled || !checkParams()) {
            return;
        }

        notifyEncodeStart();

        recording = true;
        startTime = System.currentTimeMillis();
        // On SDK init failure, no executor has been created yet, so nothing needs releasing.
        if (!SlideLsboxUtils.initSDK()) {
            recording = false;
            notifyEncodeError(ENCODE_ERROR_INIT_FAILED);
            return;
        }
        // 删除上次遗留的临时mp4文件
        if (FileUtil.fileExists(recordDir + SLIDE_VIDEO_NAME))  {
            FileUtil.deleteFile(new File(recordDir + SLIDE_VIDEO_NAME));
        }

        try {
            // Writes into recordDir + SLIDE_VIDEO_NAME, the same temp path that startAddAudio()
            // and the no-music branch read later.
            drawPadExecute = new DrawPadPictureExecute(BaseApplicatoin.getContext(),
                    recordData.width, recordData.height, recordData.allTime, 25,
                    1000 * 1000, recordDir + SLIDE_VIDEO_NAME);
            // Paused before the pad starts so the animation layer and listeners are attached
            // before recordResume lets frames be written.
            drawPadExecute.pauseRecord();

            if (!drawPadExecute.startDrawPad()) {
                recording = false;
                notifyEncodeError(ENCODE_ERROR_DRAW_ERROR);
                drawPadExecute.release();
                drawPadExecute = null;
                return;
            }
            // The controller draws its slides onto this pad at the output size.
            animationController.addLayer(drawPadExecute, recordData.width, recordData.height);

            // Checked again because cancel() on another thread may have released the executor and
            // set it to null while the pad was starting; no error is sent then, because cancel()
            // already reported.
            if (!cancelled && null != drawPadExecute) {

                drawPadExecute.setDrawPadErrorListener(drawPadErrorListener);
                drawPadExecute.setDrawPadProgressListener(drawPadProgressListener);
                drawPadExecute.setDrawPadCompletedListener(drawPadCompletedListener);

                drawPadExecute.resumeRecord(); // 开始 录制.
                DDLog.d(TAG,"drawPad start");
            } else {
                recording = false;
                if (drawPadExecute != null) {
                    drawPadExecute.release();
                    drawPadExecute = null;
                }
            }
        } catch (Exception e) {
            // A cancel() racing with setup can make these calls throw; the error broadcast is
            // suppressed in that case.
            e.printStackTrace();
            recording = false;
            if (drawPadExecute != null) {
                drawPadExecute.release();
                drawPadExecute = null;
            }
            if (!cancelled) notifyEncodeError(ENCODE_ERROR_DRAW_ERROR);
        }
    }

    /**
     * Stops whichever stage is active (drawing or audio mixing), marks the run cancelled so
     * pending callbacks become no-ops, and removes the in-progress list entry via
     * notifyEncodeCancel().
     */
    public void cancel() {
        if (finished) {
            ToastUtil.showShort("录制马上完成了");
            return;
        }

        DDLog.d(TAG,"record video cancel");

        cancelled = true;
        recording = false;

        // Paused before release so no more frames are written during teardown.
        if(drawPadExecute != null) {
            drawPadExecute.pauseRecord();
            drawPadExecute.release();
            drawPadExecute = null;
        }

        if(videoOneDo != null) {
            videoOneDo.stop();
            videoOneDo.release();
            videoOneDo = null;
        }

        notifyEncodeCancel();
    }

    /**
     * Returns the live object, not a copy; receivers of ACTION_ENCODE_PROGRESS read the progress
     * from it. It is null before start() and after reset().
     */
    public SlideRecordData getSlideRecordData() {
        return recordData;
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * Drops references without releasing the lsbox objects, so it must only run when nothing is
     * active; start() calls it only after the recording check.
     */
    public void reset() {
        recording = false;
        finished = false;
        cancelled = false;

        recordData = null;
        animationController = null;
        sourceData = null;

        drawPadExecute = null;
        videoOneDo = null;

        lastProgressTime = 0L;
        startTime = 0L;
    }

    /**
     * @param context             上下文
     * @param animationController 动画
     * @param musicPath           音乐
     * @param videoDir            目标mp4文件目录
     * @param videoName           目标mp4文件名
     * @param thumbPath           缩略图
     * @param width               视频宽
     * @param height              视频高
     * @param sourceData          素材列表
     */
    public void start(final Context context,
                      final SlideAnimationController animationController,
                      String musicPath,
                      String videoDir,
                      String videoName,
                      String thumbPath,
                      int width,
                      int height,
                      ArrayList<SlideSourceData> sourceData) {

        // A second start() while one is active is refused with ENCODE_ERROR_IS_RECORDING, and the
        // running render keeps going.
        if (recording) {
            notifyEncodeError(ENCODE_ERROR_IS_RECORDING);
            return;
        }

        // Clears cancelled and finished left over from the previous run before new data is stored.
        reset();

        this.animationController = animationController;
        this.sourceData = sourceData;
        // recording is still false here, so this early return leaves the service free for a new
        // call.
        if (this.animationController == null) {
            notifyEncodeError(ENCODE_ERROR_ILLEGAL_PARAMS);
            return;
        }

        // Set here, not only on the pool thread, so a second start() before that thread runs is
        // rejected.
        recording = true;
        recordData = new SlideRecordData();
        recordData.musicPath = musicPath;
        recordData.videoDir = videoDir;
        recordData.videoName = videoName;
        recordData.thumbPath = thumbPath;
        recordData.width = width;
        recordData.height = height;
        recordData.progress = 0;
        // 留尾巴
        recordData.allTime = this.animationController.getAllTime() + 40;
        // The ID is derived from the destination path, so it links the finished VideoData to the
        // encoding entry in the list.
        recordData.dataId = CacheUtil.generateLocalDataID(recordData.videoDir+recordData.videoName);
        recordData.sizeInByte = 0;
        // Provisional value; notifyEncodeFinish() overwrites it with the finish time.
        recordData.uploadDate = DateFormat.format("yyyy-MM-dd HH:mm:ss", new Date()).toString();

        // 将录制任务放在线程池中执行
        ThreadPoolManager.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                startDrawPadRecord();
            }
        });
    }

    /**
     * Mixes recordData.musicPath into the temp MP4; the listeners take over once start() succeeds.
     */
    private void startAddAudio() {
        try {
            videoOneDo = new VideoOneDo(BaseApplicatoin.getContext(), recordDir + SLIDE_VIDEO_NAME);
            videoOneDo.setOnVideoOneDoErrorListener(videoOneDoErrorListener);
            videoOneDo.setOnVideoOneDoProgressListener(audioProgressListener);
            videoOneDo.setOnVideoOneDoCompletedListener(videoOneDoCompletedListener);
            videoOneDo.setBackGroundMusic(recordData.musicPath, false, 1.0f);
            // On a false start() the error is reported here and the completion listener never
            // fires.
            if (!videoOneDo.start()) {
                recording = false;
                notifyEncodeError(ENCODE_ERROR_ADD_MUSIC_ERROR);
                videoOneDo.release();
                videoOneDo = null;
            }
            DDLog.d(TAG,"add audio start");
        } catch (Exception e) {
            e.printStackTrace();
            recording = false;
            if (!cancelled) notifyEncodeError(ENCODE_ERROR_ADD_MUSIC_ERROR);
            if (videoOneDo != null) {
                videoOneDo.release();
                videoOneDo = null;
            }
        }
    }

    /**
     * The music file must exist here, so a render that reaches the drawing stage always has a
     * music path that existed at check time.
     */
    private boolean checkParams() {
        if (animationController == null ||
                !FileUtil.fileExists(recordData.musicPath) ||
                recordData.videoDir == null || recordData.videoName == null) {
            recording = false;
            notifyEncodeError(ENCODE_ERROR_ILLEGAL_PARAMS);
            return false;
        }

        // allTime is in milliseconds: 999 fails, 1000 passes, and 600000 (10 min) passes while
        // 600001 fails.
        if (recordData.allTime < MIN_DURATION || recordData.allTime > MAX_DURATION) {
            recording = false;
            notifyEncodeError(ENCODE_ERROR_INCREDIBLE_DURATION);
            return false;
        }
        return true;
    }

    /**
     * Builds the list entry for the finished video. Path, url and preview_url all point to the
     * local output file.
     */
    private VideoData buildVideoData() {
        VideoData data = new VideoData();

        data.setDataid(recordData.dataId);
        data.path = recordData.videoDir + recordData.videoName;
        data.url = data.path;
        data.preview_url = data.url;

        // 拷贝一份缩略图到视频缩略图目录, 失败则使用原缩略图
        String destThumbDir = DirManager.getInstance().getExternalFileDir(EExternalFileDir.VIDEO_THUMB);
        // The copy's name is a cache key of the source thumbnail path, so the same thumbnail maps
        // to the same copy.
        String destThumbName = CacheUtil.generateCacheKey(recordData.thumbPath,false);
        // An existing copy is reused; on a failed copy the original thumbnail path is kept
        // instead.
        if (!FileUtil.fileExists(destThumbDir+destThumbName)) {
            if (FileUtil.fileCopy(new File(recordData.thumbPath),new File(destThumbDir+destThumbName))) {
                data.thumb_url = destThumbDir+destThumbName;
            } else {
                data.thumb_url = recordData.thumbPath;
            }
        } else {
            data.thumb_url = destThumbDir+destThumbName;
        }

        data.duration = recordData.allTime;
        // User fields are filled only when logged in; otherwise they keep VideoData's defaults.
        if (WallpaperLoginUtils.getInstance().isLogin()) {
            UserData userData = WallpaperLoginUtils.getInstance().getUserData();
            data.suid = userData.getSuid();
            data.user_pic_url = userData.getPic();
            data.uname = userData.getName();
            data.user_token = userData.getUtoken();
        }
        data.user_id = CommonUtils.getUserID();
        data.upload_date = recordData.uploadDate;
        data.size_in_byte = recordData.sizeInByte;
        data.has_sound = true;
        data.webp_url = "";
        data.intro = "";
        data.from = "slide";
        data.isnew = 0;
        data.category = 0;
        data.view_count = 0;
        data.downnum = 0;
        data.sharenum = 0;
        data.set_count = 0;
        data.commentnum = 0;
        data.praisenum = 0;
        data.dissnum = 0;
        data.hotcmt = null;
        data._id = 0L;

        return data;
    }

    /**
     * Shares the list clean-up with notifyEncodeError() but sends the cancel action with no error
     * code.
     */
    private void notifyEncodeCancel() {
        // 取消后将该列表中一条本地数据删除
        ((UserMadeList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_MADE_LIST)).removeEncodingData();

        Intent intent = new Intent(ACTION_ENCODE_CANCEL);
        LocalBroadcastManager.getInstance(BaseApplicatoin.getContext()).sendBroadcast(intent);
    }

    /**
     * recordData.progress is updated on every callback; a broadcast goes out only when more than
     * 500 ms have passed since the last one. The first call always sends, because lastProgressTime
     * starts at 0.
     */
    private void reportProgress(int progress) {
        recordData.progress = progress;

        long nowTime = System.currentTimeMillis();
        if ((nowTime - lastProgressTime) > 500) {
            // 每500毫秒发送一次进度广播
            lastProgressTime = nowTime;

            Intent intent = new Intent(ACTION_ENCODE_PROGRESS);
            LocalBroadcastManager.getInstance(BaseApplicatoin.getContext()).sendBroadcast(intent);
        }
    }

    /**
     * Final step for both paths; it returns early if cancelled, so a cancelled run never reaches
     * the list or the media scanner.
     */
    private void moveToDestination(String tmpVideo) {
        if (cancelled) {
            return;
        }

        // Set before the rename so that cancel() can no longer interrupt from this point on.
        finished = true;

        // 移动到正确路径
        if (!FileUtil.fileExists(recordData.videoDir)) {
            // A failure to create the directory is ignored here; the rename below then fails and
            // reports ENCODE_ERROR_RENAME_ERROR.
            try {
                FileUtil.createDirectory(recordData.videoDir);
            } catch (Exception e) {

            }
        }

        if (!FileUtil.rename(tmpVideo, recordData.videoDir + recordData.videoName)) {
            recording = false;
            notifyEncodeError(ENCODE_ERROR_RENAME_ERROR);
            return;
        }

        DDLog.d(TAG,"record video totalTime = "+ FormatUtils.getTimeStr((int) (System.currentTimeMillis() - startTime)));

        // Cleared before the finish broadcast so receivers can start a new recording straight
        // away.
        recording = false;
        // 通知系统扫描媒体文件
        CommonUtils.sysMediaScanVideo(recordData.videoDir + recordData.videoName);
        notifyEncodeFinish();
    }

    /**
     * Every failure path calls this, removing the in-progress entry from the user-made list before
     * broadcasting the code.
     */
    private void notifyEncodeError(int errorCode) {
        // 录制失败将该列表中一条本地数据删除
        ((UserMadeList) WallpaperListManager.getInstance().getWallpaperList(WallpaperListManager.LID_USER_MADE_LIST)).removeEncodingData();

        Intent intent = new Intent(ACTION_ENCODE_ERROR);
        intent.putExtra(KEY_ENCODE_ERROR_CODE, errorCode);
        LocalBroadcastManager.getInstance(CommonUtils.getAppContext()).sendBroadcast(intent);
    }

    /**
     * Holds one render's parameters and results. The outer enum writes the private fields
     * directly, while other code only gets read access through the getters.
     */
    public static class SlideRecordData {
        private String musicPath;
        private String videoDir;
        private String videoName;
        private int width;
        private int height;
        /**
         * Percentage written by reportProgress(), starting at 0.
         */
        private int progress;
        private String thumbPath;
        /**
         * Milliseconds: the controller's total time plus the 40 added in start(), bounded by
         * MIN_DURATION and MAX_DURATION in checkParams().
         */
        private int allTime;
        private int dataId;
        private String uploadDate;
        /**
         * Zero until notifyEncodeFinish() measures the output file.
         */
        private int sizeInByte;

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
