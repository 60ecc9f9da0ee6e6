// Stand-in for LanSoSDK (not served here): a drawing surface that holds layers; it renders nothing.
package com.lansosdk.box;

import java.util.ArrayList;
import java.util.List;

public class DrawPad {
    private final List<Layer> layers = new ArrayList<>();

    public CanvasLayer addCanvasLayer() {
        CanvasLayer layer = new CanvasLayer();
        layers.add(layer);
        return layer;
    }

    /** Adds a layer made by an executor. */
    public <T extends Layer> T add(T layer) {
        layers.add(layer);
        return layer;
    }
}
