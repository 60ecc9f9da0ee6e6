/*
 * A ConstraintLayout that sends its enabled and pressed changes, and the two AlphaViewInf flags,
 * to one AlphaViewHelper. The helper is bound to this layout and created lazily.
 */
package com.soldaren.common.ui.view.alpha;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

public class AlphaConstraintLayout extends ConstraintLayout implements AlphaViewInf {

    public AlphaConstraintLayout(Context context) {
        super(context);
    }

    public AlphaConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlphaConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private AlphaViewHelper helper;

    /**
     * Creates the helper on first use. With no field initializer, a helper created while a
     * superclass constructor runs a setter survives the end of construction.
     */
    private AlphaViewHelper getAlphaViewHelper() {
        if (helper == null) {
            helper = new AlphaViewHelper(this);
        }

        return helper;
    }

    @Override
    public void setChangeAlphaWhenDisable(boolean changeAlphaWhenDisable) {
        getAlphaViewHelper().setChangeAlphaWhenDisable(changeAlphaWhenDisable);
    }

    @Override
    public void setChangeAlphaWhenPress(boolean changeAlphaWhenPress) {
        getAlphaViewHelper().setChangeAlphaWhenPress(changeAlphaWhenPress);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The view's own state changes first, then the helper is notified with the new value.
        super.setEnabled(enabled);
        getAlphaViewHelper().onEnabledChanged(this, enabled);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        getAlphaViewHelper().onPressedChanged(this, pressed);
    }
}
