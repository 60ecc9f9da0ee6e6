/*
 * A FrameLayout subclass with no behavior of its own; its three constructors only forward to the
 * matching FrameLayout constructors, so it can be built in code or inflated from XML.
 */
package com.soldaren.core.incallui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class CallInfoView extends FrameLayout {

    public CallInfoView(@NonNull Context context) {
        super(context);
    }

    public CallInfoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CallInfoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
