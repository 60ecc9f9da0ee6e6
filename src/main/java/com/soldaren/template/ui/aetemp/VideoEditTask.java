/*
 * Runs one video edit on its own thread with a WallPaperVideoOneDo2 job. Before run, the setters
 * choose the output size, filter, replacement audio, sticker callback and listeners. run builds
 * the job, mutes the source and lays in the new audio when that file exists, then wires progress,
 * completion and error callbacks and starts it. On completion the output is renamed to destPath
 * when the paths differ. start reports 0 progress to the listener on the caller's thread.
 */
package com.soldaren.template.ui.aetemp;

import com.lansosdk.videoeditor.FilterLibrary;
import com.lansosdk.videoeditor.MediaInfo;
import com.soldaren.common.BaseApplication;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.FileUtils;
import com.soldaren.template.UmengEvent;

public class VideoEditTask extends Thread {
    private static final String LOG_TAG = "VideoEditTask";

    private String sourcePath;
    private String destPath;
    private FilterLibrary.FilterType videoFilter;
    private String replaceAudioPath;
    private float volume;
    private OnProgressListener progressListener;
    private OnCompleteListener completeListener;
    private OnErrorListener errorListener;
    private WallPaperVideoOneDo2.StickerListener stickerListener;
    /**
     * Guards run against a second pass; it is reset only on completion.
     */
    private boolean running;

    private int destWidth; // 目标视频宽
    private int destHeight; // 目标视频高
    private int destFrameRate; // 目标帧率

    public VideoEditTask(String sourcePath, String outputPath) {
        this.sourcePath = sourcePath;
        this.destPath = outputPath;
        this.running = false;
        volume = 1f;
    }

    // 视频处理进度
    private void onVideoProgress(long presentationTimeUs, int progress) {
        if (progressListener != null) {
            // Progress is scaled up slightly, so 50 is reported as 50.55 and 99 as about 100.09.
            progressListener.onProgress(progress * 1.011f);
        }
    }

    // 视频处理完成
    private void onVideoCompleted(final String outPath) {
        // Rename only when the job wrote somewhere else; the comparison ignores case.
        if ((destPath != null) && !destPath.equalsIgnoreCase(outPath)) {
            FileUtils.rename(outPath, destPath);
        }
        // Cleared before the listener is called.
        running = false;
        if (completeListener != null) {
            completeListener.onComplete();
        }
    }

    // 视频处理错误
    private void onVideoError(int errorCode) {
        if (errorListener != null) {
            errorListener.onError("录制失败", errorCode);
        }
    }

    private void mixAudio(WallPaperVideoOneDo2 task, String videoPath, String audioPath) {
        MediaInfo mediaInfo = new MediaInfo(videoPath);
        MediaInfo audioInfo = new MediaInfo(audioPath);
        if (mediaInfo.prepare() && audioInfo.prepare()) {
            UmengEvent.logAeTempMusicPrepare("prepare");
            DDLog.d(LOG_TAG, "audio file duration == " + audioInfo.aDuration);
            // 视频长度(微妙)
            long video_duration = task.getVideoDurationUs();
            // aDuration is in seconds and is scaled to microseconds before truncating, so 3.5
            // gives 3,500,000.
            long audio_duration = (long) (audioInfo.aDuration * 1000.0 * 1000);
            // 视频长度 > 背景音乐长度
            if (video_duration > 0 && audio_duration > 0 && audio_duration < video_duration) {
                // The audio is laid in again every audio length plus one second. For a 10 s video
                // and 3 s audio, layers start at 0, 4 s and 8 s.
                for (long start = 0; start < video_duration; start += (audio_duration + 1000000)) {
                    task.addAudioLayer(audioPath, start);
                }
            } else {
                DDLog.d(LOG_TAG, "addAudioLayer");
                // If the audio is at least as long as the video, or either duration is unknown,
                // one layer is added using the other addAudioLayer overload.
                task.addAudioLayer(audioPath, true, 1f);
            }
        } else {
            UmengEvent.logAeTempMusicPrepare("not prepare");
            DDLog.d(LOG_TAG, "addAudioLayer");
            task.addAudioLayer(audioPath, true, 1f);
        }
    }

    @Override
    public void run() {
        // A second call returns at once while a run is active or after an error, since only
        // completion clears the flag.
        if (running) {
            return;
        }

        running = true;
        try {
            WallPaperVideoOneDo2 videoOneDo = new WallPaperVideoOneDo2(BaseApplication.getContext(), sourcePath);
            // Without a positive width and height the job keeps its default draw size.
            if ((destWidth > 0) && (destHeight > 0)) {
                videoOneDo.setDrawPadSize(destWidth, destHeight);
            }
            // The source track is muted only when a replacement file exists, and mixAudio reads
            // both files' durations from this same source path.
            if (FileUtils.fileExists(replaceAudioPath)) {
                videoOneDo.setVideoVolume(0);
                mixAudio(videoOneDo, sourcePath, replaceAudioPath);
            }
            // The filter is looked up from videoFilter even when no filter was set.
            videoOneDo.setFilter(FilterLibrary.getFilterObject(BaseApplication.getContext(), videoFilter));
            videoOneDo.setSticker(stickerListener);

            videoOneDo.setOnVideoOneDoProgressListener((presentationTimeUs, progress) -> {
                onVideoProgress(presentationTimeUs, progress);
            });

            videoOneDo.setOnVideoOneDoCompletedListener(outPath -> {
                onVideoCompleted(outPath);
            });
            videoOneDo.setOnVideoOneDoErrorListener(errorCode -> {
                onVideoError(errorCode);
            });

            videoOneDo.start();
        } catch (Exception e) {
            e.printStackTrace();
            if (errorListener != null) {
                errorListener.onError("录制失败", -2);
            }
        }
    }

    public void setDestVideoSize(int width, int height, int frameRate) {
        destWidth = width;
        destHeight = height;
        destFrameRate = frameRate;
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        completeListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnProgressListener(OnProgressListener listener) {
        progressListener = listener;
    }

    public void setReplaceAudio(String audioPath) {
        this.replaceAudioPath = audioPath;
    }

    public void setStickerListener(WallPaperVideoOneDo2.StickerListener listener) {
        stickerListener = listener;
    }

    public void setVideoFilter(FilterLibrary.FilterType filter) {
        videoFilter = filter;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    /**
     * super.start() comes first, so run may already be going on the new thread when 0 progress is
     * reported here.
     */
    @Override
    public void start() {
        super.start();
        if (progressListener != null) {
            progressListener.onProgress(0.0f);
        }
    }

    public interface OnProgressListener {
        void onProgress(float percent);
    }

    public interface OnCompleteListener {
        void onComplete();
    }

    public interface OnErrorListener {
        void onError(String errorMsg, int errorCode);
    }
}
