// Stand-in for the Youku cloud player SDK (not served here): player event callbacks; subclasses override the ones they need.
package com.youku.cloud.player;

public abstract class PlayerListener {
    /** The video is ready and playback starts. */
    public void onPrepared() {
    }
}
