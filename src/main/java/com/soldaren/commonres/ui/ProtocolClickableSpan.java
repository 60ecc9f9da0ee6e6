/*
 * A span that styles a stretch of text as tappable. Taps go to an optional click listener, and
 * drawing paints the text in a color resource and sets or clears the underline. The two-argument
 * constructor delegates to the three-argument one with the theme color, and the color id is
 * resolved through the application context on every draw.
 */
package com.soldaren.commonres.ui;

import android.annotation.SuppressLint;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;

import com.soldaren.common.BaseApplication;
import com.soldaren.commonres.R;

public class ProtocolClickableSpan extends ClickableSpan {

    private View.OnClickListener listener = null;
    private boolean underlined = false;
    @ColorRes
    private int colorRes = 0;

    public ProtocolClickableSpan(View.OnClickListener listener, boolean underlined) {
        this(listener, underlined, R.color.common_theme_color);
    }

    @SuppressLint("ResourceType")
    public ProtocolClickableSpan(View.OnClickListener listener, boolean underlined,
                                 @ColorRes int colorRes) {
        this.listener = listener;
        this.underlined = underlined;
        this.colorRes = colorRes;
    }

    /**
     * Performs the click action associated with this span.
     */
    @Override
    public void onClick(View widget) {
        if (listener != null) {
            listener.onClick(widget);
        }
    }

    /**
     * Applies the configured color (if any) and the underline setting.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        // A color id of 0 means no color, so the paint keeps the color it already had. Super is
        // not called, so ClickableSpan's default link color and underline are never applied.
        if (colorRes != 0) {
            @ColorInt int color = BaseApplication
                    .getContext().getResources().getColor(colorRes);
            ds.setColor(color);
        }

        ds.setUnderlineText(underlined);
    }
}
