package com.soldaren.youku.video;

/**
 * SimpleController reacts only to PREPAREING, BUFFERING, PLAYING, COMPLETED and ERROR. The other
 * states change nothing.
 */
public enum PlayState {

    /**
     * 播放器准备中
     */
    PREPAREING,

    /**
     * 播放器准备完成
     */
    PREPARED,

    /**
     * 暂停状态
     */
    PAUSED,

    /**
     * 停止状态
     */
    STOPPED,

    /**
     * 播放状态
     */
    PLAYING,

    /**
     * 缓冲状态
     */
    BUFFERING,

    /**
     * 播放错误
     */
    ERROR,

    /**
     * 播放结束
     */
    COMPLETED,
}
