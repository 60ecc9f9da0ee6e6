package com.soldaren.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds the main screen's scenes (home, categories, my rings, ...) as its children, one shown
 * at a time.
 */
public class SceneContainer extends FrameLayout {
    private int currentScene = -1;

    public SceneContainer(Context context) {
        super(context);
    }

    public SceneContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts with the first scene shown.
     */
    public void initFramework(Activity activity) {
        switchTo(0);
    }

    /**
     * Shows scene index (child index) and hides the others; an index without a child changes
     * nothing.
     */
    public void switchTo(int index) {
        if (index < 0 || index >= getChildCount()) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(i == index ? View.VISIBLE : View.GONE);
        }
        currentScene = index;
    }

    /** The index of the shown scene, -1 before the first switch. */
    public int getCurrentScene() {
        return currentScene;
    }
}
