package com.soldaren.moudle.push;

/**
 * 第三方推送通道
 */
public enum PushChannel {
	XIAOMI, HUAWEI, MEIZU, OPPO, VIVO
}
