package com.soldaren.common.ui.view.imageview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView whose picture can be zoomed with two fingers or a double tap and then moved with
 * one finger. At rest the picture is centered and either fits inside the view (fit scale) or fills
 * it (cropping the overflow). canScrollHorizontally tells parents (pagers) whether the zoomed
 * picture still has room to move, so they only take the drag at its edge. A single tap counts as a
 * click.
 */
public class TouchImageView extends AppCompatImageView {
    private static final float MAX_ZOOM = 4f;
    private static final float DOUBLE_TAP_ZOOM = 2.5f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF tempRect = new RectF();
    private float zoom = 1f;
    private boolean zoomEnabled = true;
    private boolean fitScale = true;

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private GestureDetector.OnDoubleTapListener userDoubleTapListener;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setScaleType(ScaleType.MATRIX);
        setClickable(true);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (userDoubleTapListener != null && userDoubleTapListener.onSingleTapConfirmed(e)) {
                    return true;
                }
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (userDoubleTapListener != null && userDoubleTapListener.onDoubleTap(e)) {
                    return true;
                }
                if (!zoomEnabled) {
                    return false;
                }
                float target = zoom > 1.01f ? 1f : DOUBLE_TAP_ZOOM;
                zoomBy(target / zoom, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (zoom <= 1.01f || scaleDetector.isInProgress()) {
                    return false;
                }
                if (distanceX != 0 && getParent() != null && !canScrollHorizontally(distanceX > 0 ? 1 : -1)) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                drawMatrix.postTranslate(-distanceX, -distanceY);
                fixTranslation();
                setImageMatrix(drawMatrix);
                return true;
            }
        });
    }

    /** Whether pinch and double tap zoom the picture. */
    public void setZoomEnabled(boolean zoomEnabled) {
        this.zoomEnabled = zoomEnabled;
        if (!zoomEnabled) {
            resetZoom();
        }
    }

    /** True: the picture fits inside the view; false: it fills the view and is cropped. */
    public void setFitScale(boolean fitScale) {
        this.fitScale = fitScale;
        resetZoom();
    }

    /** Back to the resting size and position. */
    public void resetZoom() {
        zoom = 1f;
        updateBaseMatrix();
    }

    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        this.userDoubleTapListener = listener;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // The picture is always placed through the image matrix.
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The base constructor may set the drawable before the fields exist.
        if (baseMatrix != null) {
            resetZoom();
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        resetZoom();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetZoom();
    }

    private void updateBaseMatrix() {
        Drawable d = getDrawable();
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        baseMatrix.reset();
        if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            float dw = d.getIntrinsicWidth();
            float dh = d.getIntrinsicHeight();
            float scale = fitScale ? Math.min(vw / dw, vh / dh) : Math.max(vw / dw, vh / dh);
            baseMatrix.postScale(scale, scale);
            baseMatrix.postTranslate((vw - dw * scale) / 2f + getPaddingLeft(), (vh - dh * scale) / 2f + getPaddingTop());
        }
        drawMatrix.set(baseMatrix);
        setImageMatrix(drawMatrix);
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));
        factor = newZoom / zoom;
        zoom = newZoom;
        drawMatrix.postScale(factor, factor, focusX, focusY);
        fixTranslation();
        setImageMatrix(drawMatrix);
    }

    private RectF getDisplayRect() {
        Drawable d = getDrawable();
        if (d == null) {
            return null;
        }
        tempRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        drawMatrix.mapRect(tempRect);
        return tempRect;
    }

    /** Keeps the picture covering the view where it is larger, centered where it is smaller. */
    private void fixTranslation() {
        RectF rect = getDisplayRect();
        if (rect == null) {
            return;
        }
        float vw = getWidth();
        float vh = getHeight();
        float dx = 0;
        float dy = 0;
        if (rect.width() <= vw) {
            dx = (vw - rect.width()) / 2f - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < vw) {
            dx = vw - rect.right;
        }
        if (rect.height() <= vh) {
            dy = (vh - rect.height()) / 2f - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < vh) {
            dy = vh - rect.bottom;
        }
        drawMatrix.postTranslate(dx, dy);
    }

    /** True while the zoomed picture can still move that way (negative: left, positive: right). */
    @Override
    public boolean canScrollHorizontally(int direction) {
        RectF rect = getDisplayRect();
        if (rect == null || zoom <= 1.01f) {
            return false;
        }
        if (direction < 0) {
            return rect.left < -1f;
        }
        return rect.right > getWidth() + 1f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (zoomEnabled) {
            scaleDetector.onTouchEvent(event);
        }
        gestureDetector.onTouchEvent(event);
        if (zoom > 1.01f && getParent() != null && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
