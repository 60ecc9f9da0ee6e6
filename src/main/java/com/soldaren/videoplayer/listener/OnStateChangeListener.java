package com.soldaren.videoplayer.listener;

/**
 * 播放状态、播放模式变化的监听，按需覆写
 */
public abstract class OnStateChangeListener {

    /**
     * @param playState 1 空闲，2 加载中，3 已准备，4 播放中，5 暂停，6 缓冲中，7 出错，8 播放完成
     */
    public void onPlayStateChanged(int playState) {
    }

    /**
     * @param playMode 1 普通，2 全屏
     */
    public void onPlayModeChanged(int playMode) {
    }
}
