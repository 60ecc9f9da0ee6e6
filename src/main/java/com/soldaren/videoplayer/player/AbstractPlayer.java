package com.soldaren.videoplayer.player;

/**
 * ZVideoView 使用的播放器内核类型，由 PlayFactory 按具体类创建。
 * 事件回调给 OnPlayerListener 的 AbstractPlayer 版本方法。
 */
public abstract class AbstractPlayer extends BaseVideoPlayer {
}
