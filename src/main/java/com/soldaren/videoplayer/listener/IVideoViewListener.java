package com.soldaren.videoplayer.listener;

/**
 * 播放器视图对外的控制接口，控制器通过它操作播放器（ZVideoView、DDVideoView 都实现它）
 */
public interface IVideoViewListener {

    void start();

    void pause();

    /**
     * 暂停后继续播放，出错后重新准备
     */
    void restart();

    void stop();

    void release();

    void seekTo(int pos);

    void setNeedMute(boolean needMute);

    boolean enterFullScreen();

    boolean enterVerticalFullScreen();

    boolean exitFullScreen();

    int getBufferedPercentage();

    long getCurrentPosition();

    long getDuration();

    /**
     * @return 1 普通，2 全屏
     */
    int getPlayMode();

    boolean isBuffering();

    boolean isFullScreen();

    boolean isIdle();

    boolean isPaused();

    boolean isPlaying();
}
