// Stand-in for LanSoSDK (not served here): one layer of a draw pad; it keeps its settings, nothing is drawn.
package com.lansosdk.box;

import java.util.ArrayList;
import java.util.List;

public class Layer {
    protected int visibility;
    protected float scaledWidth;
    protected float scaledHeight;
    protected float positionX;
    protected float positionY;
    private final List<ScaleAnimation> animations = new ArrayList<>();

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public void addAnimation(ScaleAnimation animation) {
        animations.add(animation);
    }

    public void addAnimationOLD(ScaleAnimation animation) {
        animations.add(animation);
    }
}
