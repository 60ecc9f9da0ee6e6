/*
 * Handles the two buttons of the permission explanation dialog. Cancel does nothing. Open asks
 * AndPermission for the stored runtime permissions, then either continues with the owning setter's
 * setCallshow or passes the readable names of the denied permissions to its denied dialog.
 */
package com.soldaren.wallpaper.video.callshow;

import android.app.Activity;

import com.soldaren.wallpaper.model.BaseData;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;

import java.util.List;

class PermissionClickListener implements PermissionExplainDialog.ButtonClickListener {
    final VideoCallshowSetterImpl outer;
    final Activity activity;
    final String[] permissions;
    final BaseData data;

    PermissionClickListener(VideoCallshowSetterImpl outer, Activity activity,
                            String[] permissions, BaseData data) {
        this.outer = outer;
        this.activity = activity;
        this.permissions = permissions;
        this.data = data;
    }

    @Override
    public void onCancelClick() {
    }

    @Override
    public void onOpenClick() {
        AndPermission.with(activity)
            .runtime()
            .permission(permissions)
            .onGranted(granted -> outer.setCallshow(activity, data))
            .onDenied(denied -> showDeniedPermissions(activity, denied))
            .start();
    }

    private void showDeniedPermissions(Activity activity, List<String> data) {
        StringBuilder sb = new StringBuilder();
        List<String> strings = Permission.transformText(activity, data);
        for (String string : strings) {
            // Each name is bracketed and padded, so two denied permissions give " [A]  [B] " with
            // two spaces between them.
            sb.append(" [" + string + "] ");
        }
        outer.showPermissionDeniedDialog(sb.toString(), activity);
    }

}
