/*
 * Turns raw touch events into drag, fling and pinch-scale callbacks on a PhotoGestureListener.
 * onTouchEvent passes each event to a ScaleGestureDetector, then to handlePointerEvent, which
 * follows one active pointer, its last position and a VelocityTracker from down to up or cancel. A
 * drag starts only once movement passes the touch slop, and a fast enough release reports a fling.
 */
package com.soldaren.common.ui.view.photoview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * 用于处理图片 ImageView 的拖动、惯性滑动与缩放手势.
 */
class PhotoTouchHandler {
   private static final int INVALID_POINTER_ID = -1;
   private int activePointerId;
   /**
    * Set at the end of each handlePointerEvent, so getActiveX and getActiveY read the next event
    * with the index found in the previous one.
    */
   private int activePointerIndex;
   private float lastTouchX;
   private float lastTouchY;
   private final float minFlingVelocity;
   private final float touchSlop;
   /**
    * Cleared on each down and latched true once movement passes the slop, until the next down.
    */
   private boolean isDragging;

   private VelocityTracker velocityTracker;
   private PhotoGestureListener listener;
   private final ScaleGestureDetector scaleDetector;

   PhotoTouchHandler(Context context, PhotoGestureListener listener) {
	  this.activePointerId = -1;
	  this.activePointerIndex = 0;
	  ViewConfiguration configuration = ViewConfiguration.get(context);
	  this.minFlingVelocity = (float)configuration.getScaledMinimumFlingVelocity();
	  this.touchSlop = (float)configuration.getScaledTouchSlop();
	  this.listener = listener;
	  ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener() {
		 @Override
		 public boolean onScale(ScaleGestureDetector detector) {
			float scaleFactor = detector.getScaleFactor();
			// A NaN or infinite factor is not forwarded, and the event is reported as unhandled.
			if (!Float.isNaN(scaleFactor) && !Float.isInfinite(scaleFactor)) {
			   PhotoTouchHandler.this.listener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
			   return true;
			} else {
			   return false;
			}
		 }

		 @Override
		 public boolean onScaleBegin(ScaleGestureDetector detector) {
			return true;
		 }

		 @Override
		 public void onScaleEnd(ScaleGestureDetector detector) {
		 }
	  };
	  this.scaleDetector = new ScaleGestureDetector(context, scaleListener);
   }

   /**
    * Falls back to the first pointer whenever reading at the stored index throws for this event.
    */
   private float getActiveX(MotionEvent event) {
	  try {
		 return event.getX(this.activePointerIndex);
	  } catch (Exception e) {
		 return event.getX();
	  }
   }

   private float getActiveY(MotionEvent event) {
	  try {
		 return event.getY(this.activePointerIndex);
	  } catch (Exception e) {
		 return event.getY();
	  }
   }

   private boolean handlePointerEvent(MotionEvent event) {
	  // Masking strips the pointer index, leaving the plain code: 0 down, 1 up, 2 move, 3 cancel,
	  // 6 secondary pointer up.
	  int action = event.getAction() & 255;
	  if (action != 0) {
		 if (action != 1) {
			if (action != 2) {
			   if (action != 3) {
				  if (action == 6) {
					 // 当前活动手指抬起时，切换到另一根手指继续跟踪
					 int pointerIndex = PhotoViewUtils.getPointerIndex(event.getAction());
					 if (event.getPointerId(pointerIndex) == this.activePointerId) {
						int newPointerIndex;
						// If index 0 lifted, index 1 is tracked, otherwise index 0; resetting
						// lastTouch to that pointer keeps the next drag delta from jumping.
						if (pointerIndex == 0) {
						   newPointerIndex = 1;
						} else {
						   newPointerIndex = 0;
						}

						this.activePointerId = event.getPointerId(newPointerIndex);
						this.lastTouchX = event.getX(newPointerIndex);
						this.lastTouchY = event.getY(newPointerIndex);
					 }
				  }
			   } else {
				  this.activePointerId = -1;
				  VelocityTracker tracker = this.velocityTracker;
				  if (tracker != null) {
					 tracker.recycle();
					 this.velocityTracker = null;
				  }
			   }
			} else {
			   float x = this.getActiveX(event);
			   float y = this.getActiveY(event);
			   float dx = x - this.lastTouchX;
			   float dy = y - this.lastTouchY;
			   if (!this.isDragging) {
				  // lastTouch stays at the down point until dragging starts; with slop 8, a move
				  // of (6, 6) gives about 8.49 and starts the drag, while (3, 4) gives 5 and does
				  // not.
				  this.isDragging = Math.sqrt((double)(dx * dx + dy * dy)) >= (double)this.touchSlop;
			   }

			   if (this.isDragging) {
				  this.listener.onDrag(dx, dy);
				  this.lastTouchX = x;
				  this.lastTouchY = y;
				  VelocityTracker tracker = this.velocityTracker;
				  if (tracker != null) {
					 tracker.addMovement(event);
				  }
			   }
			}
		 } else {
			this.activePointerId = -1;
			if (this.isDragging) {
			   if (this.velocityTracker != null) {
				  this.lastTouchX = this.getActiveX(event);
				  this.lastTouchY = this.getActiveY(event);
				  this.velocityTracker.addMovement(event);
				  // Velocity is in pixels per second; a fling needs either axis at or above the
				  // minimum and is sent with negated velocities.
				  this.velocityTracker.computeCurrentVelocity(1000);
				  float xVelocity = this.velocityTracker.getXVelocity();
				  float yVelocity = this.velocityTracker.getYVelocity();
				  if (Math.max(Math.abs(xVelocity), Math.abs(yVelocity)) >= this.minFlingVelocity) {
					 this.listener.onFling(this.lastTouchX, this.lastTouchY, -xVelocity, -yVelocity);
				  }
			   }
			}

			VelocityTracker tracker = this.velocityTracker;
			if (tracker != null) {
			   tracker.recycle();
			   this.velocityTracker = null;
			}
		 }
	  } else {
		 // A down starts a new gesture with the first pointer active, a fresh tracker and dragging
		 // cleared.
		 this.activePointerId = event.getPointerId(0);
		 this.velocityTracker = VelocityTracker.obtain();
		 VelocityTracker tracker = this.velocityTracker;
		 if (tracker != null) {
			tracker.addMovement(event);
		 }

		 this.lastTouchX = this.getActiveX(event);
		 this.lastTouchY = this.getActiveY(event);
		 this.isDragging = false;
	  }

	  // With no active pointer, pointer id 0 is looked up instead.
	  int pointerId = this.activePointerId;
	  if (pointerId == -1) {
		 pointerId = 0;
	  }

	  this.activePointerIndex = event.findPointerIndex(pointerId);
	  return true;
   }

   public boolean isDragging() {
	  return this.isDragging;
   }

   public boolean isScaleInProgress() {
	  return this.scaleDetector.isInProgress();
   }

   public boolean onTouchEvent(MotionEvent event) {
	  // An IllegalArgumentException raised while handling the event is swallowed, and the event is
	  // still reported as consumed.
	  try {
		 this.scaleDetector.onTouchEvent(event);
		 boolean handled = this.handlePointerEvent(event);
		 return handled;
	  } catch (IllegalArgumentException e) {
		 return true;
	  }
   }
}
