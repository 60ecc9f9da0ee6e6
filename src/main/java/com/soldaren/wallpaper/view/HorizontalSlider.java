/*
 * A draggable thumb on a horizontal track. A background ImageView sized to its own drawable
 * defines the track, and a second ImageView is the thumb, centered at construction. The touch
 * listener moves the thumb by raw-X deltas and clamps it to [0, trackWidth - sliderWidth]. It
 * stores the position in sliderX and reports press, move and release to an optional
 * IHorizontalSliderListener. onLayout re-applies sliderX after every layout pass so that a layout
 * request keeps the dragged position, and resetSlider recenters the thumb through that same path.
 */
package com.soldaren.wallpaper.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.soldaren.common.log.DDLog;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.utils.CommonUtils;

public class HorizontalSlider extends AbsoluteLayout {
	private static final String TAG = HorizontalSlider.class.getSimpleName();

	private Context context;
	private ImageView sliderView;
	/**
	 * The track size is the measured size of the background image, and the thumb size is the
	 * intrinsic size of the normal thumb drawable; initViews sets both once.
	 */
	private int trackWidth, trackHeight, sliderWidth, sliderHeight;
	/**
	 * Left edge of the thumb inside this layout. onLayout reads it, so a drag survives later
	 * layout passes.
	 */
	private int sliderX;
	IHorizontalSliderListener listener;
	
	OnTouchListener touchListener = new OnTouchListener() {
		private int lastX;
		private boolean pressed = false;
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				pressed = true;
				// Raw screen coordinates keep the deltas independent of the thumb view, which
				// itself moves under the finger.
				lastX = (int) event.getRawX();
				sliderView.setImageDrawable(context.getResources().getDrawable(R.drawable.wallpaperdd_horizontal_slider_pressed));
				if (listener != null) {
					listener.onSliderPushDown();
				}
				return true;
			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				DDLog.d(TAG, "bar up");
				pressed = false;
				sliderView.setImageDrawable(context.getResources().getDrawable(R.drawable.wallpaperdd_horizontal_slider_normal));
				if (listener != null) {
					listener.onSliderPushUp();
				}
				return true;
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// A move that comes without a preceding down on the thumb is consumed but changes
				// nothing.
				if (!pressed) {
					return true;
				}
				int newRawX = (int) event.getRawX();
				if (newRawX != lastX) {
					// Example: with the thumb at left 40 and the finger going from raw 100 to 130,
					// newX is 70. With trackWidth 300 and sliderWidth 60, newX is clamped into
					// 0..240.
					int newX = sliderView.getLeft() + (newRawX - lastX);
					if (newX > trackWidth - sliderWidth) {
						newX = trackWidth - sliderWidth;
					}
					if (newX < 0) {
						newX = 0;
					}
					DDLog.d(TAG, "bar moving. newX = " + newX);
					sliderX = newX;
					// Laying the thumb out directly moves it at once without a layout pass. lastX
					// advances only when a move is applied.
					sliderView.layout(newX, sliderView.getTop(), newX + sliderView.getWidth(), sliderView.getBottom());
					lastX = newRawX;
					if (listener != null) {
						listener.onSliderMove(newX, sliderView.getWidth(), trackWidth);
					}
				}
				return true;
			} else if (event.getAction() == MotionEvent.ACTION_SCROLL) {
				DDLog.d(TAG, "scroll.");
			}

			return false;
		}
	};

	public HorizontalSlider(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}
	
	public HorizontalSlider(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}
	
	public HorizontalSlider(Context context) {
		super(context);
		this.context = context;
		initViews();
	}
	
	protected void onLayout (boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The thumb keeps the top and bottom from the super layout; only its horizontal position
		// is overridden by sliderX.
		sliderView.layout(sliderX, sliderView.getTop(), sliderX + sliderView.getWidth(), sliderView.getBottom());
	}

	public void resetSlider() {
		// Example: a 300 track with a 60 thumb gives sliderX 120.
		sliderX = (trackWidth - sliderWidth) / 2;
		requestLayout();
	}

	public void setListener(IHorizontalSliderListener listener) {
		this.listener = listener;
	}
	
	private void initViews() {
		DDLog.d(TAG, "initRecord.");
		ImageView sb = new ImageView(context);
		LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0);
		sb.setLayoutParams(lp2);
		sb.setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
		sb.setImageDrawable(context.getResources().getDrawable(R.drawable.wallpaperdd_horizontal_slider_background));
		addView(sb);
		// The track size is taken from the background view's measured size right after this call,
		// and the thumb placement below depends on it.
		CommonUtils.advanceMeasureView(sb);
		trackHeight = sb.getMeasuredHeight();
		trackWidth = sb.getMeasuredWidth();
		DDLog.d(TAG, "height = " + trackHeight + "width = " + trackWidth);
		
		
		Drawable sbImg = context.getResources().getDrawable(R.drawable.wallpaperdd_horizontal_slider_normal);
		sliderWidth = sbImg.getIntrinsicWidth();
		sliderHeight = sbImg.getIntrinsicHeight();
		DDLog.d(TAG, "front pic height = " + sbImg.getIntrinsicHeight() +
                ", front pic width = " + sbImg.getIntrinsicWidth());
		
		sliderView = new ImageView(context);
		// The thumb starts centered both ways. Example: a 300x40 track and a 60x30 thumb give
		// position (120, 5).
		sliderX = (trackWidth - sliderWidth)/2;
		lp2 = new LayoutParams(sliderWidth, sliderHeight, sliderX, (trackHeight - sliderHeight)/2);
		sliderView.setLayoutParams(lp2);
		sliderView.setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
		sliderView.setImageDrawable(context.getResources().getDrawable(R.drawable.wallpaperdd_horizontal_slider_normal));
		sliderView.setOnTouchListener(touchListener);
		addView(sliderView);
	}
}
