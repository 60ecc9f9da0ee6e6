package com.soldaren.videoplayer.player;

/**
 * DDVideoView 使用的系统播放器内核，与 AndroidMediaPlayer 相同
 */
public class SystemPlayerWrapper extends AndroidMediaPlayer {
}
