package com.soldaren.videoplayer.listener;

import com.soldaren.videoplayer.player.AbstractPlayer;
import com.soldaren.videoplayer.player.BaseVideoPlayer;

/**
 * 播放器内核的事件回调。ZVideoView 按 AbstractPlayer 覆写，DDVideoView 按 BaseVideoPlayer 覆写；
 * AbstractPlayer 的回调默认转给 BaseVideoPlayer 的同名回调，所以两种写法都能收到事件。
 */
public abstract class OnPlayerListener {

    public void onPrepared(BaseVideoPlayer player) {
    }

    public void onCompletion(BaseVideoPlayer player) {
    }

    public boolean onError(BaseVideoPlayer player, int what, int extra) {
        return false;
    }

    public boolean onInfo(BaseVideoPlayer player, int what, int extra) {
        return false;
    }

    public void onVideoSizeChanged(BaseVideoPlayer player, int width, int height) {
    }

    public void onPrepared(AbstractPlayer player) {
        onPrepared((BaseVideoPlayer) player);
    }

    public void onCompletion(AbstractPlayer player) {
        onCompletion((BaseVideoPlayer) player);
    }

    public boolean onError(AbstractPlayer player, int what, int extra) {
        return onError((BaseVideoPlayer) player, what, extra);
    }

    public boolean onInfo(AbstractPlayer player, int what, int extra) {
        return onInfo((BaseVideoPlayer) player, what, extra);
    }

    public void onVideoSizeChanged(AbstractPlayer player, int width, int height) {
        onVideoSizeChanged((BaseVideoPlayer) player, width, height);
    }
}
