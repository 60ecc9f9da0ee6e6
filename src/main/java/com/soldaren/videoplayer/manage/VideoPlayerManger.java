package com.soldaren.videoplayer.manage;

import com.soldaren.videoplayer.listener.IVideoViewListener;

/**
 * 记住当前正在使用的播放器，页面的返回键、生命周期交给它统一处理，保证同一时间只有一个在播放
 */
public class VideoPlayerManger {

    private static volatile VideoPlayerManger instance;

    private IVideoViewListener videoPlayer;

    private VideoPlayerManger() {
    }

    public static VideoPlayerManger getInstance() {
        if (instance == null) {
            synchronized (VideoPlayerManger.class) {
                if (instance == null) {
                    instance = new VideoPlayerManger();
                }
            }
        }
        return instance;
    }

    /**
     * 换成新的播放器时，先释放原来的
     */
    public void setVideoPlayer(IVideoViewListener player) {
        if (videoPlayer != player) {
            releaseVideoPlayer();
            videoPlayer = player;
        }
    }

    public IVideoViewListener getVideoView() {
        return videoPlayer;
    }

    public void releaseVideoPlayer() {
        if (videoPlayer != null) {
            videoPlayer.release();
            videoPlayer = null;
        }
    }

    /**
     * 全屏时返回键先退出全屏
     *
     * @return true 表示返回键已被处理
     */
    public boolean onBackPressed() {
        if (videoPlayer != null && videoPlayer.isFullScreen()) {
            return videoPlayer.exitFullScreen();
        }
        return false;
    }

    public void onPause() {
        if (videoPlayer != null && (videoPlayer.isPlaying() || videoPlayer.isBuffering())) {
            videoPlayer.pause();
        }
    }

    public void onResume() {
        if (videoPlayer != null && videoPlayer.isPaused()) {
            videoPlayer.restart();
        }
    }
}
