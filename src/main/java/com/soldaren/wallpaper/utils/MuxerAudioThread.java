/*
 * Copies the audio track of a media file into a new MPEG-4 file on a background thread and reports
 * start and finish to an optional listener on the main thread. run checks the source, writes to a
 * ".temp" sibling through muxAudioTrack, then renames it to the target on success or deletes it on
 * failure. muxAudioTrack measures one sample interval with measureSampleInterval and restamps
 * every sample at that even spacing. Call setOnCheckListener before start(), since callbacks are
 * skipped when no listener is set.
 */
package com.soldaren.wallpaper.utils;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.soldaren.common.AppExecutors;
import com.soldaren.common.utils.FileUtils;

import java.nio.ByteBuffer;

public class MuxerAudioThread extends Thread {
	private String sourcePath = "";
	private String targetPath = "";
	/**
	 * Read only at the end of run: cancelling does not stop the copy and still leaves the target
	 * file; it only suppresses the finish callback.
	 */
	private boolean cancelled;//是否取消

	private OnTaskListener taskListener;  //任务监听

	public MuxerAudioThread(String srcPath, String dstPath) {
		this.sourcePath = srcPath;
		this.targetPath = dstPath;
		this.cancelled = false;
	}

	/**
	 * 计算两帧之间的时间差
	 * @param extractor extractor
	 * @param buffer buffer
	 */
	private long measureSampleInterval(MediaExtractor extractor, ByteBuffer buffer) {
		// Skip the first sample if it is a sync sample
		extractor.readSampleData(buffer, 0);
		// This advances the selected track by one or two samples. The track is rewound to the
		// start afterwards, so the copy loop writes every sample.
		if (extractor.getSampleFlags() == MediaExtractor.SAMPLE_FLAG_SYNC) {
			// Equality is tested, so a first sample whose flags hold anything besides the sync bit
			// is not skipped.
			extractor.advance();
		}
		// Time of the current sample
		extractor.readSampleData(buffer, 0);
		long firstTime = extractor.getSampleTime();
		extractor.advance();

		extractor.readSampleData(buffer, 0);
		long secondTime = extractor.getSampleTime();
		// abs keeps the interval positive even if the two samples come out of time order.
		long sampleInterval = Math.abs(secondTime - firstTime);
		// Must run before the copy loop, which reads from the current position; this call leaves
		// the track back at its start.
		extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
		return sampleInterval;
	}

	private void notifyFinish(boolean isSuccess) {
		taskListener.onFinish(isSuccess);
	}

	private void notifyProgress(int progress, int max) {
		taskListener.onProgress(progress, max);
	}

	private void notifyStart() {
		taskListener.onStart();
	}

	/**
	 * 从文件中提取音轨并写入新文件
	 * @param audioInputFile mp4文件，只需要从中提取音轨。
	 * @param outputFile 只包含音轨的新文件
	 * @return 是否转换成功
	 */
	private boolean muxAudioTrack(String audioInputFile, String outputFile) {
		MediaExtractor audioExtractor = new MediaExtractor();
		int audioTrackIndex = 0;
		MediaMuxer muxer = null;
		try {
			audioExtractor.setDataSource(audioInputFile);

			// Set up the tracks.
			audioTrackIndex = -1;

			int totalTrackCount = audioExtractor.getTrackCount();
			for (int i = 0; i < totalTrackCount; i++) {
				MediaFormat format = audioExtractor.getTrackFormat(i);
				String mimeType = format.getString(MediaFormat.KEY_MIME);
				if (mimeType != null) {
					if (mimeType.startsWith("audio/")) {
						// The loop does not break, so when a file has several audio tracks the
						// last one is used.
						audioTrackIndex = i;
					}
				}
			}

			if (audioTrackIndex < 0) {
				audioExtractor.release();
				return false;
			}

			MediaFormat inputFormat = audioExtractor.getTrackFormat(audioTrackIndex);

			muxer = new MediaMuxer(outputFile, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

			// MediaMuxer requires every track to be added before start; selecting the extractor
			// track makes readSampleData return only audio samples.
			int muxerAudioIndex = muxer.addTrack(inputFormat);
			audioExtractor.selectTrack(audioTrackIndex);

			muxer.start();

			// Sized from the track's declared maximum sample size; if the format lacks that key,
			// getInteger throws, and the catch below returns false.
			ByteBuffer byteBuffer = ByteBuffer.allocate(inputFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
			MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

			long sampleInterval = measureSampleInterval(audioExtractor, byteBuffer);
			while (true) {
				int sampleSize = audioExtractor.readSampleData(byteBuffer, 0);
				if (sampleSize < 0) {
					break;
				}

				bufferInfo.size = sampleSize;
				int flags = audioExtractor.getSampleFlags();

				bufferInfo.flags = flags;
				bufferInfo.offset = 0;
				// Original timestamps are dropped. presentationTimeUs starts at 0 and grows before
				// each write, so with an interval of 20000 µs the first sample is written at 20000
				// and the second at 40000.
				bufferInfo.presentationTimeUs += sampleInterval;
				muxer.writeSampleData(muxerAudioIndex, byteBuffer, bufferInfo);
				audioExtractor.advance();
			}

			muxer.stop();
			muxer.release();

			audioExtractor.unselectTrack(audioTrackIndex);

			audioExtractor.release();
			return true;

		} catch (Exception e) {
			e.printStackTrace();
			// Release errors are ignored so the extractor below is still released and false
			// returned.
			if (muxer != null) {
				try {
					muxer.release();
				} catch (Exception ignored) {
				}
			}
			audioExtractor.release();
		}
		return false;
	}

	private void postFinish(boolean isSuccess) {
		if (taskListener != null) {
			AppExecutors.getInstance().mainThread().execute(() -> {
				notifyFinish(isSuccess);
			});
		}
	}

	private void postProgress(int progress, int max) {
		if (taskListener != null) {
			AppExecutors.getInstance().mainThread().execute(() -> {
				notifyProgress(progress, max);
			});
		}
	}

	private void postStart() {
		if (taskListener != null) {
			AppExecutors.getInstance().mainThread().execute(() -> {
				notifyStart();
			});
		}
	}

	public void cancel() {
		cancelled = true;
	}

	@Override
	public void run() {
		super.run();
		if (!FileUtils.fileExists(sourcePath)) {
			postFinish(false);
			return;
		}
		postStart();

		// Writing to a temporary path means a failed run never leaves a half-written file under
		// the target name. A leftover temp file from an earlier run is deleted first.
		String path = targetPath + ".temp";
		boolean created = FileUtils.fileExists(path);
		if (created) {
			FileUtils.deleteFile(path);
		}
		boolean isSuccess = muxAudioTrack(sourcePath, path);
		if (isSuccess) {
			// 成功生成文件，则把temp文件重命名为目标文件
			FileUtils.rename(path, targetPath);
		} else {
			FileUtils.deleteFile(path);
		}

		if (!cancelled) {
			// Success needs both the copy result and the renamed file to exist, so a failed rename
			// still reports false.
			if (isSuccess && FileUtils.fileExists(targetPath)) {
				postFinish(true);
			} else {
				postFinish(false);
			}
		}
	}

	public void setOnCheckListener(OnTaskListener listener) {
		this.taskListener = listener;
	}

	public interface OnTaskListener {
		// 开始
		void onStart();

		// 完成
		void onFinish(boolean isSuccess);

		// 进度
		void onProgress(int progress, int max);
	}
}
