/*
 * Holds a single ImageView in an AbsoluteLayout so the picture's bounds can be placed freely, for
 * example to pan it sideways. scrollPicView stores the offset and size and lays the image out at
 * once. onLayout reapplies those bounds after the normal layout pass, so a relayout does not snap
 * the image back.
 */
package com.soldaren.wallpaper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

public class LocalPicView extends AbsoluteLayout {
	private static final String TAG = LocalPicView.class.getSimpleName();
	private Context context;
	private ImageView imageView;

	private int offsetX = 0;
	private int picWidth = 0;
	private int picHeight = 0;

public LocalPicView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public LocalPicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public LocalPicView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	public ImageView getImageView() {
		return imageView;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Until both sizes are positive, the image keeps the full-size bounds from its
		// MATCH_PARENT params.
		if(picWidth > 0 && picHeight > 0) {
			imageView.layout(offsetX,0,offsetX + picWidth,picHeight);
		}

	}


	private void initView() {
		imageView = new ImageView(context);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0, 0);
		imageView.setLayoutParams(params);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setBackgroundColor(0xffeeeeee);
		addView(imageView);
	}

	// Sets the horizontal offset and the drawn size of the picture
	public void scrollPicView(int offsetX,int picWidth,int picHeight){
		this.offsetX = offsetX;
		this.picWidth = picWidth;
		this.picHeight = picHeight;

		// For offsetX=-200, picWidth=1440 and picHeight=1920, the image spans x from -200 to 1240
		// and y from 0 to 1920.
		imageView.layout(offsetX,0,offsetX + picWidth,picHeight);
	}
}
