package com.soldaren.core.accessibility;

import android.view.accessibility.AccessibilityNodeInfo;

import androidx.annotation.Nullable;

/**
 * Callbacks for one run of an accessibility action flow; onLocateNodeFound may receive null and
 * returns true when the caller handles the node itself.
 */
public interface AccessibilityEventHandleListener {

	/**
	 * 开始执行操作
	 */
	void onStart();

	/**
	 * 服务连接成功
	 */
	void onServiceConnecting();

	/**
	 * 成功定位到目标控件
	 *
	 * @param nodeInfo 控件信息
	 * @return boolean 是否由调用方自行处理
	 */
	boolean onLocateNodeFound(@Nullable AccessibilityNodeInfo nodeInfo);

	/**
	 * 执行流程结束
	 */
	void onFinish();

	/**
	 * 执行流程被中断
	 */
	void onInterrupt(int feedbackType);

	/**
	 * 错误回调
	 *
	 * @param throwable 抛出的异常
	 */
	void onError(Exception throwable);
}
