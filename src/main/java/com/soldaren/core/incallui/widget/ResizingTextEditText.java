/*
 * Editable text field that remembers the text size it was created with and a minimum size from the
 * resizing_text_min_size attribute. It hands both to ViewUtil.resizeText whenever its size or its
 * text changes.
 */
package com.soldaren.core.incallui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.soldaren.core.incallui.R;
import com.soldaren.core.incallui.utils.ViewUtil;

/**
 * An EditView which resizes the text within itself to always fit in the width.
 */
public class ResizingTextEditText extends AppCompatEditText {
    private final int initialTextSize;
    private final int minTextSize;

    public ResizingTextEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialTextSize = (int) getTextSize();

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ResizingTextView);
        // Without the attribute the minimum equals the starting size; getDimension yields pixels
        // as a float, truncated to int here.
        minTextSize = (int)typedArray.getDimension(R.styleable.ResizingTextView_resizing_text_min_size,
                        initialTextSize);
        // The TypedArray must be recycled once read, so it is freed right after the single lookup.
        typedArray.recycle();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new width alone can call for a different size, so layout changes trigger the same
        // recomputation as edits.
        ViewUtil.resizeText(this, initialTextSize, minTextSize);
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int lengthBefore,
            final int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Runs after the superclass has applied the edit, so the new text is what gets measured.
        ViewUtil.resizeText(this, initialTextSize, minTextSize);
    }
}
