/*
 * Commands and queries a control overlay uses to drive playback: progress and duration, seeking in
 * milliseconds, replay, and fullscreen switching.
 */
package com.soldaren.youku.video;

public interface ISimplePlayer{
    public void stop();

    public void onPrepared();

    public boolean isPlaying();

    public boolean isFullScreen();

    public int getPlayProgress();

    public int getDuration();

    public void replay();

    /**
     * @param time 毫秒
     */
    public boolean seekTo(int time);

    public void enterFullScreen();

    public void exitFullScreen();

    public void togglePlayPause();
}
