/*
 * Provides a draggable horizontal thumb on a fixed-size track image and reports each press,
 * release and position change to an IHorizontalSliderListener. initSlider builds both child
 * images, sizes the track from the background image and centres the thumb. The touch listener
 * moves the thumb and stores its x in thumbX, and onLayout re-applies thumbX on every layout pass.
 * resetSlider recentres the thumb through that same path.
 */
package com.soldaren.wallpaper.ui.detail.view;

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

/**
 * 接近按钮
 */
@Deprecated
public class HorizontalSlider extends AbsoluteLayout {
	private static final String logTag = HorizontalSlider.class.getSimpleName();

	// 滑动按钮的位置
	private int thumbX;
	// 滑动对像
	private ImageView sliderButton;
	// slider的宽度
	private int trackWidth;

	// slider的高度
	private int trackHeight;
	// front image即图片容器X轴方向上宽度
	private int frontWidth;
	// front image即图片容器Y轴方向上高度
	private int frontHeight;
	// slider的监听器
	IHorizontalSliderListener listener;
	// slider响应touch事件
	View.OnTouchListener touchListener = new OnTouchListener() {
		// pressed gates MOVE handling, so a move without a preceding DOWN on the thumb is ignored;
		// downX holds the raw x of the last handled event.
		boolean pressed = false;
		private int downX;

		public boolean onTouch(View v, MotionEvent event) {

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				pressed = true;
				// Raw screen coordinates are used because the thumb moves under the finger, which
				// would shift any x measured relative to the view.
				downX = (int) event.getRawX();
				sliderButton.setImageDrawable(context.getResources().getDrawable(R.drawable.wallpaperdd_horizontal_slider_pressed));

				if (null != listener) {
					listener.onSliderPushDown();
				}

				return true;
			}

			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

				DDLog.d(logTag, "bar up");

				pressed = false;
				sliderButton.setImageDrawable(context.getResources().getDrawable(R.drawable.wallpaperdd_horizontal_slider_normal));

				if (null != listener) {
					listener.onSliderPushUp();
				}

				return true;
			}

			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				if (!pressed) {
					return true;
				}
				int x = (int) event.getRawX();

				// A move with no horizontal change is consumed without a relayout or a callback.
				if (x == downX) {
					return true;
				}
				// 计算newX
				int newX = sliderButton.getLeft() + (int) (x - downX);

				// newX is the thumb's left edge plus the change since the last event, clamped to
				// 0..trackWidth - frontWidth. For example, a track of 300 and a thumb of 60 give
				// 0..240, so a thumb at 230 dragged 25 px right stops at 240.
				if (newX > trackWidth - frontWidth) {
					newX = trackWidth - frontWidth;
				}
				if (newX < 0) {
					newX = 0;
				}

				DDLog.d(logTag, "bar moving. newX = " + newX);

				thumbX = newX;

				// The thumb is laid out directly so it moves at once, and thumbX keeps the
				// position for the next onLayout.
				sliderButton.layout(newX, sliderButton.getTop(), newX + sliderButton.getWidth(), sliderButton.getBottom());

				// downX advances to x so that the next move adds only its own delta.
				downX = x;

				if (null != listener) {
					// The listener receives the clamped left edge, the thumb width and the track
					// width.
					listener.onSliderMove(newX, sliderButton.getWidth(), trackWidth);
				}
				return true;
			}

			if (event.getAction() == MotionEvent.ACTION_SCROLL) {
				DDLog.d(logTag, "scroll.");
			}

			// SCROLL and any other action fall through and are not consumed.
			return false;
		}
	};
	// 上下文
	private Context context;

	public HorizontalSlider(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		initSlider();
	}

	public HorizontalSlider(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;

		initSlider();
	}

	public HorizontalSlider(Context context) {
		super(context);
		this.context = context;
		initSlider();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.ViewGroup#onLayout(boolean, int, int, int, int)
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// AbsoluteLayout places the thumb at its LayoutParams x, which is the centre set at
		// creation, so thumbX is applied again after super to keep the dragged position.
		sliderButton.layout(thumbX, sliderButton.getTop(), thumbX + sliderButton.getWidth(), sliderButton.getBottom());
	}

	/**
	 * 滑动条复位
	 */
	public void resetSlider() {
		// For example, a track of 300 and a thumb of 60 give 120, the same centre that initSlider
		// uses.
		thumbX = (trackWidth - frontWidth) / 2;
		requestLayout();
	}

	/**
	 * Slider事件的监听器
	 * 
	 * @param listener
	 */
	public void setListener(IHorizontalSliderListener listener) {
		this.listener = listener;
	}

	private void initSlider() {
		DDLog.d(logTag, "initRecord.");

		ImageView bgImage = new ImageView(context);
		AbsoluteLayout.LayoutParams bgLp = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT,
				AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0, 0);
		bgImage.setLayoutParams(bgLp);
		bgImage.setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
		bgImage.setImageDrawable(context.getResources().getDrawable(R.drawable.wallpaperdd_horizontal_slider_background));
		addView(bgImage);

		// The track size is read right after this call from the background image's measured size,
		// so the thumb can be centred before the view is first laid out.
		CommonUtils.advanceMeasureView(bgImage);
		
		trackHeight = bgImage.getMeasuredHeight();
		trackWidth = bgImage.getMeasuredWidth();
		DDLog.d(logTag, "height = " + trackHeight + "width = " + trackWidth);

		Drawable normalImage = context.getResources().getDrawable(R.drawable.wallpaperdd_horizontal_slider_normal);
		// The thumb is sized from the normal drawable's intrinsic size and placed vertically
		// centred on the track.
		frontWidth = normalImage.getIntrinsicWidth();
		frontHeight = normalImage.getIntrinsicHeight();
		DDLog.d(logTag, "front pic height = " + normalImage.getIntrinsicHeight() + ", front pic width = " + normalImage.getIntrinsicWidth());

		sliderButton = new ImageView(context);
		thumbX = (trackWidth - frontWidth) / 2;
		AbsoluteLayout.LayoutParams sliderButtonlp = new AbsoluteLayout.LayoutParams(frontWidth, frontHeight, thumbX, (trackHeight - frontHeight) / 2);
		sliderButton.setLayoutParams(sliderButtonlp);
		sliderButton.setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
		sliderButton.setImageDrawable(context.getResources().getDrawable(R.drawable.wallpaperdd_horizontal_slider_normal));
		sliderButton.setOnTouchListener(touchListener);
		addView(sliderButton);
	}
}
