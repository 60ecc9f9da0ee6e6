// Stand-in for LanSoSDK (not served here): a draw pad's video layer: the texture a player draws into, plus scale, position and filter settings.
package com.lansosdk.box;

import android.graphics.SurfaceTexture;

public class VideoLayer extends Layer {
    private final SurfaceTexture videoTexture;
    private LanSongFilter filter;

    public VideoLayer(SurfaceTexture videoTexture) {
        this.videoTexture = videoTexture;
    }

    public SurfaceTexture getVideoTexture() {
        return videoTexture;
    }

    public void setScaledValue(float width, float height) {
        scaledWidth = width;
        scaledHeight = height;
    }

    public void setPosition(float x, float y) {
        positionX = x;
        positionY = y;
    }

    /** Recorded only: nothing renders the filter. */
    public void switchFilterTo(LanSongFilter filter) {
        this.filter = filter;
    }
}
