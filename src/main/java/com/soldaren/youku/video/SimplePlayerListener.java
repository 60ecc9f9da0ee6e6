/*
 * Callback base class whose methods all do nothing, so a subclass overrides only the events it
 * needs. SimpleVideoView calls onStart, onPrepared, onPaused and onResumed directly.
 */
package com.soldaren.youku.video;

public abstract class SimplePlayerListener {

    public void onStart() {

    }

    /**
     * 暂停了
     */
    public void onPaused() {

    }

    /**
     * 恢复播放
     */
    public void onResumed() {

    }

    /**
     * 准备完成
     */
    public void onPrepared() {

    }

    /**
     * 播放完成
     */
    public void onComplete() {

    }

    /**
     * 播放进度变化
     */
    public void onProgress(int progress) {

    }

    /**
     * 全屏改变
     */
    public void onFullScreenChanged(boolean isFullScreen) {

    }
}
