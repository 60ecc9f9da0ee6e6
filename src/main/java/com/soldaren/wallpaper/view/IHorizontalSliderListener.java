/*
 * Callbacks for thumb press, drag position with widths, and release.
 */
package com.soldaren.wallpaper.view;

public interface IHorizontalSliderListener {
    void onSliderPushDown();
    void onSliderMove(int currentSliderX, int sliderWidth, int trackWidth);
    void onSliderPushUp();
}
