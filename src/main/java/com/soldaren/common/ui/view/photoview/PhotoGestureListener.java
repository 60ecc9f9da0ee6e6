/*
 * Callbacks for photo gestures: drag deltas, fling start point and velocity, pinch scale and its
 * focus point.
 */
package com.soldaren.common.ui.view.photoview;

interface PhotoGestureListener {
   void onDrag(float dx, float dy);

   void onFling(float startX, float startY, float velocityX, float velocityY);

   void onScale(float scaleFactor, float focusX, float focusY);
}
