package com.soldaren.common.ui.view.alpha;

/**
 * A view that turns semi-transparent while pressed and/or while disabled.
 */
public interface AlphaViewInf {
    /** Whether the view turns semi-transparent while pressed (on by default). */
    void setChangeAlphaWhenPress(boolean changeAlphaWhenPress);

    /** Whether the view turns semi-transparent while disabled (on by default). */
    void setChangeAlphaWhenDisable(boolean changeAlphaWhenDisable);
}
