package com.soldaren.common.ui.view.photoview;

import android.view.MotionEvent;

/**
 * Helpers for PhotoTouchHandler.
 */
public class PhotoViewUtils {

    /** The pointer index packed into a MotionEvent action (for ACTION_POINTER_UP/DOWN). */
    public static int getPointerIndex(int action) {
        return (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    }
}
