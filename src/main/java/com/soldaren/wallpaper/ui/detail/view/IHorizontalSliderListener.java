package com.soldaren.wallpaper.ui.detail.view;

/**
 * 接近滑条触发事件接口
 */
@Deprecated
public interface IHorizontalSliderListener {

	/**
	 * 手指触屏时触发事件
	 */
	void onSliderPushDown();
	
	/**
	 * 手指离开时触发事件
	 */
	void onSliderPushUp();
	
	/**
	 * 手指移动时触发事件
	 * 
	 * @param userY
	 * @param slideWidth
	 * @param trackWidth
	 */
	void onSliderMove(int userY, int slideWidth, int trackWidth);
}
