// Stand-in for LanSoSDK (not served here): a layer's scale animation over a time span (microseconds); kept, nothing is drawn.
package com.lansosdk.box;

public class ScaleAnimation {
    private final long startTimeUs;
    private final long durationUs;
    private final float startScale;
    private final float endScale;

    public ScaleAnimation(long startTimeUs, long durationUs, float startScale, float endScale) {
        this.startTimeUs = startTimeUs;
        this.durationUs = durationUs;
        this.startScale = startScale;
        this.endScale = endScale;
    }
}
