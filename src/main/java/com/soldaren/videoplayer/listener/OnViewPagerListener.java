package com.soldaren.videoplayer.listener;

/**
 * ViewPagerLayoutManager 的翻页回调
 */
public interface OnViewPagerListener {

    /**
     * 第一页布局完成
     */
    void onInitComplete();

    /**
     * 某一页滑出屏幕
     *
     * @param isNext 是否是向后翻页时滑出的
     */
    void onPageRelease(boolean isNext, int position);

    /**
     * 翻页停止后选中的页
     *
     * @param isBottom 是否是最后一页
     */
    void onPageSelected(int position, boolean isBottom);
}
