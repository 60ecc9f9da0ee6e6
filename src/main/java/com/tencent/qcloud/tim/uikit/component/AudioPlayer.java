package com.tencent.qcloud.tim.uikit.component;

import android.media.MediaPlayer;
import android.media.MediaRecorder;

import com.soldaren.common.BaseApplication;
import com.tencent.qcloud.tim.uikit.utils.TUIKitLog;

import java.io.File;

/**
 * 语音消息的录音与播放，同一时间只有一个
 */
public class AudioPlayer {
    private static final String TAG = AudioPlayer.class.getSimpleName();
    private static final AudioPlayer sInstance = new AudioPlayer();

    private MediaRecorder mRecorder;
    private MediaPlayer mPlayer;
    private Callback mRecordCallback;
    private String mRecordPath;
    private long mRecordStart;
    private int mDuration;

    public static AudioPlayer getInstance() {
        return sInstance;
    }

    private AudioPlayer() {
    }

    /**
     * Records AAC into the app's cache until stopRecord; the callback then tells whether a file was
     * recorded, and getDuration gives its length in ms. A failure to start reports false at once.
     */
    public void startRecord(Callback callback) {
        stopPlay();
        stopRecord();
        mRecordCallback = callback;
        mDuration = 0;
        File dir = new File(BaseApplication.getContext().getCacheDir(), "record");
        if (!dir.exists() && !dir.mkdirs()) {
            TUIKitLog.e(TAG, "cannot create " + dir);
        }
        mRecordPath = new File(dir, System.currentTimeMillis() + ".m4a").getAbsolutePath();
        try {
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setOutputFile(mRecordPath);
            mRecorder.prepare();
            mRecorder.start();
            mRecordStart = System.currentTimeMillis();
        } catch (Exception e) {
            TUIKitLog.e(TAG, "startRecord failed: " + e.getMessage());
            releaseRecorder();
            finishRecord(false);
        }
    }

    public void stopRecord() {
        if (mRecorder == null) {
            return;
        }
        boolean success = true;
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            // stop right after start leaves no valid file
            success = false;
        }
        mDuration = (int) (System.currentTimeMillis() - mRecordStart);
        releaseRecorder();
        finishRecord(success);
    }

    public int getDuration() {
        return mDuration;
    }

    public void stopPlay() {
        if (mPlayer != null) {
            try {
                mPlayer.stop();
            } catch (IllegalStateException e) {
                TUIKitLog.e(TAG, "stopPlay: " + e.getMessage());
            }
            mPlayer.release();
            mPlayer = null;
        }
    }

    private void releaseRecorder() {
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
    }

    private void finishRecord(boolean success) {
        Callback callback = mRecordCallback;
        mRecordCallback = null;
        if (callback != null) {
            callback.onCompletion(success);
        }
    }

    public interface Callback {
        void onCompletion(Boolean success);
    }
}
