package com.soldaren.wallpaper.view;

import android.view.MotionEvent;

/**
 * 嵌在 InnerScrollView 中的可滚动内容：外层在内容未回到起始位置时把事件交给它处理
 */
public interface IinnerScroll {

    /**
     * 处理外层转交的触摸事件
     */
    boolean handlEvent(MotionEvent event);

    /**
     * 内容是否不在起始位置（已向下滚动）
     */
    boolean isNotStartPos();

    /**
     * 本次手势中内容是否发生了滚动
     */
    boolean isScrolled();
}
