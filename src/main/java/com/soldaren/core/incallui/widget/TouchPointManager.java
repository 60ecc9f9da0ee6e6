/*
 * Eagerly created singleton holding one mutable screen point; ActivityTouchLinearLayout writes
 * each touch-down position into it.
 */
package com.soldaren.core.incallui.widget;

import android.graphics.Point;

/**
 * 保存触摸点信息
 */
public class TouchPointManager {

    public static final String TOUCH_POINT = "touchPoint";

    private static TouchPointManager instance = new TouchPointManager();

    private Point point;

    private TouchPointManager() {
        point = new Point();
    }

    public static TouchPointManager getInstance() {
        return instance;
    }

    public Point getPoint() {
        // Returns the shared Point itself, so callers see later setPoint updates.
        return point;
    }

    /**
     * The point starts at (0,0), which counts as unset, so a touch at exactly (0,0) also reads as
     * invalid.
     */
    public boolean hasValidPoint(){
        return point.x != 0 || point.y !=0;
    }

    public void setPoint(int x, int y) {
        point.set(x, y);
    }
}
