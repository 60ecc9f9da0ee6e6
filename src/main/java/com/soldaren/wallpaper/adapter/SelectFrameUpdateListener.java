package com.soldaren.wallpaper.adapter;

import android.animation.ValueAnimator;
import android.widget.TextView;

/**
 * Update listener of the label adapter's select-frame animation: on each frame it passes the
 * begin/end sizes, margins and colours to LabelsStaggeredDefaultAdapter#onSelectFrameUpdate.
 */
public class SelectFrameUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final LabelsStaggeredDefaultAdapter adapter;
    private final int oldW, newW, oldH, newH, oldMl, newMl, oldMt, newMt;
    private final float[] oc;
    private final TextView oldView;
    private final float[] nc;
    private final TextView newView;

    public SelectFrameUpdateListener(LabelsStaggeredDefaultAdapter adapter, int oldW, int newW, int oldH, int newH,
                                     int oldMl, int newMl, int oldMt, int newMt, float[] oc, TextView oldView,
                                     float[] nc, TextView newView) {
        this.adapter = adapter;
        this.oldW = oldW;
        this.newW = newW;
        this.oldH = oldH;
        this.newH = newH;
        this.oldMl = oldMl;
        this.newMl = newMl;
        this.oldMt = oldMt;
        this.newMt = newMt;
        this.oc = oc;
        this.oldView = oldView;
        this.nc = nc;
        this.newView = newView;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        adapter.onSelectFrameUpdate(oldW, newW, oldH, newH, oldMl, newMl, oldMt, newMt, oc, oldView, nc, newView, animation);
    }
}
