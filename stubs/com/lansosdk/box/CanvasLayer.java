// Stand-in for LanSoSDK (not served here): a layer drawn with a Canvas callback; nothing renders frames, so the callbacks are kept but not run.
package com.lansosdk.box;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;

public class CanvasLayer extends Layer {
    public interface CanvasRunnable {
        void onDrawCanvas(CanvasLayer layer, Canvas canvas, long currentTimeUs);
    }

    private final List<CanvasRunnable> runnables = new ArrayList<>();

    public void addCanvasRunnable(CanvasRunnable runnable) {
        runnables.add(runnable);
    }
}
