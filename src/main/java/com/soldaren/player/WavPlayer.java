/*
 * Plays WAV or raw files by loading them into a decoder, creating a streaming AudioTrack sized
 * from the file's format, and running two threads that pass PCM samples through one shared short
 * buffer. The decode thread refills the buffer only when it is empty, and the play thread writes
 * it to the track and then empties it. This object's monitor, with wait and notifyAll, coordinates
 * that handoff. play() must run first to build the decoder, track and buffer. stopPlayback()
 * raises the stop flag, joins both threads, and only then releases the decoder and track.
 */
package com.soldaren.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.view.SurfaceHolder;

import com.melnodex.media.decoder.Decoder;
import com.soldaren.common.log.DDLog;
import com.soldaren.util.CommonUtils;

public class WavPlayer extends BasePlayer {
	// DECODE THREAD,每隔30ms，从解码器读一次数据
	// PLAY THREAD,每隔20ms，向AUDIOTRACK发送一次数据
	// BasePlayer.mAutoPlay为true，代表创建AudioTrack后立即开始播放
	// PLAY OVER指音乐播放完毕,可能是由于切歌或者是播放器结束了工作
	// wav:数据大小=块大小=音频时长*音频的通道数*采样大小

	private static final int ALIGN_SIZE = 4096;
	private static final String TAG = "WavPlayer";

	/**
	 * The holder class is initialized on the first getInstance call, so the instance is created
	 * lazily and only once by class initialization.
	 */
	private static class InstanceHolder {
		public  static WavPlayer instance = new WavPlayer();
	}

	private Decoder mDecoder;			//  Decoder基类
	/**
	 * Guards mAudioTrack across the caller's thread and the play thread for create, write, pause,
	 * play, flush and release.
	 */
	private final Object mTrackLock = new Object();
	private AudioTrack mAudioTrack = null;					// 音乐播放器

	/**
	 * Guards calls on mDecoder and the resetting of the buffer counters in stopPlayback.
	 */
	private final Object mDecoderLock = new Object();
	/**
	 * Interleaved 16-bit samples shared by both threads; play() sets its length.
	 */
	private short[] mSampleBuffer = null;					// 解码后buffer
	/**
	 * Zero means the decode thread may refill the buffer, and a positive count means the play
	 * thread must write it first.
	 */
	private int mBufferedSamples = 0;						// buffer中采样数
	/**
	 * Both thread loops exit once this becomes true.
	 */
	private boolean mPlayOver = false;						// 是否播放结束
	private boolean mDecodeFinished = false;				// 是否解码结束
	private DecodeThread mDecodeThread = null;				// 解码线程
	private PlayThread mPlayThread = null;					// 播放线程
	private int mSeekPosition;
	/**
	 * Milliseconds of audio the AudioTrack buffer holds; getCurPos subtracts it from the decoder
	 * position.
	 */
	private int mBufferDurationMs = 0;


	public static  WavPlayer getInstance(){
		return InstanceHolder.instance;
	}

	// 实际停止过程
	private void stopPlayback() {
		// 依次停止解码线程，播放线程
		prepareStop();

		// Interrupting wakes the thread from its sleep or wait, and joining keeps it from calling
		// readSamples on a decoder that is released below.
		if (mDecodeThread != null && mDecodeThread.isAlive()) {
			try {
				mDecodeThread.interrupt();
				mDecodeThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mDecodeThread = null;
		}

		// The play thread is joined before the track is released, so no write reaches a released
		// track.
		if (mPlayThread != null && mPlayThread.isAlive()) {
			try {
				mPlayThread.interrupt();
				mPlayThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mPlayThread = null;
		}

		// Clearing the counters makes the next play() start with an empty buffer.
		synchronized (mDecoderLock) {
			if (mDecoder != null) {
				mDecoder.release();
			}
			mBufferedSamples = 0;
			mDecodeFinished = false;
			mDecoder = null;
		}

		synchronized (mTrackLock){
			if (mAudioTrack != null) {
				mAudioTrack.stop();
				mAudioTrack.release();
				mAudioTrack = null;
			}
		}

		setPlayState(STATE_STOPPED);
	}

	private boolean isDecodeFinished() {
		return mDecodeFinished;
	}

	/**
	 * Returns the number of frames decoded, or 0 at end of stream, on an empty read, or on
	 * interrupt. For example, 4096 samples in stereo give 2048.
	 */
	private synchronized int decodeSamples() {
		int samplePerFrame = 0;
		int channelNum = 0;

		// 当还有上次的解码buffer未播放时，就需要等待至可以开始播放
		while (mBufferedSamples > 0) {
			try {
				this.wait(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
				return 0;
			}
		}

		synchronized (mDecoderLock) {
			mBufferedSamples = mDecoder.readSamples(mSampleBuffer);
			// A return of 0 or -1 means nothing was read, and isFinished tells end of stream apart
			// from an empty read. A stored -1 is not above zero, so the next call reads again
			// without waiting.
			if (mBufferedSamples == 0 || mBufferedSamples == -1) {
				mDecodeFinished = mDecoder.isFinished();
				DDLog.d(TAG, "decodingSamples finished, :" + mDecodeFinished);
			} else {	//正常情况下返回读到的采样数
				channelNum = mDecoder.getChannelNum(); //返回pcm声道数
			}
		}

		if (mBufferedSamples > 0 && channelNum > 0) {
			samplePerFrame = mBufferedSamples / channelNum;
		} else {
			samplePerFrame = 0;
		}
		// Wakes the play thread waiting in writeSamples.
		notifyAll();

		return samplePerFrame;
	}

	/**
	 * Waits until samples arrive or decoding ends, then either writes the buffer to the track or
	 * reports completion.
	 */
	private synchronized void writeSamples() {
		int writeFrames = 0;
		while (mBufferedSamples == 0 && mDecodeFinished != true) {
			// buffer中没有数据且解码未结束则等待
			try {
				this.wait(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
				return;
			}
		}

		if (mBufferedSamples > 0) {
			// 发送到音乐播放器
			synchronized (mTrackLock) {
				// Rounding an odd count up to even also writes the next slot of mSampleBuffer.
				if (mBufferedSamples % 2 != 0) {
					// 尝试对齐为2的整数
					mBufferedSamples++;
				}
				// In streaming mode this write blocks until the data is queued, and it returns the
				// number of shorts written or a negative error code.
				writeFrames = mAudioTrack.write(mSampleBuffer, 0,
												mBufferedSamples);
			}

			if (writeFrames == AudioTrack.ERROR_BAD_VALUE || writeFrames == AudioTrack.ERROR_INVALID_OPERATION) {
				// 音乐播放器初始化错误或者无MODE STREAM
				if (mOnErrorListener != null) {
					mOnErrorListener.onError(this, writeFrames, 0);
				}
				// The buffer is dropped and playback ends, so the threads do not retry the write.
				mBufferedSamples = 0;
				prepareStop();
				notifyAll();
				return;
			}

			// Emptying the buffer lets the decode thread refill it.
			mBufferedSamples = 0;

		} else if (mDecodeFinished) {
			DDLog.d(TAG, "finish playing, inform the listener");
			mSeekPosition = 0;
			setPlayState(STATE_COMPLETED);
			if (mOnCompletionListener != null) {
				mOnCompletionListener.onCompletion(this);
			}
		}

		notifyAll();
	}

	// 清除播放器中缓存数据
	public void flush() {
		DDLog.d(TAG, "func:flush");

		// Flushing is skipped unless the player is playing.
		if (isPlaying() == false) {
			return;
		}

		synchronized (mTrackLock){
			if (mAudioTrack != null) {
				try {
					mAudioTrack.flush();
				} catch (IllegalStateException e) {
					DDLog.printStackTrace(e);
				}
			}
		}
	}

	// 获取码率
	@Override
	public int getBitrate() {
		synchronized(mDecoderLock) {
			if (null == mDecoder) return 0;
			return mDecoder.getBitrate();
		}
	}

	@Override
	public int getCurPos() {
		// Subtracts the audio still queued in the track and clamps at 0. For example, a decoder at
		// 5000 ms with a 100 ms buffer gives 4900. After decoding finishes, the raw decoder
		// position is returned.
		if (mDecoder == null) return 0;
		if (mDecodeFinished) return mDecoder.getCurrentPosition();
			else
				return mDecoder.getCurrentPosition() - mBufferDurationMs >= 0 ? mDecoder.getCurrentPosition()-mBufferDurationMs : 0;
	}

	// 获取视频宽度
	@Override
	public int getVideoWidth() {
		// wav没有视频宽
		return 0;
	}

	// 获取视频高度
	@Override
	public int getVideoHeight() {
		// wav没有视频高
		return 0;
	}

	// 获取音量
	@Override
	public int getVolume() {
		// 没有音量
		return 0;
	}

	// 获取播放时长
	@Override
	public int getDuration() {
		if (mDecoder == null) return 0;
		// play() only ever assigns a WavDecoder, so the cast holds whenever a decoder exists.
		return ((WavDecoder) mDecoder).getDurationInMs();
	}

	// 暂停
	@Override
	public void pause() {
		DDLog.d(TAG, "func: pause");
		if (isPlaying() == false) {
			return;
		}

		// 如果不是播放态，则不作响应处理
		setPlayState(STATE_PAUSED);
		synchronized (mTrackLock) {
			if (mAudioTrack != null) {
				try {
					mAudioTrack.pause();
				} catch (IllegalStateException e) {
					DDLog.printStackTrace(e);
				}
			}
		}
	}

	@Override
	public int play(String path) {
		stopPlayback();

		mPlayOver = false;
		// The extension is compared without regard to case, so "a.WAV" is accepted. A path with no
		// dot returns 1.
		int pos = path.lastIndexOf(".");
		if (pos == -1) {
			return 1;
		}
		// 获取文件类型
		String type = path.substring(pos+1);
		if (type.equalsIgnoreCase("wav") || type.equalsIgnoreCase("raw")) {
			// stopPlayback has just nulled the decoder, so a new WavDecoder is made here.
			if (mDecoder == null){
				mDecoder = new WavDecoder();
			}
		} else {
			return 1;
		}

		setPlayState(STATE_PREPARING);
		DDLog.d(TAG, "play, now load file.");
		int channelNum;
		int samplerate;
		int bitrate;
		int duration;
		int vSamplePerFrame;
		synchronized (mDecoderLock) {
			// Return codes: 1 for an unsupported name, 3 when the file fails to load or read, 4
			// for a bad minimum buffer, 5 when the track cannot be built, 6 when play fails, and 0
			// for success.
			if (mDecoder.load(path) == -1) {
				setPlayState(STATE_STOPPED);
				DDLog.d(TAG, "play, load file failed");
				return 3;
			}

			channelNum = mDecoder.getChannelNum();
			samplerate = mDecoder.getSamplerate();
			bitrate = mDecoder.getBitrate();
			duration = mDecoder.getDuration();
			vSamplePerFrame = mDecoder.getSamplePerFrame();

			if (channelNum == 0 || samplerate == 0 || bitrate == 0
					|| duration == 0) {
				setPlayState(STATE_STOPPED);
				DDLog.d(TAG, "play, read fileinfo failed");
				return 3;
			}
		}


		DDLog.d(TAG, "play, finish loading file.");
		//  打印文件信息
		DDLog.d(TAG, "ChannelNum: " + channelNum + "  SampleRate: "
				+ samplerate + "  Bitrate: " + bitrate + "  Duration: "
				+ duration + " SamplePerFame: " + vSamplePerFrame);

		// 创建音乐播放器AudioTrack
		int channelConfig = 0;
		// Files with more than two channels are still configured as stereo.
		if (channelNum <= 1) {
			channelConfig = AudioFormat.CHANNEL_OUT_MONO;
		} else {
			channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
		}
		int audioFormat = 0;
		if (((WavDecoder) mDecoder).getBitsPerSample() == 8) {
			// WavDecoder widens 8-bit samples to 16-bit shorts, and writeSamples() writes that short array
			audioFormat = AudioFormat.ENCODING_PCM_16BIT;
		} else {
			audioFormat = AudioFormat.ENCODING_PCM_16BIT;
		}

		// 取最小缓存大小的两倍作为AudioTrack的缓存大小
		int bufferSize = AudioTrack.getMinBufferSize(samplerate, channelConfig, audioFormat);
		// getMinBufferSize reports failure through these negative codes rather than by throwing.
		if (bufferSize == AudioTrack.ERROR_BAD_VALUE || bufferSize == AudioTrack.ERROR) {
			// 初始化音乐播放器失败
			if (mOnErrorListener != null) {
				mOnErrorListener.onError(this, bufferSize, 0);
			}
			setPlayState(STATE_STOPPED);
			DDLog.e(TAG, "play, AudioTrack getMinBufferSize failed");
			return 4;
		}
		// Doubles the minimum size in bytes.
		bufferSize <<= 1;
		try {
			mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
										 samplerate,
										 channelConfig,
										 audioFormat,
										 bufferSize,
										 AudioTrack.MODE_STREAM);
			// Example: a 17640-byte buffer at 44100 Hz 16-bit stereo gives 17640 / 176400 * 1000 = 100 ms.
			mBufferDurationMs = (int)((float)bufferSize / (float)(samplerate * channelNum * (audioFormat == AudioFormat.ENCODING_PCM_8BIT ? 1 : 2)) * 1000.0f);
		}catch (Exception e){

			DDLog.printStackTrace(e);

			if (mOnErrorListener != null){
				mOnErrorListener.onError(this, -1, 0);
			}
			setPlayState(STATE_STOPPED);
			DDLog.e(TAG, "play, new AudioTrack failed");
			return 5;

		}

		DDLog.d(TAG, "audiotrack, buffersize:" + bufferSize);
		// 对齐buffer size
		bufferSize = (bufferSize / 2 + ALIGN_SIZE - 1) & ~(ALIGN_SIZE - 1);
		// An existing buffer is reused when its length already matches.
		if (mSampleBuffer == null || mSampleBuffer.length != bufferSize) {
			mSampleBuffer = null;
			mSampleBuffer = new short[bufferSize];
		}
		DDLog.d(TAG, "audiotrack, new buffersize:" + bufferSize);

		setPlayState(STATE_PREPARED);
		// 通知API层准备成功
		if (mOnPreparedListener != null) {
			mOnPreparedListener.onPrepared(this);
		}

		// 是否自动播放
		if (mAutoPlay) {
			synchronized (mTrackLock) {
				try {
					mAudioTrack.play();
				} catch (IllegalStateException e) {
					// This return leaves the state PREPARED with neither thread started.
					CommonUtils.umengReportError("AudioTrack.play Error! \nbufferSize = " + bufferSize + "\npath = " + path);
					return 6;
				}
			}
			setPlayState(STATE_PLAYING);
			if (mOnInfoListener != null) {
				mOnInfoListener.onInfo(this, 0, 1);
			}
		} else {
			// The play thread idles in its paused loop until resume(), while the decode thread
			// fills one buffer and then waits.
			setPlayState(STATE_PAUSED);
		}

		// 起解码线程，播放线程
		mDecodeThread = new DecodeThread();
		mDecodeThread.setName("decode_thread");
		mPlayThread = new PlayThread();
		mPlayThread.setName("play_thread");
		// The threads start after the state has left STOPPED, so their isStopped checks do not end
		// them at once.
		mDecodeThread.start();
		mPlayThread.start();

		return 0;
	}

	@Override
	public void playAsync(String path) {
		// 此功能尚未提供
	}

	/**
	 * Sets only the flag, and each thread notices it at its next loop check.
	 */
	public void prepareStop() {
		mPlayOver = true;
	}

	@Override
	public void release() {
		DDLog.v(TAG, "func: release");
		reset();
		mSeekPosition = 0;
		mOnCompletionListener = null;
		mOnErrorListener = null;
		mOnPreparedListener = null;
		mOnStateChangedListener = null;
		mOnInfoListener = null;
	}

	@Override
	public void reset() {
		DDLog.v(TAG, "func: reset");
		stopPlayback();
		DDLog.d(TAG, "leave reset.");
	}

	@Override
	public void resume() {
		DDLog.d(TAG, "func: resume");
		// Only a paused player resumes. A failed track start leaves the state PAUSED.
		if (isPaused() == false) {
			DDLog.d(TAG, "not paused");
			return;
		}

		synchronized (mTrackLock) {
			if (mAudioTrack != null) {
				try {
					mAudioTrack.play();
				} catch (IllegalStateException e) {
					DDLog.printStackTrace(e);
					return;
				}
			}
		}
		setPlayState(STATE_PLAYING);
	}


	@Override
	public void seekTo(int msec) {
		DDLog.i(TAG, "seek to :"+msec+"  in");
		// Moves the decoder, but samples already buffered still play.
		mSeekPosition = msec;
		synchronized (mDecoderLock) {
			if (mDecoder != null) {
				mDecoder.seekTo(msec);
			}
		}
		DDLog.i(TAG, "seek to :out");
	}

	@Override
	public void setDisplay(SurfaceHolder holder) {
		// 没有surface
	}

	@Override
	public void setLooping(boolean looping) {
		// 没有 looping
	}

	@Override
	public void setScreenOnWhilePlaying(boolean screenOn) {
		// 没有屏幕
	}

	@Override
	public void setVolume(float leftVolume, float rightVolume) {
		if (mAudioTrack != null) {
			mAudioTrack.setStereoVolume(leftVolume, rightVolume);
		}
	}

	@Override
	public void setMute(boolean isMute) {

	}

	class DecodeThread extends Thread {
		/**
		 * Set once the decoder reports its end, which ends this thread.
		 */
		private boolean finished = false;

		@Override
		public void run() {
			super.run();
			DDLog.d(TAG, "mPlayOver = " + mPlayOver);
			while (!mPlayOver) {
				if (finished) {
					DDLog.d(TAG, "finish decoding!");
					break;
				}

				// 如果播放器停止
				if (isStopped()) {
					DDLog.d(TAG, "player is stopped");
					break;
				}

				// A zero result ends the loop only if the decoder confirms it has finished.
				if (decodeSamples() == 0) {
					finished = isDecodeFinished();
				}

				try {
					// An interrupt from stopPlayback landing in this sleep ends the loop.
					Thread.sleep(30);
				} catch (Exception e) {
					break;
				}
			}

			DDLog.i(TAG, "decoder is stopping...");
		}
	}

	class PlayThread extends Thread {
		@Override
		public void run() {
			super.run();

			while (!mPlayOver) {
				if (isStopped()) {
					break;
				}

				// Polls every 100 ms while paused, and an interrupt ends the thread.
				while (isPaused()) {
					try {
						Thread.sleep(100);
					} catch (Exception e) {
						DDLog.printStackTrace(e);
						return;
					}
				}

				// Each pass writes at most one buffer and then sleeps 20 ms.
				writeSamples();
				try {
					Thread.sleep(20);
				} catch (Exception e) {
					break;
				}
			}
		}
	}

}
