package com.soldaren.wallpaper.ui.detail.old;

import com.soldaren.common.utils.PermissionUtils;
import com.yanzhenjie.permission.Action;

import java.util.List;

/**
 * 权限请求结果：获得权限后执行 action；被拒绝时不执行（与新版详情页一致）
 */
class PermissionActionListener implements PermissionUtils.PermissionListener {
	private final Action<List<String>> action;

	/**
	 * @param requester 发起请求的对象，仅作标识，不会被持有
	 */
	PermissionActionListener(Object requester, Action<List<String>> action) {
		this.action = action;
	}

	@Override
	public void onGranted(List<String> permissions, boolean immediate) {
		if (action != null) {
			action.onAction(permissions);
		}
	}

	@Override
	public void onDenied(List<String> permissions, boolean alwaysDenied) {
	}
}
