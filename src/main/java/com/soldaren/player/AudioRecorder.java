/*
 * Records mono 16-bit PCM at 44100 Hz from the microphone and sends each read both to a WAV file
 * and to a native MP3 encoder, while passing a thinned copy of the samples to onWavNewData for
 * display. There is one shared instance. start() lazily runs initRecorder, which builds the
 * AudioRecord, writes a WAV header with zero length and opens the encoder target, and then starts
 * a RecordTask thread that loops reading, encoding and appending. pause() stops capture, and
 * resume() starts a new RecordTask that appends to the same files. stop() and release() tear the
 * AudioRecord down and delete the session files through clear(), and stop() also destroys the
 * encoder.
 */
package com.soldaren.player;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.text.format.Time;

import com.soldaren.common.log.DDLog;
import com.soldaren.util.DirManager;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.util.IOUtils;
import com.soldaren.util.NativeLibLoadHelper;
import com.soldaren.util.NativeMP3Lame;
import com.soldaren.util.WavFileManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class AudioRecorder extends Recorder{
    private static final String logTag = "AudioRecorder";
    /**
     * Set only after initRecorder succeeds inside start(). stop() and release() clear it, so the
     * next start() builds a new AudioRecord, header and encoder.
     */
    private boolean recordInited = false;
    /**
     * Append stream shared by RecordTask runs: each run reopens it at its start and closes it once
     * its loop ends.
     */
    private FileOutputStream wavOutput;

    /**
     * Evaluated once at class load, before the static block logs it. isLoadLibSuccess() only
     * reports this stored result.
     */
    private static boolean loadSuccess = NativeLibLoadHelper.load("");

    static{
        DDLog.d(logTag, "load lame lib, res:" + loadSuccess);
    }

    public static boolean isLoadLibSuccess(){
        return loadSuccess;
    }

    public static final int RECORD_SAMPLE_RATE = 44100;
    public static final int RECORD_CHANNEL = 1;
    /**
     * Step for the preview data: every 40th sample of a read is kept for onWavNewData.
     */
    public static final int RECORD_X_RATE = 40;
    public static final int RECORD_ONE_SCREEN_TIME = 10; //单位秒
    public static final int RECORD_MAX_TIME = 300; //单位秒

    // lame encoder para
    public static final int BITRATE = 128;
    public static final int MODE = 3; // mono
    public static final int QUALITY = 5; // 2=high  5 = medium  7=low

    private AudioRecord audioRecord;
    private Thread recordThread;

    private int bufferSize;

    private static AudioRecorder instance = null;
    /**
     * Lazily creates the single instance. The private constructor makes this the only way to get
     * one.
     */
    public static AudioRecorder getInstance(){
        if(instance == null){
            instance = new AudioRecorder();
        }
        return instance;
    }

    private AudioRecorder() {
    }

	/*
     * 初始化录音
	 *
	 */

    private String recFilePath;
    /**
     * Counts the bytes of PCM read since init, at two per sample. getRecordTime() converts it to
     * milliseconds.
     */
    private long recordedBytes; //录音的数据量，录音的PCM数据是 44100(SPS),16(bits depth),1(channel)

    /**
     * Returns bufferSize (positive) on success. It returns -100 if already recording,
     * AudioRecord.ERROR_BAD_VALUE for an unusable format, 0 if the AudioRecord did not initialize,
     * and -1 if the encoder could not start or set its target. start() treats any result of 0 or
     * less as failure.
     */
    private int initRecorder() {
        // Counters are zeroed before the early returns, so even a refused init clears them.
        mCurRecordPos = 0;
        recordedBytes = 0;
        if (state == MediaState.Start) {
            return -100;
        }
        bufferSize = AudioRecord.getMinBufferSize(RECORD_SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (bufferSize == AudioRecord.ERROR_BAD_VALUE) {
            DDLog.d(logTag, "getMinBufferSize error, AudioRecord.ERROR_BAD_VALUE");
            return AudioRecord.ERROR_BAD_VALUE;
        } else {
            DDLog.i(logTag, "minBufferSize is " + bufferSize);
        }

        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                RECORD_SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize);

        // From here this local shadows the inherited state field. The check at the top of the
        // method used the field.
        int state = audioRecord.getState();
        if (state != AudioRecord.STATE_INITIALIZED) {
            DDLog.d(logTag, "create audio record instance error, AudioRecord.STATE_UNINITIALIZED");
            return 0;
        }
        // 1s时1次,更新监听
        audioRecord.setPositionNotificationPeriod(audioRecord.getSampleRate());
        audioRecord
                .setRecordPositionUpdateListener(new AudioRecord.OnRecordPositionUpdateListener() {

                    @Override
                    public void onPeriodicNotification(AudioRecord recorder) {
                        mCurRecordPos++;
                        onPositionChanged(AudioRecorder.this);
                    }

                    @Override
                    public void onMarkerReached(AudioRecord recorder) {
                        DDLog.i(logTag, "onMarkerReached");
                    }
                });
        // Emptying recFilePath makes getCurrentRecFile create a new timestamped base name, which
        // the WAV and encoder files of this session then share.
        recFilePath = "";
        onPrepare();

        try {
            // Writes only a header with zero data length and closes the file. RecordTask later
            // reopens it in append mode so the PCM follows the header. Failures here are only
            // printed and init goes on.
            FileOutputStream wavOutput = new FileOutputStream(getCurrentRecFile("wav"));
            WavFileManager.writeWaveFileHeader(wavOutput, 0L, RECORD_SAMPLE_RATE,
                    RECORD_CHANNEL);
            wavOutput.close();
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        int initRet = NativeMP3Lame.getInstance().initEncoder(RECORD_CHANNEL, // 声道
                RECORD_SAMPLE_RATE, BITRATE, // 比特率
                MODE, // 单声道
                QUALITY);// 质量
        if (initRet == -1) {
            DDLog.e(logTag, "lame encoder init error");
            return -1;
        }
        // Target path from getCurrentRecFile with an empty suffix, so it shares the session's base
        // name with the WAV file.
        String aacFile = getCurrentRecFile("");
        initRet = NativeMP3Lame.getInstance().setTargetFile(aacFile);
        if (initRet == -1) {
            DDLog.e(logTag, "lame encoder setTargetFile error");
            return -1;
        }
        return bufferSize;
    }

    private void onPrepare() {
    }

	/*
     * 开始录音
	 */

    @Override
    public int start() {
        super.start();
        // Init runs once per session, so a start() after pause() reuses the existing AudioRecord,
        // files and encoder.
        if (!recordInited) {
            int ret = initRecorder();
            if (ret <= 0) {
                return ret;
            }
            recordInited = true;
        }

        // A second start() while already initialized and recording returns -100 here.
        if (state == MediaState.Start) {
            return -100;
        }

        if (audioRecord == null) {
            DDLog.e(logTag, "audioRecord is null when start");
            return -1;
        }
        if (audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
            DDLog.d(logTag, "audioRecord UNINITIALIZED");
            return -1;
        }
        DDLog.i(logTag, "start:");

        // Start is reported before the thread exists. RecordTask's loop runs only while state is
        // Start.
        this.onRecordStateChanged(this, MediaState.Start);
        recordThread = new Thread(new RecordTask());
        recordThread.setName("ThreadAudioRecord");
        recordThread.start();
        return bufferSize;
    }

    /**
     * Description: 停止录音
     */
    @Override
    public void stop() {
        DDLog.i(logTag, "stopRecord");
        // Zeroed before the state checks, so the position resets even when there is nothing to
        // stop.
        mCurRecordPos = 0;
        if (state == null || state == MediaState.Stop)
            return;
        if (audioRecord == null) {
            DDLog.e(logTag, "audioRecord is null when stop");
            return;
        }
        // release() waits on the instance monitor for any read in progress, nulls audioRecord so
        // RecordTask's loop exits, and deletes both session files through clear().
        this.onRecordStateChanged(this, MediaState.Stop);
        release();
        recordInited = false;
        recordedBytes = 0;

        // The native encoder is destroyed only here. pause() keeps it, so resume() continues into
        // the same target.
        NativeMP3Lame.getInstance().destroyEncoder();
    }

    @Override
    public void pause() {
        if (state != MediaState.Start)
            return;
        if (audioRecord == null) {
            DDLog.e(logTag, "audioRecord is null when pause");
            return;
        }
        DDLog.i(logTag, "pauseRecord");

        this.onRecordStateChanged(this, MediaState.Pause);
        // The running RecordTask leaves its loop once state is no longer Start, and then closes
        // the WAV stream. The thread is dropped without a join.
        audioRecord.stop();
        recordThread = null;
    }

    /* 继续 */
    @Override
    public void resume() {
        // Any state other than Start passes, so this restarts capture after a pause without a
        // separate check for Pause.
        if (state == MediaState.Start) {
            DDLog.e(logTag, "resume: audioRecord is recording");
            return;
        }
        if (audioRecord == null) {
            DDLog.e(logTag, "resume: audioRecord is null when start");
            return;
        }
        if (audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
            DDLog.d(logTag, "resume: audioRecord UNINITIALIZED");
            return;
        }
        DDLog.i(logTag, "resume:");
        this.onRecordStateChanged(this, MediaState.Start);
        // The new RecordTask reopens the WAV in append mode and calls startRecording again, so new
        // PCM follows what was captured before the pause.
        recordThread = new Thread(new RecordTask());
        recordThread.setName("ThreadAudioRecord");
        recordThread.start();
    }

    @Override
    public void save(String pathName) {
    }

    /**
     * Description: 释放资源
     */
    public synchronized void release() {
        DDLog.d(logTag, "release");
        if (audioRecord != null) {
            // stop() is tried only on an initialized record. Its IllegalStateException is printed,
            // so release() and the nulling still happen.
            if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                try {
                    audioRecord.stop();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
            audioRecord.release();
            audioRecord = null;
        }
        state = MediaState.none;
        recordInited = false;
        recordThread = null;
        clear();
    }

    /**
     * 清除所有录音文件与数据
     */
    public void clear() {
        DDLog.d(logTag, "clear");
        try {
            File wavFile = new File(getCurrentRecFile("wav"));
            wavFile.delete();
            File tmpFile = new File(getCurrentRecFile(""));
            tmpFile.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        recFilePath = "";
    }

    /**
     * Description: 获取录音文件的文件名
     *
     * @return <br/>
     */
    public String getCurrentRecFile(String suffix) {
        // With no base name yet, one is built from DirManager.getDir(3) plus the current time,
        // with a .wav extension. Each call strips that extension and adds the requested suffix, so
        // "wav" returns the stored path's base name with .wav.
        if (recFilePath == null || recFilePath.equals("")) {
            Time t = new Time();
            t.setToNow(); // 取得系统时间。
            String nowTime = t.format("");
            // 如果没有初始化，产生临时文件名
            recFilePath = DirManager.getDir(3) + nowTime + ".wav";
        }
        String noExtFile = FileUtils.getFileNameWithoutSuffix(recFilePath);
        return noExtFile + "." + suffix;
    }

    public String getRecordWavFile() {
        return getCurrentRecFile("wav");
    }
    /*
     * 录音线程
     */

    class RecordTask implements Runnable {
        public void run() {
            // bufferSize is in bytes, and each 16-bit sample takes two of them, so the array holds
            // half as many shorts.
            int recBufSize = bufferSize / 2;
            short audiodata[] = new short[recBufSize];
            String wavFilePath = getCurrentRecFile("wav");
            try {
                // Append mode lets a resumed session continue after the header and the PCM written
                // earlier.
                wavOutput = new FileOutputStream(wavFilePath, true);
            } catch (FileNotFoundException e) {
                DDLog.printStackTrace(e);
            }
            if (wavOutput == null) {
                return;
            }
            audioRecord.startRecording();
            DDLog.d(logTag, "start recroding");

            onRecordStateChanged(AudioRecorder.this, MediaState.Start);
            int errorCnt = 0;
            // release() nulls audioRecord from another thread. The recheck inside the synchronized
            // block catches that between this test and the read.
            while (state == MediaState.Start && audioRecord != null) {
                int bufferReadResult = 0;
                synchronized (AudioRecorder.this) { // release() on another thread waits for the read
                    if (audioRecord == null)
                        break;
                    bufferReadResult = audioRecord.read(audiodata, 0, bufferSize / 2);
                }
                // Zero and negative results count as failures. errorCnt is never reset by a good
                // read, so the sixth failure of the run, in a row or not, reports Error and ends
                // the loop.
                if (bufferReadResult == AudioRecord.ERROR_BAD_VALUE
                        || bufferReadResult == AudioRecord.ERROR_INVALID_OPERATION
                        || bufferReadResult <= 0) {
                    if (++errorCnt > 5) {
                        // 录制无法读取到数据，认为出错了，
                        DDLog.e(logTag, "录制无法读取到数据，认为出错了");
                        onRecordStateChanged(AudioRecorder.this, MediaState.Error);
                        break;
                    }
                } else {
                    try {
                        // Two bytes per sample: a read of 1764 shorts adds 3528 bytes.
                        recordedBytes += bufferReadResult * 2;
                        NativeMP3Lame.getInstance().encodeSamples(audiodata,
                                bufferReadResult);
                        // The whole buffer is converted, but only the bytes for the samples
                        // actually read are written.
                        wavOutput.write(IOUtils.convertToBytes(audiodata, 0, recBufSize), 0, bufferReadResult * 2);

                        short[] lastAudioData = null;
                        // Takes every RECORD_X_RATE-th sample: a read of 1764 samples gives 44
                        // entries, taken from indices 0, 40, …, 1720.
                        int audioBufferSize = bufferReadResult / RECORD_X_RATE;
                        int j = 0;
                        lastAudioData = new short[audioBufferSize];
                        for (int i = 0; i < audioBufferSize
                                && j < recBufSize; i++, j += RECORD_X_RATE) {
                            lastAudioData[i] = audiodata[j];
                        }
                        // state is non-null here because the loop only runs in Start. A pause
                        // reported since then suppresses the callback.
                        if (!state.equals(MediaState.Pause)) {
                            // 回调设置一下数据
                            AudioRecorder.this.onWavNewData(AudioRecorder.this, lastAudioData);
                        }
                    } catch (IOException e) {
                        DDLog.printStackTrace(e);
                    }
                }
            }

            // An IOException on close returns before the header update below.
            try {
                wavOutput.flush();
                wavOutput.close();
            } catch (IOException e) {
                DDLog.e(logTag, "record ioexception");
                DDLog.printStackTrace(e);
                return;
            }

            try {
                RandomAccessFile wavFile = null;
                wavFile = new RandomAccessFile(getCurrentRecFile("wav"), "");
                wavFile.seek(4); // RIFF ChunkSize
                wavFile.write(new byte[]{});
                wavFile.seek(40); // Subchunk2Size
                wavFile.write(new byte[]{});
                wavFile.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            DDLog.i(logTag, "writeAudioDataToFile end");
        }

    }

    /**
     * 获取录音buffer大小 ,单位short
     */
    public int getRecordBufferSizeInShort() {
        return bufferSize / 2;
    }

    public int getRecordBufferSize() {
        return bufferSize;
    }

    public int getRecordBufferTime() {
        // Buffer length in ms at 88200 bytes per second: a 3528-byte buffer gives 3528*1000/88200
        // = 40.
        return bufferSize * 1000 / (44100 * 2); /* samples per second * bytes per sample */
    }

    public int getRecordTime(){
        float wavByteRate = 44100 * 2; /* samples per second * bytes per sample */
        // For example, 882000 recorded bytes give 10000 ms, which is ten seconds of mono 16-bit
        // audio at 44100 Hz.
        return (int)(recordedBytes * 1000.0F / wavByteRate);
    }

    public int getResampleBufferSizeInShort() {
        // Length of one preview array for a full read: bytes/2 samples, then every 40th, so 3528
        // bytes give 44.
        return bufferSize / (2 * RECORD_X_RATE);
    }
}
