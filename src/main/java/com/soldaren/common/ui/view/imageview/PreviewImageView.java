package com.soldaren.common.ui.view.imageview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The picture in a phone-shaped preview frame. With change-scale on, the picture fills the frame
 * (cropping what overflows), as it will on the screen; off, the whole picture is shown inside it.
 */
public class PreviewImageView extends AppCompatImageView {

    public PreviewImageView(Context context) {
        this(context, null);
    }

    public PreviewImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreviewImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void setChangeScale(boolean changeScale) {
        setScaleType(changeScale ? ScaleType.CENTER_CROP : ScaleType.FIT_CENTER);
    }
}
