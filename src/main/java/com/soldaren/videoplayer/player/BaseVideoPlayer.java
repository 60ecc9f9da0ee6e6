package com.soldaren.videoplayer.player;

import android.content.Context;
import android.view.Surface;

import com.soldaren.videoplayer.listener.OnPlayerListener;
import com.soldaren.videoplayer.model.VideoModel;

/**
 * 播放器内核的基类：视图只通过这些方法操作内核，事件通过 OnPlayerListener 回调
 */
public abstract class BaseVideoPlayer {

    protected OnPlayerListener playerListener;

    public void setOnPlayerListener(OnPlayerListener listener) {
        this.playerListener = listener;
    }

    /**
     * 设置数据源并开始异步准备，准备好后回调 onPrepared
     */
    public abstract void initVideoPlayer(Context context, VideoModel videoModel);

    public abstract void setSurface(Surface surface);

    public abstract void releaseSurface();

    public abstract void start();

    public abstract void pause();

    public abstract void stop();

    /**
     * 回到未设置数据源的状态，之后可以重新 initVideoPlayer
     */
    public abstract void reset();

    public abstract void release();

    public abstract void seekTo(int pos);

    public abstract boolean isPlaying();

    public abstract long getCurrentPosition();

    public abstract long getDuration();

    public abstract int getBufferedPercentage();

    public abstract int getVideoWidth();

    public abstract int getVideoHeight();

    public abstract void setLooping(boolean looping);

    public abstract void setNeedMute(boolean needMute);
}
