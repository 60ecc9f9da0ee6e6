/*
 * Clips a LinearLayout and its children to a rounded rectangle. On each size change, a white
 * rounded-rect mask bitmap the size of the view is drawn. draw() then renders the view into an
 * offscreen layer and composites the mask with DST_IN, so pixels outside the rounded corners end
 * up transparent. Without a mask, the layout draws normally.
 */
package com.soldaren.common.ui.view.round;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.soldaren.common.R;

public class RoundedLinearLayout extends LinearLayout {
	private final Paint layerPaint = new Paint();
	private final int cornerRadius;
	private Bitmap maskBitmap;
	private Paint maskPaint;
	private Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

	public RoundedLinearLayout(Context context) {
		this(context, null);
	}

	public RoundedLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundedLinearLayout);
		// The radius falls back to 8dp, e.g. 16px at density 2.0.
		cornerRadius = ta.getDimensionPixelSize(R.styleable.RoundedLinearLayout_radius, (int)(8 * getResources().getDisplayMetrics().density));
		ta.recycle();

		initPaint();
	}

	private void initPaint() {
		// Ensures the framework calls draw() on this ViewGroup, so the masking step runs.
		setWillNotDraw(false);
		maskPaint = new Paint();
		maskPaint.setAntiAlias(true);
		maskPaint.setFilterBitmap(true);
		maskPaint.setColor(0xFFFFFFFF);
	}


	private void updateMask() {
		// At zero width or height no bitmap can be made, so any earlier mask is kept.
		if (getWidth() == 0 || getHeight() == 0) {
			return;
		}
		if (maskBitmap != null && !maskBitmap.isRecycled()) {
			maskBitmap.recycle();
			maskBitmap = null;
		}
		try {
			maskBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
		}
		if (maskBitmap != null) {
			Canvas maskCanvas = new Canvas(maskBitmap);
			RectF maskRectF = new RectF(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());
			maskCanvas.drawRoundRect(maskRectF, cornerRadius, cornerRadius,maskPaint);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		if (maskBitmap != null) {
			// The layer holds only this view's pixels, so DST_IN cuts those and not what lies
			// behind the view.
			int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), layerPaint, Canvas.ALL_SAVE_FLAG);
			super.draw(canvas);
			maskPaint.setXfermode(xfermode);
			canvas.drawBitmap(maskBitmap, 0, 0, maskPaint);
			// Cleared so the next updateMask draws the rounded rect as plain opaque paint.
			maskPaint.setXfermode(null);
			canvas.restoreToCount(saveCount);
		}
		else {
			super.draw(canvas);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		updateMask();
	}
}
