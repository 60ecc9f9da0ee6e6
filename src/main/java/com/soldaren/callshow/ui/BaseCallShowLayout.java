/*
 * FrameLayout base for call-show panes: the constructor adds the view from onCreateView as its
 * only child, and setUiConfig does nothing unless overridden.
 */
package com.soldaren.callshow.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

public abstract class BaseCallShowLayout extends FrameLayout implements ICallShowUi {


    public BaseCallShowLayout(@NonNull Context context) {
        super(context);

        // Runs inside the superclass constructor, before subclass field initialisers.
        addView(onCreateView(context));
    }

    @NonNull
    protected abstract View onCreateView(@NonNull Context context);

    @Override
    public void setUiConfig(String config) {

    }
}
