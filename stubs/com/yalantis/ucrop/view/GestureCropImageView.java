// Stand-in for uCrop (not served by any registry here): an ImageView whose picture the user pans and pinch-zooms under a fixed crop area; the picture always covers the crop area.
package com.yalantis.ucrop.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.yalantis.ucrop.model.CropData;

public class GestureCropImageView extends ImageView {
    private static final float MAX_SCALE_MULTIPLIER = 10f;

    /** Told about the picture's position after each pan or zoom by the user (fork addition). */
    public interface OnMatrixListener {
        void onMatrix(CropData cropData);
    }

    private final Matrix currentMatrix = new Matrix();
    private final RectF cropRect = new RectF();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private float targetAspectRatio;
    private boolean doubleScaleEnabled = true;
    private boolean touchOverlayEnabled;
    private boolean imagePlaced;
    private OverlayView overlayView;
    private OnMatrixListener matrixListener;

    public GestureCropImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                postScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                currentMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (doubleScaleEnabled) {
                    postScale(2f, e.getX(), e.getY());
                    settle();
                }
                return true;
            }
        });
    }

    void setOverlayView(OverlayView overlayView) {
        this.overlayView = overlayView;
    }

    public void setOnMatrixListener(OnMatrixListener listener) {
        this.matrixListener = listener;
    }

    /** Whether a double tap zooms in. */
    public void setDoubleScaleEnabled(boolean enabled) {
        this.doubleScaleEnabled = enabled;
    }

    /** true: the overlay shows only while a finger is on the picture (fork addition). */
    public void setOnTouchOverlayEnable(boolean enable) {
        this.touchOverlayEnabled = enable;
    }

    /** Width/height of the crop area; 0 or less uses the picture's own ratio. */
    public void setTargetAspectRatio(float targetAspectRatio) {
        this.targetAspectRatio = targetAspectRatio;
        if (getWidth() > 0) {
            computeCropRect();
            if (getDrawable() != null) {
                settle();
            }
        }
    }

    public float getTargetAspectRatio() {
        return targetAspectRatio;
    }

    /** The crop area in view coordinates. */
    public RectF getCropRect() {
        return new RectF(cropRect);
    }

    /** The matrix that maps the picture into the view. */
    public Matrix getCurrentMatrix() {
        return new Matrix(currentMatrix);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        imagePlaced = false;
        if (drawable != null && getWidth() > 0) {
            placeImage();
        }
    }

    /** Restores a saved position; the picture is not re-fitted afterwards. */
    @Override
    public void setImageMatrix(Matrix matrix) {
        currentMatrix.set(matrix);
        if (getDrawable() != null) {
            imagePlaced = true;
        }
        super.setImageMatrix(currentMatrix);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed || cropRect.isEmpty()) {
            computeCropRect();
        }
        if (getDrawable() != null && !imagePlaced) {
            placeImage();
        }
    }

    /** The largest rect of the target ratio inside the padded view, centred. */
    private void computeCropRect() {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float ratio = targetAspectRatio;
        Drawable drawable = getDrawable();
        if (ratio <= 0 && drawable != null && drawable.getIntrinsicHeight() > 0) {
            ratio = drawable.getIntrinsicWidth() / (float) drawable.getIntrinsicHeight();
        }
        float cropWidth = width;
        float cropHeight = height;
        if (ratio > 0) {
            if (width / height > ratio) {
                cropWidth = height * ratio;
            } else {
                cropHeight = width / ratio;
            }
        }
        float left = getPaddingLeft() + (width - cropWidth) / 2f;
        float top = getPaddingTop() + (height - cropHeight) / 2f;
        cropRect.set(left, top, left + cropWidth, top + cropHeight);
        if (overlayView != null) {
            overlayView.setCropViewRect(cropRect);
        }
    }

    /** Fits the picture so it just covers the crop area, centred on it. */
    private void placeImage() {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        computeCropRect();
        if (cropRect.isEmpty()) {
            return;
        }
        float scale = minScale();
        float dx = cropRect.centerX() - drawable.getIntrinsicWidth() * scale / 2f;
        float dy = cropRect.centerY() - drawable.getIntrinsicHeight() * scale / 2f;
        currentMatrix.reset();
        currentMatrix.postScale(scale, scale);
        currentMatrix.postTranslate(dx, dy);
        super.setImageMatrix(currentMatrix);
        imagePlaced = true;
    }

    private float minScale() {
        Drawable drawable = getDrawable();
        return Math.max(cropRect.width() / drawable.getIntrinsicWidth(), cropRect.height() / drawable.getIntrinsicHeight());
    }

    private float currentScale() {
        float[] values = new float[9];
        currentMatrix.getValues(values);
        return (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
    }

    private void postScale(float factor, float px, float py) {
        if (getDrawable() == null || cropRect.isEmpty()) {
            return;
        }
        float scale = currentScale();
        float max = minScale() * MAX_SCALE_MULTIPLIER;
        if (scale * factor > max) {
            factor = max / scale;
        }
        currentMatrix.postScale(factor, factor, px, py);
        applyMatrix();
    }

    private void applyMatrix() {
        super.setImageMatrix(currentMatrix);
    }

    /** Brings the picture back over the whole crop area (zoom in to the minimum, then close gaps). */
    private void settle() {
        Drawable drawable = getDrawable();
        if (drawable == null || cropRect.isEmpty()) {
            return;
        }
        float scale = currentScale();
        float min = minScale();
        if (scale < min) {
            currentMatrix.postScale(min / scale, min / scale, cropRect.centerX(), cropRect.centerY());
        }
        RectF image = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        currentMatrix.mapRect(image);
        float dx = 0;
        float dy = 0;
        if (image.left > cropRect.left) {
            dx = cropRect.left - image.left;
        } else if (image.right < cropRect.right) {
            dx = cropRect.right - image.right;
        }
        if (image.top > cropRect.top) {
            dy = cropRect.top - image.top;
        } else if (image.bottom < cropRect.bottom) {
            dy = cropRect.bottom - image.bottom;
        }
        currentMatrix.postTranslate(dx, dy);
        applyMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN && touchOverlayEnabled && overlayView != null) {
            overlayView.setVisibility(View.VISIBLE);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (touchOverlayEnabled && overlayView != null) {
                overlayView.setVisibility(View.GONE);
            }
            settle();
            notifyMatrix();
        }
        return true;
    }

    private void notifyMatrix() {
        Drawable drawable = getDrawable();
        if (matrixListener != null && drawable != null) {
            matrixListener.onMatrix(new CropData(currentMatrix, cropRect,
                    drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()));
        }
    }
}
