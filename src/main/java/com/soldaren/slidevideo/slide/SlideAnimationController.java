package com.soldaren.slidevideo.slide;

import android.graphics.Canvas;
import android.os.Parcelable;

import com.lansosdk.videoeditor.DrawPadAutoExecute;

/**
 * How the pictures of a slide video are animated: drawn frame by frame for the preview, and added
 * as timed layers to the executor for recording. Times are in ms.
 */
public interface SlideAnimationController extends Parcelable {

    /**
     * Adds one layer per picture to the recording executor.
     */
    void addLayer(DrawPadAutoExecute executor, int videoWidth, int videoHeight);

    /**
     * Draws the preview frame at time ms.
     */
    void doDraw(Canvas canvas, int width, int height, long time);

    /**
     * The whole length in ms.
     */
    int getAllTime();
}
