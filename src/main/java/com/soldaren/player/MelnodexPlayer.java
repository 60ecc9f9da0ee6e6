/*
 * Plays MP3 or AAC files by decoding them with a native decoder into 16-bit PCM and streaming it
 * into an AudioTrack. play() stops any earlier playback, picks a decoder by file extension, loads
 * the file, sizes the track and pcmBuffer, and then starts two threads. DecodeThread fills
 * pcmBuffer through decodeChunk and PlayThread empties it into the track through writeToTrack.
 * Both methods synchronize on the instance and hand the single buffer back and forth through
 * pendingSamples, with wait/notifyAll. decoderLock guards decoder calls and trackLock guards track
 * calls. reset() sets playOver, interrupts and joins both threads, and then frees the decoder and
 * the track.
 */
package com.soldaren.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.view.SurfaceHolder;

import com.melnodex.media.decoder.Decoder;
import com.melnodex.media.decoder.NativeAACDecoder;
import com.melnodex.media.decoder.NativeMP3Decoder;
import com.soldaren.common.log.DDLog;
import com.soldaren.util.CommonUtils;

public class MelnodexPlayer extends BasePlayer {
    private static final String TAG="MelnodexAudioPlayer";
    /**
     * pcmBuffer's length is rounded up to a multiple of this many shorts.
     */
    private static final int BUFFER_ALIGN =4096; // the pcm buffer size is aligned to this
    private Decoder decoder ;         // decoder,负责读取、解码音频数据

    private AudioTrack audioTrack = null;  // audio track
    private final Object trackLock = new Object(); // audio track lock

    private final Object decoderLock = new Object();  // decoder lock

    private short[] pcmBuffer = null;  // buffer
    /**
     * Shorts in pcmBuffer not yet written to the track. Nonzero means the buffer is full and the
     * decoder must wait; zero lets it refill.
     */
    private int pendingSamples = 0; // sample length in the buffer
    /**
     * Set by prepareStop() and checked by both worker loops. play() clears it after its reset().
     */
    private boolean playOver = false; // whether playing is over.
    /**
     * Taken from the decoder when a read yields no samples. It lets writeToTrack stop waiting once
     * no more data will come.
     */
    private boolean decodeFinished = false; // decode thread is over

    private DecodeThread decodeThread = null; // decoding thread
    private PlayThread playThread = null;    // sending pcm data to the audio track

    private final Object lock = new Object();

    private boolean isDecodeFinished() {
        return decodeFinished;
    }

    /**
     * decode some pcm data for writing to audiotrack
     */
    private synchronized int decodeChunk() {
        int sampleNum = 0;
        int channelNum = 0;

        // wait() releases the instance monitor, so writeToTrack can run and drain the buffer while
        // this thread sleeps in 10 ms steps.
        while (pendingSamples > 0) {
            try {
                wait(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return 0;
            }
        }

        synchronized (decoderLock) {
            // The result counts interleaved shorts across all channels.
            pendingSamples = decoder.readSamples(pcmBuffer);
            if (pendingSamples == 0) {
                decodeFinished = decoder.isFinished();
            } else {
                channelNum = decoder.getChannelNum();
            }
        }
        // Example: 2304 shorts of stereo data give 1152 frames.
        if (pendingSamples > 0 && channelNum > 0) {
            sampleNum = pendingSamples / channelNum;
        }

        // Wakes PlayThread if it is waiting in writeToTrack for data.
        notifyAll();
        return sampleNum;
    }

    /**
     * wait until decoding is over, and send sample data to AudioTrack
     * When track is over, it return.
     */
    private synchronized void writeToTrack() {
        int ret = 0;

        // Waits in 10 ms steps until a chunk is ready or the decoder has reported the end of the
        // stream.
        while (pendingSamples == 0 && !decodeFinished) {
            try {
                wait(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }
        }
        // 把所有的解码数据都写入到 audiotrack
        if (pendingSamples > 0) {
            synchronized (trackLock) {
                // A paused track's write blocks once its buffer is full: the play thread writes after resume.
                if (isPaused()) {
                    return;
                }
                // The instance monitor stays held through this write, so decodeChunk cannot refill
                // pcmBuffer until the write returns.
                ret = audioTrack.write(pcmBuffer, 0, pendingSamples);
            }
            if (ret == AudioTrack.ERROR_INVALID_OPERATION
                    || ret == AudioTrack.ERROR_BAD_VALUE) {
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(MelnodexPlayer.this, ret, 0);
                }
                prepareStop();
            }
            // Cleared even after a failed write, so that chunk is dropped. The loops end once
            // prepareStop has set playOver.
            pendingSamples = 0;
        }

        notifyAll();
    }

    @Override
    public int getBitrate() {
        synchronized (decoderLock) {
            return  decoder == null ? 0 : decoder.getBitrate();
        }
    }

    @Override
    public int getCurPos() {
        return decoder == null ? 0 : decoder.getCurrentPosition();
    }

    /**
     * 取文件时间长度
     */
    @Override
    public int getDuration() {
        // The decoder value is multiplied by 1000, so 215 becomes 215000.
        return decoder == null ? 0 : (decoder.getDuration()) * 1000;
    }

    @Override
    public int getVolume() {
        return 0;
    }

    /**
     * pause play
     */
    @Override
    public void pause() {
        DDLog.d(TAG, "func: pause");
        if (!isPlaying()) {  // player is not playing
            return;
        }
        // set the player state to PAUSED
        setPlayState(STATE_PAUSED);
        synchronized (trackLock) {
            if (audioTrack != null) {
                try {
                    audioTrack.pause();
                } catch (IllegalStateException e) {
                    DDLog.printStackTrace(e);
                }
            }
        }
    }

    /**
     *  load music file
     *
     */
    @Override
    public int play(String path) {
        int ret = 0;
        DDLog.d(TAG, "play, file path:" + path);
        // first close the previous audiotrack
        reset();

        playOver = false;//重新播放清除停止播放的标志

        int index = path.lastIndexOf(".");
        if (index == -1) {
            DDLog.e(TAG, "wrong audio file path");
            return 1;
        }
        String format = path.substring(index + 1);
        DDLog.d(TAG, "format:" + format);

        boolean useCurrentDecoder = false;
        //仅支持MP3和AAC 文件
        if (decoder != null) {
            String[] formats = decoder.getFormats();
            for (int i = 0; i < formats.length; ++i) {
                if (formats[i].equalsIgnoreCase(format)) {
                    DDLog.d(TAG, "useCurrentDecoder = true!");
                    useCurrentDecoder = true;
                    break;
                }
            }
        }
        if (!useCurrentDecoder) {  // change to another decoder
            decoder = null;
        }

        // The extension is compared case-insensitively to pick NativeMP3Decoder or
        // NativeAACDecoder. Any other extension returns 2 before the state changes.
        if (decoder == null) {  // decoder is null, or not support to decode this kind of music file
            if (format.equalsIgnoreCase("")) {
                decoder = new NativeMP3Decoder();
            } else if (format.equalsIgnoreCase("")) {
                decoder = new NativeAACDecoder();
            } else {
                DDLog.e(TAG, "not support format:" + format);
                return 2;
            }
        }

        // start preparing music file ...
        setPlayState(STATE_PREPARING);

        int channelNumber, sampleRate, bitRate, duration, samplePerFrame;
        DDLog.d(TAG, "play, now load file.");
        synchronized (decoderLock) {
            // 加载音频文件
            ret = decoder.load(path);
            if (ret == -1) {
                setPlayState(STATE_STOPPED);
                DDLog.e(TAG, "decoder load error");
                return 3;
            }
            channelNumber = decoder.getChannelNum();
            sampleRate = decoder.getSamplerate();
            bitRate = decoder.getBitrate();
            duration = decoder.getDuration();
            samplePerFrame = decoder.getSamplePerFrame();

            // A zero in any of these fields means the file cannot be played. Duration is not
            // checked.
            if (channelNumber == 0 || sampleRate == 0
                    || bitRate == 0 || samplePerFrame == 0) {
                setPlayState(STATE_STOPPED);
                return 3;
            }
        }
        DDLog.d(TAG, "play, finish loading file.");
        DDLog.d(TAG, "ChannelNum: " + channelNumber + "  SampleRate: " + sampleRate + "  Bitrate: " + bitRate +
                "  Duration: " + duration + " SamplePerFame: " + samplePerFrame);
        // recalculate the audio track buffer size
        int bufferSize = 0;
        int audioTrackChannelMode = AudioFormat.CHANNEL_OUT_MONO;
        // One channel or fewer gives a mono track; two or more give stereo.
        if (channelNumber <= 1) {
            audioTrackChannelMode = AudioFormat.CHANNEL_OUT_MONO;
        } else {
            audioTrackChannelMode = AudioFormat.CHANNEL_OUT_STEREO;
        }

        // Twice the platform minimum, in bytes.
        bufferSize = ((AudioTrack.getMinBufferSize(
                sampleRate,
                audioTrackChannelMode,
                AudioFormat.ENCODING_PCM_16BIT)) << 1);
        DDLog.d(TAG, "play buffer size = " + bufferSize);

        if (bufferSize == AudioTrack.ERROR || bufferSize == AudioTrack.ERROR_BAD_VALUE) {
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(MelnodexPlayer.this, bufferSize, 0);
            }
            setPlayState(STATE_STOPPED);
            return 4;
        }

        try {
            // set the audio stream type to STREAM_MUSIC, the parameter "MODE_STREAM" means the player
            // write data to Audio Track again and again.
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                    sampleRate, audioTrackChannelMode, AudioFormat.ENCODING_PCM_16BIT,
                    bufferSize, AudioTrack.MODE_STREAM);
        } catch (Exception e) {
            DDLog.printStackTrace(e);
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(MelnodexPlayer.this, -1, 0);
            }
            setPlayState(STATE_STOPPED);
            return 5;
        }

        // set pcm buffer.
        int bufferSizeInTotalSamples = ((bufferSize >> 1) + BUFFER_ALIGN - 1) & (~(BUFFER_ALIGN-1));
        // An existing buffer of the same length is kept for the new file.
        if (pcmBuffer == null || pcmBuffer.length != bufferSizeInTotalSamples) {
            pcmBuffer = null; // release first
            pcmBuffer = new short[bufferSizeInTotalSamples];
        }

        setPlayState(STATE_PREPARED);
        if (mOnPreparedListener != null) {
            mOnPreparedListener.onPrepared(this);
        }

        // With auto play the track starts now and onInfo reports (0, 1). Otherwise the state is
        // PAUSED and PlayThread idles in its pause loop until resume().
        if (mAutoPlay) {
            synchronized (trackLock) {
                try {
                    audioTrack.play();
                } catch (IllegalStateException e) {
                    String msg = "AudioTrack.play Error! \nbufferSize = " + bufferSizeInTotalSamples +"\n" +
                            "path = " + path;
                    CommonUtils.umengReportError(msg);
                    // Returns with the state still PREPARED and no worker threads started.
                    return 6;
                }
            }
            setPlayState(STATE_PLAYING);
            if (mOnInfoListener != null) {
                mOnInfoListener.onInfo(MelnodexPlayer.this, 0, 1);
            }
        } else {
            setPlayState(STATE_PAUSED);
        }

        // The threads start only after the decoder, track and buffer are ready.
        decodeThread = new DecodeThread();
        decodeThread.setName("decode_thread");
        playThread = new PlayThread();
        playThread.setName("play_thread");

        decodeThread.start();
        playThread.start();
        return 0;
    }

    @Override
    public void playAsync(String path) {
    }


    @Override
    public void release() {
        DDLog.v(TAG, "func: release");
        // Stops playback and frees resources first, then drops every listener, so no callback
        // fires after this.
        reset();

        mOnCompletionListener = null;
        mOnErrorListener = null;
        mOnPreparedListener = null;
        mOnStateChangedListener = null;
        mOnInfoListener = null;
    }

    /**
     * 停止播放,清空播放状态标志,释放资源
     */
    @Override
    public void reset() {
        DDLog.v(TAG, "func: reset");
        // 设置停止标志
        prepareStop();

        // 分别等待解码和播放完成
        if (decodeThread != null && decodeThread.isAlive()) {
            try {
                decodeThread.interrupt();
                decodeThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            decodeThread = null;
        }

        if (playThread != null && playThread.isAlive()) {
            try {
                playThread.interrupt();
                playThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            playThread = null;
        }

        // release the decoder.
        synchronized (decoderLock) {
            if (decoder != null) {
                decoder.release();
            }
            pendingSamples = 0;
            decodeFinished = false;
            decoder = null;
        }

        // release the audio track
        synchronized (trackLock) {
            // An IllegalStateException from stop() is swallowed, and audioTrack is nulled on both
            // paths.
            try {
                if (audioTrack != null) {
                    audioTrack.stop();
                    audioTrack.release();
                    audioTrack = null;
                }
            } catch (IllegalStateException e) {
            }
            audioTrack = null;
        }

        // state transfer
        setPlayState(STATE_STOPPED);

        DDLog.d(TAG, "leave reset.");
    }

    /**
     * resume playing
     */
    @Override
    public void resume() {
        DDLog.d(TAG, "func: resume");
        // Only a paused player resumes. If the track fails to play, the state stays PAUSED.
        if (!isPaused()) {
            DDLog.d(TAG, "not paused");
            return;
        }
        synchronized (trackLock) {
            if (audioTrack != null) {
                try {
                    audioTrack.play();
                } catch (IllegalStateException e) {
                    DDLog.printStackTrace(e);
                    return;
                }
            }
        }
        // set the player state to playing
        setPlayState(STATE_PLAYING);
    }

    @Override
    public void seekTo(int msec) {
        synchronized (decoderLock) {
            if (decoder != null) {
                // Runs under decoderLock so it never overlaps readSamples. A chunk already in
                // pcmBuffer is still written after the seek.
                decoder.seekTo(msec);
            }
        }
    }

    @Override
    public void setDisplay(SurfaceHolder surfaceHolder) {
    }

    @Override
    public void setLooping(boolean looping) {
    }

    @Override
    public void setMute(boolean mute) {
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    /**
     * set left_volume and right_volume
     */
    @Override
    public void setVolume(float left_volume, float right_volume) {
        if (audioTrack != null) {
            audioTrack.setStereoVolume(left_volume, right_volume);
        }
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    @Override
    public int getVideoWidth() {
        return 0;
    }

    /**
     * playing while stopping flag
     */
    public void prepareStop() {
        playOver = true;
    }

    //解码线程
    class DecodeThread extends Thread {
        private boolean finished = false;

        @Override
        public void run() {
            super.run();

            DDLog.d(TAG, "mPlayOver = " + playOver);
            while (!playOver) {
                // finished was set on the previous pass, so completion is reported only after
                // decodeChunk found the stream empty. The callback runs on this thread.
                if (finished) {
                    DDLog.d(TAG, "finish decoding!");
                    setPlayState(STATE_COMPLETED);
                    // finish playing, call back
                    if (mOnCompletionListener != null) {
                        mOnCompletionListener.onCompletion(MelnodexPlayer.this);
                    }
                    break;
                }
                // 如果状态停止，不进行解码。
                if (isStopped()) {
                    break;
                }
                // 解码并获取pcm数据, 送到 audiotrack 中
                int sampleNum = decodeChunk();
                // A zero result before the decoder reports its end simply retries on the next
                // pass.
                if (sampleNum == 0) { // 解码完成
                    finished = isDecodeFinished();
                }

                // 休息一下
                try {
                    // The interrupt from reset() ends the loop here.
                    Thread.sleep(30);
                } catch (Exception e) {
                    break;
                }
            }

            DDLog.i(TAG, "decoder is stopping...");
        }

    }

    //播放线程
    class PlayThread extends Thread {
        @Override
        public void run() {
            super.run();

            // Stops when playOver is set or the state is stopped.
            while (!playOver && !isStopped()) {
                // Polls the pause state every 100 ms. An interrupt from reset() ends the thread.
                while (isPaused()) {
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                        DDLog.printStackTrace(e);
                        return;
                    }
                }
                writeToTrack();

                try {
                    Thread.sleep(20);
                } catch (Exception e) {
                    break;
                }
            }
        }
    }
}
