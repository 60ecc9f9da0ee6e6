/*
 * Contract for a Parcelable slide animation: it takes picture layers with their sizes, draws the
 * frame for a given time onto a canvas, and reports its total time.
 */
package com.soldaren.wallpaper.slide;

import android.graphics.Canvas;
import android.os.Parcelable;

import com.lansosdk.videoeditor.DrawPadPictureExecute;

public interface SlideAnimationController extends Parcelable {

    void addLayer(DrawPadPictureExecute layer, int width, int height);

    void doDraw(Canvas canvas, int width, int height, long time);

    int getAllTime();
}
