package com.soldaren.common.ui.view.alpha;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Sets a view's alpha from its pressed and enabled state: 1 normally, PRESSED_ALPHA while pressed,
 * DISABLED_ALPHA while disabled (each only if its switch is on). Holds the view weakly.
 */
public class AlphaViewHelper {
    private static final float NORMAL_ALPHA = 1f;
    private static final float PRESSED_ALPHA = 0.5f;
    private static final float DISABLED_ALPHA = 0.5f;

    private final WeakReference<View> mTarget;
    private boolean mChangeAlphaWhenPress = true;
    private boolean mChangeAlphaWhenDisable = true;

    public AlphaViewHelper(View target) {
        mTarget = new WeakReference<>(target);
    }

    public void onPressedChanged(View current, boolean pressed) {
        View target = mTarget.get();
        if (target == null) {
            return;
        }
        if (current.isEnabled()) {
            target.setAlpha(mChangeAlphaWhenPress && pressed && current.isClickable() ? PRESSED_ALPHA : NORMAL_ALPHA);
        } else if (mChangeAlphaWhenDisable) {
            target.setAlpha(DISABLED_ALPHA);
        }
    }

    public void onEnabledChanged(View current, boolean enabled) {
        View target = mTarget.get();
        if (target == null) {
            return;
        }
        float alpha = mChangeAlphaWhenDisable && !enabled ? DISABLED_ALPHA : NORMAL_ALPHA;
        if (current != target && target.isEnabled() != enabled) {
            target.setEnabled(enabled);
        }
        target.setAlpha(alpha);
    }

    public void setChangeAlphaWhenPress(boolean changeAlphaWhenPress) {
        mChangeAlphaWhenPress = changeAlphaWhenPress;
    }

    public void setChangeAlphaWhenDisable(boolean changeAlphaWhenDisable) {
        mChangeAlphaWhenDisable = changeAlphaWhenDisable;
        View target = mTarget.get();
        if (target != null) {
            onEnabledChanged(target, target.isEnabled());
        }
    }
}
