package com.soldaren.core.incallui.utils;

import android.graphics.Paint;
import android.util.TypedValue;
import android.widget.TextView;

public class ViewUtil {

    private ViewUtil() {
    }

    /**
     * Shrinks the text size from originalTextSize (px) down to at least minTextSize so the text
     * fits the view's width.
     */
    public static void resizeText(TextView textView, int originalTextSize, int minTextSize) {
        int width = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
        if (width <= 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
            return;
        }
        Paint paint = new Paint(textView.getPaint());
        paint.setTextSize(originalTextSize);
        float textWidth = paint.measureText(textView.getText().toString());
        float size = originalTextSize;
        if (textWidth > width) {
            size = Math.max(minTextSize, originalTextSize * width / textWidth);
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
