package com.soldaren.wallpaper.video.batch;

/**
 * 列表标题栏“批量设置”按钮的点击处理：切换对应的批量设置类型
 */
public class BatchSetWallpaperBtnListener {

	private final BatchSetDataManager dataManager;

	public BatchSetWallpaperBtnListener(BatchSetDataManager dataManager) {
		this.dataManager = dataManager;
	}

	/**
	 * @param batchSetType 101 图片，102 视频
	 */
	public void onBatchSetWallpaper(@BatchSetDataManager.BatchSetType int batchSetType) {
		if (dataManager != null) {
			dataManager.batchSetClick(batchSetType);
		}
	}

	/**
	 * 当前的批量设置类型，不在批量设置中时为 100
	 */
	public int getBatchSetType() {
		return dataManager != null ? dataManager.getBatchSetType() : BatchSetDataManager.Batch_SET_TYPE_NONE;
	}
}
