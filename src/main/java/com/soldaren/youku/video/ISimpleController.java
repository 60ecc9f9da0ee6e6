/*
 * Contract for a playback control overlay. The player pushes duration, buffer, progress and state
 * changes into it, and the controller keeps a reference to the player through setPlayer and
 * getPlayer so it can issue commands such as seeking.
 */
package com.soldaren.youku.video;

import android.view.View;

public interface ISimpleController {
    /**
     * 视频总时长
     */
    void setDuration(int duration);

    /**
     * 视频标题
     */
    void setTitle(String title);

    /**
     * 视频缓冲百分比
     */
    void setBufferProgress(int percent);

    /**
     * 视频播放的进度
     */
    void setPlayProgress(int percent);

    /**
     * 播放器 controller 挂载的 player
     */
    void setPlayer(ISimplePlayer player);

    /**
     * 播放器状态改变时, 调用该方法
     */
    void onPlayStateChanged(PlayState playerState);

    View getView();

    void onDestroy();

    void onSeekComplete();

    ISimplePlayer getPlayer();

    void setFullScreen(boolean fullScreen);

    void setVisible(boolean visible);
}
